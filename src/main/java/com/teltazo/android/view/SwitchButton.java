/*
 * Draws a two-state switch from four bitmaps: a wide bottom strip is cut to the frame's width at a
 * position set by checked and the drag offset, the frame is drawn over it, and the mask clips the
 * result. A drag moves the strip through offset and, on release, either snaps back or flips
 * checked; a plain tap reaches onClick, which flips checked. Both paths notify the
 * OnCheckedChangeListener and reset offset to 0, so at rest the drawing depends on checked alone.
 */
package com.teltazo.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teltazo.android.R;

public class SwitchButton extends View implements View.OnClickListener{
    private Bitmap bottomBitmap, btnPressedBitmap, frameBitmap, maskBitmap;
	private float currentX=0,downX = 0; 
	private int maxOffset;
	private boolean checked = true;
	private Rect bottomRect, frameRect;
	private int offset = 0;
	private Paint paint = null;
	private OnCheckedChangeListener listener = null;
	public SwitchButton(Context context) {
		this(context, null);
	}

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void init() {
		bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_bottom);
		btnPressedBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.switch_btn_pressed);
		frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_frame);
		maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_mask);
		this.setOnClickListener(this);
		this.setOnTouchListener(new SwitchTouchListener(this));
		// The strip can slide by the difference in widths, e.g. 40 pixels for a 100-pixel bottom
		// bitmap in a 60-pixel frame.
		maxOffset = bottomBitmap.getWidth() - frameBitmap.getWidth();
		frameRect = new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
		bottomRect = new Rect();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setAlpha(255);
		// DST_IN keeps the layer's pixels only where the mask is opaque, which gives the switch
		// the mask's outline.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored; the view always takes the frame bitmap's size.
		this.setMeasuredDimension(frameBitmap.getWidth(), frameBitmap.getHeight());
	 
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With the sizes above, checked at rest reads source x 40 to 100; a rightward drag of 20
		// reads 20 to 80, and 40 reaches 0 to 60, the unchecked picture. Unchecked at rest reads 0
		// to 60, and a leftward drag moves toward 40 to 100.
		if (offset > 0 || (offset == 0 && checked == true)) {
			if (bottomRect != null) {
				bottomRect.set(maxOffset - offset, 0, 
						bottomBitmap.getWidth() - offset, frameBitmap.getHeight());
			}
		} else if (offset < 0 || (offset == 0 && checked == false)) {
			if (bottomRect != null) {
				bottomRect.set(-offset, 0, 
						frameBitmap.getWidth() - offset, frameBitmap.getHeight());
			}
		}
		// Drawing into a separate layer lets the DST_IN mask clip only these four bitmaps, not
		// whatever lies under the view.
		int count = canvas.saveLayer(new RectF(frameRect), null, 
				Canvas.MATRIX_SAVE_FLAG| //
				Canvas.CLIP_SAVE_FLAG| //
				Canvas.HAS_ALPHA_LAYER_SAVE_FLAG| //
				Canvas.FULL_COLOR_LAYER_SAVE_FLAG| //
				Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		canvas.drawBitmap(bottomBitmap, bottomRect, frameRect, null);
		canvas.drawBitmap(btnPressedBitmap, bottomRect, frameRect, null);
		canvas.drawBitmap(frameBitmap, 0, 0, null);
		canvas.drawBitmap(maskBitmap, 0, 0, paint);
		canvas.restoreToCount(count);
	}
	
    private boolean moved = false;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	
		boolean ret = true;
		switch(event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				currentX = event.getX();
				offset = (int)(currentX - downX);
				// A drag toward the side the switch already shows cannot move the strip; offset
				// stays 0, and moved marks it so the release is swallowed.
				if ((checked == true && offset < 0) || (checked == false && offset > 0)) {
					offset = 0;
					moved= true;
				}
				if (Math.abs(offset) > maxOffset) {
					offset = offset > 0 ? maxOffset : -maxOffset;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_DOWN:
				
				downX = event.getX();
				moved = false;
				// 继续执行默认处理
			default:
				invalidate();
				// Passing the down event to View's own handling is what lets it later recognise a
				// tap and call onClick.
				ret = super.onTouchEvent(event);
				break;
			case MotionEvent.ACTION_UP:
				// With maxOffset 40, a release after 15 snaps back and one after 25 flips the
				// state; these branches skip super, so no click follows. A release at exactly 20,
				// or at 0 without moved, reaches super and can fire onClick.
				if (Math.abs(offset) > 0 && Math.abs(offset) < maxOffset / 2) {
					offset = 0;
					invalidate();
				} else if (Math.abs(offset) > maxOffset / 2 && Math.abs(offset) <= maxOffset) {
					offset = offset > 0 ? maxOffset : -maxOffset;
					checked = !checked;
					if (listener != null) {
						listener.onCheckedChanged(this, checked);
					}
					invalidate();
					// The redraw scheduled just above runs later, so it is drawn with offset 0 and
					// the new checked value.
					offset = 0;
				}
				else if(offset==0 && moved){
					moved=false;
					offset=0;
				}
				else 
				{
					ret = super.onTouchEvent(event);
				}
				break;
		}
		return ret;
	}
	
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener){
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The redraw that invalidate schedules runs after offset is reset below, so the frame is
		// drawn from the flipped checked state alone.
		offset = checked ? maxOffset : -maxOffset;
		checked = !checked;
		if (listener != null){
			listener.onCheckedChanged(this, checked);
		}
		invalidate();
		offset =0;
	}
	
	public interface OnCheckedChangeListener{
		public void onCheckedChanged(SwitchButton buttonView, boolean isChecked);
	}

	
}
