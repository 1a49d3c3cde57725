/*
 * Shows the image whose file path arrives as the "path" extra. On save it writes a centred square
 * crop as a PNG and returns the new file's absolute path in the same extra. A missing or
 * undecodable file ends the activity at once, and cancel returns RESULT_CANCELED. The decoded
 * bitmap is kept in a field so save can crop it later.
 */
package com.teltazo.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.teltazo.android.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪图片：显示 path 的图片，保存时取中间的正方形存到存储卡 tcwy 目录下，以 RESULT_OK 返回其 path
 */
public class CropImageActivity extends Activity {
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gl_modify_avatar);
		bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		if (bitmap == null) {
			Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((ImageView) findViewById(R.id.gl_modify_avatar_image)).setImageBitmap(bitmap);
		findViewById(R.id.gl_modify_avatar_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.gl_modify_avatar_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The side is the shorter edge, and the offsets centre it. For example, a 400x300 image
		// gives size 300 and origin (50, 0), cutting 50 pixels from each side.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
		// Each save gets a new file named after the current time in milliseconds.
		File file = new File(new File(Environment.getExternalStorageDirectory(), "tcwy"), System.currentTimeMillis() + ".png");
		try {
			// Creates the folder when absent. If the file still cannot be opened or written, the
			// catch keeps the activity open and shows a toast.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// The quality value 100 has no effect for PNG, which is lossless.
			square.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
		finish();
	}
}
