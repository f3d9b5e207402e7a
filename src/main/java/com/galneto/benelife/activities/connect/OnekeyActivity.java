/*
 * Shows the Wi-Fi setup form before device provisioning. It keeps the field showing the phone's
 * current SSID and restores the last password typed, then hands both to Step_2_Activity. onResume
 * calls init, which loads the password from the "wifiSharePre" preferences and starts a handler
 * loop that re-reads the SSID every 500 ms until onStop removes the pending message. The back and
 * commit paths both call savePassword first, which relies on sharedPreferences having been
 * assigned by init in onResume.
 */
package com.galneto.benelife.activities.connect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galneto.benelife.BaseActivity;
import com.galneto.benelife.R;
import com.galneto.benelife.tools.AppTools;
import com.pelmelio.tools.LKLog;

import java.util.List;

/**
 * 
 * 类描述：添加设备页
 * 主要功能：获取当前连接的wifi | 跳转wifi连接页
 */
public class OnekeyActivity extends BaseActivity {
    private final static String TAG = "OnekeyActivity";
    private Button backButton, commitButton, chooseWifiButton;
    /**
     * Shows the SSID. It is filled by the polling loop, by the return from system Wi-Fi settings
     * or by the scan-result dialog.
     */
    private TextView editUsername;
    private EditText editPassword;
    /**
     * Stays null until init runs in onResume; savePassword dereferences it, so it must not be
     * called before the first onResume.
     */
    private SharedPreferences sharedPreferences = null;

    private Context context;
   
    /**
     * Message code for the SSID polling loop, also used to cancel that loop.
     */
    public static final int UPDATE_WIFI_SSID = 1000;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onekey);
        context = this;
        findById();
        setEvent();
    }

    /***
     * 初始化控件
     */
    private void findById() {
    	TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.title_wifi_setting);
        backButton = (Button) findViewById(R.id.left_btn);
        commitButton = (Button) findViewById(R.id.yes_btn);
        editUsername= (TextView) findViewById(R.id.username_edit_text);
        editPassword = (EditText) findViewById(R.id.password_edit_text);
        chooseWifiButton = (Button) findViewById(R.id.no_btn);
    }

    /***
     * 设置事件
     */
    private void setEvent() {
        backButton.setOnClickListener(backOnClickListener);
        chooseWifiButton.setOnClickListener(chooseWifiButtonOnClickListener);
        commitButton.setOnClickListener(commitWifiButtonOnClickListener);
    }

    /***
     * 读取上次保存的wifi密码，并开始定时刷新SSID
     */
    private void init() {
        sharedPreferences = getSharedPreferences("wifiSharePre", MODE_PRIVATE);
        String wifiPassword = sharedPreferences.getString("PASS", "");
        editPassword.setText(wifiPassword);
        // Pending polls are removed before a new one is sent because each message reschedules
        // itself. Without this, every onResume would add another loop and the polling rate would
        // double.
        handler.removeMessages(UPDATE_WIFI_SSID);
        handler.sendEmptyMessage(UPDATE_WIFI_SSID);
    }

    /***
     * 返回
     */
    View.OnClickListener backOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            savePassword();
            finish();
        }
    };

    /***
     * 选择wifi
     */
    View.OnClickListener chooseWifiButtonOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            // Request code 100 is the one onActivityResult checks to refresh the SSID after the
            // settings screen closes.
            startActivityForResult(intent, 100);
        }
    };
    
    Handler handler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
			case UPDATE_WIFI_SSID:
				setWiFiSSIDTextView();
				// Re-posts itself, so the loop runs until removeMessages is called in onStop or
				// init.
				handler.sendEmptyMessageDelayed(UPDATE_WIFI_SSID, 500);
				break;
			default:
				break;
			}
    	};
    };
    
	public void setWiFiSSIDTextView() {
		String wifiSSID = AppTools.getWiFiSSID(context);
		
		// Returns early without clearing the field, so an SSID shown earlier stays visible while
		// no network is reported.
		if (wifiSSID == null || "".equals(wifiSSID)) {
			return;
		}
		editUsername.setText(wifiSSID);
	}
    
    protected void onResume() {
    	super.onResume();
    	init();
    }

    protected void onStop() {
    	super.onStop();
    	handler.removeMessages(UPDATE_WIFI_SSID);
    }

    protected void onDestroy() {
    	super.onDestroy();
    }

    public void onBackPressed() {
    	super.onBackPressed();
    }

    /**
     * The back key saves the password and finishes. Every key returns false here without calling
     * super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            savePassword();
            finish();
        }
        return false;
    }

    /***
     * 从wifi设置页返回后刷新SSID
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LKLog.d(TAG + " ==>onActivityResult || requestCode ==> " + requestCode + " || resultCode ==>" + resultCode);
        if (requestCode == 100) {
        	setWiFiSSIDTextView();
        }
    }

    /***
     * 连上wifi,跳转下一步
     */
    private void jumpActivity(String username, String password) {
        savePassword();
        Intent intent = new Intent(OnekeyActivity.this, Step_2_Activity.class);
        // The SSID and password go to the next step under the keys "SSID" and "PASS", unchecked,
        // so empty strings pass through as they are.
        intent.putExtra("SSID", username);
        intent.putExtra("PASS", password);
        startActivity(intent);
    }

    /***
     * 确认连上wifi
     */
    View.OnClickListener commitWifiButtonOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String username = editUsername.getText().toString();
            String password = editPassword.getText().toString();
            jumpActivity(username, password);
        }
    };

    /***
     * 保存上次输入wifi密码
     */
    private void savePassword() {
        String password = editPassword.getText().toString();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("PASS", password);
        // commit writes synchronously, so the password is stored before finish or the next
        // activity starts.
        editor.commit();
    }

    public void onReceiveNewNetworks(List<ScanResult> wifiList) {
        // Dialog entries follow the scan order of wifiList, and picking entry which writes
        // ssids[which] into the SSID field. An empty list shows a dialog with only the cancel
        // button.
        final String[] ssids = new String[wifiList.size()];
        for (int i = 0; i < wifiList.size(); ++i) {
            ScanResult result = wifiList.get(i);
            ssids[i] = result.SSID;
        }

        new AlertDialog.Builder(this)
                .setTitle("SSID Select")
                .setItems(ssids, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editUsername.setText(ssids[which]);
                    }
                })
                .setNegativeButton("cancel", null)
                .show();
    }
}
