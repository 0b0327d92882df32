/*
 * Caches the forms returned by DictDb for one language and isWord choice, and decrypts each word
 * lazily the first time it is read. Entries are read by index from 0 to getSize() - 1.
 */
package com.miterix.ead21;

import java.util.ArrayList;

public class RandomForm
{
   private ArrayList<Form> array = null;
   private String language = "";
   private boolean isWord = false;

   private class Form
   {
      boolean decrypted;
      int formId;
      int wordId;
      String word;
   }

   void initialise(DictDb db, String language, boolean isWord)
   {
      // A null language argument throws NullPointerException here.
      if (array == null || !language.equals(this.language) || this.isWord != isWord) {
         this.language = language;
         array = new ArrayList<>();
         this.isWord = isWord;
         // The list is replaced before getAllForms receives this instance, so any addForm calls
         // made during that load append to the new list.
         db.getAllForms(this, this.language, this.isWord);
      }
   }

   void addForm(int id, int wordid, String word)
   {
      Form form = new Form();
      form.decrypted = false;
      form.formId = id;
      form.wordId = wordid;
      form.word = word;
      array.add(form);
   }

   public String getWord(int index)
   {
      Form form = array.get(index);
      if (!form.decrypted) {
         form.decrypted = true;
         // The word id is passed to decrypt_string, and the decrypted text replaces the stored
         // one, so later calls return it without decrypting again.
         form.word = encrypt.decrypt_string(form.word, form.wordId);
      }
      return form.word;
   }

   public int getId(int index)
   {
      return array.get(index).formId;
   }

   public int getSize()
   {
      return array.size();
   }
}
