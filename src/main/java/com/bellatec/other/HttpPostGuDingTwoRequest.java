/*
 * Sends one signed form POST built like HttpPostGuDingRequest's, but with an extra vhcid field
 * after et and without logging the request. It reads the user id from the private "u" preferences
 * and turns Serial's timestamp and nonce into a signature through Sha1. It then posts all thirteen
 * fields UTF-8 form-encoded and returns the body, or null on a protocol or I/O error.
 */
package com.bellatec.other;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 根据http包发送请求
 */

public class HttpPostGuDingTwoRequest {

	private Context context;
	private String resultStr = null;

	public HttpPostGuDingTwoRequest(Context c) {
		context = c;
	}

	// 提交表单格式的请求,返回请求结果（字符串类型）
	public String httpPostRequest(String uri, String pagesize,String t,String lastid,String vhcids,String l,String m,String bt,String et,String vhcid) {
		// Built outside the try, so an address HttpPost cannot parse throws
		// IllegalArgumentException to the caller instead of returning null.
		HttpPost httppost = new HttpPost(uri);// 绑定路径
		// 读取保存的用户id，用于账户验证
		SharedPreferences share = context.getSharedPreferences("u",
				Context.MODE_PRIVATE);
		String userid = share.getString("u", null);
		
		String[] ss = Serial.generateSerial();
		String timestamp = ss[0];
		String nonce = ss[1];

		String signature = Sha1.sha.sha1(timestamp + "SIGN_KEY_PLACEHOLDER" + nonce);
		// 请求参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pagesize", pagesize));
		params.add(new BasicNameValuePair("u", userid));
		params.add(new BasicNameValuePair("t", t));
		params.add(new BasicNameValuePair("lastid", lastid));
		params.add(new BasicNameValuePair("vhcids", vhcids));
		params.add(new BasicNameValuePair("l", l));
		params.add(new BasicNameValuePair("m", m));
		params.add(new BasicNameValuePair("bt", bt));
		params.add(new BasicNameValuePair("et", et));
		params.add(new BasicNameValuePair("vhcid", vhcid));
		
		params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("nonce", nonce));
		params.add(new BasicNameValuePair("signature", signature));

		// Reset before the request so that a failure returns null rather than the body from this
		// instance's previous call.
		resultStr = null;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(httppost);
			resultStr = EntityUtils.toString(response.getEntity());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, releasing the per-call client's connections.
			// Runtime exceptions such as IllegalStateException are not caught and still propagate
			// after it.
			client.getConnectionManager().shutdown();
		}
		return resultStr;
	}
}
