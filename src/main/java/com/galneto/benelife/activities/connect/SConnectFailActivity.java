/*
 * A two-button screen under the shared Wi-Fi setting title. onCreate sets the layout, init looks
 * up the views and setEvent attaches the clicks, in that order, so the buttons exist before they
 * get listeners.
 */
package com.galneto.benelife.activities.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galneto.benelife.BaseActivity;
import com.galneto.benelife.R;
import com.galneto.benelife.activities.machine.NewMachineListActivity;

/**
 * Shown after the third timeout. Finish leads back to the machine list.
 */
public class SConnectFailActivity extends BaseActivity {

	private Button mBackBtn, mNextBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before init, because findViewById finds nothing until the layout is set;
		// in the other order both buttons would be null.
		setContentView(R.layout.activity_connect_fail);
		init();
		setEvent();
	}

	private void init() {
		((TextView)findViewById(R.id.title_text)).setText(R.string.title_wifi_setting);
		mBackBtn = (Button)findViewById(R.id.left_btn);
		mNextBtn = (Button)findViewById(R.id.prompt_finish_btn);
	}

	private void setEvent() {
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SConnectFailActivity.this, NewMachineListActivity.class);
				// If a list screen is already on the back stack, the screens above it are closed
				// and the list is shown from there rather than stacked a second time.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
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
