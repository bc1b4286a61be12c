/*
 * Plain stand-in for the push SDK's JPushMessageReceiver, which no registry here serves: the push
 * service is not rebuilt, so this receiver is declared and hears nothing.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
