/*
 * Picks the enter and exit animation resources for opening or closing a page and applies them with
 * Activity.overridePendingTransition. Each FHPageAnimationType maps to a pair of anim resources.
 * When a host context exists, the ids are looked up by name in the host package's R class through
 * reflection; otherwise the SDK's own R.anim ids are used. convertToPageAnimation turns a script
 * string into the enum these methods take.
 */
package com.welmerex.sprite.sdk.animation;

import android.app.Activity;
import android.content.Context;

import com.welmerex.sprite.sdk.R;
import com.welmerex.sprite.sdk.utils.FHFileUtil;

import java.lang.reflect.Field;

public class FHPageAnimation {
	/**
	 * 打开页面的动画
	 */
	public static void openPageAnimation( Activity activity,FHPageAnimationType type){
		// Both ids start at 0, which overridePendingTransition treats as no animation, so a type
		// without a case here, such as none, shows no transition.
		int homeAnimId = 0;
		int currentAnimId = 0; 
		
		// With a non-null host context the ids are looked up by resource name in that package
		// instead of taken from the SDK's R.
		Context context = FHFileUtil.getHostContext();
		switch (type) {
		// Slide types animate only the incoming page; the outgoing page is given fh_none.
		case slide_l2r:
			// 左到右
			homeAnimId = context==null?R.anim.fh_slide_in_left:(Integer)getResourceId(context, "fh_slide_in_left", "anim");
			currentAnimId = context==null?R.anim.fh_none:(Integer)getResourceId(context, "fh_none", "anim");
			break;
		case slide_r2l:
			// 右到左
			homeAnimId = context==null?R.anim.fh_slide_in_right:(Integer)getResourceId(context, "fh_slide_in_right", "anim");
			currentAnimId = context==null?R.anim.fh_none:(Integer)getResourceId(context, "fh_none", "anim");
			break;
		case slide_b2t:
			// 底到上
			homeAnimId = context==null?R.anim.fh_slide_in_bottom:(Integer)getResourceId(context, "fh_slide_in_bottom", "anim");
			currentAnimId = context==null?R.anim.fh_none:(Integer)getResourceId(context, "fh_none", "anim");
			break;
		case slide_t2b:
			// 上到底
			homeAnimId = context==null?R.anim.fh_slide_in_top:(Integer)getResourceId(context, "fh_slide_in_top", "anim");
			currentAnimId = context==null?R.anim.fh_none:(Integer)getResourceId(context, "fh_none", "anim");
			break;
		// Push types move both pages the same way: push_r2l gives the new page fh_slide_in_right
		// and the old one fh_slide_out_left.
		case push_l2r:
			// 左到右
			homeAnimId = context==null?R.anim.fh_slide_in_left:(Integer)getResourceId(context, "fh_slide_in_left", "anim");
			currentAnimId = context==null?R.anim.fh_slide_out_right:(Integer)getResourceId(context, "fh_slide_out_right", "anim");
			break;
		case push_r2l:
			// 右到左
			homeAnimId =  context==null?R.anim.fh_slide_in_right:(Integer)getResourceId(context, "fh_slide_in_right", "anim");
			currentAnimId = context==null?R.anim.fh_slide_out_left:(Integer)getResourceId(context, "fh_slide_out_left", "anim");
			break;
		case push_b2t:
			// 底到上
			homeAnimId =  context==null?R.anim.fh_slide_in_bottom:(Integer)getResourceId(context, "fh_slide_in_bottom", "anim");
			currentAnimId = context==null?R.anim.fh_slide_out_top:(Integer)getResourceId(context, "fh_slide_out_top", "anim");
			break;
		case push_t2b:
			// 上到底
			homeAnimId =  context==null?R.anim.fh_slide_in_top:(Integer)getResourceId(context, "fh_slide_in_top", "anim");
			currentAnimId = context==null?R.anim.fh_slide_out_bottom:(Integer)getResourceId(context, "fh_slide_out_bottom", "anim");
			break;
		case fade:
			// 淡入式
			homeAnimId =  context==null?R.anim.fh_fade_in:(Integer)getResourceId(context, "fh_fade_in", "anim");
			currentAnimId = context==null?R.anim.fh_fade_out:(Integer)getResourceId(context, "fh_fade_out", "anim");
			break;
		default:
			break;
		}
		// The first argument animates the entering page, the second the exiting one.
		activity.overridePendingTransition(homeAnimId, currentAnimId);
		
	}
	
	/**
	 * Close mirrors open. For slide types only the closing page animates, leaving in the opposite
	 * sense to how it came in: slide_l2r enters with fh_slide_in_left and leaves with
	 * fh_slide_out_right, while the page beneath keeps id 0. Push and fade types reuse the pair
	 * used on open.
	 */
	public static void closePageAnimation( Activity activity,FHPageAnimationType type){
		int homeAnimId = 0;
		int currentAnimId2 = 0;
		
		Context context = FHFileUtil.getHostContext();
		
		switch (type) {
		case slide_l2r:
			// 左到右
			currentAnimId2 = context==null?R.anim.fh_slide_out_right:(Integer)getResourceId(context, "fh_slide_out_right", "anim");
			break;
		case slide_r2l:
			// 右到左
			currentAnimId2 = context==null?R.anim.fh_slide_out_left:(Integer)getResourceId(context, "fh_slide_out_left", "anim");
			break;
		case slide_b2t:
			// 底到上
			currentAnimId2 = context==null?R.anim.fh_slide_out_top:(Integer)getResourceId(context, "fh_slide_out_top", "anim");
			break;
		case slide_t2b:
			// 上到底
			currentAnimId2 = context==null?R.anim.fh_slide_out_bottom:(Integer)getResourceId(context, "fh_slide_out_bottom", "anim");
			break;
		case push_l2r:
			// 左到右
			homeAnimId =  context==null?R.anim.fh_slide_in_left:(Integer)getResourceId(context, "fh_slide_in_left", "anim");
			currentAnimId2 = context==null?R.anim.fh_slide_out_right:(Integer)getResourceId(context, "fh_slide_out_right", "anim");
			break;
		case push_r2l:
			// 右到左
			homeAnimId =  context==null?R.anim.fh_slide_in_right:(Integer)getResourceId(context, "fh_slide_in_right", "anim");
			currentAnimId2 = context==null?R.anim.fh_slide_out_left:(Integer)getResourceId(context, "fh_slide_out_left", "anim");
			break;
		case push_b2t:
			// 底到上
			homeAnimId =  context==null?R.anim.fh_slide_in_bottom:(Integer)getResourceId(context, "fh_slide_in_bottom", "anim");
			currentAnimId2 = context==null?R.anim.fh_slide_out_top:(Integer)getResourceId(context, "fh_slide_out_top", "anim");
			break;
		case push_t2b:
			// 上到底
			homeAnimId =  context==null?R.anim.fh_slide_in_top:(Integer)getResourceId(context, "fh_slide_in_top", "anim");
			currentAnimId2 = context==null?R.anim.fh_slide_out_bottom:(Integer)getResourceId(context, "fh_slide_out_bottom", "anim");
			break;
		case fade:
			// 淡入式
			homeAnimId =  context==null?R.anim.fh_fade_in:(Integer)getResourceId(context, "fh_fade_in", "anim");
			currentAnimId2 = context==null?R.anim.fh_fade_out:(Integer)getResourceId(context, "fh_fade_out", "anim");
			break;
		default:
			break;

		}
		activity.overridePendingTransition(homeAnimId, currentAnimId2);
	}
	
	/**
	 * Matching ignores case, so "Push_R2L" gives push_r2l. Null or an unknown string returns null,
	 * which must not reach the open or close methods, because switching on a null enum throws
	 * NullPointerException.
	 */
	public static FHPageAnimationType convertToPageAnimation(String str) {
		FHPageAnimationType res = null;
		if ("none".equalsIgnoreCase(str)) {
			res = FHPageAnimationType.none;
		} else if ("fade".equalsIgnoreCase(str)) {
			res = FHPageAnimationType.fade;
		} else if ("push_t2b".equalsIgnoreCase(str)) {
			res = FHPageAnimationType.push_t2b;
		} else if ("push_b2t".equalsIgnoreCase(str)) {
			res = FHPageAnimationType.push_b2t;
		} else if ("push_r2l".equalsIgnoreCase(str)) {
			res = FHPageAnimationType.push_r2l;
		} else if ("push_l2r".equalsIgnoreCase(str)) {
			res = FHPageAnimationType.push_l2r;
		} else if ("slide_t2b".equalsIgnoreCase(str)) {
			res = FHPageAnimationType.slide_t2b;
		} else if ("slide_b2t".equalsIgnoreCase(str)) {
			res = FHPageAnimationType.slide_b2t;
		} else if ("slide_r2l".equalsIgnoreCase(str)) {
			res = FHPageAnimationType.slide_r2l;
		} else if ("slide_l2r".equalsIgnoreCase(str)) {
			res = FHPageAnimationType.slide_l2r;
		}
		return res;
	}
	private static Object getResourceId(Context context,String name,String kind){
		// The host's generated R class is named after the context's package name plus ".R", with
		// each resource kind, such as anim, as a nested class of static int fields.
		String className = context.getPackageName() + ".R";
		// Stays 0 when the class, kind or name is not found or reflection throws, so that side
		// falls back to no animation.
		Object resoucId = 0;
		try {
			Class mClass = Class.forName(className);
			Class KindArray[] = mClass.getClasses();
			for(Class kindClass:KindArray){
				String simpleName = kindClass.getSimpleName();
				if(simpleName.equals(kind)){
					Field[] Fields = kindClass.getFields();
					for(Field field:Fields){
						String xName = field.getName();
						if(xName.equals(name)){
					    	System.out.println(xName);
				    	 	// Static fields are read with a null receiver; the int comes back
				    	 	// boxed as an Integer, which callers unbox with their cast.
				    	 	resoucId = field.get(null);
					    	 break;
					    }
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resoucId;
	}
	
	/**
	 * Looks the name up among the host package's anim resources and returns 0 when it is not
	 * found.
	 */
	public static int getStyleable(Context context,String name){
		return (Integer)getResourceId(context, name, "anim");
		
	}

}
