/*
 * Static get and put helpers over one private SharedPreferences file, so every key read or written
 * through them shares a single namespace. Doubles are stored as the raw bit pattern of a long, so
 * getDouble and putDouble must be used as a pair for the same key. Writes go through apply, which
 * updates the in-memory values at once and persists to disk in the background.
 */
package br.com.welvilio.intoyou.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    /**
     * Reads the stored long and reinterprets its bits as a double. The default is encoded the same
     * way, so it comes back unchanged when the key is missing. A key written with putLong would
     * decode here to an unrelated double.
     */
    public static double getDouble(Context context, String preferenceName, double defaultValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "br.com.welvilio.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        return Double.longBitsToDouble(sharedPref.getLong(
                preferenceName, Double.doubleToRawLongBits(defaultValue)));
    }

    /**
     * Read-modify-write that returns the new value: a stored 4 becomes 5 and 5 is returned. A
     * missing key counts as 0, so the first call returns 1. A null context skips storage entirely
     * and returns 0.
     */
    public static int incrementInt(Context context, String preferenceName) {
        int currentValue = 0;
        if(context != null) {
            currentValue = getInt(context, preferenceName, 0) + 1;
            putInt(context, preferenceName, currentValue);
        }
        return currentValue;
    }

    /**
     * Each getter reopens the same file by name. The typed SharedPreferences getters throw
     * ClassCastException if the key holds a value of another type.
     */
    public static int getInt(Context context, String preferenceName, int defaultInt) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "br.com.welvilio.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        return sharedPref.getInt(preferenceName, defaultInt);
    }

    public static long getLong(Context context, String preferenceName, long defaultLong) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "br.com.welvilio.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        return sharedPref.getLong(preferenceName, defaultLong);
    }

    public static String getString(Context context, String preferenceName, String defaultString) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "br.com.welvilio.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        return sharedPref.getString(preferenceName, defaultString);
    }

    public static boolean getBoolean(Context context, String preferenceName, boolean defaultValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "br.com.welvilio.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        return sharedPref.getBoolean(preferenceName, defaultValue);
    }
    
    public static void putDouble(Context context, String preferenceName, double value) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "br.com.welvilio.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // doubleToRawLongBits keeps the exact bit pattern, including NaN payloads, so getDouble
        // restores the identical value.
        editor.putLong(preferenceName, Double.doubleToRawLongBits(value));
        editor.apply();
    }
    
    public static void putInt(Context context, String preferenceName, int value) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "br.com.welvilio.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Because apply is used, a getInt straight after putInt in the same process sees the new
        // value even before it reaches disk; incrementInt relies on this.
        editor.putInt(preferenceName, value);
        editor.apply();
    }

    public static void putLong(Context context, String preferenceName, long value) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "br.com.welvilio.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(preferenceName, value);
        editor.apply();
    }

    public static void putString(Context context, String preferenceName, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "br.com.welvilio.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(preferenceName, value);
        editor.apply();
    }

    public static void putBoolean(Context context, String preferenceName, boolean value) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "br.com.welvilio.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(preferenceName, value);
        editor.apply();
    }
}
