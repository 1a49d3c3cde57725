/*
 * Adapter that shows the first comma-separated field of each entry in a reusable TextView row. It
 * gives the single selected position one background resource and every other row another. All rows
 * share one click listener: a click reads the row's position from the view tag, stores it as the
 * selection, redraws the list, then passes the view and position to the registered item listener
 * if there is one.
 */
package com.teltazo.android.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltazo.android.R;

import java.util.List;

/**
 * 左侧分类列表：条目为 "名称,编号"，只显示名称；选中的一行用选中背景
 */
public class TextAdapter extends ArrayAdapter<String> {

	private Context mContext;
	private List<String> mListData;
	/**
	 * -1 means no row is selected, so every row gets the normal background until a click or
	 * setSelectedPosition changes it.
	 */
	private int selectedPos = -1;
	private float textSize;
	private int selectedDrawble;
	private int normalDrawbleId;
	private View.OnClickListener onClickListener;
	private OnItemClickListener mOnItemClickListener;

	public TextAdapter(Context context, List<String> listData, int sId, int nId) {
		super(context, R.layout.choose_item, listData);
		mContext = context;
		mListData = listData;
		selectedDrawble = sId;
		normalDrawbleId = nId;
		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// getView sets the tag on every bind, so after view recycling it still holds the
				// position the row now shows, not an old one.
				selectedPos = (Integer) view.getTag();
				setSelectedPosition(selectedPos);
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(view, selectedPos);
				}
			}
		};
	}

	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPos;
	}

	public void setTextSize(float tSize) {
		textSize = tSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView == null) {
			view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.choose_item, parent, false);
		} else {
			view = (TextView) convertView;
		}
		view.setTag(position);
		// An entry such as "热菜,3" shows "热菜"; an entry with no comma is shown whole.
		view.setText(mListData.get(position).split(",")[0]);
		// The default of 0, or any size at or below zero, keeps the layout's own text size.
		if (textSize > 0) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		// The background is set on every bind, so a recycled row that was once selected does not
		// keep the selected background.
		view.setBackgroundResource(position == selectedPos ? selectedDrawble : normalDrawbleId);
		view.setOnClickListener(onClickListener);
		return view;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}
}
