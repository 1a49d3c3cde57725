/*
 * Lists account reconciliation periods with date range, amount and a coloured status, and lets the
 * user confirm an unconfirmed period against the server. The constructor reads channelid from the
 * "member" preferences. The confirm button in each row opens a dialog whose positive button starts
 * MyAsyncTask with that row's key. The task shows a progress dialog held in the adapter's dialog
 * field and posts the confirmation in the background. Back on the UI thread it dismisses the
 * dialog, marks matching entries as status "1" and redraws the list.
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
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.entity.AcounInfo;
import com.teltazo.android.util.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckAcountAdapter extends BaseAdapter {

	private List<AcounInfo> list;
	private Context context;
	private ProgressDialog dialog;
	private SharedPreferences preference;
	private String channelid;
	private String Storied;
	
	public CheckAcountAdapter(Context context) {
		this.context = context;
		preference = context.getSharedPreferences("member", Context.MODE_PRIVATE);
		// Read once here, so a later change to the stored value is not seen by this adapter; a
		// missing entry gives null.
		channelid = preference.getString("channelid", null);
		Storied =preference.getString("Storied", null);
	}

	public List<AcounInfo> getList() {
		return list;
	}

	public void setList(List<AcounInfo> list) {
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.checkacountlistitem, null);
			holder.acount_time = (TextView) convertView.findViewById(R.id.acount_time);
			holder.acountstatuse = (TextView) convertView.findViewById(R.id.acountstatuse);
			holder.acounttruebtn = (Button) convertView.findViewById(R.id.acounttruebtn);
			holder.acount_pay = (TextView) convertView.findViewById(R.id.acount_pay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.acount_time.setText(list.get(position).confirmsdate +"~"+list.get(position).confirmedate);
		holder.acount_pay.setText("￥"+list.get(position).amount);
		// Status "0" is the only one that shows the confirm button; "1" and "2" hide it with
		// INVISIBLE, which keeps its space in the row.
		if(list.get(position).status.equals("0")){
			holder.acountstatuse.setTextColor(context.getResources().getColor(R.color.rel_fs));
			holder.acountstatuse.setText("未对账");
			holder.acounttruebtn.setVisibility(View.VISIBLE);
		}else if (list.get(position).status.equals("1")) {
			holder.acountstatuse.setTextColor(context.getResources().getColor(R.color.text_color));
			holder.acountstatuse.setText("已对账");
			holder.acounttruebtn.setVisibility(View.INVISIBLE);
		}else if (list.get(position).status.equals("2")) {
			holder.acountstatuse.setTextColor(context.getResources().getColor(R.color.green));
			holder.acountstatuse.setText("已完成");
			holder.acounttruebtn.setVisibility(View.INVISIBLE);
		}
		
		// A new listener is set on every bind, so a recycled button confirms the entry now at this
		// position rather than the one it was inflated for.
		holder.acounttruebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
				.setIcon(R.drawable.ic_detail_base)
				.setTitle("对账确认")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							 // The key is read when the user presses confirm, from the entry at
							 // this position at that moment.
							 new MyAsyncTask(list.get(position).key).execute(); 
						} catch (Exception e) {
						  e.printStackTrace();
						}
						
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView acount_time;
		TextView acountstatuse;
		TextView acount_pay;
		Button acounttruebtn;
	}
	/**
	 * Confirms one reconciliation entry by key on the server and applies the result to the list
	 * and the progress dialog.
	 */
	class MyAsyncTask extends AsyncTask<Map<String,String>, Integer, Boolean> {
		
		private String key;
		public MyAsyncTask(String key){
			this.key=key;
		}
		
		@Override
		protected Boolean doInBackground(Map<String,String>... Params) {
			Boolean success;
            try {
            	 String url = "Handle/BalanceHandler.ashx";

				// Post请求
				 Map<String, String> rawParams = new HashMap<String, String>();
				 rawParams.put("key", key);
				 rawParams.put("channel", channelid);
				 rawParams.put("method", "sure");
				 
                 // Success only when the response status equals "SUCCESS" ignoring case; any other
                 // status, or any exception on the way, yields false.
                 if("SUCCESS".equalsIgnoreCase(HttpUtil.postRequest(url, rawParams).getStatus())){
                	 success = true;
                 }else{
                	 success = false;
                 }
                
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            return success;
		}
		
		/**
		 * Runs on the UI thread after doInBackground; both branches dismiss and clear the dialog
		 * that onPreExecute opened.
		 */
		protected void onPostExecute(Boolean result) {			
			if(result){
				dialog.dismiss();
				dialog =null;
				// The confirmed row becomes "1" (已对账) before the rows are redrawn.
				for (AcounInfo info : list) {
					// Every entry carrying this key is changed, so duplicate keys are all marked.
					if (info.key.equals(key)) {
						info.status = "1";
					}
				}
				// The redraw makes getView hide the confirm button for the changed rows.
				notifyDataSetChanged();
				Toast.makeText(context, "对账确认成功！", Toast.LENGTH_SHORT).show();
			}else{
				dialog.dismiss();
				dialog =null;
				Toast.makeText(context, "对账确认失败！", Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * Runs on the UI thread before the request; the dialog cannot be cancelled, so it stays
		 * until onPostExecute dismisses it.
		 */
		protected void onPreExecute() {
	    	dialog = new ProgressDialog(context);
	    	dialog.setMessage("正在对账确认中，请稍候...");
			dialog.setCancelable(false);
			dialog.show();

		}
	}

}
