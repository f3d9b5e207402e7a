/*
 * Entry screen of the add-purifier steps, built in onCreate as layout, then view lookups, then
 * listeners; it carries no data of its own.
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
 * First step of adding a purifier: the user readies the purifier, then sets the Wi-Fi on OnekeyActivity.
 */
public class SRadarActivity extends BaseActivity {

	private Button mBackBtn, mNextBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radar);
		init();
		setEvent();
	}

	private void init() {
		((TextView)findViewById(R.id.title_text)).setText(R.string.title_wifi_setting);
		mBackBtn = (Button)findViewById(R.id.left_btn);
		mNextBtn = (Button)findViewById(R.id.radar_next_btn);
	}

	private void setEvent() {
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No extras are put on this intent, so OnekeyActivity starts with none.
				Intent intent = new Intent(SRadarActivity.this, OnekeyActivity.class);
				// This screen is not finished here, so going back from OnekeyActivity returns to
				// it; only the back button closes it.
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
