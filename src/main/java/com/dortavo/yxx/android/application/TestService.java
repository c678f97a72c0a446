/*
 * Does no work of its own. START_STICKY asks the system to recreate the service after the process
 * is killed, and onBind returns null, so it cannot be bound.
 */
package com.dortavo.yxx.android.application;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 开机后由TestReceiver启动：启动本服务即建起应用（ZnpcApplication.onCreate 设好IM参数、注册消息接收器），
 * 服务本身只让进程留在后台
 */
public class TestService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}
