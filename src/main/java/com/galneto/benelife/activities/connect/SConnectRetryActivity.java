/*
 * onCreate copies the SSID and PASS extras into fields before it builds the layout; the retry
 * click hands them on unchanged under the same keys.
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
 * Shown when one-key provisioning timed out. Retry connects again with the same credentials.
 */
public class SConnectRetryActivity extends BaseActivity {

	private String mSSID,mPassword;
	private Button mBackBtn, mNextBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getStringExtra gives null for a missing extra, and that null is passed on as it is;
		// nothing here checks it.
		mSSID = getIntent().getStringExtra("SSID");
		mPassword = getIntent().getStringExtra("PASS");
		setContentView(R.layout.activity_connect_retry);
		init();
		setEvent();
	}

	private void init() {
		((TextView)findViewById(R.id.title_text)).setText(R.string.title_wifi_setting);
		mBackBtn = (Button)findViewById(R.id.left_btn);
		mNextBtn = (Button)findViewById(R.id.retry_btn);
	}

	private void setEvent() {
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SConnectRetryActivity.this, SConnectingActivity.class);
				intent.putExtra("CONNECT", true);
				intent.putExtra("SSID", mSSID);
				intent.putExtra("PASS", mPassword);
				startActivity(intent);
				// This screen is finished right after the next one starts, so going back from
				// SConnectingActivity does not land on the retry prompt again.
				finish();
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
