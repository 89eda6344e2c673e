/*
 * Maps integer codes 0 to 3 to push notification modes; nativeInt keeps each mode's code.
 */
package com.welmerex.mobileark.model.setting;

public enum PushNotiManner {
	/**铃声震动并行*/
	RingAndVibrate(0),
	/**铃声*/
	Ring(1),
	/**震动*/
	Vibrate(2),
	/**静音*/
	Mute(3)
	
	;
	
	private PushNotiManner(int anInt) {
		this.nativeInt = anInt;
	}
	
	final int nativeInt;

	public static PushNotiManner getObj(int anInt) {
		switch (anInt) {
		case 0:
			return RingAndVibrate;
		case 1:
			return Ring;
		case 2:
			return Vibrate;
		case 3:
			return Mute;
		// Unknown codes, such as -1 or 4, fall back to Mute.
		default:
			return Mute;
		}
	}
}
