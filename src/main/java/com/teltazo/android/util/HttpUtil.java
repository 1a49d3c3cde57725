/*
 * Blocking HTTP helpers for the server API. postRequest form-encodes a map and posts it to a path
 * under BASE, then parses the reply as a JsonDTO. Request does a GET on a full URL and parses a
 * JSON object. Both go through read, which rejects non-200 replies and decodes the body as UTF-8.
 */
package com.teltazo.android.util;

import com.teltazo.android.entity.JsonDTO;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtil {
	/** 服务器地址，系统属性 teltazo.server 可改 */
	public static final String BASE = System.getProperty("teltazo.server", "http://127.0.0.1:8087/");

	/**
	 * 以表单方式提交到 BASE 下的相对路径
	 */
	public static JsonDTO postRequest(String url, Map<String, String> rawParams) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : rawParams.entrySet()) {
			if (body.length() > 0) {
				body.append("&");
			}
			// Keys and values are URL-encoded in UTF-8 and joined with &. A null value leaves just
			// "key=". For example, a=x y and b=null give a=x+y&b=.
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=");
			if (entry.getValue() != null) {
				body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		// url is appended directly to BASE, with no slash added or removed.
		HttpURLConnection conn = (HttpURLConnection) new URL(BASE + url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return new JsonDTO(new JSONObject(read(conn)));
	}

	/**
	 * GET 一个完整地址，应答为 JSON 对象
	 */
	public static JSONObject Request(String url) throws Exception {
		// 地址里的中文、空格原样传来：按 UTF-8 编码后再请求
		URL address = new URL(url);
		// The multi-argument URI constructor quotes illegal characters, and toASCIIString
		// percent-encodes non-ASCII characters as UTF-8. For example, a space in the path becomes
		// %20. User info and any fragment are not carried over.
		address = new URL(new URI(address.getProtocol(), null, address.getHost(), address.getPort(), address.getPath(), address.getQuery(), null).toASCIIString());
		HttpURLConnection conn = (HttpURLConnection) address.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		return new JSONObject(read(conn));
	}

	static String read(HttpURLConnection conn) throws Exception {
		// Any status other than 200, including other 2xx codes, becomes an exception that carries
		// the code.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			bytes.write(buf, 0, len);
		}
		in.close();
		conn.disconnect();
		// The body is collected as bytes and decoded once, so a multi-byte UTF-8 character split
		// across two reads stays intact.
		return bytes.toString("UTF-8");
	}
}
