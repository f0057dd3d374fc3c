/*
 * Keeps process-wide static values shared between screens, and stores the application context when
 * the process starts.
 */
package com.bellatec.youhaoapp;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
	
    // 未读消息提醒
    public static boolean msg_new=false;
    public static int msg_count=0;
    public static String vhcid_str="";
    
    private static Context mContext;
    
    @Override  
    public void onCreate() {  
        super.onCreate();  
        mContext = getApplicationContext();
    }  
}
