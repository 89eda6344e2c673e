/*
 * RUNTIME retention keeps this mark readable through reflection while the app runs, which is what
 * lets annotated methods be found and called by their script name.
 */
package com.welmerex.sprite.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a component method that page scripts may call; it takes the script's arguments as
 * String[] and is called from script under jsFunctionName.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavaScriptMethod {
	/**
	 * The name script code uses for the call; it need not match the Java method name.
	 */
	String jsFunctionName();
}
