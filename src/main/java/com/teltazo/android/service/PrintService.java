/*
 * Drives a Bluetooth printer for the print settings screen. The constructor must run first,
 * because it stores the activity and its handler in static fields that both static methods use.
 * connect opens the socket on a new thread and stores it in BluPrintActivity.bluetoothSocket. send
 * then writes a test slip to that socket.
 */
package com.teltazo.android.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.teltazo.android.activity.BluPrintActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 蓝牙打印：连接结果报给打印设置页面的 handler（0x1001 成功，0x1002 失败，0x1003 断开）
 */
public class PrintService {
	/**
	 * Service UUID passed to createRfcommSocketToServiceRecord when opening the printer socket.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static Context context;
	private static Handler handler;

	public PrintService(BluPrintActivity activity) {
		context = activity;
		handler = activity.handler;
	}

	/** 在子线程里打开打印机的 RFCOMM 连接 */
	public static void connect(final BluetoothDevice device) {
		new Thread() {
			public void run() {
				try {
					BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					BluPrintActivity.bluetoothSocket = socket;
					handler.sendEmptyMessage(0x1001);
				} catch (IOException e) {
					// The failure reason travels as the message's obj, so the handler can display
					// it.
					handler.obtainMessage(0x1002, "连接失败：" + e.getMessage()).sendToTarget();
				}
			}
		}.start();
	}

	/** 打印测试单：店名和时间 */
	public static void send() {
		BluetoothSocket socket = BluPrintActivity.bluetoothSocket;
		if (socket == null) {
			handler.sendEmptyMessage(0x1003);
			return;
		}
		// The slip is the saved store name (empty if none), the current time, and three extra line
		// breaks.
		String text = context.getSharedPreferences("member", Context.MODE_PRIVATE).getString("storename", "")
				+ "\n" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n\n\n";
		try {
			OutputStream out = socket.getOutputStream();
			// Text is encoded as GBK bytes before writing. A write error clears the shared socket,
			// so the next send reports a disconnect straight away.
			out.write(text.getBytes("GBK"));
			out.flush();
		} catch (IOException e) {
			BluPrintActivity.bluetoothSocket = null;
			handler.sendEmptyMessage(0x1003);
		}
	}
}
