/*
 * Turns a controller input into a drawable resource id for an on-screen key image. It uses three
 * lookup tables, each filled once in a static initializer: gamepad buttons, remote-control keys,
 * and highlighted "select" images of gamepad buttons. Buttons are stored under their key codes.
 * Analog input is stored under an axis number shifted by GAP in the direction it was pushed, so
 * one integer key covers both kinds of input. Callers pass a key and a motion value, where 400
 * marks a plain press, and a missing entry yields -1.
 */
package com.selvatix.tv.market.gamecontroller.support;

import android.util.SparseIntArray;
import android.view.KeyEvent;

import com.garteza.nes1.R;

public class KeyConstants {

    /**
     * Offset that keeps axis entries apart from button key codes. An axis is stored at its number
     * plus 400 when pushed positive, and minus 400 when pushed negative. The table keys below are
     * written as literals, so the two must change together.
     */
    public static final int GAP = 400;

    /**
     * Filled by the first static block and afterwards only read, through
     * getGameControllerResource.
     */
    private static SparseIntArray FRAMES_GAMECONTROLLER = new SparseIntArray();
    /**
     * Filled by the second static block and read only by getRemoteControllerResource, which never
     * shifts the key.
     */
    private static SparseIntArray FRAMES_REMOTECONTROLLER = new SparseIntArray();

    static {

        FRAMES_GAMECONTROLLER.put(KeyEvent.KEYCODE_BUTTON_A, R.drawable.kyx_sdk_gamecontroller_a);

        FRAMES_GAMECONTROLLER.put(KeyEvent.KEYCODE_BUTTON_B, R.drawable.kyx_sdk_gamecontroller_b);

        FRAMES_GAMECONTROLLER.put(KeyEvent.KEYCODE_BUTTON_X, R.drawable.kyx_sdk_gamecontroller_x);

        FRAMES_GAMECONTROLLER.put(KeyEvent.KEYCODE_BUTTON_Y, R.drawable.kyx_sdk_gamecontroller_y);

        FRAMES_GAMECONTROLLER.put(KeyEvent.KEYCODE_BUTTON_L1, R.drawable.kyx_sdk_gamecontroller_l1);

        FRAMES_GAMECONTROLLER.put(KeyEvent.KEYCODE_BUTTON_L2, R.drawable.kyx_sdk_gamecontroller_l2);

        FRAMES_GAMECONTROLLER.put(KeyEvent.KEYCODE_BUTTON_R1, R.drawable.kyx_sdk_gamecontroller_r1);

        FRAMES_GAMECONTROLLER.put(KeyEvent.KEYCODE_BUTTON_R2, R.drawable.kyx_sdk_gamecontroller_r2);

        FRAMES_GAMECONTROLLER.put(KeyEvent.KEYCODE_BUTTON_SELECT, R.drawable.kyx_sdk_gamecontroller_select);

        FRAMES_GAMECONTROLLER.put(KeyEvent.KEYCODE_BUTTON_START, R.drawable.kyx_sdk_gamecontroller_start);

        //返回键 对应游览棒select
        FRAMES_GAMECONTROLLER.put(KeyEvent.KEYCODE_BACK, R.drawable.kyx_sdk_gamecontroller_select);

        //按键模拟上下左右
        FRAMES_GAMECONTROLLER.put(KeyEvent.KEYCODE_DPAD_DOWN, R.drawable.kyx_sdk_gamecontroller_down);

        FRAMES_GAMECONTROLLER.put(KeyEvent.KEYCODE_DPAD_UP, R.drawable.kyx_sdk_gamecontroller_up);

        FRAMES_GAMECONTROLLER.put(KeyEvent.KEYCODE_DPAD_LEFT, R.drawable.kyx_sdk_gamecontroller_left);

        FRAMES_GAMECONTROLLER.put(KeyEvent.KEYCODE_DPAD_RIGHT, R.drawable.kyx_sdk_gamecontroller_right);

        //模拟摇杆 (轴编号 ± GAP)
        FRAMES_GAMECONTROLLER.put(400, R.drawable.kyx_sdk_gamecontroller_rock1_right);

        // Axis 0 pushed negative gives 0 - 400 = -400, so this is the rock1 left image and its
        // positive half sits at 400.
        FRAMES_GAMECONTROLLER.put(-400, R.drawable.kyx_sdk_gamecontroller_rock1_left);

        // Axis 1 pushed positive gives 401; the entry after this one, -399, is the same axis
        // pushed negative.
        FRAMES_GAMECONTROLLER.put(401, R.drawable.kyx_sdk_gamecontroller_rock1_down);

        FRAMES_GAMECONTROLLER.put(-399, R.drawable.kyx_sdk_gamecontroller_rock1_up);

        //模拟摇杆
        FRAMES_GAMECONTROLLER.put(411, R.drawable.kyx_sdk_gamecontroller_rock2_right);

        // Axis 11 negative gives 11 - 400 = -389; axis 14 pairs with it at 414 and -386.
        FRAMES_GAMECONTROLLER.put(-389, R.drawable.kyx_sdk_gamecontroller_rock2_left);

        FRAMES_GAMECONTROLLER.put(414, R.drawable.kyx_sdk_gamecontroller_rock2_down);

        FRAMES_GAMECONTROLLER.put(-386, R.drawable.kyx_sdk_gamecontroller_rock2_up);

        //方向键轴模拟上下左右
        FRAMES_GAMECONTROLLER.put(415, R.drawable.kyx_sdk_gamecontroller_right);

        // Axes 15 and 16 reuse the right, left, down and up images of the DPAD key codes, so
        // direction input sent as motion draws the same picture as direction keys.
        FRAMES_GAMECONTROLLER.put(-385, R.drawable.kyx_sdk_gamecontroller_left);

        FRAMES_GAMECONTROLLER.put(416, R.drawable.kyx_sdk_gamecontroller_down);

        FRAMES_GAMECONTROLLER.put(-384, R.drawable.kyx_sdk_gamecontroller_up);

        //L2模拟
        FRAMES_GAMECONTROLLER.put(417, R.drawable.kyx_sdk_gamecontroller_l2);

        FRAMES_GAMECONTROLLER.put(-383, R.drawable.kyx_sdk_gamecontroller_l2);

        // Axes 17 and 23 both map to L2 in both directions, so either axis moving either way shows
        // the same image.
        FRAMES_GAMECONTROLLER.put(423, R.drawable.kyx_sdk_gamecontroller_l2);

        FRAMES_GAMECONTROLLER.put(-377, R.drawable.kyx_sdk_gamecontroller_l2);

        //R2模拟
        FRAMES_GAMECONTROLLER.put(418, R.drawable.kyx_sdk_gamecontroller_r2);

        FRAMES_GAMECONTROLLER.put(-382, R.drawable.kyx_sdk_gamecontroller_r2);

        // R2 can be reached from three axes, 18, 19 and 22, each in both directions.
        FRAMES_GAMECONTROLLER.put(419, R.drawable.kyx_sdk_gamecontroller_r2);

        FRAMES_GAMECONTROLLER.put(-381, R.drawable.kyx_sdk_gamecontroller_r2);

        FRAMES_GAMECONTROLLER.put(422, R.drawable.kyx_sdk_gamecontroller_r2);

        FRAMES_GAMECONTROLLER.put(-378, R.drawable.kyx_sdk_gamecontroller_r2);

    }

    static {
        // remote
        FRAMES_REMOTECONTROLLER.put(KeyEvent.KEYCODE_ENTER, R.drawable.kyx_sdk_remote_determine);

        FRAMES_REMOTECONTROLLER.put(KeyEvent.KEYCODE_VOLUME_UP, R.drawable.kyx_sdk_remote_increase);

        FRAMES_REMOTECONTROLLER.put(KeyEvent.KEYCODE_VOLUME_DOWN, R.drawable.kyx_sdk_remote_reduce);

        FRAMES_REMOTECONTROLLER.put(KeyEvent.KEYCODE_MENU, R.drawable.kyx_sdk_remote_menu);

        // KEYCODE_BACK is also in the gamepad table, mapped to the select image; each lookup reads
        // one table only, so the two entries never clash.
        FRAMES_REMOTECONTROLLER.put(KeyEvent.KEYCODE_BACK, R.drawable.kyx_sdk_remote_back);

        FRAMES_REMOTECONTROLLER.put(KeyEvent.KEYCODE_DPAD_DOWN, R.drawable.kyx_sdk_remote_rock_down);

        FRAMES_REMOTECONTROLLER.put(KeyEvent.KEYCODE_DPAD_UP, R.drawable.kyx_sdk_remote_rock_up);

        FRAMES_REMOTECONTROLLER.put(KeyEvent.KEYCODE_DPAD_LEFT, R.drawable.kyx_sdk_remote_rock_left);

        FRAMES_REMOTECONTROLLER.put(KeyEvent.KEYCODE_DPAD_RIGHT, R.drawable.kyx_sdk_remote_rock_right);
    }

    /**
     * Must stay above its static block, because static initializers run top to bottom and that
     * block needs the array to exist.
     */
    private static SparseIntArray FRAMES_CONTROLLER_SELECT = new SparseIntArray();

    static {

        FRAMES_CONTROLLER_SELECT.put(KeyEvent.KEYCODE_BUTTON_A, R.drawable.kyx_gamecontroller_a_select);//A

        FRAMES_CONTROLLER_SELECT.put(KeyEvent.KEYCODE_BUTTON_B, R.drawable.kyx_gamecontroller_b_select);//B

        FRAMES_CONTROLLER_SELECT.put(KeyEvent.KEYCODE_BUTTON_X, R.drawable.kyx_gamecontroller_x2_select);//X

        FRAMES_CONTROLLER_SELECT.put(KeyEvent.KEYCODE_BUTTON_Y, R.drawable.kyx_gamecontroller_y2_select);//Y

        FRAMES_CONTROLLER_SELECT.put(KeyEvent.KEYCODE_BUTTON_L1, R.drawable.kyx_gamecontroller_l1_select);//L1

        FRAMES_CONTROLLER_SELECT.put(KeyEvent.KEYCODE_BUTTON_L2, R.drawable.kyx_gamecontroller_l2_select);//L2

        FRAMES_CONTROLLER_SELECT.put(KeyEvent.KEYCODE_BUTTON_R1, R.drawable.kyx_gamecontroller_r1_select);//R1

        FRAMES_CONTROLLER_SELECT.put(KeyEvent.KEYCODE_BUTTON_R2, R.drawable.kyx_gamecontroller_r2_select);//R2

        FRAMES_CONTROLLER_SELECT.put(KeyEvent.KEYCODE_BUTTON_START, R.drawable.kyx_gamecontroller_start_select);//Start

        FRAMES_CONTROLLER_SELECT.put(KeyEvent.KEYCODE_BUTTON_SELECT, R.drawable.kyx_gamecontroller_select_select);//Select
    }

    /**
     * Shifts key by GAP unless motionValue is exactly 400, then looks it up. For example, key 1
     * with motionValue -0.7 becomes 1 - 400 = -399 and returns the rock1 up image. A motionValue
     * of exactly 0 takes the negative branch.
     */
    public static int getGameControllerResource(int key,float motionValue) {

        // 400 表示普通按键，否则按轴方向偏移 GAP
        if (motionValue != 400.0F){
            if (motionValue > 0){
                key += GAP;
            }else {
                key -= GAP;
            }
        }

        // -1 means no image; it is returned for any key, axis or direction without an entry.
        return FRAMES_GAMECONTROLLER.get(key, -1);
    }

    /**
     * Looks the key up as given; with no motion value, axes cannot reach this table.
     */
    public static int getRemoteControllerResource(int key) {
        return FRAMES_REMOTECONTROLLER.get(key, -1);
    }

    /**
     * Same shift rule as getGameControllerResource, but it reads the select table, which holds
     * only button key codes, and returns -1 when the resulting key has no entry.
     */
    public static int getControllerSelectResource(int key,float motionValue) {
        if (motionValue != 400.0F){
            if (motionValue > 0){
                key += GAP;
            }else {
                key -= GAP;
            }
        }
        return FRAMES_CONTROLLER_SELECT.get(key, -1);
    }
}
