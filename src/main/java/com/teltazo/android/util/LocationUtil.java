/*
 * Reads cell-tower data from the telephony service, turns cells or coordinates into places through
 * HTTP calls to Google map and location services, and keeps the last fix in a small JSON text
 * file. getCellIDInfo builds the ordered cell list that callGear expects. callGear's LocationInfo
 * can be stored with saveLocationInfo and read back later by getLocationinfo, which rejects stale
 * or incomplete records. Every method is static and the class holds no state beyond the log tag.
 * The geocoding helpers create a new HTTP client per call and return null on any failure instead
 * of throwing.
 */
package com.teltazo.android.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.teltazo.android.entity.CellIDInfo;
import com.teltazo.android.entity.LocationInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtil {

	private static final String TAG = "LocationUtil";

	/**
	 * 获取手机类型
	 * 
	 * @param context
	 *            应用程序上下文
	 * @return 手机类型
	 */
	public static int getPhoneType(Context context) throws Exception {
		TelephonyManager telmanager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The value is one of TelephonyManager's PHONE_TYPE constants, such as GSM or CDMA.
		return telmanager.getPhoneType();
	}

	/**
	 * 获取当前网络类型
	 * 
	 * @param context
	 *            应用程序上下文
	 * @return 网络类型
	 * @throws Exception
	 */
	public static int getNetworkType(Context context) throws Exception {
		TelephonyManager telmanager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telmanager.getNetworkType();
	}

	/**
	 * 返回CellID信息，当前CellID以及邻区CellID
	 * 
	 * @param context
	 *            应用程序上下文
	 * @return CellID信息
	 * @throws Exception
	 */
	public static ArrayList<CellIDInfo> getCellIDInfo(Context context)
			throws Exception {
		TelephonyManager telmanager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		// When filled, index 0 holds the serving cell and neighbours follow; callGear reads the
		// home codes and radio type from that first entry.
		ArrayList<CellIDInfo> CellIDList = new ArrayList<CellIDInfo>();
		CellIDInfo cellID = new CellIDInfo(); // as Cell-id

		int type = telmanager.getNetworkType();
		Log.d(TAG, "getCellIDInfo--> \t\tNetworkType = " + type);

		int phoneType = telmanager.getPhoneType();
		Log.d(TAG, "getCellIDInfo--> \t\tphoneType = " + phoneType);

		// Any exception inside is only logged, so the caller may get an empty or partly filled
		// list rather than an error.
		try {
			CellLocation location = telmanager.getCellLocation();

			// A null location fails this test and reaches the CDMA branch, where the null check
			// returns null; any location that is not GSM is cast as CDMA.
			if (location instanceof GsmCellLocation) {

				GsmCellLocation loc = (GsmCellLocation) telmanager
						.getCellLocation();
				if (loc == null) {
					Log.e(TAG, "GsmCellLocation is null!!!");
					return null;
				}
				String cellId = String.valueOf(loc.getCid());

				int lac = loc.getLac();

				int mcc = 0;
				int mnc = 0;
				String operator = telmanager.getNetworkOperator();

				// The operator string starts with the three-digit MCC, and only the two digits
				// after it are read as the MNC; for example "46000" gives mcc 460 and mnc 0. A
				// null or shorter string leaves both at 0.
				if (operator != null) {
					if (operator.length() >= 5) {
						mcc = Integer.valueOf(operator.substring(0, 3));
						mnc = Integer.valueOf(operator.substring(3, 5));
					}
				}

				cellID.cellId = cellId;
				cellID.mobileCountryCode = mcc;
				cellID.mobileNetworkCode = mnc;
				cellID.locationAreaCode = lac;
				cellID.radioType = "gsm";
				CellIDList.add(cellID);

				List<NeighboringCellInfo> infoList = telmanager
						.getNeighboringCellInfo();

				// Neighbours take the serving cell's country, network and area codes; only their
				// cell id comes from the neighbour record, and radioType is not set for them here.
				for (int i = 0, len = infoList.size(); i < len; i++) {
					CellIDInfo neightCellID = new CellIDInfo();
					neightCellID.cellId = String.valueOf(infoList.get(i)
							.getCid());
					neightCellID.mobileCountryCode = mcc;
					neightCellID.mobileNetworkCode = mnc;
					neightCellID.locationAreaCode = lac;
					CellIDList.add(neightCellID);
				}

			} else {
				// in china must change to get CDMA Cells
				CdmaCellLocation loc = (CdmaCellLocation) telmanager
						.getCellLocation();
				if (loc == null) {
					Log.e(TAG, "CdmaCellLocation is null!!!");
					return null;
				}
				// For CDMA the network id is stored in the area-code field and the base station id
				// in the cell-id field; the system id is kept separately because callGear sends it
				// as the network code.
				int lac = loc.getNetworkId();
				int mcc = 0;
				int mnc = 0;
				int sid = loc.getSystemId();
				String operator = telmanager.getNetworkOperator();

				if (operator != null) {
					if (operator.length() >= 5) {
						mcc = Integer.valueOf(operator.substring(0, 3));
						mnc = Integer.valueOf(operator.substring(3, 5));
					}
				}

				cellID.cellId = String.valueOf(loc.getBaseStationId());
				cellID.mobileCountryCode = mcc;
				cellID.mobileNetworkCode = mnc;
				cellID.locationAreaCode = lac;
				cellID.systemId = sid;
				cellID.radioType = "cdma";
				CellIDList.add(cellID);
				List<NeighboringCellInfo> infoList = telmanager
						.getNeighboringCellInfo();

				for (int i = 0, len = infoList.size(); i < len; i++) {
					CellIDInfo neightCellID = new CellIDInfo();

					neightCellID.cellId = String.valueOf(infoList.get(i)
							.getCid());
					neightCellID.mobileCountryCode = mcc;
					// mobile_network_code
					neightCellID.mobileNetworkCode = mnc;
					neightCellID.locationAreaCode = lac;
					neightCellID.systemId = sid;
					neightCellID.radioType = "cdma";
					CellIDList.add(neightCellID);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
		return CellIDList;
	}

	/**
	 * 根据国家，城市查询经纬度
	 */
	public static double[] getLocationInfo(String address) {

		HttpClient client = new DefaultHttpClient();

		// The address is URI-encoded so that spaces and non-ASCII text survive in the query
		// string.
		HttpGet get = new HttpGet("http://maps.google.com/maps/api/"
				+ "geocode/json?address=" + Uri.encode(address) + "&sensor=false");

		StringBuilder builder = new StringBuilder();

		double[] loc = null;
		try {
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			int r = -1;

			while ((r = is.read()) != -1) {
				builder.append((char) r);
			}
			// Only the first result's geometry.location is used; an empty results array throws,
			// and the catch returns null.
			JSONObject json = new JSONObject(builder.toString());
			JSONObject object = json.getJSONArray("results").getJSONObject(0)
					.getJSONObject("geometry").getJSONObject("location");

			double longgitude = object.getDouble("lng");
			double latitude = object.getDouble("lat");
			// Longitude comes first: index 0 is lng and index 1 is lat.
			loc = new double[] { longgitude, latitude };
		} catch (Exception e) {
			return loc;
		}
		return loc;
	}

	/**
	 * 根据经纬度查询地址
	 */
	public static String getAddress(double longitude, double latitude) {

		HttpClient client = new DefaultHttpClient();
		// The older endpoint is tried first; its JSON carries Status.code, and 200 means a
		// Placemark list is present.
		HttpGet get = new HttpGet(
				"http://ditu.google.com/maps/geo?hl=zh&output=json&key=abcdef&q="
						+ latitude + "," + longitude);
		StringBuilder builder = new StringBuilder();
		String location = null;
		try {
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			int r = -1;
			while ((r = is.read()) != -1) {
				builder.append((char) r);
			}
			JSONObject json = new JSONObject(builder.toString());
			JSONObject ojj = json.getJSONObject("Status");
			int status = ojj.getInt("code");
			if (status == 200) {
				JSONArray jary = json.getJSONArray("Placemark");
				JSONObject job = jary.getJSONObject(0);
				location = job.getString("address");

				// The body was read one byte per char, so each char holds one raw byte. Turning
				// the chars back into bytes with ISO-8859-1 and decoding them as UTF-8 rebuilds
				// multibyte text such as Chinese.
				location = new String(location.getBytes("ISO-8859-1"), "UTF-8");
				return location;
			} else {
				// Any other status falls back to the geocode API with a Chinese-language request
				// and uses the first result's formatted_address.
				get = new HttpGet(
						"http://maps.google.com/maps/api/geocode/json?latlng="
								+ latitude + "," + longitude
								+ "&sensor=false&region=cn&language=zh_CN");

				response = client.execute(get);
				entity = response.getEntity();
				is = entity.getContent();
				// A new builder keeps the first response body from being prepended to the second.
				builder = new StringBuilder();
				int ch = -1;
				while ((ch = is.read()) != -1) {
					builder.append((char) ch);
				}
				json = new JSONObject(builder.toString());
				if ("OK".equalsIgnoreCase(json.getString("status"))) {
					location = json.getJSONArray("results").getJSONObject(0)
							.getString("formatted_address");
					location = new String(location.getBytes("ISO-8859-1"),
							"UTF-8");
					return location;
				}
			}

		} catch (Exception e) {
		}

		// Reached when the fallback status is not OK or when any exception is swallowed above.
		return null;
	}

	/**
	 * Returns the text before the first 市; for example 北京市海淀区 gives 北京, and an address without 市
	 * comes back whole.
	 */
	public static String gerCity(String address) {
		if (address != null) {
			return address.split("市")[0];
		} else {
			return null;
		}
	}

	/**
	 * 根据经纬度查询城市名称
	 */
	public static String getCity(double longitude, double latitude) {

		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(
				"http://ditu.google.com/maps/geo?hl=zh&output=json&key=abcdef&q="
						+ latitude + "," + longitude);
		Log.e("ddddd",
				"http://ditu.google.com/maps/geo?hl=zh&output=json&key=abcdef&q="
						+ latitude + "," + longitude);
		StringBuilder builder = new StringBuilder();
		String location = null;
		try {
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			int r = -1;
			while ((r = is.read()) != -1) {
				builder.append((char) r);
			}
			JSONObject json = new JSONObject(builder.toString());

			JSONObject ojj = json.getJSONObject("Status");

			int status = ojj.getInt("code");
			// On the older path the city is the Locality name nested under Country and
			// AdministrativeArea, and the 市 suffix is cut off as in gerCity.
			if (status == 200) {
				JSONArray jarry = json.getJSONArray("Placemark");
				JSONObject poly = jarry.getJSONObject(0);
				JSONObject address = poly.getJSONObject("AddressDetails");
				JSONObject country = address.getJSONObject("Country");
				JSONObject admin = country.getJSONObject("AdministrativeArea");
				JSONObject local = admin.getJSONObject("Locality");

				location = local.getString("LocalityName");
				location = new String(location.getBytes("ISO-8859-1"), "UTF-8");
				return location.split("市")[0];
			} else {
				get = new HttpGet(
						"http://maps.google.com/maps/api/geocode/json?latlng="
								+ latitude + "," + longitude
								+ "&sensor=false&region=cn&language=zh_CN");
				Log.e("url",
						"http://maps.google.com/maps/api/geocode/json?latlng="
								+ latitude + "," + longitude
								+ "&sensor=false&region=cn&language=zh_CN");
				response = client.execute(get);
				entity = response.getEntity();
				is = entity.getContent();
				builder = new StringBuilder();
				int ch = -1;
				while ((ch = is.read()) != -1) {
					builder.append((char) ch);
				}
				json = new JSONObject(builder.toString());
				if ("OK".equalsIgnoreCase(json.getString("status"))) {
					// The fallback takes the second result and that result's second address
					// component's short_name, without trimming 市. Fewer than two results or
					// components throws and ends in null.
					location = json.getJSONArray("results").getJSONObject(1)
							.getJSONArray("address_components")
							.getJSONObject(1).getString("short_name");
					location = new String(location.getBytes("ISO-8859-1"),
							"UTF-8");
					return location;
				}
			}

		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * 调用Google Location Service API
	 * 
	 * @param cellID
	 *            cellID列表
	 * @return LocationInfo 位置信息
	 * @throws Exception
	 */
	public static LocationInfo callGear(List<CellIDInfo> cellID)
			throws Exception {

		// A null or empty list returns null before any network work is done.
		if (cellID == null || cellID.size() == 0) {
			return null;
		}

		DefaultHttpClient client = new DefaultHttpClient();
		// Both the connect timeout and the read timeout are 10000 ms, so a stalled request fails
		// after about ten seconds in either phase.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				10000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
		HttpPost post = new HttpPost("http://www.google.com/loc/json");

		JSONObject holder = new JSONObject();

		try {

			holder.put("version", "1.1.0");
			holder.put("host", "maps.google.com");
			// The home codes and radio type come from entry 0, which is the serving cell in the
			// order getCellIDInfo builds.
			holder.put("home_mobile_country_code",
					cellID.get(0).mobileCountryCode);
			holder.put("home_mobile_network_code",
					cellID.get(0).mobileNetworkCode);
			holder.put("radio_type", cellID.get(0).radioType);

			holder.put("request_address", true);

			// An MCC of 460 requests zh_CN address text; any other value requests en_US.
			if (460 == cellID.get(0).mobileCountryCode) {
				holder.put("address_language", "zh_CN");
			} else {
				holder.put("address_language", "en_US");
			}

			JSONArray array = new JSONArray();

			JSONObject current_data = new JSONObject();
			current_data.put("cell_id", cellID.get(0).cellId);
			current_data.put("location_area_code",
					cellID.get(0).locationAreaCode);
			current_data.put("mobile_country_code",
					cellID.get(0).mobileCountryCode);
			// For CDMA cells the system id is sent in the network-code field instead of the MNC.
			if ("cdma".equalsIgnoreCase(cellID.get(0).radioType)) {
				current_data.put("mobile_network_code", cellID.get(0).systemId);
			} else {
				current_data.put("mobile_network_code",
						cellID.get(0).mobileNetworkCode);
			}
			current_data.put("age", 0);
			// 信号强度估为-60,时间提前值为5555
			current_data.put("signal_strength", -60);
			current_data.put("timing_advance", 5555);

			array.put(current_data);
			// Neighbours carry only their ids, codes and age; signal strength and timing advance
			// are sent for the serving cell alone.
			if (cellID.size() > 1) {
				for (int i = 1; i < cellID.size(); i++) {
					JSONObject data = new JSONObject();

					data.put("cell_id", cellID.get(i).cellId);
					data.put("location_area_code",
							cellID.get(i).locationAreaCode);
					data.put("mobile_country_code",
							cellID.get(i).mobileCountryCode);

					if ("cdma".equalsIgnoreCase(cellID.get(i).radioType)) {
						data.put("mobile_network_code", cellID.get(i).systemId);
					} else {
						data.put("mobile_network_code",
								cellID.get(i).mobileNetworkCode);
					}

					data.put("age", 0);
					array.put(data);
				}
			}
			holder.put("cell_towers", array);

			StringEntity se = new StringEntity(holder.toString());

			Log.e("Location send", holder.toString());

			post.setEntity(se);

			HttpResponse resp = client.execute(post);

			HttpEntity entity = resp.getEntity();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					entity.getContent()));

			StringBuffer sb = new StringBuffer();
			// Lines are joined without separators, which the JSON parser accepts.
			String result = br.readLine();
			while (result != null) {
				Log.e("Locaiton reseive-->", result);

				sb.append(result);
				result = br.readLine();
			}

			JSONObject data = new JSONObject(sb.toString());

			// 解析返回数据
			JSONObject data1 = (JSONObject) data.get("location");

			LocationInfo loc = new LocationInfo();
			loc.latitude = data1.getDouble("latitude");
			loc.longitude = data1.getDouble("longitude");
			// Going through toString lets accuracy parse whether the service sent it as an integer
			// or as a decimal.
			loc.accuracy = Float.parseFloat(data1.get("accuracy").toString());
			// The fix time is the device clock at parse time, not a time taken from the response.
			loc.time = System.currentTimeMillis();

			JSONObject data2 = (JSONObject) data1.get("address");

			loc.country = JSONUtil.getString(data2, "country");
			loc.countryCode = JSONUtil.getString(data2, "country_code");
			loc.region = JSONUtil.getString(data2, "region");
			loc.city = JSONUtil.getString(data2, "city");
			loc.street = JSONUtil.getString(data2, "street");
			// address is the plain concatenation of city and street, whatever JSONUtil returned
			// for each.
			loc.address = loc.city + loc.street;

			return loc;

		} catch (JSONException e) {
			throw new Exception(e);
		} catch (UnsupportedEncodingException e) {
			throw new Exception(e);
		} catch (ClientProtocolException e) {
			throw new Exception(e);
		} catch (IOException e) {
			throw new Exception(e);
		}
	}

	/**
	 * Stores time, coordinates and address as one JSON line. A JSONException leaves later keys
	 * out, but the write still happens.
	 */
	public static void saveLocationInfo(Context context, LocationInfo local) {
		JSONObject obj = new JSONObject();
		try {
			// The time is written as yyyyMMddHHmmss, the same pattern getLocationinfo parses;
			// local and its time must be non-null here.
			Date date = new Date(local.time);
			SimpleDateFormat sDataForamat = new SimpleDateFormat(
					"yyyyMMddHHmmss", Locale.CHINA);
			String strTime = sDataForamat.format(date);
			obj.put("updatetime", strTime);
			obj.put("latitude", local.latitude);
			obj.put("longitude", local.longitude);
			obj.put("address", local.address);
		} catch (JSONException e) {
		}

		// getLocationinfo makes the same mount check to choose its file, so a record is found only
		// while the storage state matches the one at save time.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			FileWriter mFileWriter = null;
			String strFiles = android.os.Environment
					.getExternalStorageDirectory().toString() + "/jilihui/";
			File outDir = new File(strFiles);
			File outFile = new File(strFiles + "locationinfo.txt");
			try {

				if (!outDir.exists()) {
					outDir.mkdirs();
				}
				if (!outFile.exists()) {
					outFile.createNewFile();
				}

				// Append is false, so each save replaces the previous record.
				mFileWriter = new FileWriter(outFile, false);
				mFileWriter.write(obj.toString() + "\n");
			} catch (IOException e) {
			} finally {
				if (mFileWriter != null) {
					try {
						mFileWriter.close();
					} catch (IOException e) {
					}
				}
			}

		} else {

			FileOutputStream fos = null;

			try {
				// Without mounted external storage, the record goes to the app's private files
				// under the same file name.
				fos = context.openFileOutput("locationinfo.txt",
						Context.MODE_PRIVATE);
				PrintStream ps = new PrintStream(fos);
				ps.println(obj.toString());
				ps.close();

			} catch (FileNotFoundException e) {
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		}

	}

	/**
	 * Returns the saved record only if it parses, has positive coordinates, a time and a non-empty
	 * address, and is no older than Constant.LOCATION_OVER_TIME minutes; otherwise it returns
	 * null.
	 */
	public static LocationInfo getLocationinfo(Context context) {
		JSONObject json = null;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			FileReader mFileReader = null;
			String strFiles = android.os.Environment
					.getExternalStorageDirectory().toString() + "/jilihui/";
			File outDir = new File(strFiles);
			File outFile = new File(strFiles + "locationinfo.txt");
			try {

				// A missing folder or file returns null at once; read and parse errors are
				// swallowed and leave json null.
				if (outDir.exists() && outFile.exists()) {
					mFileReader = new FileReader(outFile);
					BufferedReader br = new BufferedReader(mFileReader);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}

					json = new JSONObject(sb.toString());
				} else {
					return null;
				}
			} catch (Exception e) {

			} finally {
				if (mFileReader != null) {
					try {
						mFileReader.close();
					} catch (IOException e) {

					}
				}

			}

		} else {

			FileInputStream fis = null;

			try {

				fis = context.openFileInput("locationinfo.txt");

				byte[] buff = new byte[1024];
				StringBuilder sb = new StringBuilder();
				int hasRead = 0;

				// Reads the private file in chunks of up to 1024 bytes until read returns no more
				// data.
				while ((hasRead = fis.read(buff)) > 0) {
					sb.append(new String(buff, 0, hasRead));
				}

				Log.i("sb.tostring", sb.toString());
				json = new JSONObject(sb.toString());

			} catch (Exception e) {

			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {

					}
				}

			}

		}
		LocationInfo loc = new LocationInfo();
		// If json is still null, the first call throws, the exception is swallowed and the fields
		// stay null, so the checks below reject the record.
		try {
			loc.latitude = json.getDouble("latitude");
			loc.longitude = json.getDouble("longitude");
			loc.address = json.getString("address");
			SimpleDateFormat sDataForamat = new SimpleDateFormat(
					"yyyyMMddHHmmss", Locale.CHINA);
			loc.time = sDataForamat.parse(json.getString("updatetime"))
					.getTime();

		} catch (Exception e) {

		}
		if (loc != null) {
			// A zero or negative coordinate, a missing time or an empty address each reject the
			// record.
			if (loc.latitude == null || loc.latitude <= 0 || loc.longitude == null || loc.longitude <= 0
					|| loc.time == null || loc.time <= 0 || loc.address == null || "".equals(loc.address)) {
				loc = null;
			} else {
				long currentTime = System.currentTimeMillis();
				long diff = currentTime - loc.time;
				// Age is counted in whole minutes; for example, a record saved 90.5 minutes ago
				// gives diff 5430000 ms and diffminute 90.
				long diffminute = diff / 1000 / 60;
				if (diffminute > Constant.LOCATION_OVER_TIME) {
					loc = null;
				}

			}
		}
		return loc;
	}
}
