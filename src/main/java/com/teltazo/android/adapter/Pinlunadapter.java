/*
 * Shows store reviews with reviewer, time, content, delivery text and star score, and lets the
 * user reply to one. Each row's reply button toggles an input box, and its save button asks for
 * confirmation before starting MyAsyncTask with the review id, the trimmed reply and the row's
 * holder. The task shows a progress dialog stored in the adapter's dialog field and posts the
 * reply in the background. On the UI thread it then closes the dialog and reports the outcome with
 * a toast.
 */
package com.teltazo.android.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.entity.PinInfo;
import com.teltazo.android.util.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Pinlunadapter extends BaseAdapter {

	private List<PinInfo> list;
	private Context context;
	/**
	 * Last toggle made; each row's button opens or closes its own box by that box's visibility.
	 */
	private Boolean flag = true;
	private ProgressDialog dialog;
	private SharedPreferences preference;
	private String channelid;
	private String Storied;

	public Pinlunadapter(Context context) {
		this.context = context;
		preference = context.getSharedPreferences("member",
				Context.MODE_PRIVATE);
		// Read once; a missing entry leaves null, which goes into every request's channel
		// parameter.
		channelid = preference.getString("channelid", null);
		Storied = preference.getString("Storied", null);
	}

	public List<PinInfo> getList() {
		return list;
	}

	public void setList(List<PinInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// setList must run before the list view asks for rows.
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

	/**
	 * Holds one inflated review row, its child views and the review id it was bound to; the
	 * buttons carry it as their tag so click handlers reach the right row.
	 */
	public static class ViewHolder {
		public View convertView;
		public TextView nameView;
		public TextView timeView;
		public TextView contentView;
		public TextView deliveryView;
		public RatingBar ratingBar;
		public Button rebtn;
		public Button resavebtn;
		public LinearLayout relinlay;
		public EditText reedtxt;
		public String id;

		/**
		 * Looks up every child view once from the given row; id stays null until getView sets it.
		 */
		public ViewHolder(View itemView) {
			convertView = itemView;
			nameView = (TextView) convertView.findViewById(R.id.reviewname);
			timeView = (TextView) convertView.findViewById(R.id.reviewtime);
			contentView = (TextView) convertView.findViewById(R.id.reviewcontent);
			deliveryView = (TextView) convertView.findViewById(R.id.sendqutime);
			rebtn = (Button) convertView.findViewById(R.id.rebtn);
			resavebtn = (Button) convertView.findViewById(R.id.resavebtn);
			relinlay = (LinearLayout) convertView.findViewById(R.id.relinlay);
			reedtxt = (EditText) convertView.findViewById(R.id.reedtxt);
			ratingBar = (RatingBar) convertView
					.findViewById(R.id.reviewscore);
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh row and ignores convertView, so an open reply box or typed
		// text never shows up on another review's row, and a row scrolled back into view is built
		// anew.
		ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(
				R.layout.pinlunlistitem, null));
		holder.rebtn.setTag(holder);
		holder.rebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHolder row = (ViewHolder) v.getTag();
				// Any state other than VISIBLE counts as closed; closing uses GONE and empties the
				// box so a reopened box starts blank.
				if (row.relinlay.getVisibility() != View.VISIBLE) {
					row.relinlay.setVisibility(View.VISIBLE);
					flag = false;
				} else {
					row.relinlay.setVisibility(View.GONE);
					row.reedtxt.setText("");
					flag = true;
				}
			}
		});

		// The id is stored on the holder because the save handler reads it from the tagged row,
		// not from the list.
		holder.id = list.get(position).reviewid;
		holder.nameView.setText(list.get(position).user);
		holder.timeView.setText(list.get(position).reviewstime);
		holder.contentView.setText(list.get(position).reviews);
		holder.deliveryView.setText(list.get(position).delivery);
		// 设置星星
		holder.ratingBar.setRating(list.get(position).score);

		holder.resavebtn.setTag(holder);
		holder.resavebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ViewHolder row = (ViewHolder) v.getTag();
				new AlertDialog.Builder(context)
						.setIcon(R.drawable.ic_detail_base)
						.setTitle("回复确认")
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											// The reply text is read and trimmed at confirmation,
											// e.g. "  ok  " is sent as "ok".
											new MyAsyncTask(row.id, row.reedtxt
													.getText().toString()
													.trim(), row).execute();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}
		});
		return holder.convertView;
	}

	/**
	 * Posts method "receive" with reviewid and message to the store handler; on success it hides
	 * the reply box and button of that row.
	 */
	class MyAsyncTask extends AsyncTask<Map<String, String>, Integer, Boolean> {
		private String id;
		private ViewHolder row;

		private String message;

		public MyAsyncTask(String id, String message, ViewHolder row) {
			this.id = id;
			this.message = message;
			this.row = row;
		}

		@Override
		protected Boolean doInBackground(Map<String, String>... Params) {
			Boolean success;
			try {
				String url = "Handle/StoreHandler.ashx";

				// Post请求
				Map<String, String> rawParams = new HashMap<String, String>();
				rawParams.put("channel", channelid);
				rawParams.put("method", "receive");
				rawParams.put("message", message);
				rawParams.put("reviewid", id);

				// Success only when the response status equals "SUCCESS" ignoring case; an
				// exception from the request yields false.
				if ("SUCCESS".equalsIgnoreCase(HttpUtil.postRequest(url, rawParams).getStatus())) {
					success = true;
				} else {

					success = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
			return success;
		}

		/**
		 * Runs on the UI thread; both branches dismiss the progress dialog and clear the shared
		 * field.
		 */
		protected void onPostExecute(Boolean result) {
			if (result) {
				dialog.dismiss();
				dialog = null;
				
				row.relinlay.setVisibility(View.GONE);
				row.rebtn.setVisibility(View.GONE);
				Toast.makeText(context, "提交成功！", Toast.LENGTH_SHORT).show();

			} else {
				dialog.dismiss();
				dialog = null;
				Toast.makeText(context, "提交失败！", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Shown before the request starts and not cancellable, so the user waits until
		 * onPostExecute dismisses it.
		 */
		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			dialog.setMessage("正在提交中，请稍候...");
			dialog.setCancelable(false);
			dialog.show();

		}
	}

}
