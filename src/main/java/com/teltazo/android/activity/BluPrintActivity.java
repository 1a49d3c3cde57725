/*
 * Lists Bluetooth printers and connects to one through PrintService. The scan button starts
 * discovery, turning the adapter on first when it is off. A broadcast receiver turns discovery,
 * bond and adapter-state events into handler messages. When discovery finishes, the bonded devices
 * are sent in 0x4001 and rebuilt into pairedAdapter, which backs the list. Tapping a row shows a
 * progress dialog and calls PrintService.connect with that row's device. The handler also toasts a
 * connection success, an error text carried in msg.obj, or a disconnection. The receiver is
 * registered at most once and unregistered in onDestroy.
 */
package com.teltazo.android.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.service.PrintService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import adapter.DeviceListAdapter;

/**
 * 打印设置
 */
public class BluPrintActivity extends Activity implements View.OnClickListener {
    ListView printerList;
    /**
     * getDefaultAdapter returns null on hardware without Bluetooth.
     */
    BluetoothAdapter bluetoothAdapter;
    List devices;
    DeviceListAdapter pairedAdapter;
    /**
     * Collects text lines only for unbonded devices that discovery finds.
     */
    DeviceListAdapter deviceAdapter;
    public static BluetoothSocket bluetoothSocket;
    private Button printButton;
    private Button backButton;
    private Button sendButton;

    private com.teltazo.android.view.CustomProgressDialog loadingDialog = null;
    private PrintService printService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluprintactivity);
        initViews();
        // Registered once; onResume's 0x1000 and the later ones find it registered.
        registerDiscoveryReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.sendEmptyMessage(0x1000);
    }

    private void initViews() {
        printService = new PrintService(this);
        backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        printButton = (Button) findViewById(R.id.shprintbtn);
        printButton.setOnClickListener(this);
        sendButton = (Button) findViewById(R.id.send);
        sendButton.setOnClickListener(this);

        printerList = (ListView) findViewById(R.id.printlist);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        pairedAdapter = new DeviceListAdapter(this);
        deviceAdapter = new DeviceListAdapter(this);

        // Returning false leaves long presses unconsumed.
        printerList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                return false;
            }
        });
        printerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Any old dialog is dismissed first, because showLoading sets its message only on
                // a new dialog.
                dismissLoading();
                // The position indexes pairedAdapter, whose items are maps with a "Name" key and
                // which also keeps each BluetoothDevice.
                String printerName = ((Map) pairedAdapter.getItem(position)).get("Name")
                        .toString();
                BluetoothDevice device = (BluetoothDevice) pairedAdapter.getItemObject(position);
                showLoading("正在连接打印机" + printerName + "...");
                PrintService.connect(device);

            }
        });
    }

    public Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x1000:
                    registerDiscoveryReceiver();
                    break;
                // Rebuilds the list from the adapter's current bonded devices.
                case 0x2100:
                    pairedAdapter.setDevices(bluetoothAdapter.getBondedDevices());
                    printerList.setAdapter(pairedAdapter);
                    Toast.makeText(BluPrintActivity.this, "搜索完成", Toast.LENGTH_SHORT).show();
                    break;
                case 0x1001:
                    Toast.makeText(BluPrintActivity.this, "连接成功", Toast.LENGTH_SHORT).show();
                    dismissLoading();
                    // Asks for registration again after a connection, which returns early while
                    // the receiver is still registered.
                    devices = null;
                    handler.sendEmptyMessage(0x1000);
                    break;
                case 0x1002:
                    String errStr = (String) msg.obj;
                    Toast.makeText(BluPrintActivity.this, errStr, Toast.LENGTH_SHORT).show();
                    dismissLoading();
                    break;
                case 0x1003:
                    Toast.makeText(BluPrintActivity.this,
                            "与打印机断开连接", Toast.LENGTH_SHORT).show();
                    break;
                case 0x3100:
                    finish();
                    break;
                // A new adapter each time drops entries from earlier scans, and the 0x2100 sent
                // afterwards sets its devices again from getBondedDevices.
                case 0x4001:
                    pairedAdapter = new DeviceListAdapter(BluPrintActivity.this);
                    Set<BluetoothDevice> pairedDevices = (Set<BluetoothDevice>) msg.obj;
                    dismissLoading();
                    Toast.makeText(BluPrintActivity.this, "搜索到了"
                            + pairedDevices.size() + "台打印机", Toast.LENGTH_SHORT).show();
                    Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
                    while (iterator.hasNext()) {
                        BluetoothDevice device = iterator.next();
                        pairedAdapter.addDevice(device.getAddress(), device.getName(), device);
                    }
                    printerList.setAdapter(pairedAdapter);
                    handler.sendEmptyMessage(0x2100);
                    break;

            }
        }
    };

    private boolean receiverRegistered = false;

    private void registerDiscoveryReceiver() {
        // The flag is set before registering, so later calls from 0x1000 messages return here.
        if (receiverRegistered) {
            return;
        }
        receiverRegistered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(discoveryReceiver, intentFilter);
    }

    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                handler.sendEmptyMessage(0x2100);
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only devices with no bond become two-line name and address entries in
                // deviceAdapter.
                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    String str = "name: " + device.getName() + "\n"
                            + "address: " + device.getAddress();
                    deviceAdapter.addData(str);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                showLoading("正在搜索打印机...");
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                handler.sendEmptyMessage(0x1000);
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter
                        .getBondedDevices();
                Message message = new Message();
                message.what = 0x4001;
                message.obj = pairedDevices;
                handler.sendMessage(message);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // enable() is asynchronous: the scan asked while off starts once the adapter is on.
                if (scanWhenOn && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    scanWhenOn = false;
                    bluetoothAdapter.startDiscovery();
                }
            }
        }
    };

    /**
     * True only between enable() and the STATE_ON broadcast.
     */
    private boolean scanWhenOn = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // onDestroy then unregisters the receiver.
                finish();
                break;
            case R.id.shprintbtn:
                // A running scan is cancelled first so each press starts a new one.
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    bluetoothAdapter.enable();
                    scanWhenOn = true;
                    bluetoothAdapter.startDiscovery();
                } else {
                    bluetoothAdapter.startDiscovery();
                }
                break;
            case R.id.send:
                // Called statically; the printService instance created in initViews is not used
                // here.
                PrintService.send();
                break;
            default:
                break;
        }
    }

    final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The message is set only when the dialog is created, so a dialog that is already showing
     * keeps its old text.
     */
    final void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = com.teltazo.android.view.CustomProgressDialog.createDialog(this);
            loadingDialog.setMessage(msg);
        }
        loadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        // An unregisterReceiver that throws is absorbed by the empty catch.
        try {
            unregisterReceiver(discoveryReceiver);
            finish();
        } catch (Exception ex) {

        } finally {
            super.onDestroy();
        }
    }
}
