/*
 * Builds context menus for a dictionary word or a syntax element and carries out the chosen entry.
 * The create methods fill the Menu and keep the id they were given in a static field. menuSelect
 * later reads that field and either starts an activity with the id in its extras or asks whether
 * to add the word to the vocabulary list. Because the ids live in shared static fields, a create
 * call must run before selection, or else the menuSelect overload that takes word_id. A later
 * create call replaces the id that an open menu will act on.
 */
package com.miterix.ead21;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

public class ItemMenu {
	// ID numbers
	public static final int MENU_ID_TITLE = 0;
	/**
	 * Word-menu entries use the 100s and element-menu entries the 200s, so one menuSelect switch
	 * can serve both menus.
	 */
	public static final int MENU_ID_DETAILS = 101;
	public static final int MENU_ID_VERB = 102;
	public static final int MENU_ID_WORD_EXAMPLES = 103;
	public static final int MENU_ID_VOCAB = 104;
	public static final int MENU_ID_RETURN = 201;
	public static final int MENU_ID_ELEMENT_EXAMPLES = 202;
	public static final int MENU_ID_GRAMMAR = 203;
	
	private static int WordId;
	private static int ElementId;
	
	// Word
	public static void wordMenuCreate(Menu menu, int id) {
		DictDb db = new DictDb();
		
		// Stored for menuSelect, which gets only the item id back from the menu.
		WordId = id;
		Dictword word = db.getWord(id);
		menu.add(Menu.NONE, MENU_ID_TITLE, 0, Render.menuText(word));
		MenuItem item = menu.findItem(MENU_ID_TITLE);
		// The title row shows the word's menu text but is disabled, so it acts as a heading rather
		// than a choice.
		item.setEnabled(false);
		menu.add(Menu.NONE, MENU_ID_DETAILS, 0, R.string.word_details);
		// Verb and example entries appear only when the word has that data, so those cases in
		// menuSelect are reached only for such words.
		if (word.hasVerbInfo())
			menu.add(Menu.NONE, MENU_ID_VERB, 0, R.string.verb_details);
		if (word.hasExamples())
			menu.add(Menu.NONE, MENU_ID_WORD_EXAMPLES, 0, R.string.examples1);

		PersDb pdb = new PersDb();
		boolean inVocab = pdb.isPresent(WordId);
		pdb.close();
		// The vocabulary entry is offered only while the word is absent from the personal
		// database; that connection is closed before the menu is finished.
		if (!inVocab)
			menu.add(Menu.NONE, MENU_ID_VOCAB, 0, R.string.add_to_vocab);
		db.close();			
	}
	
	// Element
	public static void elementMenuCreate(Context context, Menu menu, int id) {
		ElementId = id;
		Maker maker = new Maker(context);
		menu.add(Menu.NONE, MENU_ID_TITLE, 0, Syntax.getLongElement(id, maker.uiLanguage()));
		MenuItem item = menu.findItem(MENU_ID_TITLE);
		item.setEnabled(false);
		menu.add(Menu.NONE, MENU_ID_ELEMENT_EXAMPLES, 0, R.string.examples1);
		// The label is the learn_about string, then the element's long name, then an appended s.
		menu.add(Menu.NONE, MENU_ID_GRAMMAR, 0, context.getString(R.string.learn_about) + Syntax.getLongElement(id, maker.uiLanguage()) + "s");
	}
	
	// Select
	public static void menuSelect(final Context context, int id, int word_id) {
		// Overwrites the id saved by wordMenuCreate, so callers without a word menu can still
		// reach the word cases.
		WordId = word_id;
		menuSelect(context, id);
	}
	public static void menuSelect(final Context context, int id) {
		switch (id) {
		// Show word
		case MENU_ID_DETAILS:
			Intent iword = new Intent(context, WordActivity.class);
			Bundle wbundle = new Bundle();
			wbundle.putInt("WordId", WordId);
			iword.putExtras(wbundle);
			context.startActivity(iword);
			break;
			
		// Details of verb
		case MENU_ID_VERB:
			Intent ivrb = new Intent(context, VerbActivity.class);
			Bundle vbndl = new Bundle();
			vbndl.putInt("WordId", WordId);
			ivrb.putExtras(vbndl);
			context.startActivity(ivrb);
			break;

		// Word examples
		case MENU_ID_WORD_EXAMPLES:
		    Intent wIntent = new Intent(context, ExampleActivity.class);
			Bundle wInfo = new Bundle();
		    wInfo.putInt("Mode", ExampleActivity.EXAMPLE_MODE_WORD);
		    wInfo.putInt("WordId", WordId);
		    wIntent.putExtras(wInfo);
			context.startActivity(wIntent);
			break;
		
		// Element examples
		case MENU_ID_ELEMENT_EXAMPLES:
		    Intent eIntent = new Intent(context, ExampleActivity.class);
			Bundle eInfo = new Bundle();
		    eInfo.putInt("Mode", ExampleActivity.EXAMPLE_MODE_ELEMENT);
		    eInfo.putInt("ElementId", ElementId);
		    eIntent.putExtras(eInfo);
			context.startActivity(eIntent);
			break;
		
		// Grammar for a syntax element
		case MENU_ID_GRAMMAR:
		    Intent gintent = new Intent(context, HelpActivity.class);
			Bundle binfo = new Bundle();
		    binfo.putString("Filename", Syntax.getElementHelp(ElementId));
		    gintent.putExtras(binfo);
			context.startActivity(gintent);
			break;
			
		// Add to vocab
		case MENU_ID_VOCAB:
			// The word is loaded only to title the confirmation dialog, and the database is closed
			// before the dialog is shown.
			final DictDb db = new DictDb();
			Dictword word = db.getWord(WordId);
			db.close();

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(word.toString());
			builder.setMessage(R.string.confirm_add);
			builder.setIcon(android.R.drawable.ic_dialog_alert);

			builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
				    // The write happens only on the yes button. It uses WordId as it stands at the
				    // moment of the click, which a later menu creation may have replaced.
				    PersDb pdb = new PersDb();
					pdb.addVocabWord(WordId);
					Toast t = Toast.makeText(context, R.string.word_added, Toast.LENGTH_SHORT);
					t.show();
					pdb.close();
			    }
			});

			builder.setNegativeButton(android.R.string.no, null).show();
			break;
		}

	}
}
