/*
 * Supplies one method, loginResulet, which writes a single debug log line.
 */
package com.welmerex.im.imbase;

import com.welmerex.sprite.sdk.utils.Log;

public class BaseImCoreHelper {
	
	public BaseImCoreHelper(){
		
	}
	
	public void loginResulet(){
		Log.d("BaseImCoreHelper", "xiaoping");
	}
	
}
