/*
 * Performs a blocking HTTP GET with a new DefaultHttpClient per call and returns the response body
 * as a string, or null when the request fails. The address is first re-encoded so that illegal
 * characters become legal. It is then sent, and the client's connections are shut down afterwards.
 */
package com.bellatec.other;

import android.content.Context;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;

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
		resultStr = null;
		try {
			// 只转码地址中不合法的字符(空格、中文), 保留协议、主机和路径的分隔符
			uri = new URI(null, uri, null).toASCIIString();
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		Log.e("转码", uri);
		HttpGet httpget = new HttpGet(uri);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(httpget);
			resultStr = EntityUtils.toString(response.getEntity());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return resultStr;
	}
}
