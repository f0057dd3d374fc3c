package com.bellatec.other;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpGetRequest {

	private Context context;
	private String resultStr = null;

	public HttpGetRequest(Context c) {
		context = c;
	}

	public String httpGetRequest(String uri) {
		try {
			uri = URLEncoder.encode(uri, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Log.e("转码", uri);
		HttpGet httpget = new HttpGet(uri);
		try {
			HttpResponse respone = new DefaultHttpClient().execute(httpget);
			resultStr = EntityUtils.toString(respone.getEntity());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return resultStr;
	}
}
