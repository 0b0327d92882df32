/*
 * Looks up a usage's display name by index in the usages string array resource.
 */
package com.miterix.ead21;

import android.content.Context;

/**
 * This handles the word usage
 */
public class Usages {

   static public String getName(Context context, int k) {
      String[] usage_array = context.getResources().getStringArray(R.array.usages);
      // An index at or past the array's length gives an empty string instead of throwing.
      return (k < usage_array.length ? usage_array[k] : "");
   }

}
