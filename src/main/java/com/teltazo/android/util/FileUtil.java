/*
 * Uploads form fields plus one file as a multipart/form-data POST. It reports whether the JSON
 * reply's status is SUCCESS, ignoring case. Fields are written first, each in its own part, then
 * the file part streamed from disk, then the closing boundary.
 */
package com.teltazo.android.util;

import com.teltazo.android.entity.JsonDTO;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class FileUtil {
	/**
	 * Delimiter written before each part and, with two trailing dashes, after the last part. Per
	 * the multipart format it must not occur inside any field or file content.
	 */
	private static final String BOUNDARY = "----teltazo7d4a6d158c9";

	/**
	 * 以 multipart/form-data 提交表单字段和一个文件，服务器应答 SUCCESS 时返回 true
	 */
	public static boolean post(String url, Map<String, String> params, FormFile file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(20000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			text.append("--").append(BOUNDARY).append("\r\n");
			text.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
			// A null value is sent as an empty field.
			text.append(entry.getValue() == null ? "" : entry.getValue()).append("\r\n");
		}
		out.write(text.toString().getBytes("UTF-8"));
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.parameterName
				+ "\"; filename=\"" + file.filname + "\"\r\nContent-Type: " + file.contentType + "\r\n\r\n")
				.getBytes("UTF-8"));
		InputStream in = new FileInputStream(file.file);
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		in.close();
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		// HttpUtil.read throws on any status other than 200. That exception propagates to the
		// caller instead of producing false.
		JsonDTO dto = new JsonDTO(new JSONObject(HttpUtil.read(conn)));
		return "SUCCESS".equalsIgnoreCase(dto.getStatus());
	}
}
