/*
 * Shows a TimeDialog whose date picker, and optionally its 24-hour time picker, are bounded by the
 * optional start and end times given to the constructor. show applies those bounds, preselects the
 * given time and sets wheel wrapping on every NumberPicker inside both pickers. On confirm it
 * rebuilds the chosen minute, clamps it into the bounds, formats it with the same pattern used for
 * parsing, and passes it to the handler. showSpecificTime and setIsLoop take effect at the next
 * show call.
 */
package com.bellatec.UI;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.bellatec.other.TimeDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间选择器：用 TimeDialog 选日期和时分，范围限制在 [startDate, endDate]，
 * 确定后以 "yyyy-MM-dd HH:mm" 回调
 */
public class CustomDatePicker {

	public interface ResultHandler {
		void handle(String time);
	}

	private Context context;
	private ResultHandler handler;
	/**
	 * One pattern serves both parsing the inputs and formatting the result, so every value is at
	 * minute precision.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
			Locale.CHINA);
	private Date startDate, endDate; // 可选的最小、最大时间
	private boolean showTime = false; // 是否显示时和分
	private boolean isLoop = true; // 是否循环滚动

	public CustomDatePicker(Context context, ResultHandler handler,
			String startDate, String endDate) {
		this.context = context;
		this.handler = handler;
		// parse returns null for text it cannot read, and a null bound means that side is not
		// limited.
		this.startDate = parse(startDate);
		this.endDate = parse(endDate);
	}

	public void showSpecificTime(boolean show) {
		showTime = show;
	}

	public void setIsLoop(boolean isLoop) {
		this.isLoop = isLoop;
	}

	// 弹出对话框，预先选中time
	public void show(String time) {
		final TimeDialog dialog = new TimeDialog(context);
		final DatePicker datePicker = dialog.getDatePicker();
		final TimePicker timePicker = dialog.getTimePicker();
		if (startDate != null) {
			datePicker.setMinDate(startDate.getTime());
		}
		if (endDate != null) {
			datePicker.setMaxDate(endDate.getTime());
		}
		Calendar cal = Calendar.getInstance();
		Date date = parse(time);
		// An unreadable time leaves the calendar at the current moment, so the dialog opens on
		// now.
		if (date != null) {
			cal.setTime(date);
		}
		datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		timePicker.setVisibility(showTime ? View.VISIBLE : View.GONE);
		setLoop(datePicker);
		setLoop(timePicker);

		dialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// clear drops the seconds and milliseconds that getInstance would carry over, so
				// the result and the bound comparisons are exact to the minute.
				c.clear();
				// 不显示时分时为 00:00
				c.set(datePicker.getYear(), datePicker.getMonth(),
						datePicker.getDayOfMonth(),
						showTime ? timePicker.getCurrentHour() : 0,
						showTime ? timePicker.getCurrentMinute() : 0);
				// 超出范围的取边界值
				Date chosen = c.getTime();
				// The date picker limits only the day, so a time on a boundary day can still fall
				// outside. With the start at 08:30, picking 07:00 on that day returns the start
				// itself. With the time hidden, that day gives 00:00 and is also clamped to 08:30.
				if (startDate != null && chosen.before(startDate)) {
					chosen = startDate;
				}
				if (endDate != null && chosen.after(endDate)) {
					chosen = endDate;
				}
				handler.handle(sdf.format(chosen));
				dialog.dismiss();
			}
		});
		dialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 滚轮样式的选择器内部是 NumberPicker，设置它们是否循环滚动
	private void setLoop(ViewGroup group) {
		// Walks the picker's view tree depth first, because the NumberPickers sit inside nested
		// layouts.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof NumberPicker) {
				((NumberPicker) child).setWrapSelectorWheel(isLoop);
			} else if (child instanceof ViewGroup) {
				setLoop((ViewGroup) child);
			}
		}
	}

	private Date parse(String time) {
		try {
			return sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
