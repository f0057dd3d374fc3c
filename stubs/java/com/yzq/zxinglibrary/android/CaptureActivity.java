// Stand-in for the yzq zxing library's QR scanner: no camera; the vehicle code is typed into a
// text field. 确定 finishes with RESULT_OK and the text under "codedContent"; back finishes with
// RESULT_CANCELED (the default result).
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
	private EditText codeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		codeEdit = new EditText(this);
		codeEdit.setHint("车辆编码");
		layout.addView(codeEdit);
		Button okButton = new Button(this);
		okButton.setText("确定");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("codedContent", codeEdit.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(okButton);
		setContentView(layout);
	}
}
