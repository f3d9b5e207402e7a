/*
 * Splash screen that makes sure the app has an app id and fetches server version info before
 * opening the machine list. A stored id is read from the private preferences file "shareAppid";
 * without one, RegisterAppService runs on a new thread, and ServerVersionInfoService runs on
 * another in every case. Both success listeners, the version error listener and a delayed handler
 * message all lead to startNewMachineListActivity, which opens the list and finishes the splash.
 */
package com.galneto.benelife.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galneto.benelife.MainApplication;
import com.galneto.benelife.R;
import com.galneto.benelife.activities.machine.NewMachineListActivity;
import com.galneto.benelife.entities.AppRegisterInfo;
import com.galneto.benelife.tools.AppTools;
import com.galneto.benelife.tools.NetTools;
import com.galneto.benelife.webInterface.RegisterAppService;
import com.galneto.benelife.webInterface.ServerVersionInfoService;
import com.pelmelio.tools.ViewUtil;
import com.pelmelio.webInterface.InterfaceBase;

public class LoaderActivity extends Activity {

	/**
	 * Of these codes the handler acts only on START_MAIN_FRAME and EXIT_APP.
	 */
	private static final int START_BACKGROUND_TASK = 1001;
	private static final int START_NOVICE_GUIDE = 1002;
	private static final int START_MAIN_FRAME = 1003;
    private static final int EXIT_APP = 1004;
	private Context context;
	private MainApplication application;
	private SharedPreferences sharePref = null;
	private String appId;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loader_layout);
		context = this;
		application = (MainApplication) getApplication();
		
			sharePref = getSharedPreferences("shareAppid", MODE_PRIVATE);
			appId = sharePref.getString("appId", "");
			// An empty string, the default when nothing is stored, counts as no id.
			if(appId!=null&&appId.length()>0){
				application.setAppId(appId);
			}else{
				// Registration and the version check run on separate threads at the same time. The
				// first of them to finish with an app id opens the list.
				registerAppId();
				
			}
			System.out.println("appid=="+appId);
			// Runs whether or not an id was stored; with a stored id, its listener opens the list.
			startCheckVersion();
	}
	private InterfaceBase.OnServiceListener onServiceListener = new InterfaceBase.OnServiceListener() {

		@Override
		public void onSuccess(InterfaceBase interfaceImplement, String message) {
			RegisterAppService service = (RegisterAppService) interfaceImplement;
			AppRegisterInfo info = service.getAppRegisterInfo();
			application.setAppId(info.getUuid(),true);
			
			 // commit writes synchronously, so the id is on disk before the list opens and the
			 // next launch takes the stored-id path.
			 SharedPreferences.Editor editor = sharePref.edit();
			 editor.putString("appId", info.getUuid());
			 editor.commit();
			startNewMachineListActivity();
		}

		@Override
		public void onError(int errorCode, String message) {
			// When connected, the toast is followed 2 seconds later by START_MAIN_FRAME, which
			// opens the list even though registration failed. When offline, the splash stays open
			// and shows the registration_failed text.
			if (NetTools.isNetworkConnected(context)) {
				ViewUtil.toast(context, "Registration failed, please try again");
				
				handler.sendEmptyMessageDelayed(START_MAIN_FRAME, 2000);
			} else {
				ViewUtil.toast(context, getResources().getString(R.string.registration_failed));
			
			}
		}
	};
	private void registerAppId() {
		String imei = AppTools.getIMEI(getApplicationContext());
        RegisterAppService registerAppService = new RegisterAppService(context,
				imei, null, onServiceListener);
		Thread thread = new Thread(registerAppService);
		thread.start();
	}

	private void startCheckVersion() {
		ServerVersionInfoService serverVersionInfoService = new ServerVersionInfoService(
				context, serverVersionInfoServiceListener);
		Thread thread = new Thread(serverVersionInfoService);
		thread.start();
	}
	private InterfaceBase.OnServiceListener serverVersionInfoServiceListener = new InterfaceBase.OnServiceListener() {

		@Override
		public void onSuccess(InterfaceBase interfaceImplement, String message) {
			ServerVersionInfoService service = (ServerVersionInfoService) interfaceImplement;
			application.setVersionInfo(service.getServerVersionInfo());
			// Without an app id yet, registration opens the list when it ends.
			if(!AppTools.isEmpty(application.getAppId())){
				startNewMachineListActivity();
			}
		}

		@Override
		public void onError(int errorCode, String message) {
			// A failed version check does not block startup; the list still opens when an app id
			// is present.
			Toast.makeText(getApplicationContext(), "检查更新失败", Toast.LENGTH_LONG).show();
			if(!AppTools.isEmpty(application.getAppId())){
				startNewMachineListActivity();
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_MAIN_FRAME:
				startNewMachineListActivity();
				break;
			// EXIT_APP has no break and falls through to default, which only breaks.
			case EXIT_APP:
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			default:
				break;
			}
		}
	};

	/**
	 * Finishing the splash means Back from the machine list does not return here, and a later call
	 * opens no second list. The transition call follows startActivity so that it applies to this
	 * switch.
	 */
	private void startNewMachineListActivity() {
		if (isFinishing()) {
			return;
		}
		Intent intent = new Intent(context, NewMachineListActivity.class);
		intent.putExtra("version", true);
		// The flag is set on the application as well as passed as the "version" extra.
		application.isShowVersion=true;
		startActivity(intent);
		
		//进入动画效果
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);  
		//结束掉启动页面
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
