/*
 * Backs a two-line list of Bluetooth printers. Each row is a map holding a name, an address and,
 * for rows built from devices, the BluetoothDevice itself. setDevices rebuilds the whole list from
 * a device set. addData appends a text-only row that has an empty address and no device entry.
 * getView shows the name on the first line and the address on the second.
 */
package adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 蓝牙打印机列表：每项是 Name、Address 和设备
 */
public class DeviceListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Rows in display order. A row added by addData has no "Device" key, so getItemObject returns
	 * null for it.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public DeviceListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Clears first, so any rows from addData are dropped as well. A single notify at the end
	 * covers the whole batch.
	 */
	public void setDevices(Set<BluetoothDevice> devices) {
		list.clear();
		for (BluetoothDevice device : devices) {
			addDevice(device.getAddress(), device.getName(), device);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends without notifying the list view. A caller other than setDevices must call
	 * notifyDataSetChanged itself.
	 */
	public void addDevice(String address, String name, BluetoothDevice device) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Name", name);
		map.put("Address", address);
		map.put("Device", device);
		list.add(map);
	}

	/** 搜索到的未配对设备，一行文字 */
	public void addData(String text) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Name", text);
		map.put("Address", "");
		list.add(map);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	public Object getItemObject(int position) {
		return list.get(position).get("Device");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * String.valueOf turns a null name, such as from a device that reports none, into the text
	 * "null" rather than throwing.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, null);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(String.valueOf(list.get(position).get("Name")));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(String.valueOf(list.get(position).get("Address")));
		return convertView;
	}
}
