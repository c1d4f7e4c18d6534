/*
 * Stores emulator settings in the app's default SharedPreferences, and every method commits its
 * change synchronously. defaultConfig writes a full set of display, input and sound options plus
 * six gamepad key codes. The fitButton setters each override one key code afterwards.
 * saveGamePadName stores a controller's key list as Base64 JSON under that controller's key, and a
 * check-status flag is kept alongside a getter for it.
 */
package com.selvatix.tv.fuction.fcemulator.perference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvatix.tv.fuction.fcemulator.FCNesProxy;

import java.util.ArrayList;
import java.util.List;

public class FCNesConfig {

    private static String preferenceName = "kyx_fc_preference";

    /**
     * Overwrites only the keys listed here. Other entries, such as saved gamepad layouts, are left
     * in place.
     */
    public static void defaultConfig(Context context) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("hideButtons",false);
        editor.putBoolean("enableSensor",false);
        editor.putBoolean("enableVKeypad",false);
        editor.putBoolean("quickLoadOnStart",true);
        // Stored as a string rather than a float. 4 / 3 ≈ 1.3333 gives a 4:3 picture.
        editor.putString("aspectRatio","1.3333");
        editor.putBoolean("dpad4Way",false);
        editor.putString("refreshRate","default");
        editor.putString("autoSyncClientInterval","30");
        editor.putBoolean("autoSyncClient",false);
        editor.putString("vkeypadLayout","bottom_bottom");
        editor.putBoolean("fullScreenMode",true);
        editor.putBoolean("hideExtraButtons",false);
        editor.putString("orientation","landscape");
        editor.putString("secondController","none");
        editor.putBoolean("enableCheats",true);
        editor.putString("vkeypadSize","medium");
        editor.putString("frameSkipMode","auto");
        editor.putBoolean("hideDpad",false);
        editor.putBoolean("disableExtraButtons",true);
        editor.putString("fastForwardSpeed","2x");
        editor.putString("scalingMode","proportional");
        editor.putBoolean("enableVibrator",false);
        editor.putBoolean("enableGameGenie",false);
        editor.putBoolean("useInputMethod",false);
        editor.putBoolean("enableTrackball",true);
        editor.putBoolean("soundEnabled",true);
        editor.putBoolean("hideSelectStart",false);
        // Default button codes: A→BUTTON_A, B→BUTTON_X, AB→BUTTON_R1 and B turbo→BUTTON_Y. No
        // A-turbo value is written here.
        editor.putInt("gamepad_A", KeyEvent.KEYCODE_BUTTON_A);
        editor.putInt("gamepad_B", KeyEvent.KEYCODE_BUTTON_X);
        editor.putInt("gamepad_AB", KeyEvent.KEYCODE_BUTTON_R1);
        editor.putInt("gamepad_B_turbo", KeyEvent.KEYCODE_BUTTON_Y);
        editor.putInt("gamepad_start", KeyEvent.KEYCODE_BUTTON_START);
        editor.putInt("gamepad_select", KeyEvent.KEYCODE_BUTTON_SELECT);
        editor.commit();
    }

    public static void setSoundEnable(Context context,boolean enable) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("soundEnabled",enable);
        editor.commit();
    }

    /**
     * The value goes to the hideSelectStart flag, so passing true sets hideSelectStart to true.
     */
    public static void setSelectEnable(Context context,boolean enable) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("hideSelectStart",enable);
        editor.commit();
    }

    public static void fitButtonA(Context context, int keyCode) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt("gamepad_A",keyCode);
        editor.commit();
    }

    public static void fitButtonB(Context context, int keyCode) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt("gamepad_B",keyCode);
        editor.commit();
    }

    public static void fitButtonAB(Context context, int keyCode) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt("gamepad_AB",keyCode);
        editor.commit();
    }

    /**
     * gamepad_A_turbo is not set by defaultConfig, so this key exists only after this method has
     * been called.
     */
    public static void fitButtonA_turbo(Context context, int keyCode) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt("gamepad_A_turbo",keyCode);
        editor.commit();
    }

    public static void fitButtonB_turbo(Context context, int keyCode) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt("gamepad_B_turbo",keyCode);
        editor.commit();
    }

    public static void fitButtonStart(Context context, int keyCode) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt("gamepad_start",keyCode);
        editor.commit();
    }

    public static void fitButtonSelect(Context context, int keyCode) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt("gamepad_select",keyCode);
        editor.commit();
    }

    /**
     * The list is stored under the gamePad string as its preference key. A second call with the
     * same key replaces the earlier list.
     */
    public static void saveGamePadName(Context context, String gamePad,List<FCNesProxy.KeySeri> keySeris) {
        Gson gson = new Gson();
        String json = gson.toJson(keySeris,new TypeToken<ArrayList<FCNesProxy.KeySeri>>(){}.getType());
        System.out.println(json);
        // Prints the JSON and its Base64 form to standard output. These prints do not affect what
        // is stored.
        System.out.println(new String(Base64.encode(json.getBytes(),Base64.DEFAULT)));
        //use base64
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = spf.edit();
        // Base64.DEFAULT inserts line breaks every 76 characters and ends with a newline. Code
        // that decodes this value must therefore accept wrapped input.
        editor.putString(gamePad,new String(Base64.encode(json.getBytes(),Base64.DEFAULT)));
        editor.commit();
    }

    public static void saveFcCheckStatus(Context context) {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("FcCheckStatus",true);
        editor.commit();
    }

    /**
     * Returns false until saveFcCheckStatus has been called, and again after reset clears the
     * preferences.
     */
    public static boolean getFcCheckStatus(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("FcCheckStatus", false);
    }

    private static void createKeyFile(Context context) {

    }

}
