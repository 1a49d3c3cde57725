/*
 * A single-choice list of GoodsItem names. selectedPos records the last tapped row, and every row
 * is drawn with either the selected or the normal background resource passed to the constructor.
 * The tapped item is handed to an optional listener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltazo.android.R;

import java.util.List;

import model.GoodsItem;

/**
 * 活动类型、赠品列表：显示名称，点中的一行用选中背景
 */
public class TypeListAdapter extends ArrayAdapter<GoodsItem> {

	private Context mContext;
	private List<GoodsItem> mListData;
	/**
	 * -1 matches no position, so every row starts with the normal background.
	 */
	private int selectedPos = -1;
	private int selectedDrawble;
	private int normalDrawbleId;
	private OnClickWorkItemListener mListener;

	public TypeListAdapter(Context context, List listData, int selectedId, int normalId) {
		super(context, R.layout.choose_item, listData);
		mContext = context;
		mListData = listData;
		selectedDrawble = selectedId;
		normalDrawbleId = normalId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView == null) {
			view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.choose_item, parent, false);
		} else {
			view = (TextView) convertView;
		}
		view.setText(mListData.get(position).name);
		// Set on every bind because a recycled view still carries the background of the row it
		// showed before.
		view.setBackgroundResource(position == selectedPos ? selectedDrawble : normalDrawbleId);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the row and redraws the whole list, so the previously selected row
				// returns to normal. The listener is told after the redraw is requested.
				selectedPos = position;
				notifyDataSetChanged();
				if (mListener != null) {
					mListener.clickItem(mListData.get(position));
				}
			}
		});
		return view;
	}

	public void setOnClickWorkItemListener(OnClickWorkItemListener l) {
		mListener = l;
	}

	public interface OnClickWorkItemListener {
		public void clickItem(GoodsItem item);
	}
}
