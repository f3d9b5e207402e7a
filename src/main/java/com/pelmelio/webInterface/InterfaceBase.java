/*
 * Base for one HTTP call to the server. A subclass fills hostUrl_, rawReq_, postData_ and the
 * session fields in BuildParams. Perform then sends the request with retries, parses the body and
 * posts a message whose handler calls OnServiceListener. ExecuteTask sets rawRsp_, httpResultCode_
 * and resultCode. ParseResponseJSONObject then overwrites resultCode and description from the JSON
 * fields "c" and "m", and isOperationSuccess reads that code.
 */
package com.pelmelio.webInterface;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelmelio.custom.view.CustomDialog;
import com.pelmelio.tools.LKLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class InterfaceBase implements Runnable {
	private static final String IN_TAG = "LK INTERFACE <--";
	private static final String OUT_TAG = "LK INTERFACE -->";
	/**
	 * This counts retries after the first attempt, so Perform makes up to four attempts in all.
	 */
	protected static final int MAX_RETRY_TIMES = 3;

	/**
	 * Connection timeout and socket read timeout, both in milliseconds.
	 */
	protected static final int HTTP_TIME_OUT = 8000;
	protected static final int HTTP_SO_TIME_OUT = 10000;

	protected String hostUrl_;
	protected String rawReq_;
	protected String postData_;
	protected String rawRsp_;
	protected boolean isPostMethod_ = false;
	protected int httpResultCode_;
	/**
	 * Holds -1 until a response arrives, then the HTTP status, then the JSON "c" code.
	 * GetErrorDescription maps -1 to a cannot-connect message.
	 */
	protected int resultCode = -1;

	protected int si_;
	protected String ap_;
	protected String cd_;
	protected String description = "Failed to connect server, please check network setting. Retrying…";

	protected int retryTimes_ = MAX_RETRY_TIMES;

	private CustomDialog dialog;
	private Context context;

	protected ArrayList<String> backupDomains_ = new ArrayList<String>();

	private String loadingText = "正在加载数据,请稍候..";

	protected String serviceTag;

	protected boolean isExternalInterface = false;

	protected String requestSessionId;

	protected Map<String, String> requestParams_;

	/**
	 * A Handler built with no arguments binds to the looper of the constructing thread, so the
	 * object must be created on a thread with a Looper. Listener callbacks then run on that
	 * thread. The message carries nothing; the outcome is read from the fields.
	 */
	private Handler notifyHandler_ = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (onServiceListener != null) {
				if (isOperationSuccess()) {
					onServiceListener.onSuccess(InterfaceBase.this, getDescription());
				} else {
					onServiceListener.onError(getResultCode(), getDescription());
				}
			}
		}
	};

	protected OnServiceListener onServiceListener;

	public InterfaceBase(Context context) {
		this.context = context;
	}

	public InterfaceBase(Context context, String loadingText) {
		this.context = context;
		this.loadingText = loadingText;
	}

	protected abstract void BuildParams();

	/**
	 * Builds a fresh client on each call and returns true only for HTTP 200. An exception returns
	 * false and leaves httpResultCode_ at its previous value.
	 */
	protected boolean ExecuteTask() {
		boolean res;
		try {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpConnectionParams.setConnectionTimeout(params, HTTP_TIME_OUT);
			HttpConnectionParams.setSoTimeout(params, HTTP_SO_TIME_OUT);
			HttpClient httpclient = new DefaultHttpClient(params);
			LKLog.e(OUT_TAG + this.serviceTag, hostUrl_ + rawReq_);
			if (ConnectionManager.isNetworkCMWap(context)) {
				// route through the proxy of the preferred APN on WAP networks
				final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
				ContentResolver resolver = context.getContentResolver();
				Cursor mCursor = resolver.query(PREFERRED_APN_URI, null, null, null, null);
				if (null != mCursor) {
					// No preferred APN row leaves the connection direct.
					String proxyStr = mCursor.moveToNext() ? mCursor.getString(mCursor.getColumnIndex("proxy")) : null;
					mCursor.close();
					if (proxyStr != null && proxyStr.trim().length() > 0) {
						HttpHost proxy = new HttpHost(proxyStr, 80);
						httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
					}
				}
			}

			HttpResponse httpResponse;
			if (isPostMethod_) {
				Log.d(OUT_TAG + this.serviceTag, postData_);
				HttpPost request = new HttpPost(hostUrl_ + rawReq_);
				// The session cookie is sent only when a non-empty session id is set.
				if (this.requestSessionId != null && !"".equals(this.requestSessionId)) {
					request.addHeader("Cookie", "JSESSIONID=" + this.requestSessionId);
				}

				StringEntity se = new StringEntity(postData_, HTTP.UTF_8);
				se.setContentType("application/x-www-form-urlencoded");

				request.setEntity(se);
				httpResponse = httpclient.execute(request);
			} else {
				HttpGet request = new HttpGet(hostUrl_ + rawReq_);
				if (this.requestSessionId != null && !"".equals(this.requestSessionId)) {
					request.addHeader("Cookie", "JSESSIONID=" + this.requestSessionId);
				}
				httpResponse = httpclient.execute(request);
			}

			HttpEntity resultEntity = httpResponse.getEntity();

			// Swapping in the decompressing wrapper before the toString call lets the body be read
			// as plain text when the server sends gzip.
			final Header ceheader = resultEntity.getContentEncoding();
			if (ceheader != null) {
				HeaderElement[] codecs = ceheader.getElements();
				for (int i = 0; i < codecs.length; i++) {
					if (codecs[i].getName().equalsIgnoreCase("gzip")) {
						httpResponse.setEntity(new GzipDecompressingEntity(resultEntity));
					}
				}
			}
			rawRsp_ = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
			httpResultCode_ = httpResponse.getStatusLine().getStatusCode();
			LKLog.e(IN_TAG + this.serviceTag, httpResultCode_ + " " + rawRsp_);
			// For example, a 200 response sets resultCode to 200. isOperationSuccess stays false
			// until the JSON "c" field sets 1 or 11.
			resultCode = httpResultCode_;
			res = isHttpSuccess();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			res = false;
		} catch (IOException e) {
			e.printStackTrace();
			res = false;
		}
		return res;
	}

	public boolean isHttpSuccess() {
		return httpResultCode_ == HttpStatus.SC_OK;
	}

	public boolean isOperationSuccess() {
		return resultCode == 1 || resultCode == 11;
	}

	/**
	 * Reports a length of -1 because the size after decompression is not known in advance.
	 */
	static class GzipDecompressingEntity extends HttpEntityWrapper {
		public GzipDecompressingEntity(HttpEntity entity) {
			super(entity);
		}

		public InputStream getContent() throws IOException, IllegalStateException {
			InputStream wrappedin = wrappedEntity.getContent();
			return new GZIPInputStream(wrappedin);
		}

		public long getContentLength() {
			return -1;
		}
	}

	/**
	 * Returns its input unchanged.
	 */
	protected String Encode(String rawData) {
		return rawData;
	}

	protected abstract void ParseResult(String rawResponse, JSONObject response);

	public int getResultCode() {
		return resultCode;
	}

	/**
	 * Sends an empty message. handleMessage decides between onSuccess and onError from the current
	 * fields.
	 */
	protected void UpNotify() {
		if (notifyHandler_ == null) {
			throw new NullPointerException("handler is null");
		}
		Message msg = notifyHandler_.obtainMessage();
		notifyHandler_.sendMessage(msg);
	}

	protected void Perform() {
		BuildParams();

		// shootting http request and
		// getting a http response from server
		int count = 0;
		// Each failed attempt is followed by a 2-second sleep before the next one.
		while (ExecuteTask() == false) {
			if (count >= retryTimes_) {
				break;
			}
			count++;
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.w("HTTP Request failed", "---------> retry: " + String.valueOf(count) + " errCode: "
					+ String.valueOf(httpResultCode_));

			// The 404 check runs after the sleep, so a 404 still waits 2 seconds before the loop
			// stops.
			if (httpResultCode_ == HttpStatus.SC_NOT_FOUND) {
				break;
			}
		}
		// Without a 200 response nothing is parsed, and the listener receives the HTTP status or
		// -1 as its error code.
		if (isHttpSuccess()) {
			// External responses skip JSON parsing. Forcing resultCode to 1 makes
			// isOperationSuccess report success whenever a body was read.
			if (isExternalInterface) {
				if (rawRsp_ != null) {
					resultCode = 1;
					description = "返回成功";
					ParseResult(rawRsp_, null);
				} else {
					resultCode = 0;
					description = "返回错误";
				}
			} else {
				JSONObject jsonObject;
				try {
					jsonObject = this.ParseResponseJSONObject();
					ParseResult(rawRsp_, jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		UpNotify();
	}

	public String getDescription() {
		return description;
	}

	public JSONObject ParseResponseJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject(rawRsp_);
		if (jsonObject != null) {
			// A missing or null "c" gives -1, and a missing "m" gives an empty description.
			resultCode = !jsonObject.isNull("c") ? jsonObject
					.getInt("c") : -1;
			description = !jsonObject.isNull("m") ? jsonObject
					.getString("m") : "";
		}
		return jsonObject;
	}

	/**
	 * Only -1 maps to fixed text. Every other code, including 1, returns the current description.
	 */
	public String GetErrorDescription(int errCode) {
		String str;
		switch (errCode) {
		case -1:
			str = "无法连接到服务器";
			break;
		case 1:
			str = this.description;
			break;
		default:
			str = this.description;
			break;
		}
		return str;
	}

	/**
	 * onSuccess receives the service itself, so the listener can read the fields that ParseResult
	 * filled.
	 */
	public interface OnServiceListener {
		public void onSuccess(InterfaceBase service, String successDescription);

		public void onError(int code, String error);
	}
}
