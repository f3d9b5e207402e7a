/*
 * Asks the user a yes-or-no question during Wi-Fi setup and routes the flow from the answer. The
 * SSID and password arrive as intent extras and are forwarded unchanged to whichever page comes
 * next. Yes opens SConnectingActivity for a result, no opens Step_3_1_Activity, and the title-bar
 * back button closes this page.
 */
package com.galneto.benelife.activities.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galneto.benelife.BaseActivity;
import com.galneto.benelife.R;
import com.galneto.benelife.socket.UdpSocket;
import com.pelmelio.custom.view.CustomDialog;

public class Step_3_Activity extends BaseActivity {
	
	private static final String TAG = "Step_3_Activity";
	private Button mYesBtn,mNoBtn,mBackBtn;
	private String mSSID,mPassword; 
	public static final int TIMER_ONEKEY = 1000*60;
	private UdpSocket udphelper;
	private CustomDialog currentDialog;
	public static final int STATUS_UNKNOWN = 0;
	public static final int STATUS_SUCC = 106;
	public static final int STATUS_FAIL = 107;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mSSID = getIntent().getStringExtra("SSID");
		mPassword = getIntent().getStringExtra("PASS");
		setContentView(R.layout.activity_prompt_step_3);
		init();
		setEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onResult(byte event, String obj) {

	}

	@Override
	public void onMachineResult(byte event, String obj) {
		
	}

	/**
	 * Must run after setContentView, since every lookup here reads the layout set in onCreate;
	 * setEvent then relies on the three buttons found here.
	 */
	private void init() {
		((TextView)findViewById(R.id.title_text)).setText(R.string.title_wifi_setting);
		mBackBtn = (Button)findViewById(R.id.left_btn);
		mYesBtn = (Button)findViewById(R.id.prompt_yes_btn);
		mNoBtn = (Button)findViewById(R.id.prompt_no_btn);
	}

	private void jumpActivity(Intent intent) {
		startActivity(intent);
	}

	private void setEvent() {
		mYesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Step_3_Activity.this, SConnectingActivity.class);
				// SConnectingActivity receives CONNECT set to true plus the credentials, and it is
				// started for a result with request code 100, so its outcome comes back to this
				// activity's onActivityResult.
				intent.putExtra("CONNECT", true);
				intent.putExtra("SSID", mSSID);
				intent.putExtra("PASS", mPassword);
				startActivityForResult(intent,100);
			}
		});

		mNoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the yes path, this starts Step_3_1_Activity normally, so no result comes
				// back here and this page stays on the stack beneath it.
				Intent intent = new Intent(Step_3_Activity.this,Step_3_1_Activity.class);
				intent.putExtra("SSID", mSSID);
				intent.putExtra("PASS", mPassword);
				jumpActivity(intent);
			}
		});

		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing returns to whatever screen started this one, and no result is set.
				finish();
			}
		});
	}
}
