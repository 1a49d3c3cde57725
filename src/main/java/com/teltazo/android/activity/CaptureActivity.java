/*
 * Scans a code from the camera preview and returns its text as SG_CODE with RESULT_OK. The camera
 * is opened only once the preview surface exists: onResume opens it directly if hasSurface is
 * already set, and otherwise registers for surfaceCreated. onPause releases the camera each time,
 * and surfaceDestroyed clears the flag. Each preview frame goes to the ZXing reader, and the first
 * successful decode ends the activity.
 */
package com.teltazo.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.teltazo.android.R;

/**
 * 扫描二维码，结果以 SG_CODE 返回
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private Camera.Size size;
	/**
	 * True between surfaceCreated and surfaceDestroyed. It lets onResume open the camera straight
	 * away when the surface outlived a pause.
	 */
	private boolean hasSurface;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The preview callback is removed before release, so no further frame is delivered for
			// a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			// Camera.open with no argument opens the first back-facing camera and returns null
			// when there is none. The resulting exception falls into the catch, which shows a
			// toast and ends the activity.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// Rotates only the on-screen preview by 90 degrees. Frames passed to onPreviewFrame
			// keep the sensor orientation.
			camera.setDisplayOrientation(90);
			// Read once here so onPreviewFrame knows the frame width and height.
			size = camera.getParameters().getPreviewSize();
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Toast.makeText(this, "无法打开相机!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The source covers the whole frame: crop origin 0,0, crop size equal to the preview size,
		// and no mirroring. Only the luminance plane at the start of the data is read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			setResult(RESULT_OK, new Intent().putExtra("SG_CODE", result.getText()));
			finish();
		} catch (Exception e) {
			// 这一帧没有码，继续扫描
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera only on the transition to having a surface, so a repeated
		// surfaceCreated does not open it twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
