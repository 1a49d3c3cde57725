/*
 * Lists dishes with picture, name, price and an on-shelf or off-shelf icon. Row views are recycled
 * through a ViewHolder stored as the view's tag. Pictures come from one shared AsyncImageLoader,
 * with a placeholder shown until each arrives. The list is null until setList, which does not
 * refresh the view.
 */
package com.teltazo.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.entity.CuisineWithType;
import com.teltazo.android.util.AsyncImageLoader;

import java.util.List;

/**
 * 菜品列表：图片、名称、价格、上架或下架
 */
public class SendorderListAdapter extends BaseAdapter {

	private List<CuisineWithType> list;
	private Context context;
	/**
	 * One loader per adapter, so its in-memory cache serves every row of this list.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public SendorderListAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<CuisineWithType> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.process_list_item3, null);
			holder.foodimg = (ImageView) convertView.findViewById(R.id.foodimg);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.foodprice = (TextView) convertView.findViewById(R.id.foodprice);
			holder.status = (ImageView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CuisineWithType cw = list.get(position);
		holder.title.setText(cw.GoodName);
		holder.foodprice.setText("￥" + cw.GoodPrice);
		holder.status.setImageResource(cw.IsShow ? R.drawable.shopisshow : R.drawable.shopisdown);
		final ImageView foodimg = holder.foodimg;
		// The image view's tag holds the URL it currently wants. A recycled view gets a new tag,
		// so a late callback for the dish it used to show fails the equals check and is dropped.
		foodimg.setTag(cw.GoodImgsForPhone);
		// The placeholder is set first, so a recycled view never shows the previous dish's picture
		// while loading.
		foodimg.setImageResource(R.drawable.caipin);
		// On a cache hit the callback runs immediately inside this call. Otherwise it runs later
		// on the main thread, possibly with a null drawable, which leaves the placeholder in
		// place.
		asyncImageLoader.loadDrawable(cw.GoodImgsForPhone, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageDrawable != null && imageUrl.equals(foodimg.getTag())) {
					foodimg.setImageDrawable(imageDrawable);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView foodimg;
		TextView title;
		TextView foodprice;
		ImageView status;
	}
}
