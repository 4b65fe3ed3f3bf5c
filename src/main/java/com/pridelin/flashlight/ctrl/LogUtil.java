/*
 * log takes a tag and a message, but its body is empty.
 */
package com.pridelin.flashlight.ctrl;

public abstract class LogUtil {

	public static void log(String tag, String msg){
	}
}
