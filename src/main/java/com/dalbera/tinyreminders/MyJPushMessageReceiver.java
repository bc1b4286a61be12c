/*
 * Extends the JPush message receiver without overriding any callback, so the library's default
 * handling applies.
 */
package com.dalbera.tinyreminders;

import cn.jpush.android.service.JPushMessageReceiver;

public class MyJPushMessageReceiver extends JPushMessageReceiver {
}
