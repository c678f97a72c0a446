/*
 * On startup, publishes the Application in a static Context field and points
 * ClientLoginUser.curDir at the app's private files directory, so both are set before any activity
 * runs.
 */
package eb.android;

import android.app.Application;
import android.content.Context;

import eb.client.ClientLoginUser;

/**
 * 框架的Application：提供Context，设置客户端目录
 */
public class EBApplication extends Application {

	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		ClientLoginUser.curDir = getFilesDir().getAbsolutePath();
	}
}
