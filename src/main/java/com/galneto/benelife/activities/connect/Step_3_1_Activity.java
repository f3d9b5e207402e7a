/*
 * Passes the credentials through a prompt. onCreate keeps the SSID and PASS extras in fields, and
 * the next click forwards both under the same keys, so each step reads them by those names.
 */
package com.galneto.benelife.activities.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galneto.benelife.BaseActivity;
import com.galneto.benelife.R;

/**
 * Reached by No on Step_3_Activity: tells the user to restart the purifier and hands the credentials on to Step_3_3_Activity.
 */
public class Step_3_1_Activity extends BaseActivity {

	private String mSSID,mPassword;
	private Button mBackBtn, mNextBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras become null here and travel on as null.
		mSSID = getIntent().getStringExtra("SSID");
		mPassword = getIntent().getStringExtra("PASS");
		setContentView(R.layout.activity_prompt_step_3_1);
		init();
		setEvent();
	}

	private void init() {
		((TextView)findViewById(R.id.title_text)).setText(R.string.title_wifi_setting);
		mBackBtn = (Button)findViewById(R.id.left_btn);
		mNextBtn = (Button)findViewById(R.id.prompt_next_btn);
	}

	private void setEvent() {
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Step_3_1_Activity.this, Step_3_3_Activity.class);
				intent.putExtra("SSID", mSSID);
				intent.putExtra("PASS", mPassword);
				// This screen is not finished, so returning from Step_3_3_Activity shows it again;
				// only the back button closes it.
				startActivity(intent);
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
