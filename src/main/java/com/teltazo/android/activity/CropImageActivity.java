package com.teltazo.android.activity;

import android.app.Activity;

/**
 * 裁剪图片：extras path、isCapturePhoto；保存后以 RESULT_OK 返回 path
 */
public class CropImageActivity extends Activity {
}
