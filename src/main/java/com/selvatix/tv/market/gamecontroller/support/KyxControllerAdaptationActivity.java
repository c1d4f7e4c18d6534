/*
 * Walks the user through pressing each gamepad button in a fixed order and records which key code
 * or trigger axis answers each prompt. The instance initializer queues ten prompts. onCreate adds
 * a highlight image for each prompt and shows the first. Each accepted key-up or trigger motion
 * calls saveKey and then nextKeyTips, which marks the previous prompt done and shows the next.
 * When the queue empties, a background thread waits two seconds, writes the recorded list to a
 * file named from the device's vendor, product and descriptor, then loads the ROM path passed in
 * the intent extras and closes the page; a D-pad press ends the page early instead.
 */
package com.selvatix.tv.market.gamecontroller.support;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteza.nes1.R;
import com.selvatix.core.utils.FileUtil;
import com.selvatix.tv.fuction.fcemulator.FCNesProxy;
import com.selvatix.tv.fuction.fcemulator.perference.FCNesConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 手柄适配页面
 */
@TargetApi(16)
public class KyxControllerAdaptationActivity extends BaseActivity {
	
	protected Animation mCurrentAnimation;
	
	protected TextView mKeyTipsView;
	protected TextView mKeyTipsViewCount;
	protected ImageView mFrameView;
	protected FrameLayout mFrameViewSelect;
	protected TextView kyxAdaptationName;
	/**
	 * 1-based number of the next prompt to show; after nextKeyTips shows prompt n it holds n+1, so
	 * currentIndex - 2 is the child index of the prompt just answered.
	 */
	private int currentIndex = 1;
	/**
	 * Recorded mappings in the order they were saved; its size picks the name given to the next
	 * non-trigger button in onKeyUp.
	 */
	private List<Key> keys = new ArrayList<Key>();
	
	/**
	 * Set once L2 (or R2) has advanced the prompts, so repeated key-ups and the stream of trigger
	 * motion events advance them only once while still updating the stored mapping.
	 */
	private boolean l2Trigger;
	private boolean r2Trigger;
	
	private KeyDescriptor currentKey;
	/**
	 * Device of the latest key or motion event; it is read when all prompts are done to build the
	 * save file name.
	 */
	private InputDevice inputDevice;
	private String nesPath = null;
	/**
	 * Set when the prompts run out or a D-pad key ends the page; after that key-downs are no
	 * longer consumed and the finish path does not run a second time.
	 */
	private boolean isFinish = false;
	private LinkedList<KeyDescriptor> keyDescriptors ;
	
	{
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
		
		KeyDescriptor start = new KeyDescriptor();
		start.setKeyCode(KeyEvent.KEYCODE_BUTTON_START);
		start.setKeyName("START");
		start.setOperationName("START");
		start.setShown(true);
		
		KeyDescriptor select = new KeyDescriptor();
		select.setKeyCode(KeyEvent.KEYCODE_BUTTON_SELECT);
		select.setKeyName("SELECT");
		select.setOperationName("SELECT");
		select.setShown(true);
		
		KeyDescriptor r1Key = new KeyDescriptor();
		r1Key.setKeyCode(KeyEvent.KEYCODE_BUTTON_R1);
		r1Key.setKeyName("R1");
		r1Key.setOperationName("R1");
		r1Key.setShown(true);
		
		KeyDescriptor r2Key = new KeyDescriptor();
		r2Key.setKeyCode(KeyEvent.KEYCODE_BUTTON_R2);
		r2Key.setKeyName("R2");
		r2Key.setOperationName("R2");
		r2Key.setShown(true);
		
		KeyDescriptor l1Key = new KeyDescriptor();
		l1Key.setKeyCode(KeyEvent.KEYCODE_BUTTON_L1);
		l1Key.setKeyName("L1");
		l1Key.setOperationName("L1");
		l1Key.setShown(true);
		
		KeyDescriptor l2Key = new KeyDescriptor();
		l2Key.setKeyCode(KeyEvent.KEYCODE_BUTTON_L2);
		l2Key.setKeyName("L2");
		l2Key.setOperationName("L2");
		l2Key.setShown(true);
		
		// Queue order is the prompt order and has to match the order numbers 1-10 in saveKey, so
		// the nth answered prompt gets the nth name.
		keyDescriptors = new LinkedList<KeyDescriptor>();
		keyDescriptors.add(bKey);
		keyDescriptors.add(aKey);
		keyDescriptors.add(xKey);
		keyDescriptors.add(yKey);
		keyDescriptors.add(start);
		keyDescriptors.add(select);
		keyDescriptors.add(l1Key);
		keyDescriptors.add(r1Key);
		keyDescriptors.add(l2Key);
		keyDescriptors.add(r2Key);
		
		l2Trigger = false;
		r2Trigger = false;
	}
	
	public class KeySeri{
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
	
	/**
	 * Adds a hidden highlight image for the prompt to mFrameViewSelect; nextKeyTips later shows
	 * child currentIndex - 2, so child positions line up with queue positions only when every
	 * prompt gets an image here.
	 */
	private void addView(KeyDescriptor keyDescriptor){
		int selectResId = getFrameSelectResource(keyDescriptor.getKeyCode(), 400f);
		if(selectResId!=-1){
			ImageView selectView = new ImageView(this);
			selectView.setImageResource(selectResId);
			selectView.setVisibility(View.GONE);
			mFrameViewSelect.addView(selectView);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kyx_controller_adaptation_gamecontroller);
		mKeyTipsView      = (TextView)findViewById(R.id.kyx_adaptation_tips);
		mKeyTipsViewCount = (TextView)findViewById(R.id.kyx_adaptation_tips_count);
		mFrameView        = (ImageView)findViewById(R.id.kyx_adaptation_frame);
		mFrameViewSelect  = (FrameLayout)findViewById(R.id.kyx_adaptation_frame_select);
		kyxAdaptationName = (TextView)findViewById(R.id.kyx_adaptation_tips_name);
		// Total for the "n/total" counter, taken before nextKeyTips starts polling the queue and
		// shrinking it.
		tatalCount = keyDescriptors.size();
		r2Trigger = false;
		l2Trigger = false;
		for(KeyDescriptor key : keyDescriptors){
			addView(key);
		}
		// Shows the first prompt and moves currentIndex from 1 to 2; no highlight is marked yet
		// because currentKey is still null.
		nextKeyTips();
		
		Bundle datas = getIntent().getExtras();
		if(datas != null){
			this.nesPath = datas.getString("nesFilePath");
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(isFinish)
			return false;
		// Consumes the key-down so the framework's default handling does not act on it; the
		// mapping itself is taken on key-up.
		inputDevice = event.getDevice();
		return true;
	}

	@Override
	public boolean onKeyUp(int keycode, KeyEvent event) {
		inputDevice = event.getDevice();
		// Any D-pad direction closes the page without saving the mapping or loading the ROM.
		if(isIgnoreKey(event)){
			if(!isFinish){
				isFinish = true;
				finish();
			}
			return false;
		}
		// Key-ups from devices that ControllerUtils does not report as gamepads are ignored and
		// advance nothing.
		if (event.getDevice() == null || !ControllerUtils.isGamepad(event.getDevice())) {
			return false;
		}
		int size = this.keys.size();
		synchronized(KyxControllerAdaptationActivity.class){
			// L2 and R2 save under the fixed orders 9 and 10 rather than by list size, because
			// saveKey reuses an existing L2/R2 entry and the same trigger may also arrive as axis
			// motion.
			if(keycode==KeyEvent.KEYCODE_BUTTON_L2){
				if(!l2Trigger){
					l2Trigger = true;
					nextKeyTips();
				}
				this.saveKey(9, -1, keycode);
				return true;
			}else if(keycode==KeyEvent.KEYCODE_BUTTON_R2){
				if(!r2Trigger){
					r2Trigger = true;
					nextKeyTips();
				}
				this.saveKey(10, -1, keycode);
				return true;
			}
			// The order comes from how many mappings exist: with B and A saved (size 2), this
			// press is saved as order 3 and named X, matching the third prompt.
			saveKey(size + 1, -1,keycode);	
		}
		// Each non-trigger key-up advances one prompt, including a repeat of a button that is
		// already mapped.
		nextKeyTips();
		return true;
	}

	/**
	 * Creates or updates a Key for the given order. A motion or keycode below zero means "leave
	 * unchanged", so a trigger entry can hold both a key code from onKeyUp and an axis from motion
	 * events. Orders outside 1-10 set no name.
	 */
	private synchronized void saveKey(int order,int motion,int keycode){
		Key mKey = null;
		// Only L2 and R2 are looked up for reuse; every other order builds a new Key.
		if(order==10){
			for(Key key : this.keys){
				if(key.getName().equals("R2")){
					mKey = key;
					break;
				}
			}
		}else if(order==9){
			for(Key key : this.keys){
				if(key.getName().equals("L2")){
					mKey = key;
					break;
				}
			}
		}
		if(mKey==null){
			mKey = new Key();
		}
		switch (order) {
		case 1:
			mKey.setName("B");
			break;
		case 2:
			mKey.setName("A");
			break;
		case 3:
			mKey.setName("X");
			break;
		case 4:
			mKey.setName("Y");
			break;
		case 5:
			mKey.setName("START");
			break;
		case 6:
			mKey.setName("SELECT");
			break;
		case 7:
			mKey.setName("L1");
			break;
		case 8:
			mKey.setName("R1");
			break;
		case 9:
			mKey.setName("L2");
			break;
		case 10:
			mKey.setName("R2");
			break;
		default:
			break;
		}
		
		if(motion>=0){
			mKey.setMotion(motion);
		}
		if(keycode>=0){
			mKey.setKey(keycode);
		}
		
		// The contains check keeps a reused L2/R2 entry from being added twice.
		if(!this.keys.contains(mKey) && !TextUtils.isEmpty(mKey.getName())){
			this.keys.add(mKey);
		}
	}
	
	private int resId;
	private int tatalCount ;
	/** 切换到下个适配提示 */
	protected synchronized void nextKeyTips() {
		// Marks the prompt just answered as done: once prompt 1 has been shown currentIndex is 2,
		// so child 0 becomes visible.
		if(currentKey!=null){
			if(currentIndex>=2){
				mFrameViewSelect.getChildAt(currentIndex - 2).setVisibility(View.VISIBLE);
			}
		}
		// poll returns null once all ten prompts are used, which switches to the finishing branch.
		KeyDescriptor keyDescriptor = keyDescriptors.poll();
		if(keyDescriptor!=null){
			currentKey = keyDescriptor;
			// The counter shows the prompt number before it is incremented, for example "3/10" for
			// the X prompt.
			mKeyTipsViewCount.setText(new StringBuilder().append(currentIndex).append("/").append(tatalCount).toString());
			resId = getFrameResource(keyDescriptor.getKeyCode(), 400f);
			// With no frame image for this key, the frame is cleared and nothing flickers.
			if (resId == -1) {
				mFrameView.setImageBitmap(null);
			} else {
				mFrameView.setImageResource(resId);
				startFlickerAnimation();
			}
			currentIndex++;
		}else{
			mKeyTipsViewCount.setText("");
			stopFlickerAnimation();
			mFrameView.setVisibility(View.GONE);
			// Keeps a second call after completion from starting another save thread.
			if(!isFinish){
				isFinish = true;
				// The device that answered the last prompt; later events during the wait don't change it.
				final InputDevice device = inputDevice;
				// Runs off the UI thread so the two-second pause and the file writing do not block
				// it.
				new Thread(){
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						String vendor = ControllerUtils.getProcInputDeviceVid(device.getName());
						String productId = ControllerUtils.getProcInputDevicePid(device.getName());
						String descriptor = device.getDescriptor();
						// The file name is a hash of vendor id, product id and descriptor, which
						// ties the mapping file to that device's identifiers; an empty name skips
						// saving, but the ROM still loads.
						String fileName = ControllerUtils.MD5ForString(vendor, productId, descriptor);
						if(!TextUtils.isEmpty(fileName)){
							try {
								saveKeys(keys, fileName);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						System.out.println(nesPath);
						// Loading the ROM and finishing happen whether or not the save succeeded.
						FCNesConfig.saveFcCheckStatus(KyxControllerAdaptationActivity.this);
						FCNesProxy.getInstance().loadNes(KyxControllerAdaptationActivity.this, nesPath);
						KyxControllerAdaptationActivity.this.finish();
					}
				}.start();
			}
		}
	}
	
	/**
	 * Finds the controller data directory through DirManager by reflection (getInstance, then
	 * getPath("/datas/controller")) and writes the list there with FileUtil.writeObjectToFile; any
	 * lookup or write failure goes to the caller.
	 */
	public void saveKeys(List<Key> keys, String keyFileName) throws Exception{
		Class<?> clz = Class.forName("com.selvatix.tv.market.dir.DirManager");
		Object dirManager = clz.getMethod("getInstance").invoke(clz, null);
		Method getPath = clz.getMethod("getPath",String.class);
		String controllerFilePath = (String) getPath.invoke(dirManager, "/datas/controller");
		FileUtil.writeObjectToFile(keys, controllerFilePath, keyFileName);
	}

	/** 启动按键闪烁动画 */
	protected void startFlickerAnimation() {
		// Cancelling first keeps the previous prompt's animation from lingering on the frame.
		stopFlickerAnimation();
		// Fades from 1 to 0 over 100 ms and back, repeating without end, so the frame blinks once
		// every 200 ms until stopped.
		mCurrentAnimation = new AlphaAnimation(1.0f, 0.0f);
		mCurrentAnimation.setDuration(100);
		mCurrentAnimation.setInterpolator(new LinearInterpolator());
		mCurrentAnimation.setRepeatCount(Animation.INFINITE);
		mCurrentAnimation.setRepeatMode(Animation.REVERSE);
		mFrameView.setAnimation(mCurrentAnimation);
		mCurrentAnimation.start();
	}
	
	protected void stopFlickerAnimation() {
		Animation animation = mFrameView.getAnimation();
		if(animation!=null){
			animation.cancel();
		}
		mFrameView.clearAnimation();
	}
	
	private boolean isIgnoreKey(KeyEvent event){
		int code = event.getKeyCode();
		return code==KeyEvent.KEYCODE_DPAD_DOWN || code==KeyEvent.KEYCODE_DPAD_UP 
				|| code==KeyEvent.KEYCODE_DPAD_LEFT || code==KeyEvent.KEYCODE_DPAD_RIGHT;
	}
	
	protected int getFrameResource(int code,float motionValue){
		return KeyConstants.getGameControllerResource(code,motionValue);
	}
	
	protected int getFrameSelectResource(int code,float motionValue){
		return KeyConstants.getControllerSelectResource(code, motionValue);
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		// Trigger axes arrive here as generic motion rather than key events; L2 and R2 are each
		// recognized from any of the axis names a controller may use for them.
		inputDevice = ev.getDevice();
		synchronized(KyxControllerAdaptationActivity.class){
			List<Integer> motions = MotionUtils.getTriggerAxis(ev);
			if(isL2Trigger(motions)){
				float axisValue = ev.getAxisValue(MotionEvent.AXIS_LTRIGGER);
				// The 0.1 threshold picks which axis actually moved; if none exceeds it, the
				// mapping is not updated but the prompt still advances.
				if(Math.abs(axisValue)>0.1f){
					saveKey(9,MotionEvent.AXIS_LTRIGGER,-1);
				}else if(Math.abs(ev.getAxisValue(MotionEvent.AXIS_BRAKE))>0.1f){
					saveKey(9,MotionEvent.AXIS_BRAKE,-1);
				}
				if(!l2Trigger){
					l2Trigger = true;
					nextKeyTips();
				}
			}
			if(isR2Trigger(motions)){
				float axisValue = ev.getAxisValue(MotionEvent.AXIS_RTRIGGER);
				if(Math.abs(axisValue)>0.1f){
					saveKey(10,MotionEvent.AXIS_RTRIGGER,-1);
				}else if(Math.abs(ev.getAxisValue(MotionEvent.AXIS_GAS))>0.1f){
					saveKey(10,MotionEvent.AXIS_GAS,-1);
				}else if(Math.abs(ev.getAxisValue(MotionEvent.AXIS_THROTTLE))>0.1f){
					saveKey(10,MotionEvent.AXIS_THROTTLE,-1);
				}
				if(!r2Trigger){
					r2Trigger = true;
					nextKeyTips();
				}
			}
		}
		// The event is always passed on, so motion is never consumed here.
		return super.dispatchGenericMotionEvent(ev);
	}
	
	/**
	 * True if any moving axis in the list is LTRIGGER or BRAKE; a null or empty list gives false.
	 */
	private boolean isL2Trigger(List<Integer> motions){
		if(motions!=null && motions.size()>0){
			for(Integer motion : motions){
				if(motion.intValue()==MotionEvent.AXIS_LTRIGGER || motion.intValue()==MotionEvent.AXIS_BRAKE){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Same check as isL2Trigger for the RTRIGGER, GAS and THROTTLE axes.
	 */
	private boolean isR2Trigger(List<Integer> motions){
		if(motions!=null && motions.size()>0){
			for(Integer motion : motions){
				if(motion.intValue()==MotionEvent.AXIS_RTRIGGER || motion.intValue()==MotionEvent.AXIS_GAS || motion.intValue()==MotionEvent.AXIS_THROTTLE){
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
