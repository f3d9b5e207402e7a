/*
 * Shows an options menu for the machine currently selected in MainApplication and routes each row
 * to its action. onCreate reads the MENU_STATUS and IS_OPEN_TIMER extras, hides rows according to
 * the status, and shows red dots when the app or the firmware has an update. Every navigation goes
 * through jumpActivity, which finishes this menu. Rename and delete find the current machine in
 * the shared machine list by getMachineID12, persist the change through AppTools, and return to
 * the machine list. Socket results are parsed in onResult, and an offline report for the current
 * machine also sends the user back to the list.
 */
package com.galneto.benelife.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galneto.benelife.BaseActivity;
import com.galneto.benelife.MainApplication;
import com.galneto.benelife.R;
import com.galneto.benelife.activities.connect.SRadarActivity;
import com.galneto.benelife.activities.machine.NewMachineListActivity;
import com.galneto.benelife.dialog.AppDialog;
import com.galneto.benelife.dialog.DialogUtils;
import com.galneto.benelife.entities.Machine;
import com.galneto.benelife.entities.MachineVersionBean;
import com.galneto.benelife.su.BaseSocketData;
import com.galneto.benelife.tools.AppTools;
import com.galneto.benelife.tools.DataTools;
import com.galneto.benelife.tools.Tools;
import com.galneto.benelife.webInterface.DeleteMachineService;
import com.pelmelio.tools.LKLog;
import com.pelmelio.tools.ViewUtil;
import com.pelmelio.webInterface.InterfaceBase;

import java.text.ParseException;
import java.util.List;

public class MenuActivity extends BaseActivity {
	protected static final String TAG = "MenuActivity";
	/**
	 * A missing MENU_STATUS extra falls back to MENU_STATUS_4, which matches none of the branches
	 * in onCreate, so every row stays visible.
	 */
	public static final int MENU_STATUS_1 = 1; //主页面
	public static final int MENU_STATUS_2 = 2; //滤芯页面
	public static final int MENU_STATUS_3 = 3; //设备页面
	public static final int MENU_STATUS_4 = 4; //开关按钮
	
	private MainApplication application;
	private TextView mRenameTextView;
	private TextView mDeleteTextView;
	private TextView mFilterTextView;
	private TextView mTimerTextView;
	private TextView mControlTextView;
	private TextView mAddTextView;
	private RelativeLayout mVersionTextView;
	private TextView mCancelTextView;
	private Context context;
	private int mStatus;
	/**
	 * Read once from the intent and passed unchanged to the timer and filter screens.
	 */
	private boolean isOpenTimer;
	/**
	 * Red dot on the firmware version row, made visible only when the stored MachineVersionBean
	 * has a nonzero upType.
	 */
	public ImageView machine_version_up_view;
	private RelativeLayout machine_version_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_menu);
		application = (MainApplication) getApplication();
		mStatus = getIntent().getIntExtra("MENU_STATUS", MENU_STATUS_4);
		isOpenTimer = getIntent().getBooleanExtra("IS_OPEN_TIMER", false);
		
		machine_version_layout = (RelativeLayout) findViewById(R.id.machine_version_layout);
		
		mRenameTextView = (TextView) findViewById(R.id.menu_rename);
		mDeleteTextView = (TextView) findViewById(R.id.menu_delete_machine);
		mFilterTextView = (TextView) findViewById(R.id.menu_jump_filter);
		mTimerTextView = (TextView) findViewById(R.id.menu_jump_timer);
		mControlTextView = (TextView) findViewById(R.id.menu_control_machine);
		mAddTextView = (TextView) findViewById(R.id.menu_add_machine);
		mVersionTextView = (RelativeLayout) findViewById(R.id.menu_version_layout);
		mCancelTextView = (TextView) findViewById(R.id.menu_cancel);
		
		TextView menu_machine_version = (TextView) findViewById(R.id.menu_machine_version);
		menu_machine_version.setOnClickListener(mButtonClickListener);
		
		TextView menu_version = (TextView)findViewById(R.id.menu_version);
		ImageView version_up_view = (ImageView)findViewById(R.id.menu_version_up_view);
		machine_version_up_view = (ImageView)findViewById(R.id.machine_version_up_view);
		menu_version.setOnClickListener(mButtonClickListener);
		machine_version_layout.setOnClickListener(mButtonClickListener);
		
		mRenameTextView.setOnClickListener(mButtonClickListener);
		mDeleteTextView.setOnClickListener(mButtonClickListener);
		mFilterTextView.setOnClickListener(mButtonClickListener);
		mTimerTextView.setOnClickListener(mButtonClickListener);
		mControlTextView.setOnClickListener(mButtonClickListener);
		mAddTextView.setOnClickListener(mButtonClickListener);
		mVersionTextView.setOnClickListener(mButtonClickListener);
		mCancelTextView.setOnClickListener(mButtonClickListener);
		
		// The application's checkVersion decides whether the app-update dot next to the app
		// version row is shown.
		boolean version = application.checkVersion();
		if (version) {
			version_up_view.setVisibility(View.VISIBLE);
		} else {
			version_up_view.setVisibility(View.GONE);
		}
		
		// With no bean, the dot keeps whatever visibility the layout gives it.
		MachineVersionBean machineVersion = application.getMachineVersion();
		if (machineVersion != null) {
			if (machineVersion.getUpType() == 0) {
				//已经是最新版本
			} else {
				//显示小红点更新最新
				machine_version_up_view.setVisibility(View.VISIBLE);
			}
		}
		
		// The unbound state hides every machine-specific row, including firmware version, leaving
		// only the rows that do not need a selected machine.
		if (mStatus == MENU_STATUS_1) { //未绑定页面
			machine_version_layout.setVisibility(View.GONE);
			findViewById(R.id.menu_rename_layout).setVisibility(View.GONE);
			findViewById(R.id.menu_delete_machine_layout).setVisibility(View.GONE);
			findViewById(R.id.menu_jump_filter_layout).setVisibility(View.GONE);
			findViewById(R.id.menu_jump_timer_layout).setVisibility(View.GONE);
			findViewById(R.id.menu_control_machine_layout).setVisibility(View.GONE);
		} else if (mStatus == MENU_STATUS_2) { //滤芯页面
			findViewById(R.id.menu_jump_timer_layout).setVisibility(View.GONE);
		} else if (mStatus == MENU_STATUS_3) { //设备页面
			findViewById(R.id.menu_jump_filter_layout).setVisibility(View.GONE);
		}
	}
	
	/**
	 * One listener serves all rows and dispatches by view id. App version and firmware version
	 * each have two ids, the layout and its label, so tapping either does the same thing. Unlisted
	 * ids do nothing.
	 */
	View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_rename:
				clickRename();
				break;
			case R.id.menu_delete_machine:
				clickDelete();
				break;
			case R.id.menu_jump_filter:
				clickJumpFilter();
				break;
			case R.id.menu_jump_timer:
				clickJumpTimer();
				break;
			case R.id.menu_control_machine:
				clickControl();
				break;
			case R.id.menu_add_machine:
				clickAdd();
				break;
			case R.id.menu_version_layout: {
				clickCheckVersion();
			}
			break;
			case R.id.menu_version: {
				clickCheckVersion();
			}
			break;
			
			case R.id.machine_version_layout: {
				showMachineVersion();
			}
			break;
			
			case R.id.menu_machine_version: {
				showMachineVersion();
			}
			break;
			
			case R.id.menu_cancel:
				finish();
				break;
			}
		}
	};
	
	/**
	 * Does nothing without a selected machine that has a 12-character id. Otherwise the current
	 * name is offered as the dialog's initial text.
	 */
	private void clickRename() {
		Machine m = MainApplication.getApplication().getMachine();
		if (m == null || m.getMachineID12() == null) {
			return;
		}
		final EditText editText = new EditText(this);
		editText.setText(m.getName());
		CharSequence text = editText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable)text;
			Selection.setSelection(spanText, text.length());
		}
		
		AppDialog dialog = new AppDialog(context);
		dialog.createInputDialog(context, getResources().getString(R.string.rename), editText.getText().toString(), new AppDialog.OnInputDialogListener() {
			@Override
			public void onRightButtonClick(String str) {
				// On confirm, the list entry with the same getMachineID12 is renamed, persisted
				// with AppTools.updateMachine, and the user is sent back to the machine list.
				List<Machine> machines = MainApplication.getApplication().getMachines();						
				int i = 0;
				for(; i < machines.size(); i++){
					Machine mm = machines.get(i);
					if (m.getMachineID12().equals(mm.getMachineID12())) {
						mm.setName(str);
						break;
					}
				}
				// A machine no longer in the shared list is saved through the current one.
				Machine mm = i < machines.size() ? machines.get(i) : m;
				mm.setName(str);
				AppTools.updateMachine(MenuActivity.this, mm);
				
				clickControl();
			}
			
			@Override
			public void onLeftButtonClick() {
			}
		});
		dialog.show();
	}
	
	/**
	 * A confirmation dialog comes first. Only its right button starts the server-side delete,
	 * shown with a progress dialog. Local removal happens only in onSuccess, and onError just
	 * shows a failure toast.
	 */
	private void clickDelete() {
		final Machine m = MainApplication.getApplication().getMachine();
		if (m == null || m.getMachineID12() == null) {
			return;
		}
		
		AppDialog dialog = new AppDialog(context);
		dialog.createDeleteConfirmDialog(context, new AppDialog.OnConfirmDialogListener() {
			@Override
			public void onLeftButtonClick() {
			}
			
			@Override
			public void onRightButtonClick() {
				final DialogUtils dialog = new DialogUtils(context);
				dialog.showCustomProgressDialog("正在删除...");
				DeleteMachineService deleteService =  new DeleteMachineService(context, MainApplication.getApplication().getAppId(), m.getMachineID12(), new InterfaceBase.OnServiceListener() {
					@Override
					public void onSuccess(InterfaceBase arg0, String arg1) {
						dialog.dismissCustomProgressDialog();
						deleteMachine(m);
					}
					
					@Override
					public void onError(int arg0, String arg1) {
						dialog.dismissCustomProgressDialog();
						ViewUtil.toast(context, "删除失败");
					}
				});
				// DeleteMachineService is passed to a Thread, so the request runs off the UI
				// thread.
				Thread thread = new Thread(deleteService);
				thread.start();
			}
		});
		dialog.show();
	}
	
	/**
	 * Finds the entry with the same getMachineID12 and removes that same instance from the shared
	 * list. If no entry matches, the list is left as it is and the machine passed in is still
	 * handed to AppTools.deleteMachine.
	 */
	private void deleteMachine(Machine m) {
		List<Machine> machines = MainApplication.getApplication().getMachines();
		int i = 0;
		for(; i < machines.size(); i++){
			Machine mm = machines.get(i);
			if (m.getMachineID12().equals(mm.getMachineID12())) {
				break;
			}
		}
		
		Machine mm = m;
		
		if (i < machines.size()) {
			mm = machines.get(i);
			machines.remove(mm);
		}
		
		AppTools.deleteMachine(this, mm);
		
		clickControl();
	}
	
	private void clickAdd() {
		Intent intent = new Intent(this, SRadarActivity.class);
		jumpActivity(intent);
	}
	
	private void clickCheckVersion() {
		MainApplication mainApplication = (MainApplication) getApplication();
		mainApplication.updateVersion(this);
	}
	
	/**
	 * The timer screen needs the machine's getMachineID16, so a machine without one leaves the
	 * menu open.
	 */
	private void clickJumpTimer() {
		Machine m = MainApplication.getApplication().getMachine();
		if (m == null || m.getMachineID16() == null) {
			return;
		}
		Intent intent = new Intent(this, TimerActivity.class);
		intent.putExtra("machine", MainApplication.getApplication().getMachine());
		intent.putExtra("IS_OPEN_TIMER", isOpenTimer);
		jumpActivity(intent);
	}
	
	private void clickJumpFilter() {
		Machine m = MainApplication.getApplication().getMachine();
		if (m == null || m.getMachineID16() == null) {
			return;
		}
		Intent intent = new Intent(this, FilterActivity.class);
		// The filter screen receives three filter strings and the id taken from the application,
		// along with the machine itself.
		intent.putExtra("PRE_KEY", MainApplication.getApplication().getPreString());
		intent.putExtra("CTO_KEY", MainApplication.getApplication().getCtoString());
		intent.putExtra("HEPA_KEY", MainApplication.getApplication().getHepaString());
		intent.putExtra("MACHINE_ID_16", MainApplication.getApplication().getMid());
		intent.putExtra("machine", MainApplication.getApplication().getMachine());
		intent.putExtra("IS_OPEN_TIMER", isOpenTimer);
		jumpActivity(intent);
	}
	
	/**
	 * Target after rename, delete and offline. FLAG_ACTIVITY_CLEAR_TOP clears any activities above
	 * an existing machine-list instance in the back stack instead of stacking a new copy.
	 */
	private void clickControl() {
		Intent intent = new Intent(this, NewMachineListActivity.class);
		intent.putExtra("version", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("NETWORK_FLAG", false);
		jumpActivity(intent);
	}
	
	/**
	 * Reached only from the right button of the firmware version dialog.
	 */
	private void clickVersionRemind() {
		Intent intent = new Intent(this, VersionRemindActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("NETWORK_FLAG", false);
		jumpActivity(intent);
	}
	
	/**
	 * Finishing right after starting the target keeps this menu out of the back stack, so Back
	 * never returns to it.
	 */
	private void jumpActivity(Intent intent) {
		startActivity(intent);
		finish();
	}
	
	/**
	 * Each entry from Tools.getOnlineAndOfflineList is parsed as a BaseSocketData. Only 'S'
	 * commands are acted on: "000" marks a device offline and "111" online, which is only logged.
	 * Because the catch sits outside the loop, a ParseException on one entry skips every entry
	 * after it.
	 */
	@Override
	public void onResult(byte type, String msg) {
		try {
			String[] strs = Tools.getOnlineAndOfflineList(msg);
			if (strs != null) {
				for (int i = 0; i < strs.length; i++) {
					BaseSocketData bsd = new BaseSocketData(strs[i], DataTools.newMap());
					char cmdType = bsd.getControlCMDType();
					if (cmdType == 'S') {
						if ("000".equals(bsd.getControlCMD())) {
							LKLog.e("MenuActivity 仪器下线 ####> " + bsd.getApparatusSerial());
							// 仪器下线
							machineOffLine(bsd.getApparatusSerial());
						} else if ("111".equals(bsd.getControlCMD())) {
							LKLog.e("MenuActivity 仪器上线 ===> " + bsd.getApparatusSerial());
							// 仪器上线
						}
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onMachineResult(byte type, String msg) {
	}
	
	/**
	 * The reported serial is compared with the current machine's getMachineID16. Only a match
	 * shows the disconnected toast and returns to the list, and a missing machine or id is
	 * ignored.
	 */
	private void machineOffLine(String uuid) {
		Machine machine = MainApplication.getApplication().getMachine();
		if (machine == null || machine.getMachineID16() == null) {
			return;
		}
		if (machine.getMachineID16().equals(uuid)) {
			// 当前仪器离线
			ViewUtil.toast(this, getResources().getString(R.string.current_device_is_disconnected));
			clickControl();
		}
	}
	
	/**
	 * A null bean means no firmware data has been received, so the user is asked by toast to
	 * restart the app and no dialog opens.
	 */
	private void showMachineVersion() {
		
		MachineVersionBean versionBean = application.getMachineVersion();
		if (versionBean == null) {
			Toast.makeText(context, "请退出程序程序试一次，抱歉！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		//icver  主固件版本
		//wifiver  wifi固件版本
		//lasticver 主固件最新版本
		//lastwifiver wifi固件最新版本
		//upType 为 0 表示已经是最新版本
		
		String icver = versionBean.getIcVer();
		// Blank and null values both become "" so the concatenations below never print "null".
		if (icver == null || icver.length() <= 0) {
			icver = "";
		}
		
		String wifiVer = versionBean.getWifiVer();
		if (wifiVer == null || wifiVer.length() <= 0) {
			wifiVer = "";
		}
		
		String lastIcver = versionBean.getLastIcVer();
		if (lastIcver == null || lastIcver.length() <= 0) {
			lastIcver = "";
		}
		
		String lastWifi = versionBean.getLastWifiVer();
		if (lastWifi == null || lastWifi.length() <= 0) {
			lastWifi = "";
		}
		
		//标识是否需要更新
		int isUpVersion = 0;
        if (versionBean.getUpType() == 0) {
        	//已经是最新版本
        	isUpVersion = 1;
        } else {
        	//需要更新
        	isUpVersion = 0;
        }
        
        if (icver == null || "0000".equals(icver)) {
        	isUpVersion = 1; //不用更新
        }
		
		// Main and wifi versions are joined with a dot, so icver "12" and wifiVer "3" display as
		// "12.3". If both are empty, only "." is shown.
		String oldversion =   "固件程序当前版本:" + icver + "." +  wifiVer;
		String newVersion =   "固件程序最新版本:" + lastIcver + "." + lastWifi ;
		
		AppDialog dialog = new AppDialog(context,isUpVersion);
		dialog.createVersionDialog(context,oldversion, newVersion, new AppDialog.OnConfirmDialogListener() {
			@Override
			public void onRightButtonClick() {
				// The right button opens the version reminder screen and also closes this menu.
				clickVersionRemind();
			}
			
			@Override
			public void onLeftButtonClick() {
			}
		});
		dialog.show();
	}
	
}
