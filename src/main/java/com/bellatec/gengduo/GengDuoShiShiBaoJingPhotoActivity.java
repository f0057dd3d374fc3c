/*
 * Opens without a title bar and copies the startTime and endTime string extras from its launching
 * Intent into fields; either is null if absent.
 */
package com.bellatec.gengduo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/**
 * 更多页面-实施报警(实时图片)
 */
public class GengDuoShiShiBaoJingPhotoActivity extends Activity {
	private String startTime,endTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent ii=getIntent();
		
		startTime=ii.getStringExtra("startTime");
		endTime=ii.getStringExtra("endTime");
		
		
	}

	
}
