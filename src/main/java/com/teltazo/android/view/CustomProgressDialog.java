/*
 * A modal waiting dialog built from the customprogressdialog layout and style, centred on screen.
 * Create it with createDialog, so the content view exists before setMessage looks up its text
 * view. The spinner animation is restarted each time the window focus changes.
 */
package com.teltazo.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.util.CommentUtil;

/**
 * 等待进度框：旋转的图片和一行文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		// Runs on both gaining and losing focus.
		imageView.startAnimation(CommentUtil.getAnim(getContext()));
	}

	public CustomProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		// With no content view, as after the plain constructor, the text view is not found and
		// setMessage does nothing.
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return this;
	}
}
