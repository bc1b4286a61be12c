/*
 * Plain stand-in for the push SDK's JCommonService, which no registry here serves: the push
 * service is not rebuilt, so this service is declared and binds to nothing.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
