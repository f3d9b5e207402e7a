/*
 * Shows a Wi-Fi setting prompt page and carries along the SSID and password it received as intent
 * extras. Its finish button sends the user back to Step_3_Activity with the same two extras, while
 * the title-bar back button just closes this page.
 */
package com.galneto.benelife.activities.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galneto.benelife.BaseActivity;
import com.galneto.benelife.R;
import com.galneto.benelife.socket.UdpSocket;
import com.pelmelio.custom.view.CustomDialog;

public class Step_3_3_Activity extends BaseActivity {

	private String mSSID,mPassword; 
	private Button mBackBtn, mFinishBtn;
	private UdpSocket udphelper;
	private CustomDialog currentDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both values may be null if the starting intent lacks these extras; this page only passes
		// them on and never reads them.
		mSSID = getIntent().getStringExtra("SSID");
		mPassword = getIntent().getStringExtra("PASS");
		setContentView(R.layout.activity_prompt_step_3_3);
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

	public void onResult(byte event, String obj) {

	}

	public void onMachineResult(byte event, String obj) {
		
	}

	private void init() {
		((TextView)findViewById(R.id.title_text)).setText(R.string.title_wifi_setting);
		mBackBtn = (Button)findViewById(R.id.left_btn);
		mFinishBtn = (Button)findViewById(R.id.prompt_finish_btn);
	}

	private void jumpActivity(Intent intent) {
		startActivity(intent);
	}

	private void setEvent() {
		mFinishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Step_3_3_Activity.this,Step_3_Activity.class);
				// CLEAR_TOP closes every activity above an existing Step_3_Activity in the task,
				// so the flow returns to that step instead of stacking a new copy on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("SSID", mSSID);
				intent.putExtra("PASS", mPassword);
				jumpActivity(intent);
			}
		});

		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
