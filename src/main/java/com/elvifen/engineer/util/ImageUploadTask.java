/*
 * Runs one image upload off the main thread. doInBackground asks ImageUtil for a scaled file,
 * writes the multipart POST body by hand and parses a 200 reply. The AsyncTask callbacks then pass
 * progress, the result or a cancellation to the listener on the main thread. Every error path
 * returns through failure instead of throwing.
 */
package com.elvifen.engineer.util;

import android.content.Context;
import android.os.AsyncTask;

import com.elvifen.engineer.listener.IAsyncTaskListener;
import com.elvifen.engineer.parse.UploadImgParser;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.response.UploadImgRes;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Uploads one image as multipart/form-data (the file under fileKey, plus the given form fields)
 * and hands the server's answer, parsed by UploadImgParser, to the listener. The result is always
 * an UploadImgRes; a failed upload has result 0 and the reason in msg.
 */
public class ImageUploadTask extends AsyncTask<Void, Integer, ResponseBase> {

	/**
	 * Each part opens with this string preceded by --, and the body closes with it wrapped in --
	 * on both sides.
	 */
	private static final String BOUNDARY = "----EngineerUploadBoundary";
	private Context mContext;
	private String mFilePath;
	private String mFileKey;
	private String mUploadUrl;
	private Map<String, String> mParams;
	private IAsyncTaskListener<Integer, ResponseBase> mListener;

	public ImageUploadTask(Context context, String filePath, String fileKey, String uploadUrl,
			Map<String, String> params, IAsyncTaskListener<Integer, ResponseBase> listener) {
		mContext = context;
		mFilePath = filePath;
		mFileKey = fileKey;
		mUploadUrl = uploadUrl;
		mParams = params;
		mListener = listener;
	}

	@Override
	protected ResponseBase doInBackground(Void... nothing) {
		HttpURLConnection conn = null;
		try {
			// The bytes sent come from the file ImageUtil returns rather than mFilePath itself,
			// and that file's name fills the filename header.
			File file = ImageUtil.getScaledImageFile(mContext, mFilePath);
			if (file == null || !file.isFile()) {
				return failure("图片文件不存在");
			}
			conn = (HttpURLConnection) new URL(mUploadUrl).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// Form fields are written before the file part. Each part is a delimiter line, a
			// header, a blank line, then its content.
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (mParams != null) {
				for (Map.Entry<String, String> e : mParams.entrySet()) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + mFileKey
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			long sent = 0;
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
				sent += n;
				// Reports the percent of bytes sent so far, and Math.max stops a zero-length file
				// from dividing by zero. A 20000-byte file reports 40, then 81, then 100.
				publishProgress((int) (sent * 100 / Math.max(file.length(), 1)));
			}
			in.close();
			// The CRLF that ends the file content has to come before the closing delimiter.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			// Any status other than 200 becomes a failure, and the reply body is then not read.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				return failure("服务器响应错误 " + status);
			}
			InputStream body = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			for (int n; (n = body.read(buf)) != -1;) {
				answer.write(buf, 0, n);
			}
			body.close();
			// The whole reply is buffered, decoded as UTF-8 and turned into the response by
			// UploadImgParser.
			return new UploadImgParser(mContext).parse(answer.toString("UTF-8"));
		} catch (Exception e) {
			LogUtil.e("ImageUploadTask", "upload failed", e);
			return failure("上传失败：" + e.getMessage());
		} finally {
			if (conn != null) {
				// Runs on every return once the connection exists, including the failures that
				// return early.
				conn.disconnect();
			}
		}
	}

	private ResponseBase failure(String msg) {
		UploadImgRes res = new UploadImgRes();
		res.setResult(0);
		res.setMsg(msg);
		return res;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mListener.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(ResponseBase result) {
		mListener.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		mListener.onCancelled();
	}
}
