/*
 * Runs the store settings screen: it opens the account, shop and password screens, logs out,
 * records a picked ringtone and runs an in-app update. A tap on the update row checks for a newer
 * version on a worker thread. Each result comes back as a numbered message to handler, which runs
 * on the UI thread and drives every dialog, toast and notification. Accepting an update starts a
 * second worker that saves the APK to external storage and reports progress either to the download
 * dialog or, once hidden, to an ongoing notification. downSize, fileSize, readSize, progress,
 * cancelled, ishide and isDownload are shared between that worker and the UI thread.
 */
package com.teltazo.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.teltazo.android.R;
import com.teltazo.android.entity.JsonDTO;
import com.teltazo.android.entity.UpdateInfo;
import com.teltazo.android.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class SetUpActivity extends Activity {

	private RelativeLayout shopmage_layout, shopacount_layout,
			shopactivity_layout, update_layout, mysend_layout,
			setpassd_layout;
	private Button logout;
	private Integer clientVersion;
	private ProgressDialog dialog;
	private Dialog down_dialog;
	private ProgressBar bar;
	private TextView showProgress;
	private Button hideDownload, cancelDownload;
	private File file;
	private View downView;
	private TextView versionTextView;
	private SharedPreferences preference;
	private String storename;
	private TextView storename_title;
	private RelativeLayout timeLayout;
	private Uri pickedUri;
	private SharedPreferences soundPre;
	private Editor soundEditor;
	private String versionName;
	private int time = 5; // 默认铃声播放的时间
	private int progress = 0;

	/** 是否正在下载 */
	private boolean isDownload = false;

	/** 是否取消下载 */
	private volatile boolean cancelled = false;

	/** 文件大小 */
	private int fileSize = 0;

	/** 已下载文件大小 */
	private int downSize = 0;

	/** 已读大小 */
	private int readSize = -1;

	/**
	 * Notification ids that also serve as handler message codes: 0 updates the progress
	 * notification and 1 reports that a hidden download has finished.
	 */
	private static final int NOTIFY_DOW_ID = 0;

	private static final int NOTIFY_OK_ID = 1;

	/**
	 * Set by the hide button on the UI thread and read by the download thread to decide whether it
	 * also feeds the notification and how it reports completion.
	 */
	private volatile boolean ishide = false;

	/** 更新版本的名称 */
	private String appName = "manage.apk";

	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private RemoteViews contentView;

	/**
	 * Filled by checkUpdate on the worker thread before it posts 4097, so the handler's update
	 * prompt can read clientDescription and the download can read downloadURL.
	 */
	private UpdateInfo info;

	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_up);
		MainActivity.orderHomeButton.setChecked(true);
		// Each onCreate writes the default time of 5 into the "setup" preferences, replacing any
		// value stored there before.
		soundPre = getSharedPreferences("setup", MODE_PRIVATE);
		soundEditor = soundPre.edit();
		soundEditor.putString("time", String.valueOf(time));
		soundEditor.commit();
		preference = getSharedPreferences("member", MODE_PRIVATE);
		storename = preference.getString("storename", null);
		initViews();
		storename_title.setText(storename);
		shopacount_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetUpActivity.this,
						ShopAcountActivity.class);
				startActivity(intent);
			}
		});

		shopactivity_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetUpActivity.this,
						ShopNewActivity.class);
				startActivity(intent);
			}
		});

		shopmage_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetUpActivity.this,
						ShopMangActivity.class);
				startActivity(intent);
			}
		});

		update_layout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 取得当前版本
				Integer version = getVersionCode(SetUpActivity.this);
				if (version != null) {
					// 赋值客户端版本
					clientVersion = version;
				}
				// Any exception from the check, such as a network or JSON failure, becomes message
				// 4101, which shows the connection toast.
				final Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							checkUpdate(clientVersion);
						} catch (Exception e) {
							handler.sendEmptyMessage(4101);
						}
					}
				});
				// The progress dialog is assigned before the thread starts because handleMessage
				// dismisses it for every message, including 4097 and 4098 from this check.
				dialog = new ProgressDialog(SetUpActivity.this);
				dialog.setTitle("检查更新");
				dialog.setMessage("正在检查，请稍候...");
				thread.start();
				// Cancel closes the dialog and interrupts the worker thread.
				dialog.setButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (thread != null) {
							thread.interrupt();
						}
					}
				});
				dialog.show();
			}
		});

		logout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final Dialog dialog;
				Button cancle, exit_btn;
				dialog = new Dialog(SetUpActivity.this, R.style.FullHeightDialog);
				View view = LayoutInflater.from(SetUpActivity.this).inflate(
						R.layout.exitalterdilgo, null);
				cancle = (Button) view.findViewById(R.id.cancelexit_btn);
				exit_btn = (Button) view.findViewById(R.id.exit_btn);
				dialog.setContentView(view);
				dialog.setCancelable(false);
				dialog.show();
				cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				exit_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences preferences = getSharedPreferences(
								"member", MODE_PRIVATE);
						Editor editor = preferences.edit();
						// Clearing the "member" preferences removes every saved member value,
						// including storename, so the login screen starts empty.
						editor.clear();
						editor.commit();
						PushManager.stopWork(SetUpActivity.this);
						Intent intent = new Intent(SetUpActivity.this,
								LoginActivity.class);
						startActivity(intent);
						MainActivity.isLoginOut = true;
						MainActivity.flag = true;
						// Removes the finished-download notification so it does not outlive the
						// logged-out session.
						mNotificationManager.cancel(NOTIFY_OK_ID);
						SetUpActivity.this.finish();
					}
				});
			}
		});

		hideDownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示通知
				ishide = true;
				// With progress at 0, sendMessage posts as soon as the download is at 2% or more.
				// The queued message runs only after this click returns, and by then
				// createNotification has built mNotification for it.
				progress = 0;
				sendMessage(SetUpActivity.NOTIFY_DOW_ID);
				createNotification(SetUpActivity.NOTIFY_DOW_ID);
				down_dialog.dismiss();
			}
		});

		cancelDownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消当前下载进程
				cancelled = true;
				isDownload = false;
				down_dialog.dismiss();
				// 删除已下载的文件
				if (file != null && file.exists()) {
					handler.sendEmptyMessage(2);
					file.delete();
				}
			}
		});

		setpassd_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The password and search screens are started from the parent activity's context,
				// not from this one.
				Intent intent = new Intent(getParent(),
						ResetPassdword.class);
				startActivity(intent);
			}
		});

		mysend_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getParent(),SearchListActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Posts clientVersion to the relative CheckUpdate.aspx endpoint. A SUCCESS status, in any
	 * letter case, builds info and posts 4097; any other status posts 4098. Exceptions go to the
	 * caller, which turns them into 4101.
	 */
	public void checkUpdate(Integer clientVersion) throws Exception {
		String url = "CheckUpdate.aspx"; // 网络提交地址
		Map<String, String> rawParams = new HashMap<String, String>(); // post提交参数
		rawParams.put("clientVersion", String.valueOf(clientVersion)); // 封装提交参数
		JsonDTO json = HttpUtil.postRequest(url, rawParams);
		if ("SUCCESS".equalsIgnoreCase(json.getStatus())) {
			JSONObject object = (JSONObject) json.getData();
			info = new UpdateInfo(object);
			handler.sendEmptyMessage(4097);
		} else {
			handler.sendEmptyMessage(4098);
		}
	}

	// 取得软件版本号
	public int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return (Integer) null;
		}
		return versionCode;
	}

	/**
	 * Resets the dialog text, shows the download dialog and starts the download; an exception here
	 * is only printed, so the dialog stays open.
	 */
	protected void showProgressBar(String msg, Context context) {
		try {
			versionTextView.setText("正在下载同城无忧手机客户端");
			showProgress.setText("");
			down_dialog.show();
			// 下载新版本客户端
			this.downAppFile(info.downloadURL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 下载网络应用程序。 */
	protected void downAppFile(final String url) {
		// The download runs on a plain thread and talks to the UI only through handler messages.
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;

				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					// An unknown content length is negative, and handler case 8194 then shows 0%.
					fileSize = (int) entity.getContentLength();
					// Tells the handler to set the bar's maximum in bytes before any progress
					// message is sent.
					handler.sendEmptyMessage(8193);
					if (is == null) {
						throw new RuntimeException("isStream is null");
					}
					// Always writes to the same name at the root of external storage, replacing a
					// file left by an earlier run.
					file = new File(Environment.getExternalStorageDirectory(),
							appName);
					FileOutputStream fileOutputStream = new FileOutputStream(
							file);
					byte[] buf = new byte[1024];
					// Each read posts 8194 for the dialog. When the download is hidden, it also
					// calls sendMessage, which posts to the notification only every few percent.
					// The loop stops on end of stream, where read returns -1, or once cancelled is
					// set.
					do {
						// 读取下载的详细信息
						readSize = is.read(buf);
						// 总共下载大小
						downSize += readSize;
						handler.sendEmptyMessage(8194);
						// 发送下载信息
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

					// 下载状态
					if (cancelled) {
						handler.sendEmptyMessage(2);
						// 删除下载文件
						if (file.exists()) {
							file.delete();
						}
					} else {
						if (ishide) {
							handler.sendEmptyMessage(SetUpActivity.NOTIFY_OK_ID);
						} else {
							handler.sendEmptyMessage(4099);
						}
					}
				} catch (ClientProtocolException e) {
					handler.sendEmptyMessage(4100);
				} catch (IOException e) {
					handler.sendEmptyMessage(4100);
				} catch (Exception ex) {
					handler.sendEmptyMessage(4100);
				}
			}
		}.start();
	}

	private void initViews() {
		shopmage_layout = (RelativeLayout) findViewById(R.id.shopmage_layout);
		shopacount_layout = (RelativeLayout) findViewById(R.id.shopacount_layout);
		shopactivity_layout = (RelativeLayout) findViewById(R.id.shopactivity_layout);
		storename_title = (TextView) findViewById(R.id.storename);
		update_layout = (RelativeLayout) findViewById(R.id.update_layout);
		logout = (Button) findViewById(R.id.logout);
		timeLayout = (RelativeLayout) findViewById(R.id.time_layout);
		mysend_layout = (RelativeLayout)findViewById(R.id.mysend_layout) ;
		setpassd_layout = (RelativeLayout)findViewById(R.id.setpassd_layout);
		
		// The download dialog is inflated once and reused for each download. Since it cannot be
		// cancelled, only the hide and cancel buttons close it.
		downView = LayoutInflater.from(this).inflate(
				R.layout.download_dialog, null);
		bar = (ProgressBar) downView.findViewById(R.id.down_pb);
		showProgress = (TextView) downView.findViewById(R.id.progress);
		hideDownload = (Button) downView.findViewById(R.id.hide);
		cancelDownload = (Button) downView.findViewById(R.id.cancel);
		versionTextView = (TextView) downView.findViewById(R.id.version);
		// 取得当前版本
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		down_dialog = new Dialog(SetUpActivity.this, R.style.FullHeightDialog);
		down_dialog.setContentView(downView);
		down_dialog.setCancelable(false);

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@SuppressWarnings("deprecation")
	private void createNotification(int notifyId) {
		// NOTIFY_DOW_ID only builds the notification; it is first shown by the next progress
		// message. NOTIFY_OK_ID removes the progress notification and then installs.
		switch (notifyId) {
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

	@SuppressWarnings("deprecation")
	private void initNotification() {
		int icon = android.R.drawable.stat_sys_download;
		CharSequence tickerText = "正在下载...";
		long when = System.currentTimeMillis();
		// The notification uses a custom RemoteViews layout, whose rate text and progress bar the
		// handler updates.
		mNotification = new Notification(icon, tickerText, when);
		contentView = new RemoteViews(getPackageName(),
				R.layout.download_notification_layout);
		mNotification.contentView = contentView;
		// The pending intent wraps an Intent with no target, so tapping the notification opens no
		// particular screen.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
		// Assigning the flags replaces any others; as an ongoing event, the notification cannot be
		// swiped away while the download runs.
		mNotification.flags = mNotification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中
	}

	protected void installNewApk() {
		// Clears isDownload first, so the update prompt allows a new download whether or not this
		// install goes ahead.
		isDownload = false;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Builds the same external-storage path that downAppFile writes to.
		String path = Environment.getExternalStorageDirectory() + "/" + appName;
		File apk = new File(path);
		// A file that fails the signer check is deleted and reported as a failed download instead
		// of being opened.
		if (!hasSameSigner(this, path)) {
			if (apk.exists()) {
				apk.delete();
			}
			Toast.makeText(SetUpActivity.this, "下载失败!", Toast.LENGTH_SHORT).show();
			return;
		}
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Returns true only when the archive can be parsed, has at least one signature, declares this
	 * app's package name and has a signature array equal, in order, to the installed package's. A
	 * missing installed package gives false.
	 */
	static boolean hasSameSigner(Context context, String path) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(path,
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	public void sendMessage(int what) {
		// Worked example: downSize 30000 of fileSize 100000 gives 30. With progress at 28, 30 >
		// 29, so a message goes out and progress becomes 30; with progress at 29, 30 > 30 fails
		// and nothing is sent. Updates thus need a rise of at least 2 points.
		int _progress = (int) ((double) downSize / fileSize * 100); // 下载进度
		if (_progress > (progress + 1)) {
			progress = _progress;
			Message msg = new Message();
			msg.what = what;
			msg.arg1 = progress;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created while the activity is constructed on the UI thread, so every message, including
	 * those posted by the worker threads, is handled there.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message dismisses the update-check dialog first, so that dialog must have been
			// created by a tap on the update row.
			dialog.dismiss();
			switch (msg.what) {
			case 8193:
				// The bar's maximum and progress are both in bytes, so it works without a
				// percentage.
				bar.setMax(fileSize);
				break;
			case 8194:
				bar.setProgress(downSize);
				// No percentage for an unknown (-1) or zero size; long keeps large files from overflowing.
				int result = fileSize > 0 ? (int) (downSize * 100L / fileSize) : 0;
				showProgress.setText(String.valueOf(result) + "%");
				break;
			case NOTIFY_DOW_ID:
				// Needs mNotification, which the hide button builds before any message with this
				// code is handled.
				RemoteViews contentView = mNotification.contentView;
				contentView.setTextViewText(
						R.id.rate,
						(readSize < 0 ? 0 : readSize) + "b/s   " + msg.arg1
								+ "%");
				contentView.setProgressBar(R.id.progress, 100, msg.arg1, false);
				mNotificationManager.notify(NOTIFY_DOW_ID, mNotification);
				break;
			case NOTIFY_OK_ID:
				// A hidden download that finishes closes the dialog if it is still there, then
				// removes the progress notification and installs.
				down_dialog.dismiss();
				createNotification(NOTIFY_OK_ID);
				break;
			// Message 2 comes from a cancel, either by the button or by the download loop, and
			// only removes the progress notification.
			case 2:
				if (mNotificationManager != null) {
					mNotificationManager.cancel(NOTIFY_DOW_ID);
				}
				break;
			case 4097:
				// 对话框通知用户升级程序
				// 弹出更新提示
				new AlertDialog.Builder(SetUpActivity.this)
						.setTitle("更新提示")
						.setIcon(R.drawable.ic_detail_base)
						.setMessage(info.clientDescription)
						.setNeutralButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setNegativeButton("更新",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// isDownload allows only one download at a time. The
										// counters, the cancel and hide flags are reset before a
										// new download starts, so an earlier cancelled or hidden
										// run does not steer it.
										if (isDownload) {
											Toast.makeText(SetUpActivity.this, "正在下载!",
													Toast.LENGTH_SHORT).show();
										} else {
											downSize = 0;
											cancelled = false;
											ishide = false;
											progress = 0;
											isDownload = true;
											showProgressBar("", SetUpActivity.this);
										}
									}
								}).create().show();
				break;
			// Message 4098 covers any status other than SUCCESS from the check.
			case 4098:
				new AlertDialog.Builder(SetUpActivity.this)
						.setTitle("更新提示")
						.setIcon(R.drawable.ic_detail_base)
						.setMessage("您的客户端不需要更新")
						.setNeutralButton("返回",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
				break;
			// Download finished while shown in the dialog; it installs only if the download was
			// not hidden meanwhile.
			case 4099:
				down_dialog.dismiss();
				if (!ishide) {
					installNewApk();
				}
				break;
			case 4100:
				down_dialog.dismiss();
				// A hidden download that fails also removes its progress notification.
				mNotificationManager.cancel(NOTIFY_DOW_ID);
				// Resets the flags so the update prompt accepts a new download after a failure.
				cancelled = true;
				isDownload = false;
				Toast.makeText(SetUpActivity.this, "下载失败!", Toast.LENGTH_SHORT).show();
				break;
			// Message 4101 comes only from a failed update check.
			case 4101:
				Toast.makeText(SetUpActivity.this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK result is stored: the picked ringtone's URI and title go into the
		// "setup" preferences next to time.
		if (resultCode == RESULT_OK) {
			pickedUri = data
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			String name = RingtoneManager.getRingtone(SetUpActivity.this,
					pickedUri).getTitle(SetUpActivity.this.getParent());
			soundEditor.putString("soundUri", pickedUri.toString());
			soundEditor.putString("soundName", name);
			soundEditor.commit();
		}
	}

	/**
	 * Starts at 0, so the first back press is always at least 2000 ms later and shows the hint
	 * instead of finishing.
	 */
	private long exitTime;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// A second back press within 2000 ms finishes the activity, while a slower one only
			// shows the hint again. Other keys keep their default handling.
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
}
