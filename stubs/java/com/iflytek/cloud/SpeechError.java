// Stand-in for the iFlytek speech SDK's error: given to onCompleted when an utterance fails.
package com.iflytek.cloud;

public class SpeechError {
}
