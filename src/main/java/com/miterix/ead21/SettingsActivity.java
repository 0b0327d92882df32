/*
 * Builds the settings screen as a scrolling view with a control area of switches, spinners and a
 * text-size slider. Below it sits an example area that lays out four fixed dictionary words with
 * the current preferences. Each listener writes its preference only when the reported value
 * differs from the stored one. It then either rebuilds both areas with refreshView or redraws only
 * the examples with refreshExample. refreshView must run first, since it creates the layouts the
 * other refresh methods fill; a pinch reaches the same two paths, and going back returns
 * RESULT_OK.
 */
package com.miterix.ead21;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class SettingsActivity extends Activity
{
	/**
	 * Both fields are replaced by new layouts on each refreshView; refreshControls and
	 * refreshExample only clear and refill whichever ones are current.
	 */
	private LinearLayout control;
	private LinearLayout example;
	private ScaleGestureDetector scaleDetector;
	private Stretcher stretcher = new Stretcher() 
	{
		// A complete redraw rebuilds controls and examples, while an incomplete one redraws only
		// the examples, so the controls stay in place during a pinch.
		public void reDraw(boolean complete) { if (complete) refreshView(); else refreshExample(); }
	};
	/**
	 * Ids of the sample entries shown in the example area, laid out in this order.
	 */
	private static final int [] example_word_ids = {8569, 17052, 327, 18015};
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		// run the Android init
		// When init reports false, setup stops here, leaving the action bar, gesture detector and
		// views unbuilt.
		if (!Initialise.init(this)) return;
		
		ActionBarListener.open(this, R.layout.action_leaf, "#settings");
		ActionBarListener.setTitle(this, R.string.settings_title);

		scaleDetector = new ScaleGestureDetector(this, stretcher);
		refreshView();
	}
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MainMenu.menuCreate(menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		MainMenu.menuSelect(this, item.getItemId(), "#settings");
		return true;
	}

	public void onBackPressed()
	{
		// The empty Intent carries no data; the caller learns only that settings closed with
		// RESULT_OK, the same result backListener gives.
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	}

	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The views get the event first, so switches, spinners and the slider still respond; the
		// method returns what the scale detector reports.
		super.dispatchTouchEvent(ev);
		return scaleDetector.onTouchEvent(ev);
	}

	/**
	 * Each call creates a fresh scroll view with new control and example layouts, and only then
	 * fills them, because both refresh methods work on these fields.
	 */
	private void refreshView()
	{
		Maker maker = new Maker(this);
		int width = getResources().getDisplayMetrics().widthPixels;
		LinearLayout view = maker.makeVerticalScroll(this);

		// control area
		control = maker.makeVerticalLayout(view, width);
		control.setBackgroundColor(Colour.getControlBackground());

		// examples area
		example = maker.makeVerticalLayout(view, width);
		example.setBackgroundColor(Colour.getBackground());

		refreshControls();
		refreshExample();
	}

	private void refreshControls()
	{
		Maker maker = new Maker(this);

		// Clearing first lets a rebuild lay out the whole control list again from the stored
		// preferences, including options that appear only for some settings.
		control.removeAllViews();
		control.addView(maker.makeHtmlView(R.string.settings_hints, Font.getSmallSize(), Colour.getText()));
		control.addView(maker.makeHorizLine(2, Colour.getTitle()));
		
		// general options
		
		int width = getResources().getDisplayMetrics().widthPixels;
		int lineHeight = Pref.getTextSize();
		if (width < 300) lineHeight = ((lineHeight * 2)/3);
		control.addView(maker.makeTextView(R.string.general_preferences, Font.getMediumSize(), Colour.getTitle()));
		control.addView(maker.makeSwitch(R.string.left_handed, Font.getMediumSize(), Pref.getLeftHanded(), leftListener));
		control.addView(maker.makeSwitch(R.string.touch_word_menu, Font.getMediumSize(), Pref.getTouchWordMenu(), wordMenuListener));
		control.addView(maker.makeSwitch(R.string.show_impolite, Font.getMediumSize(), Pref.getShowImpolite(), impoliteListener));
		control.addView(maker.makeSwitch(R.string.show_phonetic, Font.getMediumSize(), Pref.getShowPhonetic(), phoneticListener));

		SpinnerAdapter expandFormsAdapter = new SpinnerAdapter(this);
		expandFormsAdapter.setLabel(R.string.expand_words);
		expandFormsAdapter.addResource(R.array.expand_forms_array);
		control.addView(expandFormsAdapter.makeSpinner(Pref.getExpandForms(), expandFormsListener));
		
		SpinnerAdapter colourAdapter = new SpinnerAdapter(this);
		colourAdapter.setLabel(R.string.background);
		colourAdapter.addResource(R.array.background_array);
		control.addView(colourAdapter.makeSpinner(Pref.getColourScheme(), colourListener));

		control.addView(maker.makeHorizLine(2, Colour.getTitle()));

		// egyptian options
		
		control.addView(maker.makeTextView(R.string.egyptian_layout, Font.getMediumSize(), Colour.getTitle()));

		SpinnerAdapter europeanAdapter = new SpinnerAdapter(this);
		europeanAdapter.setLabel(R.string.european);
		europeanAdapter.addResource(R.array.show_european_array);
		control.addView(europeanAdapter.makeSpinner(Pref.getShowEuropean(), europeanListener));
		
		// These switches exist only in the pronounced European mode, and the tashkyl spinner below
		// only while Arabic is shown, which is why europeanListener and arabicListener rebuild the
		// controls and not only the examples.
		if (Pref.getShowEuropean() == Pref.EU_PRONOUNCED)		// more options
		{
			control.addView(maker.makeSwitch(R.string.join_words, Font.getMediumSize(), Pref.getJoinWords(), joinWordsListener));
			control.addView(maker.makeSwitch(R.string.capitalise_alveolar, Font.getMediumSize(), Pref.getCapitaliseAlveolar(), alveolarListener));
		}
		
		control.addView(maker.makeSwitch(R.string.show_arabic, Font.getMediumSize(), Pref.getShowArabic(), arabicListener));
		
		if (Pref.getShowArabic())			// more options
		{
			SpinnerAdapter tashkylAdapter = new SpinnerAdapter(this);
			tashkylAdapter.setLabel(R.string.show_tashkyl);
			tashkylAdapter.addResource(R.array.tashkyl_array);
			control.addView(tashkylAdapter.makeSpinner(Pref.getTashkyl(), tashkylListener));
		}

		// The slider position is the text size minus Pref.MIN_TEXTSIZE, and sizeListener adds the
		// minimum back, so a stored size of MIN_TEXTSIZE + 8 shows as position 8.
		control.addView(maker.makeSlider(R.string.text_size, 35, Pref.getTextSize()-Pref.MIN_TEXTSIZE, width/2, sizeListener));
		control.addView(maker.makeHorizLine(2, Colour.getTitle()));
	}

	private void refreshExample()
	{
		// examples area
		int width = getResources().getDisplayMetrics().widthPixels;
		// The examples are removed and laid out again from scratch, so each call picks up every
		// preference currently stored.
		example.removeAllViews();
		
		DictDb db = new DictDb();
		for (int i=0; i<example_word_ids.length; i++)
		{
			LayoutWord Screen = new LayoutWord(example, width, example_word_ids[i]);
			Screen.makeExpandableWord(db, example_word_ids[i], true);
		}
		db.close();
	}
	
	View.OnClickListener backListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			finish();
		}
	};

	CompoundButton.OnCheckedChangeListener leftListener = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Comparing with the stored value makes a callback that reports the setting already
			// stored do nothing, so building controls from current values does not start another
			// rebuild.
			if (isChecked != Pref.getLeftHanded())
			{
				Pref.setLeftHanded(isChecked);
				// Left-handed layout, word-menu, colour, Roman-letter and Arabic-script changes
				// rebuild the controls as well; the other options redraw only the examples.
				refreshView();
			}
		}
	};

	CompoundButton.OnCheckedChangeListener wordMenuListener = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (isChecked != Pref.getTouchWordMenu())
			{
				Pref.setTouchWordMenu(isChecked);
				refreshView();
			}
		}
	};

	CompoundButton.OnCheckedChangeListener impoliteListener = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (isChecked != Pref.getShowImpolite())
			{
				Pref.setShowImpolite(isChecked);
				// Only the examples are redrawn; the control list does not vary with this setting.
				refreshExample();
			}
		}
	};

	CompoundButton.OnCheckedChangeListener phoneticListener = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (isChecked != Pref.getShowPhonetic())
			{
				Pref.setShowPhonetic(isChecked);
				refreshExample();
			}
		}
	};

	AdapterView.OnItemSelectedListener expandFormsListener = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			if (position != Pref.getExpandForms())
			{
				// The position itself is stored and handed back to makeSpinner as the selection,
				// so the order of R.array.expand_forms_array fixes what each value means.
				Pref.setExpandForms(position);
				refreshExample();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {}
	};

	AdapterView.OnItemSelectedListener colourListener = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			if (position != Pref.getColourScheme())
			{
				Pref.setColourScheme(position);
				// refreshView also resets both area backgrounds from Colour, which the
				// examples-only path leaves as they are.
				refreshView();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {}
	};

	AdapterView.OnItemSelectedListener europeanListener = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			if (position != Pref.getShowEuropean())
			{
				Pref.setShowEuropean(position);
				// Choosing the pronounced mode adds the join-words and alveolar switches and
				// leaving it removes them, hence the full rebuild.
				refreshView();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {}
	};

	CompoundButton.OnCheckedChangeListener joinWordsListener = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (isChecked != Pref.getJoinWords())
			{
				Pref.setJoinWords(isChecked);
				refreshExample();
			}
		}
	};

	CompoundButton.OnCheckedChangeListener alveolarListener = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (isChecked != Pref.getCapitaliseAlveolar())
			{
				Pref.setCapitaliseAlveolar(isChecked);
				refreshExample();
			}
		}
	};

	CompoundButton.OnCheckedChangeListener arabicListener = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (isChecked != Pref.getShowArabic())
			{
				Pref.setShowArabic(isChecked);
				// Turning Arabic on or off adds or removes the tashkyl spinner.
				refreshView();
			}
		}
	};

	AdapterView.OnItemSelectedListener tashkylListener = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			if (position != Pref.getTashkyl())
			{
				Pref.setTashkyl(position);
				refreshExample();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {}
	};

	SeekBar.OnSeekBarChangeListener sizeListener = new SeekBar.OnSeekBarChangeListener()
	{
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// This fires for each step while dragging; only the examples are redrawn, so the
			// slider being dragged is not replaced.
			int size = seekBar.getProgress() + Pref.MIN_TEXTSIZE;
			if (size != Pref.getTextSize())
			{
				Pref.setTextSize(size);
				refreshExample();
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {}

		public void onStopTrackingTouch(SeekBar seekBar) {}
	};
}
