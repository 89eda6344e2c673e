/*
 * Starts another app's activity by explicit package and class name, adding a "mplus" extra and,
 * when a scheme is given, extras taken from it. If that start throws, it retries with the package
 * name as the intent action, and if that also throws it shows a failure toast.
 */
package com.custom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welmerex.util.ActivityUtil;
import com.gzgas.mobileark.R;

import org.apache.commons.lang.StringUtils;

public class ThirdUtil {
	/*启动第三方程序 */
	public static void startThridActivity(Context context,
			String pkgName,String sName,String scheme) {
		
		Intent it = new Intent();
		
    	ComponentName o = new ComponentName(pkgName, sName);
		it.setComponent(o);
		// NEW_TASK is required when the context passed in is not an Activity, such as an
		// application context.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("mplus", true);
		if (StringUtils.isNotEmpty(scheme)) {
			ActivityUtil.putIntents(it,scheme,true);
		} 
		try {
			context.startActivity(it);
		} catch (Exception e) {  
			e.printStackTrace();
			try{
				// 按包名作为action再尝试启动
				Intent i = new Intent();
				i.putExtra("mplus", true);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						  Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				// The fallback intent has no component, so it needs some activity declaring an
				// intent filter whose action equals the package name.
				i.setAction(pkgName);  
                context.startActivity(i);
                
			} catch(Exception e1){
			   e1.printStackTrace();
			   Toast.makeText(context, R.string.app_startthird_fail, Toast.LENGTH_LONG).show();
			}
			
		}
	}
}
