/*
 * Robolectric tests for BluPrintActivity, the screen that lists paired Bluetooth printers,
 * connects to one and prints a test slip. Before each test, two printers are paired on the shadow
 * adapter and the activity is started. To search, the test starts discovery and then sends the
 * started and finished broadcasts itself, which show the search dialog and end with a toast. The
 * static bluetoothSocket is cleared first; after a connect, the slip is read from that socket's
 * output.
 */
package com.teltazo.android.otherversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.teltazo.android.AppTestBase;
import com.teltazo.android.R;
import com.teltazo.android.activity.BluPrintActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BluPrintActivityTest extends AppTestBase {
	private BluetoothAdapter adapter;
	private BluPrintActivity activity;
	private ListView list;

	@Before
	public void pairTwoPrinters() {
		BluPrintActivity.bluetoothSocket = null;
		adapter = BluetoothAdapter.getDefaultAdapter();
		// A LinkedHashSet keeps insertion order, so the second printer is expected at list
		// position 1.
		Set<BluetoothDevice> bonded = new LinkedHashSet<BluetoothDevice>();
		bonded.add(printer("00:11:22:33:44:01", "前台打印机"));
		bonded.add(printer("00:11:22:33:44:02", "后厨打印机"));
		shadowOf(adapter).setBondedDevices(bonded);
		activity = Robolectric.buildActivity(BluPrintActivity.class).setup().get();
		list = activity.findViewById(R.id.printlist);
	}

	private BluetoothDevice printer(String address, String name) {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		return device;
	}

	/** 搜索：开蓝牙、开始扫描，扫描开始、结束的广播 */
	private void search() {
		activity.findViewById(R.id.shprintbtn).performClick();
		assertTrue(adapter.isDiscovering());
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		waitFor("search dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		waitForToast("搜索完成");
	}

	@Test
	public void searchListsThePairedPrintersAndBackCloses() {
		// With the adapter off, the search must switch it on before discovery starts.
		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		search();
		assertTrue(adapter.isEnabled());
		assertTrue(ShadowToast.showedToast("搜索到了2台打印机"));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("后厨打印机", ((TextView) list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1)).getText().toString());
		// The search dialog is closed once discovery has finished.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// 每次搜索各一条提示：广播只收一次
		search();
		// Two toasts per search make four in all, and the list still holds two entries instead of
		// repeats.
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals(2, list.getAdapter().getCount());

		activity.findViewById(R.id.back_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tappingAPrinterConnectsAndSendPrintsTheTestSlip() throws Exception {
		loggedIn();
		search();
		shadowOf(list).performItemClick(0);
		waitForToast("连接成功");
		activity.findViewById(R.id.send).performClick();
		InputStream sink = shadowOf(BluPrintActivity.bluetoothSocket).getOutputStreamSink();
		byte[] buf = new byte[sink.available()];
		sink.read(buf);
		// The slip bytes are decoded as GBK, and only the first line and the start of the second
		// line are checked.
		String slip = new String(buf, "GBK");
		assertTrue(slip, slip.startsWith("川味小馆\n20"));
		// 连接之后再搜到未配对的设备
		BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:09");
		// A found broadcast for an unpaired device arrives after connecting; idling the main
		// looper runs its handling, and the test passes as long as that does not throw.
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aFailedConnectShowsTheError() throws Exception {
		search();
		// Each list item is a map that holds the BluetoothDevice under "Device".
		BluetoothDevice first = (BluetoothDevice) ((Map) list.getAdapter().getItem(0)).get("Device");
		BluetoothSocket socket = first.createRfcommSocketToServiceRecord(UUID.randomUUID());
		socket.close();
		// The test expects the activity's connect to fail with this message, which the toast shows
		// after a fixed prefix while the dialog closes.
		shadowOf(socket).setConnectException(new IOException("打印机未开机"));
		shadowOf(list).performItemClick(0);
		waitForToast("连接失败：打印机未开机");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
