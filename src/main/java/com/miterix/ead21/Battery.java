/*
 * Reads the battery state from the sticky battery broadcast and compares it with thresholds for
 * starting or continuing sound playback and for downloading. Each check calls getLevel first,
 * which overwrites the shared static charging and percent fields, so those fields reflect only the
 * latest call.
 */
package com.miterix.ead21;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class Battery
{
    public static boolean charging;
    public static int     percent;

    public static final int MIN_CONTINUE_PLAYER = 10;
    public static final int MIN_START_PLAYER = 25;
    public static final int MIN_START_DOWNLOAD = 75;

    static public void getLevel(Context context)
    {
        // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
        // registering anything.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // fall back to 50% when the level or scale is unknown
        percent = 50;
        if (level != -1 && scale != -1) {
            // The long multiplication keeps level*100 from overflowing; a level of 37 on a scale
            // of 50 gives 74 percent.
            percent = (int)((level * 100L) / scale);
        }

        // The device counts as charging if the status reports charging or the plug is USB or AC;
        // any other plug type counts only when the status says charging.
        charging = false;
        charging |= intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING;
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        charging |= chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        charging |= chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
    }

    static public boolean startPlayerOK(Context context)
    {
        boolean result;
        getLevel(context);
        // Charging always passes. Otherwise, with the 50 percent fallback, the player may start
        // and continue but a download may not, since 50 is below 75.
        result = charging || percent >= MIN_START_PLAYER; 
        return result;
    }
    
    static public boolean continuePlayerOK(Context context)
    {
        boolean result;
        getLevel(context);
        result = charging || percent >= MIN_CONTINUE_PLAYER; 
        return result;
    }
    
    static public boolean startDownloadOK(Context context)
    {
        boolean result;
        getLevel(context);
        result = charging || percent >= MIN_START_DOWNLOAD; 
        return result;
    }
}
