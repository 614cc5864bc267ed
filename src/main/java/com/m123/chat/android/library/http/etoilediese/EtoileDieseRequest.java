/*
 * Sends a GET request to an EtoileDiese HTTP endpoint and passes the text reply to a subclass
 * parser. Subclasses add named arguments in their constructors. Run, called directly or through
 * synchronousSend on the calling thread, then builds the URL from uri, function, the credentials
 * and those arguments, reads the body and calls parseResponse. Subclasses set errorCode while
 * parsing, and run sets it to KO on any connection, read or parse exception.
 */
package com.m123.chat.android.library.http.etoilediese;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

public abstract class EtoileDieseRequest implements Runnable {
	
	private String uri = null;
	private String function = null;
	private String userId = null;
	private String password = null;
    private String cptsip = null;

	private static final int HTTP_TIMEOUT = 30*1000;
	
	/**
	 * Stays null until a reply is parsed, and a parser that matches nothing leaves it null.
	 */
	String errorCode = null;
	/**
	 * Values are String or String[], and an array emits its key once per element; getStrArguments
	 * skips values of any other type.
	 */
	private HashMap<String, Object> arguments = new HashMap<String, Object>();

	
	EtoileDieseRequest(String uri, String function, String userId, String password, String cptsip) {

		this.uri = uri;
		this.function = function;
		this.userId = userId;
		this.password = password;
		this.cptsip = cptsip;
	}
	
	void addArguments(String argName, String value) {
		arguments.put(argName, value);
	}


	public void synchronousSend() {
		run();
	}
	
	@Override
	public void run() {
		

		String strArgs = getStrArguments();
		
		// uri and function are joined with no separator, so uri must already end with whatever
		// separator the endpoint path needs.
		String queryString = "u=" + encode(userId) +  "&p=" + encode(password) + "&cptsip=" + encode(cptsip) + strArgs;

		run(uri + function + "?" +queryString );
	}
	

	private void run(String action) {
		
		InputStream is = null;
		StringBuilder response = new StringBuilder();
		BufferedReader reader = null;


		
		try {
			// Open data connection
			URL url = new URL(action);
			URLConnection httpConn = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            httpConn.setConnectTimeout(HTTP_TIMEOUT);
            httpConn.setReadTimeout(HTTP_TIMEOUT);
			is = httpConn.getInputStream();

			reader = new BufferedReader(new InputStreamReader(is));

			String line;
			try {
				while ((line = reader.readLine()) != null) {
					
					response.append(line); 
					// Every line gets "\n", the last one included, so a one-line body OK reaches
					// the parser as "OK\n".
					response.append("\n");
					
				}
			}
			catch(Exception ex) {
				errorCode = "KO";
				// a truncated response is not parsed
				return;
			}
			finally {
				// The finally block also runs on the early return above, so the reader and its
				// stream are closed on both paths.
				reader.close();
			}
			
			processHttpResponse(response.toString());
			
		}
		catch(Exception ex) {
			// The query string carries the password, so only the endpoint is logged
			Log.e("chat-android-library", function + "etoilediese exception (" + uri + function + ")"
					+ ", http response : '" + response + "'", ex);
			errorCode = "KO";
		}
	
	}

	private void processHttpResponse(String response)
	{
		
		parseResponse(response);

	}
	
	
	protected abstract void parseResponse(String response);
	



	private String getStrArguments() {
		
		StringBuilder args = new StringBuilder();
		
		// HashMap order is unspecified, so the extra parameters may come in any order after
		// cptsip.
		for (String key : arguments.keySet()) {
			
			if (arguments.get(key) instanceof String[]) {
    			for (String value : (String[])arguments.get(key)) {
    				args.append("&");
    				args.append(encode(key));
    				args.append("=");
    				args.append(encode(value));
    			}
			}
			else if (arguments.get(key) instanceof String) {
				args.append("&");
				args.append(encode(key));
				args.append("=");
				args.append(encode((String) arguments.get(key)));
			}
		}
		
		return args.toString();
	}

	private static String encode(String value) {
		if (value == null) {
			// A null value is sent as the text null rather than being dropped, for example u=null
			// when userId is null.
			return "null";
		}
		try {
			// Form encoding turns spaces into + and non-ASCII characters into UTF-8 percent
			// escapes. Java always supports UTF-8, so the catch is not expected to run.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getErrorCode() {
		return errorCode;
	}

	
}
