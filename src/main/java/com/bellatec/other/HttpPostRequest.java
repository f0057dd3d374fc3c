/*
 * Posts a caller-built list of name/value pairs as a UTF-8 form body and returns the response
 * text, or null when the request fails. Each call uses its own client and shuts its connections
 * down in finally. Errors are logged through MyLog, so they print only while MyLog.DEBUG is true.
 */
package com.bellatec.other;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 根据http包发送请求
 */

public class HttpPostRequest {

	private Context context;
	private String resultStr = null;

	public HttpPostRequest(Context c) {
		context = c;
	}

	// 提交表单格式的请求,返回请求结果（字符串类型）
	public String httpPostRequest(String uri, List<NameValuePair> params) {
		// Cleared first so that a failed call cannot return an earlier response.
		resultStr = null;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(uri);// 绑定路径
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(httppost);
			resultStr = EntityUtils.toString(response.getEntity());
		} catch (ClientProtocolException e) {
			MyLog.e("tag", "异常1:" + e.toString());
			e.printStackTrace();
		} catch (IOException | IllegalStateException e) { // 地址不完整(没有保存服务器)时是IllegalStateException
			MyLog.e("tag", "异常2:" + e.toString());
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return resultStr;
	}
}
