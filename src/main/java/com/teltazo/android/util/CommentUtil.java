/*
 * Holds one helper that loads the progress_round rotation animation for a context.
 * CustomProgressDialog starts it on its loading image.
 */
package com.teltazo.android.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.teltazo.android.R;

public class CommentUtil {
	/**
	 * 加载中图片的旋转动画
	 */
	public static Animation getAnim(Context context) {
		return AnimationUtils.loadAnimation(context, R.anim.progress_round);
	}
}
