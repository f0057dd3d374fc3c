/*
 * Runs the login screen. At start it requests permissions and, when a network is available, checks
 * for an app update on a worker thread and offers a download dialog. onResume fills in the server
 * and saved credentials that FuWuQiActivity and earlier logins stored in preferences. The login
 * button validates the inputs, then posts the name and password to the chosen server on a worker
 * thread. The handler reads the JSON reply's "ztm" code, saves the returned "u"/"u2" values and
 * the credentials on "0", and opens the next screen.
 */
package com.bellatec.youhaoapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bellatec.jishoukaoqin.KaoQinJieMianActivity;
import com.bellatec.other.CloseActivityClass;
import com.bellatec.other.HttpPostRequest;
import com.bellatec.other.MyLog;
import com.bellatec.other.PermissionUtil;
import com.bellatec.other.PublicXinXi;
import com.bellatec.updateversion.UpdateInfo;
import com.bellatec.updateversion.UpdateInfoService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Appended directly to the stored server base URL.
	 */
	private String denglu_url = "CheckUser.do";
	private EditText edit_mima, edit_fuwuqi, edit_name;
	private View blackView;
	private ProgressBar mBar;
	private Button bu_login;
	private CheckBox box_mima;
	/**
	 * Mirrors the checkbox, starting true; it decides whether the password is saved after a
	 * successful login.
	 */
	private boolean isRemember = true;
	private PublicXinXi pp;
	private UpdateInfoService updateInfoService;
	private ProgressDialog progressDialog;
	private UpdateInfo info;
	private Handler banben_handler;
	private PermissionUtil permissionUtil;
	private String fuwuqi_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		CloseActivityClass.activityList.add(this);

		permissionUtil = new PermissionUtil(this);
		permissionUtil.applyPermission();

		setVolumeControlStream(AudioManager.STREAM_MUSIC); // 设置音量键控音乐音量
		initKongJian();
		pp = new PublicXinXi();
		if (!pp.isNetConnected(MainActivity.this)) {
			Toast.makeText(MainActivity.this, "请连接网络", Toast.LENGTH_SHORT)
					.show();
			// With no network, the update check is skipped, so banben_handler and
			// updateInfoService stay unset.
			return;
		} else {
			// Created on the main thread before the worker starts, so the worker can post to it.
			// Any message it receives re-checks isNeedUpdate, and the handler ignores the
			// message's what value.
			banben_handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (updateInfoService.isNeedUpdate()) {
						showUpdateDialog();
					}
				}
			};
			new Thread(new Runnable() {
				public void run() {
					try {
						// The service, info and the message are all set up inside the try; if any
						// step throws, no message is sent and no dialog appears.
						updateInfoService = new UpdateInfoService(
								MainActivity.this);
						info = updateInfoService.getUpdateInfo();
						banben_handler.sendEmptyMessage(2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences share = getSharedPreferences("fuwuqi_name_url",
				Context.MODE_PRIVATE);
		String fuwuqi_name = share.getString("fuwuqi_name", "");
		// "无" is the default when no server was ever picked, and onClick refuses to log in with
		// it.
		fuwuqi_url = share.getString("fuwuqi_url", "无");
		edit_fuwuqi.setText(fuwuqi_name);

		SharedPreferences shareLogin = getSharedPreferences("login_name_mima",
				Context.MODE_PRIVATE);
		String login_name = shareLogin.getString("login_name", "");
		String login_mima = shareLogin.getString("login_mima", "");
		// Only fills the name when one was stored; the password field is always overwritten, so an
		// unremembered password shows as empty.
		if (login_name != "") {
			edit_name.setText(login_name);
		}
		edit_mima.setText(login_mima);
	}

	private void initKongJian() {
		edit_fuwuqi = (EditText) findViewById(R.id.login_fuwuqiedit);
		edit_name = (EditText) findViewById(R.id.login_nameedit);
		edit_mima = (EditText) findViewById(R.id.login_mimaedit);
		edit_fuwuqi.setInputType(InputType.TYPE_NULL); // 不用点击的时候弹出输入键盘
		// A tap opens the server picker, whose saved choice is shown again when onResume runs
		// after it closes.
		edit_fuwuqi.setOnClickListener(this);
		blackView = findViewById(R.id.login_blackview);
		mBar = (ProgressBar) findViewById(R.id.login_progressbar);
		bu_login = (Button) findViewById(R.id.login_button);
		bu_login.setOnClickListener(this);
		box_mima = (CheckBox) findViewById(R.id.login_box);
		box_mima.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isRemember = true;
				} else {
					isRemember = false;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_fuwuqiedit:
			if (!pp.isNetConnected(MainActivity.this)) {
				Toast.makeText(MainActivity.this, "请连接网络", Toast.LENGTH_SHORT)
						.show();
				return;
			}else{
				Intent intent_fuwuqi = new Intent(MainActivity.this,
						FuWuQiActivity.class);
				startActivity(intent_fuwuqi);
			}			
			break;
		case R.id.login_button:
			if (!pp.isNetConnected(MainActivity.this)) {
				Toast.makeText(MainActivity.this, "请连接网络", Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				// Checks run in order and the first failure shows its toast and returns, so at
				// most one message appears per tap. Spaces or newlines anywhere in the name or
				// password reject it.
				if (edit_fuwuqi.getText().toString().length() == 0) {
					Toast.makeText(MainActivity.this, "没有选择服务器",
							Toast.LENGTH_SHORT).show();
					return;					
				} else if (edit_name.getText().toString().length() == 0) {
					Toast.makeText(MainActivity.this, "用户名为空",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (edit_name.getText().toString().contains(" ")
						|| edit_name.getText().toString().contains("\n")) {
					Toast.makeText(MainActivity.this, "用户名不正确",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (edit_mima.getText().toString().length() == 0) {
					Toast.makeText(MainActivity.this, "密码为空",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (edit_mima.getText().toString().contains(" ")
						|| edit_mima.getText().toString().contains("\n")) {
					Toast.makeText(MainActivity.this, "密码不正确",
							Toast.LENGTH_SHORT).show();
					return;
				}else if(fuwuqi_url.equals("无")){
					Toast.makeText(MainActivity.this, "服务器不正确",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// The overlay and progress bar stay up until the handler reports the result.
					blackView.setVisibility(View.VISIBLE);
					mBar.setVisibility(View.VISIBLE);
					httpDengluData();
				}
			}
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// obj is null when the worker could not parse the reply, which lands in the final
			// else.
			JSONObject lastObj = (JSONObject) msg.obj;
			if (lastObj != null && lastObj.has("ztm") && !lastObj.isNull("ztm")) {
				try {
					String ztm = lastObj.getString("ztm");
					// Only "0" counts as success; three other listed codes each get their own
					// toast, and any other value gets a generic one.
					if (ztm.equals("0")) {
						if (lastObj.has("u") && !lastObj.isNull("u")) {
							String uStr = lastObj.getString("u");
							String u2 = "";
							// u2 is optional and is stored as an empty string when absent.
							if (lastObj.has("u2")) {
								u2 = lastObj.getString("u2");
							}
							SharedPreferences share_u = getSharedPreferences(
									"u", Context.MODE_PRIVATE); // 保存u和u2值
							SharedPreferences.Editor editor_u = share_u
									.edit();
							editor_u.putString("u", uStr);
							editor_u.putString("u2", u2);
							editor_u.commit();

							// 如果换用户的时候,每次要清除一下baojingid
							SharedPreferences share = getSharedPreferences(
									"login_name_mima", Context.MODE_PRIVATE); // 存放登陆的用户名和密码
							String old_name = share.getString("login_name",
									"");
							// Compares the previously stored name with the one just used, so the
							// alert id and alert text are reset only when a different user logs
							// in.
							if (!old_name.equals(edit_name.getText()
									.toString())) {
								// 保存baojingid的
								SharedPreferences sharedPreferences = getSharedPreferences(
										"baojingid",
										Context.MODE_PRIVATE);
								SharedPreferences.Editor editor2 = sharedPreferences
										.edit();
								editor2.putString("lastid", "0"); // 重置为0
								editor2.commit();
								// 清除保存的报警信息
								SharedPreferences ss = getSharedPreferences(
										"shishibaojing", Context.MODE_PRIVATE);
								SharedPreferences.Editor edit = ss.edit();
								edit.putString("baojingxinxi", ""); // 清除上次记录
								edit.commit();
							}

							SharedPreferences.Editor editor = share.edit();
							editor.putString("login_name", edit_name
									.getText().toString());
							// With the box unchecked, an empty password is stored, so onResume
							// leaves the field blank next time.
							if (isRemember) {
								editor.putString("login_mima", edit_mima
										.getText().toString());
							} else {
								editor.putString("login_mima", "");
							}
							editor.commit();

							blackView.setVisibility(View.GONE);
							mBar.setVisibility(View.GONE);

							// 如果登陆结果的sgdriver>0则跳转到考勤界面
							if (lastObj.has("sgdriver")
									&& lastObj.getInt("sgdriver") > 0) {
								Intent intent = new Intent(
										MainActivity.this,
										KaoQinJieMianActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent(
										MainActivity.this,
										TotaleActivity.class);
								intent.putExtra("biaozhi", "denglu");
								startActivity(intent);
								MainActivity.this.finish();
							}

						} else {
							blackView.setVisibility(View.GONE);
							mBar.setVisibility(View.GONE);
							Toast.makeText(MainActivity.this, "u为空,请重新登陆",
									Toast.LENGTH_SHORT).show();
						}
					} else if (ztm.equals("000104")) {
						blackView.setVisibility(View.GONE);
						mBar.setVisibility(View.GONE);
						Toast.makeText(MainActivity.this, "用户名或密码错误",
								Toast.LENGTH_SHORT).show();
					} else if (ztm.equals("001101")) {
						blackView.setVisibility(View.GONE);
						mBar.setVisibility(View.GONE);
						Toast.makeText(MainActivity.this, "用户登录超时",
								Toast.LENGTH_SHORT).show();
					} else if (ztm.equals("000105")) {
						blackView.setVisibility(View.GONE);
						mBar.setVisibility(View.GONE);
						Toast.makeText(MainActivity.this, "此用户已禁用，请联系管理员",
								Toast.LENGTH_SHORT).show();
					} else {
						blackView.setVisibility(View.GONE);
						mBar.setVisibility(View.GONE);
						Toast.makeText(MainActivity.this, "ztm不是0,请重新登陆",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				blackView.setVisibility(View.GONE);
				mBar.setVisibility(View.GONE);
				Toast.makeText(MainActivity.this, "数据为null,请重新登陆",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void httpDengluData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Nothing is inserted between the two parts, so the stored base must already end
				// with a path separator.
				String all_url = fuwuqi_url + denglu_url;

				MyLog.e("tag", "fuwuqi:"+all_url);
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userName", edit_name.getText().toString()));
				params.add(new BasicNameValuePair("password", edit_mima.getText().toString()));
				HttpPostRequest postRe = new HttpPostRequest(MainActivity.this);
				String result = postRe.httpPostRequest(all_url, params); // 登陆后的结果，返回的是u和u2 ,本次请求登陆的结果
				MyLog.e("tag", "结果:" + result);
				// Turning null into "" makes the JSONObject constructor throw, so a failed request
				// ends in the empty-message path.
				if (result == null) {
					result = "";
				}
				try {
					JSONObject obj = new JSONObject(result);
					Message mess = new Message();
					mess.obj = obj;
					handler.sendMessage(mess); // 带参数
				} catch (JSONException e) {
					// Sends no obj, which the handler treats as null data.
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 显示更新对话框
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("有新版本");
		// Without cancel, the user must pick one of the two buttons to dismiss it.
		builder.setCancelable(false);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The download starts only when external storage is mounted; otherwise a
						// toast is shown and nothing is downloaded.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							downFile(info.getUrl());
						} else {
							Toast.makeText(MainActivity.this, "SD卡不可用,请插入SD卡", Toast.LENGTH_SHORT).show();
						}
					}
				});
		builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
					// Declining just closes the dialog; the check runs again the next time this
					// screen is created.
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show(); // 显示对话框
	}

	private void downFile(String url) {
		// The dialog starts at 0 and is passed, with banben_handler, to the service that performs
		// the download.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载");
		progressDialog.setMessage("请稍等...");
		progressDialog.setProgress(0);
		progressDialog.show();
		updateInfoService.downLoadFile(url, progressDialog, banben_handler);
	}

}
