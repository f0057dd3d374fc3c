/*
 * Builds a dialog from the timedialog layout holding a date picker, a time picker and two buttons.
 * Callers read the chosen values through the picker getters and attach their own click handlers to
 * the positive and negative buttons.
 */
package com.bellatec.other;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.bellatec.youhaoapp.R;

public class TimeDialog extends Dialog {
	private DatePicker mDatePic;
	private TimePicker mTimePic;
	private Button bu_queding;
	private Button bu_quxiao;

	public TimeDialog(Context context) {
		super(context);
		View mView = LayoutInflater.from(context)
				.inflate(R.layout.timedialog, null);
		mDatePic = (DatePicker) mView.findViewById(R.id.timedialog_datepicker);
		mTimePic = (TimePicker) mView.findViewById(R.id.timedialog_timepicker);
		bu_queding = (Button) mView.findViewById(R.id.timedialog_quediangBu);
		bu_quxiao= (Button) mView.findViewById(R.id.timedialog_quxiaoBu);
		// super is called because this class's setContentView overrides do nothing, so a later
		// setContentView call on the dialog leaves this layout in place.
		super.setContentView(mView);
		super.setTitle("选择时间:");
	}

	public DatePicker getDatePicker() {
		return mDatePic;
	}

	public TimePicker getTimePicker() {
		return mTimePic;
	}

	public void setOnPositiveListener(View.OnClickListener listener) {
		bu_queding.setOnClickListener(listener);
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		bu_quxiao.setOnClickListener(listener);
	}
	
	@Override
	public void setContentView(int layoutResID) {

	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
	}

	@Override
	public void setContentView(View view) {

	}
}
