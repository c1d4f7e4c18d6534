/*
 * Prepares and launches an NES emulator core for a TV app that requires a game controller.
 * initFcEmulator writes default preferences and copies four native libraries from the APK assets
 * into the app's files directory, and clean deletes those same copies. loadNes checks for a
 * connected controller, then either reads that controller's saved button layout from a JSON file,
 * turns it into KeySeri entries kept in the shared keySeris list and saved through FCNesConfig,
 * and starts the emulator by reflection, or sends the user to a controller adaptation screen.
 * reset wipes all default preferences and reruns the launch.
 */
package com.selvatix.tv.fuction.fcemulator;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvatix.tv.fuction.fcemulator.perference.FCNesConfig;
import com.selvatix.tv.fuction.fcemulator.utils.FCDexLoader;
import com.selvatix.tv.market.gamecontroller.support.ControllerUtils;
import com.selvatix.tv.market.gamecontroller.support.Key;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FCNesProxy {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static FCNesProxy proxy;
    /**
     * Null until loadNes reaches the mapping step, then replaced with a fresh list on each such
     * call: four d-pad entries first, then one entry per recognised button in the layout file.
     */
    private List<KeySeri> keySeris;

    private FCNesProxy() {

    }

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    public static FCNesProxy getInstance() {
        if (proxy == null) {
            proxy = new FCNesProxy();
        }
        return proxy;
    }

    /**
     * Defaults are written before the copies. Each copy overwrites any earlier file of the same
     * name, so calling this again refreshes the libraries from the assets.
     */
    public void initFcEmulator(Activity activity) {
        FCNesConfig.defaultConfig(activity);
        copyFile(activity, "libkyxfcemu.so", "libkyxfcemu.so");
        copyFile(activity, "libemumedia.so", "libemumedia.so");
        copyFile(activity, "libemu.so", "libemu.so");
        copyFile(activity, "libnes.so", "libnes.so");
    }

    /**
     * Builds the same getFilesDir() + "/" + name paths that copyFile's openFileOutput writes to. A
     * missing file is skipped, and the result of delete is not checked.
     */
    public void clean(Context activity) {

        String fcCoreFilePath = activity.getFilesDir() + "/" + "libkyxfcemu.so";
        String fcmediaFilePath = activity.getFilesDir() + "/" + "libemumedia.so";
        String fcemuilePath = activity.getFilesDir() + "/" + "libemu.so";
        String fcnesFilePath = activity.getFilesDir() + "/" + "libnes.so";
        if (new File(fcCoreFilePath).exists()) {
            new File(fcCoreFilePath).delete();
        }
        if (new File(fcmediaFilePath).exists()) {
            new File(fcmediaFilePath).delete();
        }
        if (new File(fcemuilePath).exists()) {
            new File(fcemuilePath).delete();
        }
        if (new File(fcnesFilePath).exists()) {
            new File(fcnesFilePath).delete();
        }

    }

    /**
     * Any exception along the way is caught at the end and only printed, so a failed launch leaves
     * the user where they were without a message.
     */
    public void loadNes(Context activity, String nesFilePath) {
        InputDevice device = null;
        try {
            device = ControllerUtils.getConnectedController(activity);
            if (device == null) {
                // showToast is called by reflection and takes one String. Because Method.invoke
                // ignores the receiver for a static method, passing the Class object works here.
                Class<?> clazz = Class.forName("com.luxtone.lib.utils.Utils");
                @SuppressWarnings("unchecked")
                Method methodShowToast = clazz.getMethod("showToast", new Class[]{String.class});
                methodShowToast.invoke(clazz, "请使用手柄玩此游戏");
            } else {
                // A non-null result takes the launch path. When it is null, even though a
                // controller is connected, the else branch opens the adaptation activity instead.
                InputDevice inputDevice = ControllerUtils.isInputDeviceAdaptation(activity);
                if (inputDevice != null) {
                    Class<?> clazz = Class.forName("com.selvatix.tv.market.dir.DirManager");
                    @SuppressWarnings("unchecked")
                    Method methodGetInstance = clazz.getMethod("getInstance");
                    Object dirManager = methodGetInstance.invoke(clazz, new Object[]{});
                    @SuppressWarnings("unchecked")
                    Method methodGetPath = clazz.getMethod("getPath", new Class[]{String.class});
                    // getInstance is invoked statically, then getPath runs on the returned object
                    // to resolve the directory that holds the per-controller layout files.
                    String path = (String) methodGetPath.invoke(dirManager, new Object[]{"/datas/controller"});
                    String gamePadName = ControllerUtils.MD5ForString(inputDevice);
                    // The list must exist before setDefaultKeyCode runs, because that method
                    // appends to it rather than creating it.
                    keySeris = new ArrayList<>();
                    setDefaultKeyCode();
                    BufferedReader br = new BufferedReader(new FileReader(path + "/" + gamePadName));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Lines are joined without separators. This is harmless for the JSON parsed
                    // below, since line breaks there are only whitespace.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    Gson gson = new Gson();
                    List<Key> keys = gson.fromJson(sb.toString(), new TypeToken<ArrayList<Key>>() {
                    }.getType());
                    // Only the names A, B, X, Y, START, SELECT and R1 are kept, and any other
                    // entry is skipped. X and Y are stored as turbo buttons, so an entry {name
                    // "X", key 99} becomes KeySeri("TURBO_A", 99). A repeated name adds a second
                    // entry.
                    for (Key key : keys) {
                        if (key.getName().equals("A")) {
                            KeySeri keySeriA = new KeySeri();
                            keySeriA.setKeyName("A");
                            keySeriA.setKeyCode(key.getKey());
                            keySeris.add(keySeriA);
                        } else if (key.getName().equals("B")) {
                            KeySeri keySeriB = new KeySeri();
                            keySeriB.setKeyName("B");
                            keySeriB.setKeyCode(key.getKey());
                            keySeris.add(keySeriB);
                        } else if (key.getName().equals("X")) {
                            KeySeri keySeriX = new KeySeri();
                            keySeriX.setKeyName("TURBO_A");
                            keySeriX.setKeyCode(key.getKey());
                            keySeris.add(keySeriX);
                        } else if (key.getName().equals("Y")) {
                            KeySeri keySeriY = new KeySeri();
                            keySeriY.setKeyName("TURBO_B");
                            keySeriY.setKeyCode(key.getKey());
                            keySeris.add(keySeriY);
                        } else if (key.getName().equals("START")) {
                            KeySeri keySeriStart = new KeySeri();
                            keySeriStart.setKeyName("START");
                            keySeriStart.setKeyCode(key.getKey());
                            keySeris.add(keySeriStart);
                        } else if (key.getName().equals("SELECT")) {
                            KeySeri keySeriSelect = new KeySeri();
                            keySeriSelect.setKeyName("SELECT");
                            keySeriSelect.setKeyCode(key.getKey());
                            keySeris.add(keySeriSelect);
                        } else if (key.getName().equals("R1")) {
                            KeySeri keySeriR1 = new KeySeri();
                            keySeriR1.setKeyName("R1");
                            keySeriR1.setKeyCode(key.getKey());
                            keySeris.add(keySeriR1);
                        }
                    }
                    // The list is saved under the device descriptor, not the MD5-based file name
                    // used above to read the layout.
                    FCNesConfig.saveGamePadName(activity, inputDevice.getDescriptor(), keySeris);
                    Log.i("test",new File(activity.getFilesDir() + "/" + "libkyxfcemu.so").exists()+"");
                    // load the emulator core from the copied library and start it
                    FCDexLoader.loadDex(FCNesProxy.class.getClassLoader(), activity.getFilesDir() + "/" + "libkyxfcemu.so", activity.getFilesDir() + "/fcEmuCache");
                    // The dex load above must come first, because Launcher is looked up by name
                    // right after it.
                    Class<?> launcherClazz = Class.forName("com.garteza.nes.Launcher");
                    @SuppressWarnings("unchecked")
                    Method method = launcherClazz.getMethod("start", new Class[]{Context.class, String.class});
                    // A null receiver is passed because start is invoked as a static method taking
                    // (Context, String).
                    method.invoke(null, activity, nesFilePath);
                } else {
                    // The adaptation screen receives the ROM path and the controller's MD5 id and
                    // name, so it has what it needs to continue the launch.
                    Class<?> clazz = Class.forName("com.selvatix.tv.market.gamecontroller.support.KyxControllerAdaptationActivity");
                    Intent intent = new Intent(activity, clazz);
                    Bundle datas = new Bundle();
                    datas.putString("nesFilePath", nesFilePath);
                    datas.putString("controllerId", ControllerUtils.MD5ForString(device));
                    datas.putString("controllerName", device.getName());
                    datas.putString("isFrom", "nesEmu");
                    datas.putString("pos", "0");
                    intent.putExtras(datas);
                    activity.startActivity(intent);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams the asset into a private file in 1024-byte chunks. Errors are printed rather than
     * thrown, so initFcEmulator carries on with the remaining libraries.
     */
    private void copyFile(Context context, String sourceName, String des) {
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            fos = context.openFileOutput(des, Context.MODE_PRIVATE);
            is = context.getResources().getAssets().open(sourceName);
            byte[] b = new byte[1024];
            int len;
            while ((len = is.read(b)) != -1) {
                fos.write(b, 0, len);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The output is flushed and closed before the input is closed. Each close has its own
            // try, so a failure closing one stream does not skip closing the other.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clearing the default preferences also removes any saved gamepad layouts and the check-status
     * flag. The defaults are then rewritten before the relaunch.
     */
    public void reset(Context activity, String nesFilePath) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        preferences.edit().clear().commit();
        FCNesConfig.defaultConfig(activity);
        loadNes(activity, nesFilePath);
    }

    /**
     * Precondition: keySeris is non-null. The entries use the standard Android d-pad key codes, so
     * direction keys are never read from the layout file.
     */
    private void setDefaultKeyCode() {

        KeySeri keyUP = new KeySeri();
        keyUP.setKeyCode(KeyEvent.KEYCODE_DPAD_UP);
        keyUP.setKeyName("UP");
        KeySeri keyDOWN = new KeySeri();
        keyDOWN.setKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
        keyDOWN.setKeyName("DOWN");
        KeySeri keyLEFT = new KeySeri();
        keyLEFT.setKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
        keyLEFT.setKeyName("LEFT");
        KeySeri keyRIGHT = new KeySeri();
        keyRIGHT.setKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
        keyRIGHT.setKeyName("RIGHT");
        keySeris.add(keyUP);
        keySeris.add(keyDOWN);
        keySeris.add(keyLEFT);
        keySeris.add(keyRIGHT);

    }

    /**
     * A plain name/key-code pair. Gson serialises its keyCode and keyName fields in
     * saveGamePadName.
     */
    public class KeySeri {
        private int keyCode;
        private String keyName;

        public String getKeyName() {
            return keyName;
        }

        public void setKeyName(String keyName) {
            this.keyName = keyName;
        }

        public int getKeyCode() {
            return keyCode;
        }

        public void setKeyCode(int keyCode) {
            this.keyCode = keyCode;
        }
    }
}
