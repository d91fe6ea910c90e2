package com.ralvomex.zhipao.core.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * Blocking HTTP calls made outside ApiClient (the head image upload); call it off the UI thread.
 */
public class HttpUtil {

	private static final String LINE_END = "\r\n";

	/**
	 * Posts the text fields and the files as multipart/form-data (each file under its map key, with
	 * its own name as the file name) and returns the reply body as text. A reply status of 400 or
	 * more throws an IOException.
	 */
	public static String postFile(String url, Map<String, String> params, Map<String, File> files)
			throws Exception {
		String boundary = "----ZhiPao" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> field : params.entrySet()) {
					out.writeBytes("--" + boundary + LINE_END);
					out.writeBytes("Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + LINE_END);
					out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
					out.write(String.valueOf(field.getValue()).getBytes("UTF-8"));
					out.writeBytes(LINE_END);
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> part : files.entrySet()) {
					File file = part.getValue();
					String type = URLConnection.guessContentTypeFromName(file.getName());
					out.writeBytes("--" + boundary + LINE_END);
					out.write(("Content-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\""
							+ file.getName() + "\"" + LINE_END).getBytes("UTF-8"));
					out.writeBytes("Content-Type: " + (type != null ? type : "application/octet-stream")
							+ LINE_END + LINE_END);
					InputStream in = new FileInputStream(file);
					try {
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) != -1; ) {
							out.write(buffer, 0, n);
						}
					} finally {
						in.close();
					}
					out.writeBytes(LINE_END);
				}
			}
			out.writeBytes("--" + boundary + "--" + LINE_END);
			out.flush();
			out.close();

			int status = conn.getResponseCode();
			if (status >= 400) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) {
					body.write(buffer, 0, n);
				}
				return body.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
