/*
 * Reports which of thirteen stick, hat and trigger axes are deflected in a motion event.
 * getTriggerAxis checks each axis with isMotionTrigger, which scans the batched historical samples
 * and then the current one. Each sample goes through getCenteredAxis, which treats values inside
 * the device's flat region, and axes the device does not report, as zero.
 */
package com.selvatix.tv.market.gamecontroller.support;

import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class MotionUtils {
	
	/**
	 * The result follows the checking order below, not the order in which the axes moved; an event
	 * with no deflection gives an empty list.
	 */
	public static List<Integer> getTriggerAxis(MotionEvent motion){
		List<Integer> values = new ArrayList<Integer>();
		if(isMotionTrigger(MotionEvent.AXIS_X, motion)){
			values.add(MotionEvent.AXIS_X);
		}
		if(isMotionTrigger(MotionEvent.AXIS_Y, motion)){
			values.add(MotionEvent.AXIS_Y);
		}
		if(isMotionTrigger(MotionEvent.AXIS_HAT_X, motion)){
			values.add(MotionEvent.AXIS_HAT_X);
		}
		if(isMotionTrigger(MotionEvent.AXIS_HAT_Y, motion)){
			values.add(MotionEvent.AXIS_HAT_Y);
		}
		if(isMotionTrigger(MotionEvent.AXIS_Z, motion)){
			values.add(MotionEvent.AXIS_Z);
		}
		if(isMotionTrigger(MotionEvent.AXIS_RZ, motion)){
			values.add(MotionEvent.AXIS_RZ);
		}
		if(isMotionTrigger(MotionEvent.AXIS_RX, motion)){
			values.add(MotionEvent.AXIS_RX);
		}
		if(isMotionTrigger(MotionEvent.AXIS_RY, motion)){
			values.add(MotionEvent.AXIS_RY);
		}
		if(isMotionTrigger(MotionEvent.AXIS_LTRIGGER, motion)){
			values.add(MotionEvent.AXIS_LTRIGGER);
		}
		if(isMotionTrigger(MotionEvent.AXIS_RTRIGGER, motion)){
			values.add(MotionEvent.AXIS_RTRIGGER);
		}
		if(isMotionTrigger(MotionEvent.AXIS_BRAKE, motion)){
			values.add(MotionEvent.AXIS_BRAKE);
		}
		if(isMotionTrigger(MotionEvent.AXIS_THROTTLE, motion)){
			values.add(MotionEvent.AXIS_THROTTLE);
		}
		if(isMotionTrigger(MotionEvent.AXIS_GAS, motion)){
			values.add(MotionEvent.AXIS_GAS);
		}
		return values;
	}
	
	public static boolean isMotionTrigger(int axis, MotionEvent motion) {
		boolean triggered = false;
		// Historical samples are checked oldest first and the scan stops at the first deflection;
		// the current sample, selected by historyPos -1, is read only when none is found.
		int historySize = motion.getHistorySize();
		for (int h = 0; h < historySize; h++) {
			triggered = processMotionFrame(motion, axis, h);
			if (triggered) {
				break;
			}
		}
		if (!triggered) {
			triggered = processMotionFrame(motion, axis, -1);
		}
		return triggered;
	}

	public static boolean processMotionFrame(MotionEvent motion, int axis, int historyPos) {
		InputDevice device = motion.getDevice();
		float value = getCenteredAxis(motion, device, axis, historyPos);
		return value != 0;
	}
	
	/**
	 * 扳动某个摇杆时，这个返回摇杆的值，如果没有返回0。
	 */
	public static float getCenteredAxis(MotionEvent event, InputDevice device, int axis, int historyPos) {
		// A device that does not report this axis for the event's source gives a null range, so
		// the axis counts as 0.
		final InputDevice.MotionRange range = device.getMotionRange(axis, event.getSource());
		if (range != null) {
			final float flat = range.getFlat();
			final float value = historyPos < 0 ? event.getAxisValue(axis) : event.getHistoricalAxisValue(axis, historyPos);
			// Ignore axis values that are within the 'flat' region of the joystick axis center.
			// A joystick at rest does not always report an absolute position of (0,0).
			if (Math.abs(value) > flat) {
				// For example, with a flat of 0.05 a reading of 0.03 returns 0, while 0.2 is
				// returned as is.
				return value;
			}
		}
		return 0;
	}
}
