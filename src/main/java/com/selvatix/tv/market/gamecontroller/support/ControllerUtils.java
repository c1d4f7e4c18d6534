/*
 * Static helpers for finding and identifying input devices. isGamepad and isRemote classify a
 * device by its source bits, axes, virtual flag and name, and the two finders scan the device ids
 * of the input manager and return the first match. The identity of a device for saved mappings is
 * an MD5 over its vendor id, its product id (both read from the kernel's input device list by
 * running cat) and its descriptor. isInputDeviceAdaptation uses that identity to look for a
 * gamepad that already has a mapping file.
 */
package com.selvatix.tv.market.gamecontroller.support;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.selvatix.core.security.SecurityUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * InputManager and InputDevice.getDescriptor need API level 16.
 */
@TargetApi(16)
public class ControllerUtils {
    /**
     * Searches known gamepad devices to determine if a device
     * is connected.
     */

    public static InputDevice getConnectedController(Context context) {
        InputManager inputManager = (InputManager) context
                .getSystemService(Context.INPUT_SERVICE);

        int[] devices = inputManager.getInputDeviceIds();

        // A null id array counts as no devices, so the result is null.
        for (int i = 0; devices != null && i < devices.length; i++) {
            InputDevice device = inputManager.getInputDevice(devices[i]);

            if (isGamepad(device)) {
                return device;
            }
        }

        return null;
    }

    public static InputDevice getRemoteController(Context context) {
        InputManager inputManager = (InputManager) context
                .getSystemService(Context.INPUT_SERVICE);

        int[] devices = inputManager.getInputDeviceIds();

        for (int i = 0; devices != null && i < devices.length; i++) {
            InputDevice device = inputManager.getInputDevice(devices[i]);

            if (isRemote(device)) {
                return device;
            }
        }

        return null;
    }

    /**
     * 从{@link InputDevice} devices集合中过滤处游戏手柄
     * 
     * @param device
     *            需要过滤的Device
     * @return 如果是游戏手柄返回true.
     */
    public static boolean isGamepad(InputDevice device) {
        int sources = device.getSources();

        // Either the gamepad source bits or the joystick source bits are enough here; the checks
        // further below must all hold as well.
        boolean isGameController = ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
                || ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK);

        String name = device.getName();

        // A device whose name contains either substring is never a gamepad; isRemote treats the
        // same names as remotes.
        if (name.contains("alitv") || name.contains("sun6i")) {
            return false;
        }

        // Requiring an RZ axis leaves out controllers that have no such stick axis.
        return isGameController
                && !device.isVirtual()
                && device.getMotionRange(MotionEvent.AXIS_RZ) != null;
    }

    public static boolean isRemote(InputDevice device) {
        if (device.isVirtual()) {
            return false;
        }

        String name = device.getName();
        if (name.contains("alitv") || name.contains("sun6i")) {
            return true;
        }

        // A pressure axis on its own makes a non-virtual device a remote; without one, a D-pad
        // source is required.
        InputDevice.MotionRange motionRange = device.getMotionRange(MotionEvent.AXIS_PRESSURE);
        if (motionRange == null) {
            return (device.getSources() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD;
        } else {
            return true;
        }
    }

    // 从/proc/bus/input/devices文件中手动获取PID
    public static String getProcInputDevicePid(String deviceName) {
        return inputPidOrVid(1, deviceName);
    }

    // 从/proc/bus/input/devices文件中手动获取VID
    public static String getProcInputDeviceVid(String deviceName) {
        return inputPidOrVid(2, deviceName);
    }

    private static String inputPidOrVid(int vidOrPid, String deviceName) {
        // Lines come back trimmed with blanks dropped, or null when the file does not exist.
        List<String> list = cat("/proc/bus/input/devices");
        if (list != null) {
            int listSize = list.size();
            int index = 0;
            int count = 0;
            for (int i = 0; i < listSize; i++) {
                String item = list.get(i);
                if (item.contains(deviceName)) {
                    index = i;
                    count++;
                }
            }

            // Both passes settle on the last line that names the device, so with several matches
            // the last listed entry wins.
            if (count > 1) {
                int countIndex = 0;
                for (int i = 0; i < listSize; i++) {
                    String item = list.get(i);
                    if (item.contains(deviceName)) {
                        countIndex++;
                        if (count == countIndex) {
                            index = i;
                            break;
                        }
                    }
                }
            }

            // Index 0 also means "not found", so a match on the very first line gives an empty
            // string.
            if (index != 0) {
                // 设备名所在行的上一行包含Vendor与Product字段
                String[] strArray = list.get(index - 1).split(" ");
                String pid = strArray[3].split("=")[1];
                String vid = strArray[2].split("=")[1];

                switch (vidOrPid) {
                case 1:
                    return "" + Integer.valueOf(pid, 16);
                case 2:
                    return "" + Integer.valueOf(vid, 16);
                }
            }
        }

        return "";
    }

    public static List<String> cat(String filename) {
        File f = new File(filename);
        // Null means the file is absent or is a directory; an empty list means running cat failed.
        if (!f.exists() || f.isDirectory()) {
            return null;
        }

        List<String> list = new ArrayList<String>();

        try {
            list = exec("cat " + f.getAbsolutePath());
        } catch (IOException e) {
        } catch (SecurityException e) {
        }
        return list;
    }

    public static List<String> exec(String command) throws IOException, SecurityException {
        return exec(command, true);
    }

    /**
     * With trimOutput set, each line is trimmed and empty lines are dropped; otherwise lines are
     * kept as they were read.
     */
    public static List<String> exec(String command, boolean trimOutput) throws IOException,
            SecurityException {
        Process process;
        BufferedReader stdInput;
        List<String> list = new ArrayList<String>();

        process = Runtime.getRuntime().exec(command);

        stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));

        try {
            String s;

            while ((s = stdInput.readLine()) != null) {
                if (trimOutput) {
                    s = s.trim();
                    if (s.length() != 0) {
                        list.add(s);
                    }
                } else {
                    list.add(s);
                }
            }

        } finally {
            // Closing and destroying in finally releases the child process even when reading
            // fails.
            stdInput.close();
            process.destroy();
        }

        return list;
    }

    public static String MD5ForString(String vid, String pid, String des) {
        // The three parts are joined without a separator before hashing.
        return SecurityUtils.getMd5(vid + pid + des,
                "UTF-8");
    }

    public static InputDevice isInputDeviceAdaptation(Context context) {
        InputManager mInputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);

        int[] devices = mInputManager.getInputDeviceIds();

        for (int deviceId : devices) {
            InputDevice inputDevice = mInputManager.getInputDevice(deviceId);
            if (isGamepad(inputDevice)) {
                try {
                    // DirManager is reached by reflection; any failure is printed, and the scan
                    // moves on to the next device.
                    Class<?> clazz = Class.forName("com.selvatix.tv.market.dir.DirManager");
                    Object dirManager = clazz.getMethod("getInstance").invoke(clazz, (Object[]) null);
                    Method methodGetPath = clazz.getMethod("getPath", String.class);
                    String path = (String) methodGetPath.invoke(dirManager, "/datas/controller");
                    String MD5 = ControllerUtils.MD5ForString(inputDevice);

                    File file = new File(path + "/" + MD5);

                    // The first gamepad whose mapping file exists is returned; the result is null
                    // when none has one.
                    if (file.exists()) {
                        return inputDevice;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public static String MD5ForString(InputDevice inputDevice) {
        // When the device name is not in the kernel list, both ids are empty strings and the hash
        // rests on the descriptor alone.
        return ControllerUtils.MD5ForString(
                getProcInputDeviceVid(inputDevice.getName()),
                getProcInputDevicePid(inputDevice.getName()),
                inputDevice.getDescriptor());
    }

}
