/*
 * Extends JPush's common service without adding members, so the library's own handling is used
 * unchanged.
 */
package com.dalbera.tinyreminders;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
