// Stand-in for the iFlytek speech SDK's init callback: code 0 when the speech engine is ready.
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
