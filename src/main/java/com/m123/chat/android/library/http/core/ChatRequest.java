package com.m123.chat.android.library.http.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.m123.chat.android.library.Constants;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * A chat-server call: POSTs its arguments (form-encoded) to Constants.SERVER_URL + function and
 * reads the XML reply with the SAX handler of the subclass (protocol: PROTOCOL.md).
 * errorCode is 0 on success, the reply's error code, or ERROR_NO_RESPONSE.
 */
public abstract class ChatRequest implements Runnable {

	/** Error code when no readable reply came (network failure, HTTP error, malformed XML). */
	public static final int ERROR_NO_RESPONSE = -1;

	private static final int HTTP_TIMEOUT = 30*1000;

	private Handler handler = null;
	private String function = null;

	protected int errorCode = 0;
	/** Name -> String or String[] (a repeated parameter); a later value replaces an earlier one. */
	private Map<String, Object> arguments = new LinkedHashMap<String, Object>();

	protected ChatRequest(Handler handler, String function, String configurationId) {
		this.handler = handler;
		this.function = function;
		addArguments("configurationId", configurationId);
	}

	protected ChatRequest(String function, String configurationId) {
		this(null, function, configurationId);
	}

	/** A null value is not sent. */
	protected void addArguments(String name, String value) {
		arguments.put(name, value);
	}

	/** Sent as a repeated parameter; null values are not sent. */
	protected void addArguments(String name, String[] values) {
		arguments.put(name, values);
	}

	/** Bytes of the file to upload, sent base64 in the form field "fileData". */
	public void setFileData(byte[] data) {
		addArguments("fileData", Base64.encodeToString(data, Base64.NO_WRAP));
	}

	protected abstract void beforeParsing(XMLReader reader);

	/** Runs once the reply is parsed (or failed), errorCode already set. */
	protected abstract void afterParsing();

	protected abstract SaxHandler getSaxHandler();

	public void synchronousSend() {
		run();
	}

	@Override
	public void run() {
		HttpURLConnection httpConn = null;
		try {
			URL url = new URL(Constants.SERVER_URL + function);
			httpConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			httpConn.setConnectTimeout(HTTP_TIMEOUT);
			httpConn.setReadTimeout(HTTP_TIMEOUT);
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] body = getStrArguments().getBytes("UTF-8");
			OutputStream os = httpConn.getOutputStream();
			os.write(body);
			os.close();

			InputStream is = httpConn.getInputStream();
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XMLReader xmlReader = factory.newSAXParser().getXMLReader();
				beforeParsing(xmlReader);
				xmlReader.parse(new InputSource(is));
			}
			finally {
				is.close();
			}
			errorCode = getSaxHandler().getErrorCode();
		}
		catch (Exception ex) {
			Log.e("chat-android-library", function + " exception (" + Constants.SERVER_URL + function + ")", ex);
			errorCode = ERROR_NO_RESPONSE;
		}
		finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		afterParsing();
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** Posts what to the handler, if there is one. */
	protected void sendMessage(int what) {
		sendMessage(what, null);
	}

	/** Posts what and data to the handler, if there is one. */
	protected void sendMessage(int what, Bundle data) {
		if (handler != null) {
			Message message = handler.obtainMessage(what);
			if (data != null) {
				message.setData(data);
			}
			handler.sendMessage(message);
		}
	}

	private String getStrArguments() {
		StringBuilder args = new StringBuilder();
		for (Map.Entry<String, Object> entry : arguments.entrySet()) {
			Object value = entry.getValue();
			String[] values = value instanceof String[] ? (String[]) value : new String[] { (String) value };
			for (String v : values) {
				if (v != null) {
					args.append(args.length() > 0 ? "&" : "").append(encode(entry.getKey())).append("=").append(encode(v));
				}
			}
		}
		return args.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
