/*
 * Runs a one-pass button mapping for a gamepad before a NES file is played. The constructor queues
 * seven prompts, and onCreate pre-fills the four direction entries because direction key releases
 * are never recorded. Each accepted gamepad key release in onKeyUp stores the code actually
 * received under the prompted name and calls nextKeyTips, which shows the next prompt with a
 * flickering button image. Once the queue is empty, the list is written to a file named by a hash
 * of the last answering device, and the emulator starts with the path taken from the launching
 * intent.
 */
package com.selvatix.tv.market.gamecontroller.support;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteza.nes1.R;
import com.selvatix.core.utils.FileUtil;
import com.selvatix.tv.fuction.fcemulator.FCNesProxy;
import com.selvatix.tv.fuction.fcemulator.perference.FCNesConfig;
import com.selvatix.tv.market.dir.Dir;
import com.selvatix.tv.market.dir.DirManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Prompts for each gamepad button in turn, recording the code the device sends, then saves the
 * codes and the check status, loads the NES file and finishes.
 */
public class ControllerAdaptationActivity extends Activity {
    private Activity mActivity;

    /**
     * Prompts still to show, taken from the head by nextKeyTips; filled once in the constructor.
     */
    private LinkedList<KeyDescriptor> keyDescriptors;

    /**
     * Collected name-to-code pairs: the four direction defaults first, then one pair per answered
     * prompt, in prompt order.
     */
    private List<KeySeri> keySeris;

    public static boolean skip = false;

    public static Bitmap CONTROLLER_BM = null;

    public static Bitmap REMOTE_BM = null;

    protected TextView mKeyTipsView;

    // 手柄、遥控器图片
    protected ImageView mFrameView;

    /**
     * The prompt now on screen; it is null before the first prompt and after the last, and in that
     * state onKeyUp records nothing.
     */
    protected KeyDescriptor mCurrentKeyDescriptor;

    protected Animation mCurrentAnimation;

    /**
     * ROM path read from the "nesFilePath" extra; it stays null when the intent has no extras.
     */
    private String path;

    // The gamepad whose key-up was recorded last.
    private InputDevice mDevice;

    /**
     * Called once from onCreate and then after each recorded release, so the queue moves forward
     * one prompt per accepted key.
     */
    protected synchronized void nextKeyTips() {
        KeyDescriptor keyDescriptor = keyDescriptors.poll();
        if (keyDescriptor != null) {
            mCurrentKeyDescriptor = keyDescriptor;

            int frameResource;
            // Motion prompts ask for an operation on a named axis; the second argument to
            // getFrameResource differs between motion prompts and button prompts.
            if (mCurrentKeyDescriptor.isMotion()) {
                mKeyTipsView.setText("请" + mCurrentKeyDescriptor.getOperationName() + "("
                        + mCurrentKeyDescriptor.getKeyName() + ")");
                frameResource = getFrameResource(mCurrentKeyDescriptor.getKeyCode(),
                        1.0f);
            } else {
                mKeyTipsView.setText("请设定 " + mCurrentKeyDescriptor.getOperationName() + " 键");
                frameResource = getFrameResource(mCurrentKeyDescriptor.getKeyCode(),
                        400);
            }

            // -1 means there is no picture for this key, so the image is cleared and no flicker is
            // started.
            if (frameResource == -1) {
                mFrameView.setImageBitmap(null);
            } else {
                mFrameView.setImageResource(frameResource);
                startFlickerAnimation();
            }
        } else {
            mCurrentKeyDescriptor = null;
            mKeyTipsView.setText("按键适配完成");
            stopFlickerAnimation();

            // The recorded codes go to the mapping file that loadNes reads, named after the gamepad
            // that answered the prompts.
            List<Key> keys = new ArrayList<Key>();
            for (KeySeri keySeri : keySeris) {
                Key key = new Key();
                key.setName(keySeri.getKeyName());
                key.setKey(keySeri.getKeyCode());
                keys.add(key);
            }
            try {
                // The file name depends on the vendor id, product id and descriptor of the device,
                // so each gamepad gets its own mapping; a write failure is only logged, and the
                // flow still goes on to load the game.
                FileUtil.writeObjectToFile(keys, DirManager.getInstance().getPath(Dir.CONTROLLER),
                        ControllerUtils.MD5ForString(mDevice));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 适配成功，保存检测状态
            FCNesConfig.saveFcCheckStatus(mActivity);

            FCNesProxy.getInstance()
                    .loadNes(mActivity, path);
            finish();
        }
    }

    /**
     * Set after an R2 (or L2) release is accepted and cleared by any other key, so a second
     * release of the same trigger in a row is swallowed.
     */
    private boolean mRTrigger;

    private boolean mLTrigger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;
        setContentView(R.layout.kyx_sdk_controller_adaptation_gamecontroller);
        mKeyTipsView = (TextView) findViewById(R.id.kyx_sdk_adaptation_tips);
        mFrameView = (ImageView) findViewById(R.id.kyx_sdk_adaptation_frame);
        keySeris = new ArrayList<ControllerAdaptationActivity.KeySeri>();
        // Must run before nextKeyTips so that the directions lead the saved list.
        setDefaultKeyCode();
        Bundle datas = getIntent().getExtras();
        if (datas != null) {
            path = datas.getString("nesFilePath");
        }
        nextKeyTips();
    }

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

    // 构造方法
    public ControllerAdaptationActivity() {
        // Prompts are asked in the order they are added below: A, X, B, Y, R1, START, SELECT.
        KeyDescriptor aKey = new KeyDescriptor();
        aKey.setKeyCode(KeyEvent.KEYCODE_BUTTON_A);
        aKey.setKeyName("A");
        aKey.setOperationName("A");
        aKey.setShown(true);

        KeyDescriptor bKey = new KeyDescriptor();
        bKey.setKeyCode(KeyEvent.KEYCODE_BUTTON_B);
        bKey.setKeyName("B");
        bKey.setOperationName("B");
        bKey.setShown(true);

        KeyDescriptor xKey = new KeyDescriptor();
        xKey.setKeyCode(KeyEvent.KEYCODE_BUTTON_X);
        xKey.setKeyName("X");
        xKey.setOperationName("X");
        xKey.setShown(true);

        KeyDescriptor yKey = new KeyDescriptor();
        yKey.setKeyCode(KeyEvent.KEYCODE_BUTTON_Y);
        yKey.setKeyName("Y");
        yKey.setOperationName("Y");
        yKey.setShown(true);

        KeyDescriptor selectKey = new KeyDescriptor();
        selectKey.setKeyCode(KeyEvent.KEYCODE_BUTTON_SELECT);
        selectKey.setKeyName("SELECT");
        selectKey.setOperationName("SELECT");
        selectKey.setShown(true);

        KeyDescriptor startKey = new KeyDescriptor();
        startKey.setKeyCode(KeyEvent.KEYCODE_BUTTON_START);
        startKey.setKeyName("START");
        startKey.setOperationName("START");
        startKey.setShown(true);

        KeyDescriptor r1Key = new KeyDescriptor();
        r1Key.setKeyCode(KeyEvent.KEYCODE_BUTTON_R1);
        r1Key.setKeyName("R1");
        r1Key.setOperationName("R1");
        r1Key.setShown(true);

        keyDescriptors = new LinkedList<>();

        keyDescriptors.add(aKey);
        keyDescriptors.add(xKey);
        keyDescriptors.add(bKey);
        keyDescriptors.add(yKey);
        keyDescriptors.add(r1Key);
        keyDescriptors.add(startKey);
        keyDescriptors.add(selectKey);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back keeps the default handling on press; its release is handled in onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Non-direction keys from a gamepad are consumed on press so the system does not act on
        // them; the mapping itself happens on release.
        if (!isIgnoreKey(event)
                && ControllerUtils.isGamepad(event.getDevice())) {
            // 手柄或摇杆事件，自动消耗掉
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyUp(int keycode, KeyEvent event) {
        int code = event.getKeyCode();
        // Worked case: the releases R2, R2, A record R2 and A; the second R2 returns early because
        // the flag is still set, and A clears it.
        if (code == KeyEvent.KEYCODE_BUTTON_R2) {
            synchronized (this) {
                if (mRTrigger) {
                    return true;
                }
                mRTrigger = true;
            }
        } else {
            synchronized (this) {
                mRTrigger = false;
            }
        }
        if (code == KeyEvent.KEYCODE_BUTTON_L2) {
            synchronized (this) {
                if (mLTrigger) {
                    return true;
                }
                mLTrigger = true;
            }
        } else {
            synchronized (this) {
                mLTrigger = false;
            }
        }

        // The frame is cleared on every release that gets past the trigger checks, even for keys
        // that are ignored afterwards.
        mFrameView.setImageBitmap(null);

        KeyDescriptor now = mCurrentKeyDescriptor;
        // Back's release goes to the default handling too, which leaves the flow.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keycode, event);
        } else if (isIgnoreKey(event)) {
            return false;
        } else if (!ControllerUtils.isGamepad(event.getDevice())) {
            return false;
        }

        // After the last prompt, releases are still consumed, but nothing more is recorded.
        if (now == null) {
            return true;
        }

        String keyName = now.getKeyName();
        KeySeri keySeri = new KeySeri();

        // The received code is stored under the prompted name, e.g. a pad that sends BUTTON_C when
        // asked for A saves the name A with the code of BUTTON_C.
        keySeri.setKeyCode(keycode);
        keySeri.setKeyName(keyName);

        keySeris.add(keySeri);
        // Kept for the file name at the end; only the last answering device counts.
        mDevice = event.getDevice();

        nextKeyTips();

        return true;

    }

    protected void startFlickerAnimation() {
        stopFlickerAnimation();

        // Opacity runs from 1 to 0 in 250 ms and then reverses, repeating without end, so one full
        // blink takes 500 ms.
        mCurrentAnimation = new AlphaAnimation(1, 0);
        mCurrentAnimation.setDuration(250);
        mCurrentAnimation.setInterpolator(new LinearInterpolator());
        mCurrentAnimation.setRepeatCount(Animation.INFINITE);
        mCurrentAnimation.setRepeatMode(Animation.REVERSE);
        mFrameView.setAnimation(mCurrentAnimation);
        mCurrentAnimation.start();
    }

    protected void stopFlickerAnimation() {
        Animation animation = mFrameView.getAnimation();
        if (animation != null) {
            animation.cancel();
        }
        mFrameView.clearAnimation();
    }

    /**
     * Direction keys are left out everywhere on this screen; their codes come from
     * setDefaultKeyCode instead.
     */
    private boolean isIgnoreKey(KeyEvent event) {
        int code = event.getKeyCode();
        return code == KeyEvent.KEYCODE_DPAD_DOWN
                || code == KeyEvent.KEYCODE_DPAD_UP
                || code == KeyEvent.KEYCODE_DPAD_LEFT
                || code == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    protected int getFrameResource(int keyCode, float motionRange) {
        return KeyConstants.getGameControllerResource(keyCode, motionRange);
    }

    /**
     * One saved pair of a button name and the key code received for it.
     */
    public class KeySeri {
        private String keyName;

        private int keyCode;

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
