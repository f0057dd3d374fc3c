// Stand-in for the iFlytek speech SDK's init callback: only the parameter type of
// createSynthesizer; the app always passes null.
package com.iflytek.cloud;

public interface InitListener {
}
