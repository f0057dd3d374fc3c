/*
 * Holds the token that MyService mixes into request signatures, and checks whether the device has
 * a connected network.
 */
package com.bellatec.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PublicXinXi {

	public static final String TOKEN_1 = "YOUR_API_TOKEN";

	// 判断网络连接是否已开开启，true已打开，false未打开
	public boolean isNetConnected(Context context) {
		// Returns true only when the context is non-null, there is an active network, and that
		// network is both connected and available.
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null) {
				return mNetInfo.isConnected() && mNetInfo.isAvailable();
			}

		}
		return false;

	}
}
