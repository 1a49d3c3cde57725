package com.teltazo.android.activity;

import android.app.Activity;

/**
 * 扫描二维码，结果以 SG_CODE 返回
 */
public class CaptureActivity extends Activity {
}
