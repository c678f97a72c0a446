package com.dortavo.yxx.android.setting;

/**
 * 库所称的设置界面，即应用的设置界面
 */
public class SettingActivity extends com.dortavo.pm.main.SettingActivity {
}
