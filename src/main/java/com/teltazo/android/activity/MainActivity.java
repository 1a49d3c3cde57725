/*
 * Main tabbed screen of a merchant back-office client, which also checks for and installs app
 * updates. Four child activities are hosted in tabs that the bottom RadioGroup switches between.
 * On creation a background thread posts the installed version code to the update service, and a
 * SUCCESS reply sends message 4097 to checkhandler. That message opens the update prompt, and
 * accepting it shows the download dialog and starts a second thread that streams the APK to
 * external storage. The download thread shares fileSize, downSize, readSize, cancelled and ishide
 * with the UI thread and reports back only through coded checkhandler messages, ending in
 * installNewApk.
 */
package com.teltazo.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.entity.JsonDTO;
import com.teltazo.android.entity.UpdateInfo;
import com.teltazo.android.util.HttpUtil;
import com.teltazo.android.view.CustomProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class MainActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {
	private RadioGroup group;
	public static TabHost tabhost;
	private long exitTime;
	public static boolean isLoginOut;
	public static RadioButton orderByPhoneButton;
	public static RadioButton orderHomeButton;
	private UpdateInfo info;
	private final static int NOTIFY_DOW_ID = 0;
	private final static int NOTIFY_OK_ID = 1;
	private int clientVersion;
	private RemoteViews contentView;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private View downView;
	private Dialog down_dialog;
	private ProgressBar bar;
	private TextView showProgress;
	private Button hideDownload;
	private Button cancelDownload;
	private int progress = 0;
	private boolean isDownload = false;
	private volatile boolean cancelled = false;
	private int fileSize = 0;
	private int downSize = 0;
	private int readSize = -1;
	private TextView currentVersionText;
	private TextView versionTextView;
	private volatile boolean ishide = false;
	private String appName = "manage.apk";
	public static boolean flag;
	private File file;

	public static CustomProgressDialog progressDialog = null;

	/**
	 * Runs on the main thread and is the only place the download thread's results touch views or
	 * notifications. The integer codes are a private protocol between this handler and the posting
	 * code: 0 and 1 equal NOTIFY_DOW_ID and NOTIFY_OK_ID, so sendMessage and the hidden-download
	 * finish reuse them as message codes.
	 */
	final Handler checkhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Hidden download finished: createNotification(NOTIFY_OK_ID) cancels the progress
			// notification and goes straight to installation.
			case 1:
				// 关闭下载对话框
				down_dialog.dismiss();
				// 创建通知
				createNotification(NOTIFY_OK_ID);
				break;
			// Sent by sendMessage only, so mNotification has already been built by the hide
			// button. The rate text shows readSize, the byte count of the latest single read (0 to
			// 1024), followed by the percent carried in arg1.
			case 0:
				// 刷新通知
				RemoteViews contentView = mNotification.contentView;
				contentView
						.setTextViewText(
								R.id.rate,
								new StringBuilder()
										.append(readSize < 0 ? 0 : readSize)
										.append("b/s   ").append(msg.arg1)
										.append("%").toString());
				contentView.setProgressBar(R.id.progress, 100, msg.arg1, false);
				mNotificationManager.notify(NOTIFY_DOW_ID, mNotification);
				break;
			// Foreground download finished. If the user hid the dialog meanwhile, installation is
			// left to the NOTIFY_OK_ID path instead.
			case 4099:
				down_dialog.dismiss();
				if (!ishide) {
					installNewApk();
				}
				break;
			// Any exception in the download thread ends here, and clearing isDownload lets the
			// user start a new download from the prompt.
			case 4100:
				down_dialog.dismiss();
				// 后台下载失败时去掉进度通知
				if (mNotificationManager != null) {
					mNotificationManager.cancel(NOTIFY_DOW_ID);
				}
				cancelled = true;
				isDownload = false;
				Toast.makeText(MainActivity.this, "下载失败!", Toast.LENGTH_SHORT)
						.show();
				break;
			// Posted after a cancel, either by the cancel button or by the thread once its loop
			// sees cancelled.
			case 2:
				if (mNotificationManager != null) {
					mNotificationManager.cancel(NOTIFY_DOW_ID);
				}
				break;
			// The update prompt needs info, which checkUpdate assigns before posting this code.
			// Accepting resets downSize and cancelled so a second download starts from zero, and
			// isDownload blocks a parallel download.
			case 4097:
				new AlertDialog.Builder(MainActivity.this)
						.setTitle("更新提示")
						.setIcon(R.drawable.ic_detail_base)
						.setMessage(info.clientDescription)
						.setNeutralButton("取消",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										flag = true;
									}
								})
						.setNegativeButton("更新",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										if (isDownload) {
											Toast.makeText(MainActivity.this,
													"正在下载!", Toast.LENGTH_SHORT)
													.show();
										} else {
											downSize = 0;
											cancelled = false;
											isDownload = true;
											showProgressBar("", MainActivity.this);
										}
									}
								}).create().show();
				break;
			// Posted once per download, before any bytes are read. fileSize is -1 when the server
			// sends no length.
			case 8193:
				bar.setMax(fileSize);
				break;
			// Posted after every read. For example, downSize 512000 and fileSize 1024000 give
			// 51200000 / 1024000 = 50, shown as "50%".
			case 8194:
				bar.setProgress(downSize);
				// 大小未知(-1)或为0时不算百分比；long 防溢出
				int result = fileSize > 0 ? (int) (downSize * 100L / fileSize) : 0;
				showProgress.setText(new StringBuilder().append(result)
						.append("%").toString());
				break;

			// Posted when the version check throws, for example on a network failure.
			case 4101:
				 Toast.makeText(MainActivity.this, "请检查网络连接!",
				 Toast.LENGTH_SHORT)
				 .show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 系统入口
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Tabs must exist before intViews, since the group listener switches tabs by tag. The
		// update check is started last.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// 首页按钮
		orderHomeButton = (RadioButton) findViewById(R.id.order_home);
		// 手机店点餐
		orderByPhoneButton = (RadioButton) findViewById(R.id.order_by_phone);
		// 四个Tab
		intTab();
		// 初始化相关的组件
		intViews();
		// 设置没有退出的情况下
		isLoginOut = false;
		flag = false;
		if (!flag) {
			// 检查更新
			checkversion();
		}
	}

	/**
	 * 初始化相关的Tab
	 */
	private void intTab() {
		// 相关的Tab的实例化，此处可以参考android Api中的该方法的使用
		tabhost = getTabHost();
		TabHost.TabSpec orderHandle = tabhost
				.newTabSpec("setup")
				.setIndicator("handle")
				.setContent(
						new Intent().setClass(this, SetUpActivity.class)
								.addFlags(
										Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabhost.addTab(orderHandle);
		TabHost.TabSpec orderByPhone = tabhost
				.newTabSpec("handle")
				.setIndicator("byphone")
				.setContent(
						new Intent(this, OrderProcessListActivity.class)
								.addFlags(
										Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabhost.addTab(orderByPhone);	
		TabHost.TabSpec orderSearch = tabhost
				.newTabSpec("byphone")
				.setIndicator("search")
				.setContent(
						new Intent().setClass(this, NotAcOrdeListrActivity.class)
						
								.addFlags(
										Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabhost.addTab(orderSearch);	

		TabHost.TabSpec setUp = tabhost
				.newTabSpec("search")
				.setIndicator("setup")
				.setContent(
						new Intent().setClass(this, CuisinMangrListActivity.class)
								.addFlags(
										Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabhost.addTab(setUp);
	}

	/**
	 * Activity中的相应的组件的初始化
	 */
	private void intViews() {
		// 点击底部的Menu按钮
		group = (RadioGroup) findViewById(R.id.group);
		group.setOnCheckedChangeListener(this);
		downView = LayoutInflater.from(this).inflate(R.layout.download_dialog,
				null);
		// 更新进度条
		bar = (ProgressBar) downView.findViewById(R.id.down_pb);
		showProgress = (TextView) downView.findViewById(R.id.progress);
		hideDownload = (Button) downView.findViewById(R.id.hide);
		cancelDownload = (Button) downView.findViewById(R.id.cancel);
		versionTextView = (TextView) downView.findViewById(R.id.version);
		down_dialog = new Dialog(this, R.style.FullHeightDialog);
		down_dialog.setContentView(downView);
		down_dialog.setCancelable(false);
		// 后台下载更新
		hideDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ishide makes the download thread start feeding the notification. Resetting
				// progress to 0 lets the first sendMessage post once the percent passes 1. The
				// message queued by sendMessage is handled only after this click returns, so
				// createNotification has built mNotification by then.
				ishide = true;
				progress = 0;
				sendMessage(NOTIFY_DOW_ID);
				createNotification(NOTIFY_DOW_ID);
				down_dialog.dismiss();
			}
		});
		cancelDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The download thread only checks cancelled between reads, so up to one more
				// 1024-byte chunk may arrive before it stops and deletes the file itself.
				cancelled = true;
				isDownload = false;
				down_dialog.dismiss();
				if (file != null && file.exists()) {
					checkhandler.sendEmptyMessage(2);
					file.delete();
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 根据选中的RadioButton显示相应的TabHost
		switch (checkedId) {
		// Radio IDs map to the tab tags set in intTab, not to the indicator names.
		case R.id.order_home:
			tabhost.setCurrentTabByTag("setup");
			break;
		case R.id.order_by_phone:
			tabhost.setCurrentTabByTag("handle");
			break;
		case R.id.order_search:
			tabhost.setCurrentTabByTag("byphone");
			break;
		case R.id.setup:
			tabhost.setCurrentTabByTag("search");
			break;
		default:
			break;
		}
	}

	/**
	 * 当该Activity销毁时改变flag状态的值
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isLoginOut is false unless set elsewhere. In that case an ongoing notification (id 1) is
		// left that reopens FlashActivity, and flag is set to true.
		if (!isLoginOut) {
			// 本程序被其他软件覆盖后点击通知栏程序重启原有的程序
			Intent intent = new Intent(this, FlashActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification();
			notification.icon = R.drawable.table;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.setLatestEventInfo(this, "商户后台", "正在后台运行",
					pendingIntent);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(1, notification);
			flag = true;
		}
	}

	/**
	 * 检查更新
	 * 
	 * @throws Exception
	 */
	public void checkUpdate(int clientVersion) throws Exception {
		// Runs on the checkversion background thread. Any status other than SUCCESS
		// (case-insensitive) is silently ignored, and thrown exceptions reach checkversion, which
		// turns them into message 4101.
		String url = "CheckUpdate.aspx";
		Map<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("clientVersion", String.valueOf(clientVersion));
		JsonDTO json = HttpUtil.postRequest(url, rawParams);
		if ("SUCCESS".equalsIgnoreCase(json.getStatus())) {
			JSONObject data = (JSONObject) json.getData();
			info = new UpdateInfo(data);
			checkhandler.sendEmptyMessage(4097);
		}

	}

	/**
	 * The dialog is shown before downAppFile starts the thread, so the handler's 8193 and 8194
	 * updates always have a visible bar.
	 */
	protected void showProgressBar(String path, Context context) {
		try {
			versionTextView.setText("正在下载商户后台手机客户端");
			showProgress.setText("");
			down_dialog.show();
			downAppFile(info.downloadURL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void downAppFile(final String url) {

		// Network and file I/O run off the main thread, and every UI effect goes through
		// checkhandler. Every exception, including the RuntimeException for a null stream, becomes
		// message 4100.
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					// getContentLength returns -1 for an unknown length, and the int cast keeps
					// that -1, which the 8194 handler treats as a 0% result.
					fileSize = (int) entity.getContentLength();
					checkhandler.sendEmptyMessage(8193);
					if (is != null) {
						file = new File(
								Environment.getExternalStorageDirectory(),
								appName);
						FileOutputStream fileOutputStream = new FileOutputStream(
								file);
						byte[] buf = new byte[1024];
						// The loop ends on end of stream (read returns -1) or after a chunk once
						// cancelled is set. Progress is posted before the end check, so the final
						// 8194 also covers the last state.
						do {
							readSize = is.read(buf);
							downSize += readSize;
							checkhandler
									.sendEmptyMessage(8194);
							if (ishide) {
								sendMessage(NOTIFY_DOW_ID);
							}
							if (readSize <= 0) {
								break;
							}
							fileOutputStream.write(buf, 0, readSize);
						} while (!cancelled && readSize > 0);
						is.close();
						fileOutputStream.close();
						// Three outcomes: cancelled deletes the partial file and posts 2; hidden
						// posts NOTIFY_OK_ID (1); otherwise it posts 4099. Each outcome returns so
						// the throw below is reached only when the stream is null.
						if (cancelled) {
							checkhandler.sendEmptyMessage(2);
							if (file.exists()) {
								file.delete();
							}
							return;
						} else if (ishide) {
							checkhandler.sendEmptyMessage(NOTIFY_OK_ID);
							return;
						} else {
							checkhandler.sendEmptyMessage(4099);
							return;
						}
					}
					throw new RuntimeException("isStream is null");
				} catch (ClientProtocolException e) {
					checkhandler.sendEmptyMessage(4100);
				} catch (IOException e) {
					checkhandler.sendEmptyMessage(4100);
				} catch (Exception e) {
					checkhandler.sendEmptyMessage(4100);
				}
			}
		}.start();
	}

	/**
	 * Returns null when the package lookup fails, and checkversion then keeps clientVersion at its
	 * default 0.
	 */
	public Integer getVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();
		Integer versionCode = null;
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public void checkversion() {
		Integer version = getVersionCode(this);
		if (version != null) {
			clientVersion = version;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					checkUpdate(clientVersion);
				} catch (Exception e) {
					checkhandler
							.sendEmptyMessage(4101);
				}
			}
		});
		thread.start();
	}

	public void sendMessage(int what) {
		// The percent is computed in double, so a large downSize does not overflow. A message is
		// posted only when it exceeds the last posted value by more than one point: with progress
		// at 10, a num of 11 is skipped and 12 is posted, which limits notification refreshes. It
		// is called from both the UI thread and the download thread.
		int num = (int) ((double) downSize / (double) fileSize * 100);
		if (num > this.progress + 1) {
			this.progress = num;
			Message msg = new Message();
			msg.what = what;
			msg.arg1 = this.progress;
			checkhandler.sendMessage(msg);
		}
	}

	// 创建通知栏
	private void createNotification(int requestId) {
		// NOTIFY_DOW_ID only builds the notification object, which is first shown when message 0
		// calls notify. NOTIFY_OK_ID removes that notification and installs.
		switch (requestId) {
		case NOTIFY_DOW_ID:
			initNotification();
			break;
		case NOTIFY_OK_ID:
			if (mNotificationManager != null) {
				mNotificationManager.cancel(NOTIFY_DOW_ID);
			}
			installNewApk();
			break;
		}
	}

	// 初始化通知栏
	private void initNotification() {
		// FLAG_ONGOING_EVENT keeps the progress notification from being swiped away. The content
		// intent wraps an empty Intent.
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		int icon = android.R.drawable.stat_sys_download;
		CharSequence tickerText = "正在下载...";
		long when = System.currentTimeMillis();
		mNotification = new Notification(icon, tickerText, when);
		contentView = new RemoteViews(getPackageName(),
				R.layout.download_notification_layout);
		mNotification.contentView = contentView;
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
	}

	// 下载完成后安装应用
	protected void installNewApk() {
		// Cleared before the signer check so a rejected package still allows a new download. The
		// installer receives the file URI with the package-archive MIME type.
		isDownload = false;
		// 签名与本应用不同的安装包删除，不交给安装程序
		File apk = new File(Environment.getExternalStorageDirectory(), appName);
		if (!SetUpActivity.hasSameSigner(this, apk.getPath())) {
			apk.delete();
			Toast.makeText(this, "下载失败!", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), appName)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 退出系统处理
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The first Back press shows a hint and records the time, and a second press within
			// 2000 ms finishes the activity. Returning true keeps Back from reaching the default
			// handler.
			if ((System.currentTimeMillis() - exitTime) >= 2000) {
				Toast.makeText(this, "再按一次退出商户后台系统", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 关闭等待进度
	 */
	public static void stopProgressDialog() {
		// Nulling the field lets the next startProgressDialog build a fresh dialog for its own
		// context.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 启动等待进度
	 * 
	 * @param activity
	 */
	public static void startProgressDialog(Context activity) {
		// A single dialog is shared by all callers. It is created with the first caller's context
		// and reused until stopProgressDialog clears it, so repeated starts only call show again.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(activity);
			progressDialog.setMessage("正在玩命加载...");
		}

		progressDialog.show();

	}

	/** 打开过的页面 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Appends without a duplicate check, so an activity added twice is listed twice.
	 */
	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

}
