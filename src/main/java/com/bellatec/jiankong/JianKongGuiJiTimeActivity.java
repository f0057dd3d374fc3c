/*
 * Lets the user pick a start and an end date-time for track playback of one vehicle, checks the
 * range, then opens JianKongGuiJiHuiFangActivity with vhcid, hei_veo and both times as "yyyy-MM-dd
 * HH:mm:ss" strings. Tapping either time field sets isStart and opens a TimeDialog. Its pickers
 * write into the shared year, month, day, hour and minute fields, and its positive button formats
 * those into whichever field isStart names. The activity joins CloseActivityClass.activityList in
 * onCreate and leaves it in onDestroy.
 */
package com.bellatec.jiankong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.bellatec.other.CloseActivityClass;
import com.bellatec.other.TimeDialog;
import com.bellatec.youhaoapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 监控轨迹时间选择界面
 */
public class JianKongGuiJiTimeActivity extends Activity implements OnClickListener {
    private ImageView blackImage;
    private TextView biaotiText;
    private EditText edit_startTime,edit_endTime;
    private Button bu_huifang;
    private String vhcid,hei_veo;

    private TimeDialog mTimeDialog;
    private DatePicker mDatePic;
    private TimePicker mTimePic;
    // 全局存储时间
    private int year, month, day, hour, minute;
    private boolean isStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is set, so this line
        // comes ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jiankongguijitime);

        // 将该Activity存入list集合，之后动态退出
        CloseActivityClass.activityList.add(this);

        biaotiText = (TextView) findViewById(R.id.biaoti_title);
        biaotiText.setText("选择轨迹时间");
        blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);

        Intent intent = getIntent();
        // Both extras are read once here and passed on unchanged to the playback screen.
        vhcid = intent.getStringExtra("vhcid");
        hei_veo = intent.getStringExtra("hei_veo");
        bu_huifang = (Button) findViewById(R.id.jiankongguijitime_button);
        edit_startTime = (EditText) findViewById(R.id.jiankongguijitime_starttime);
        edit_endTime = (EditText) findViewById(R.id.jiankongguijitime_endtime);

        // 防止软键盘弹出
        edit_startTime.setInputType(InputType.TYPE_NULL);
        // With TYPE_NULL neither field takes typed input, so the text changes only through the
        // dialog's positive button.
        edit_endTime.setInputType(InputType.TYPE_NULL);

        // The defaults cover the whole current day, from 00:00:00 to 23:59:59, and they match the
        // "yyyy-MM-dd HH:mm:ss" pattern that the playback button parses.
        SimpleDateFormat dateFor = new SimpleDateFormat("yyyy-MM-dd");
        String date = dateFor.format(new Date());
        edit_startTime.setText(date+" 00:00:00");
        edit_endTime.setText(date+" 23:59:59");


        bu_huifang.setOnClickListener(this);
        edit_startTime.setOnClickListener(this);
        edit_endTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.biaoti_titleblack_image:
                this.finish();
                break;
            case R.id.jiankongguijitime_button:
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // If either field fails to parse, the catch below only prints the trace and
                    // playback does not start.
                    Date startD = sdf.parse(edit_startTime.getText().toString());
                    Date endD = sdf.parse(edit_endTime.getText().toString());
                    //毫秒为单位
                    long haomiao = endD.getTime() - startD.getTime();
                    //天
                    long days = haomiao / (24 * 60 * 60 * 1000L);
                    //时
                    long hours = (haomiao - (days * 24 * 60 * 60 * 1000L)) / (3600 * 1000L);
                    //分
                    long minutes = (haomiao - (days * 24 * 60 * 60 * 1000L) - (hours * 3600 * 1000L)) / (60 * 1000L);

                    //结束时间不能早于开始时间,且不能超过3天
                    if(haomiao<0){
                        // Each break here leaves the switch early, so a rejected range never
                        // reaches startActivity.
                        Toast.makeText(this,"结束时间不能早于开始时间",Toast.LENGTH_SHORT).show();
                        break;
                    }else if(days>3){
                        Toast.makeText(this,"时间间隔不能大于3天",Toast.LENGTH_SHORT).show();
                        break;
                    }else if(days==3){
                        // Exactly 3 days passes only with zero leftover hours and minutes, and
                        // seconds are never checked. A 259,200,000 ms gap gives days=3, hours=0,
                        // minutes=0 and is accepted. A gap one minute longer gives minutes=1 and
                        // is rejected.
                        if(hours!=0||minutes!=0){
                            Toast.makeText(this,"时间间隔不能大于3天",Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }

                    // The playback screen gets the field strings as shown, not the parsed Date
                    // values.
                    Intent intent = new Intent(JianKongGuiJiTimeActivity.this, JianKongGuiJiHuiFangActivity.class);
                    intent.putExtra("vhcid", vhcid);
                    intent.putExtra("starttime", edit_startTime.getText().toString());
                    intent.putExtra("endtime", edit_endTime.getText().toString());
                    intent.putExtra("hei_veo", hei_veo);
                    startActivity(intent);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.jiankongguijitime_starttime:
                // isStart tells the dialog's positive button which field to write.
                isStart = true;
                // 显示自定义Dialog
                showMyTimeDialog();
                break;
            case R.id.jiankongguijitime_endtime:
                isStart = false;
                // 显示自定义Dialog
                showMyTimeDialog();
                break;
        }
    }

    /**
     * 弹出日期时间选择框方法
     */
    private void showMyTimeDialog() {

        // 实例化自定义Dialog
        mTimeDialog = new TimeDialog(this);
        // 获取DatePicker对象
        mDatePic = mTimeDialog.getDatePicker();
        // 获取TimePicker对象
        mTimePic = mTimeDialog.getTimePicker();

        // 获取当前系统日历
        Calendar c = Calendar.getInstance();
        // 获取年份
        year = c.get(Calendar.YEAR);
        // 获取月份
        month = c.get(Calendar.MONTH);
        // 获取日
        day = c.get(Calendar.DAY_OF_MONTH);
        // 获取时
        hour = c.get(Calendar.HOUR_OF_DAY);
        // 获取分
        minute = c.get(Calendar.MINUTE);

        // 初始化DatePicker控件
        mDatePic.init(year, month, day, new OnDateChangedListener() {
            // DatePicker months are zero-based, like Calendar.MONTH, which is why the positive
            // button adds 1 to month.
            @Override
            public void onDateChanged(DatePicker arg0, int arg1, int arg2,
                                      int arg3) {
                // 重新为全局时间变量赋值
                year = arg1;
                month = arg2;
                day = arg3;
            }
        });
        // 初始化TimePicker控件
        mTimePic.setOnTimeChangedListener(new OnTimeChangedListener() {
            // If the time picker is never moved, hour and minute keep the values read from the
            // calendar when the dialog opened, because each open resets all five fields to the
            // current time.
            @Override
            public void onTimeChanged(TimePicker arg0, int arg1, int arg2) {

                // 重新为全局时间变量赋值
                hour = arg1;
                minute = arg2;

            }
        });

        // The positive button dismisses the dialog first, then builds the chosen time from the
        // shared fields.
        mTimeDialog.setOnPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                mTimeDialog.dismiss();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The string has no zero padding. Month 0, day 5, hour 9 and minute 7 give "-1-5
                // 9:7:0". SimpleDateFormat still parses it because it reads short numbers, and
                // formatting gives "-01-05 09:07:00".
                String dstr = year + "-" + (month + 1) + "-" + day + " " + hour
                        + ":" + minute + ":0";
                try {
                    Date dd = sdf.parse(dstr);
                    String timeStr = sdf.format(dd);
                    if (isStart) {
                        edit_startTime.setText(timeStr);
                    } else {
                        edit_endTime.setText(timeStr);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        // Cancelling leaves both fields as they were.
        mTimeDialog.setOnNegativeListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mTimeDialog.dismiss();

            }
        });

        mTimeDialog.show();
    }

    @Override
    protected void onDestroy() {
        // 已结束的界面不再留在集合中
        CloseActivityClass.activityList.remove(this);
        // The activity is taken out of the shared list before super.onDestroy, so the list never
        // keeps a finished screen.
        super.onDestroy();
    }
}
