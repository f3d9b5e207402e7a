/*
 * Shows three percentage values, pre, CTO and HEPA, for one machine, each row colored and
 * captioned by how low it is. onCreate takes the starting values as decimal strings from
 * MainApplication, binds the views, wires the title buttons and draws once. onResult later
 * replaces the strings from socket status messages for the same machine id, writes them back to
 * MainApplication and redraws. Offline notices in socket messages that name the application's
 * current machine send the user back to the machine list.
 */
package com.galneto.benelife.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galneto.benelife.BaseActivity;
import com.galneto.benelife.MainApplication;
import com.galneto.benelife.R;
import com.galneto.benelife.activities.machine.NewMachineListActivity;
import com.galneto.benelife.entities.Machine;
import com.galneto.benelife.entities.MachineVersionBean;
import com.galneto.benelife.su.BaseSocketData;
import com.galneto.benelife.su.CommandData;
import com.galneto.benelife.tools.DataTools;
import com.galneto.benelife.tools.Tools;
import com.pelmelio.tools.LKLog;
import com.pelmelio.tools.ViewUtil;

import java.text.ParseException;
import java.util.Map;

public class FilterActivity extends BaseActivity {

	private static final String TAG = "FilterActivity";
	// View initialization
	private Button backButton;
	private Button menuButton;
	private TextView mCtoTextView;
	private TextView mHepaTextView;
	private TextView mPreTextView;
	private TextView mCtoValueTextView;
	private TextView mHepaValueTextView;
	private TextView mPreValueTextView;

	private ImageView mCtoPromptImageView;
	private ImageView mHepaPromptImageView;
	private ImageView mPrePromptImageView;
	
	private View mCtoPromptLayout;
	private View mHepaPromptLayout;
	private View mPrePromptLayout;
	
	
	private TextView mCtoPromptValueTextView;
	private TextView mHepaPromptValueTextView;
	private TextView mPrePromptValueTextView;
	
	private ImageView mCtoImageView,mHepaImageView,mPreImageView;


	private MainApplication application;
	/**
	 * Decimal strings parsed in updateView; they start from MainApplication and onResult replaces
	 * them.
	 */
	private String ctoString, preString, hepaString;
	/**
	 * Serial from the MACHINE_ID_16 extra; only status messages whose serial equals it change the
	 * view.
	 */
	private String machineId;
	/**
	 * Read only to be forwarded unchanged to MenuActivity.
	 */
	private boolean isOpenTimer;
	/**
	 * Passed to every BaseSocketData this screen builds, so all parses in onResult share one map
	 * instance.
	 */
	Map<Object, Object> map = DataTools.newMap();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.filter_info_layout);
		// application must be set before findById, which reads version state from it.
		application = (MainApplication) getApplication();
	
		ctoString = application.getCtoString();
		hepaString=application.getHepaString();
		preString = application.getPreString();
		machineId = getIntent().getStringExtra("MACHINE_ID_16");
		isOpenTimer = getIntent().getBooleanExtra("IS_OPEN_TIMER", false);
		// Order matters: setEvent and updateView use the view fields that findById fills, so
		// calling them first would throw NullPointerException.
		findById();
		setEvent();
		updateView();
	}

	

	/**
	 * Bands a percentage: 0 shows the red error prompt and image 3, 1 to 10 the orange warning and
	 * image 2, and 11 to 100 hides the prompt and turns the labels gray. A value outside 0 to 100,
	 * such as -1 or 120, matches no band, so only the number text changes and the last styling
	 * stays. For example pre = 7 shows the orange warning and "7%".
	 */
	private void updatePREView(int pre) {
		if (pre <= 10 && pre > 0) {
        	mPrePromptLayout.setVisibility(View.VISIBLE);
        	mPreImageView.setImageResource(R.drawable.strainer_pre_2);
        	mPrePromptImageView.setImageResource(R.drawable.strainer_prompt_1);
        	mPrePromptValueTextView.setText(R.string.filter_pre_warn_prompt);
        	mPrePromptValueTextView.setTextColor(getResources().getColor(R.color.color_orange_1));
        	
        	mPreTextView.setTextColor(getResources().getColor(R.color.color_orange_1));
			mPreValueTextView.setTextColor(getResources().getColor(R.color.color_orange_1));
		}else if (pre == 0){
			mPrePromptLayout.setVisibility(View.VISIBLE);
			mPreImageView.setImageResource(R.drawable.strainer_pre_3);
        	mPrePromptImageView.setImageResource(R.drawable.strainer_prompt_2);
        	mPrePromptValueTextView.setText(R.string.filter_pre_error_prompt);
        	mPrePromptValueTextView.setTextColor(getResources().getColor(R.color.color_red));
        	
        	mPreTextView.setTextColor(getResources().getColor(R.color.color_red));
			mPreValueTextView.setTextColor(getResources().getColor(R.color.color_red));
		}else if (pre > 10 && pre <= 100) {
	       mPrePromptLayout.setVisibility(View.GONE);
	       mPreImageView.setImageResource(R.drawable.strainer_pre);
	       mPreTextView.setTextColor(getResources().getColor(R.color.color_gray));
		   mPreValueTextView.setTextColor(getResources().getColor(R.color.color_gray));
		}
		// Set in every case, outside the bands too.
		mPreValueTextView.setText(pre + "%");

	}
	
	/**
	 * Same bands as updatePREView, with the CTO images and prompt texts; cto = 0 shows the red
	 * error prompt and "0%", cto = 50 hides the prompt and shows a gray "50%".
	 */
	private void updateCTOView(int cto) {
		if (cto <= 10 && cto > 0) {
        	mCtoPromptLayout.setVisibility(View.VISIBLE);
        	mCtoImageView.setImageResource(R.drawable.strainer_cto_2);
        	mCtoPromptImageView.setImageResource(R.drawable.strainer_prompt_1);
        	mCtoPromptValueTextView.setText(R.string.filter_cto_warn_prompt);
        	mCtoPromptValueTextView.setTextColor(getResources().getColor(R.color.color_orange_1));
        	
        	mCtoTextView.setTextColor(getResources().getColor(R.color.color_orange_1));
			mCtoValueTextView.setTextColor(getResources().getColor(R.color.color_orange_1));
		}else if (cto == 0){
			mCtoPromptLayout.setVisibility(View.VISIBLE);
			mCtoImageView.setImageResource(R.drawable.strainer_cto_3);
        	mCtoPromptImageView.setImageResource(R.drawable.strainer_prompt_2);
        	mCtoPromptValueTextView.setText(R.string.filter_cto_error_prompt);
        	mCtoPromptValueTextView.setTextColor(getResources().getColor(R.color.color_red));
        	
        	mCtoTextView.setTextColor(getResources().getColor(R.color.color_red));
			mCtoValueTextView.setTextColor(getResources().getColor(R.color.color_red));
		}else if (cto > 10 && cto <= 100) {
	       mCtoPromptLayout.setVisibility(View.GONE);
	       mCtoImageView.setImageResource(R.drawable.strainer_cto);
	       mCtoTextView.setTextColor(getResources().getColor(R.color.color_gray));
		   mCtoValueTextView.setTextColor(getResources().getColor(R.color.color_gray));
		}
		mCtoValueTextView.setText(cto + "%");

	}
	/**
	 * Same three bands with the zero case tested first; since the ranges do not overlap, the order
	 * does not change the result.
	 */
	private void updateHEPAView(int hepa) {
		if (hepa == 0) {
			mHepaPromptLayout.setVisibility(View.VISIBLE);
			mHepaImageView.setImageResource(R.drawable.strainer_hepa_3);
        	mHepaPromptImageView.setImageResource(R.drawable.strainer_prompt_2);
        	mHepaPromptValueTextView.setText(R.string.filter_hepa_error_prompt);
        	mHepaPromptValueTextView.setTextColor(getResources().getColor(R.color.color_red));
			
        	mHepaTextView.setTextColor(getResources().getColor(R.color.color_red));
			mHepaValueTextView.setTextColor(getResources().getColor(R.color.color_red));
		} else if (hepa <= 10 && hepa > 0) {
			mHepaPromptLayout.setVisibility(View.VISIBLE);
			mHepaImageView.setImageResource(R.drawable.strainer_hepa_2);
        	mHepaPromptImageView.setImageResource(R.drawable.strainer_prompt_1);
        	mHepaPromptValueTextView.setText(R.string.filter_hepa_warn_prompt);
        	mHepaPromptValueTextView.setTextColor(getResources().getColor(R.color.color_orange_1));
        	mHepaTextView.setTextColor(getResources().getColor(R.color.color_orange_1));
			mHepaValueTextView.setTextColor(getResources().getColor(R.color.color_orange_1));
        } else if (hepa > 10 && hepa <= 100){
        	mHepaPromptLayout.setVisibility(View.GONE);
        	mHepaImageView.setImageResource(R.drawable.strainer_hepa);
        	mHepaTextView.setTextColor(getResources().getColor(R.color.color_gray));
			mHepaValueTextView.setTextColor(getResources().getColor(R.color.color_gray));
		}
		mHepaValueTextView.setText(hepa + "%");
	}

	/**
	 * All three strings must be decimal integers, because Integer.parseInt throws
	 * NumberFormatException on null or other text. All three are parsed before any row is drawn,
	 * so a failure in any one of them leaves every row as it was.
	 */
	private void updateView() {
		    int pre = Integer.parseInt(preString);
		    int cto = Integer.parseInt(ctoString);
			int hepa = Integer.parseInt(hepaString);
			updatePREView(pre);
			updateCTOView(cto);
			updateHEPAView(hepa);
	}

	private void findById() {
		
		((TextView) findViewById(R.id.title_text))
		.setText(R.string.title_filter_info);
		backButton = (Button) findViewById(R.id.left_btn);
		menuButton = (Button) findViewById(R.id.right_btn);
		// The upgrade marker shows when checkVersion returns true or the stored machine version
		// has a non-zero up type. It is never hidden here, so otherwise the layout's own
		// visibility applies.
		boolean version = application.checkVersion();
		MachineVersionBean machineVersion=application.getMachineVersion();
		if(version||(machineVersion!=null&&machineVersion.getUpType()!=0))
		{
			findViewById(R.id.version_up_view).setVisibility(View.VISIBLE);
		}
		mPreImageView=(ImageView) findViewById(R.id.filter_pre_imageview);
		mHepaImageView=(ImageView) findViewById(R.id.filter_hepa_imageview);
		mCtoImageView=(ImageView) findViewById(R.id.filter_cto_imageview);
		
		mCtoTextView = (TextView) findViewById(R.id.filter_cto_text);
		mHepaTextView = (TextView) findViewById(R.id.filter_hepa_text);
		mPreTextView = (TextView) findViewById(R.id.filter_pre_text);
		
		mCtoValueTextView = (TextView) findViewById(R.id.filter_cto_value_text);
		mHepaValueTextView = (TextView) findViewById(R.id.filter_hepa_value_text);
		mPreValueTextView = (TextView) findViewById(R.id.filter_pre_value_text);
	
	
		mCtoPromptLayout=findViewById(R.id.filter_cto_prompt_layout);
		mHepaPromptLayout=findViewById(R.id.filter_hepa_prompt_layout);
		mPrePromptLayout=findViewById(R.id.filter_pre_prompt_layout);
		
		mCtoPromptImageView=(ImageView) findViewById(R.id.filter_cto_prompt_imageview);
		mHepaPromptImageView=(ImageView) findViewById(R.id.filter_hepa_prompt_imageview);
		mPrePromptImageView=(ImageView) findViewById(R.id.filter_pre_prompt_imageview);
	
		mCtoPromptValueTextView = (TextView) findViewById(R.id.filter_cto_prompt_value_text);
		mHepaPromptValueTextView = (TextView) findViewById(R.id.filter_hepa_prompt_value_text);
		mPrePromptValueTextView = (TextView) findViewById(R.id.filter_pre_prompt_value_text);

	}

	private void setEvent() {
		backButton.setOnClickListener(backOnClickListener);
		menuButton.setOnClickListener(menuOnClickListener);
	}

	View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * The title's right button opens the menu through jumpMenuActivity.
	 */
	View.OnClickListener menuOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			jumpMenuActivity();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen, as the title back button does. The method returns false for
		// every key and does not call super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, 
			int resultCode, Intent data) {
		LKLog.d(TAG + " ==>onActivityResult || requestCode ==> " + requestCode
				+ " || resultCode ==>" + resultCode);

	}

	/**
	 * Opens the menu with MENU_STATUS_3 and request code 1. onActivityResult only logs the result.
	 */
	protected void jumpMenuActivity() {
		Intent intent = new Intent(this, MenuActivity.class);
		intent.putExtra("MENU_STATUS", MenuActivity.MENU_STATUS_3);
		// Forwards the flag received in onCreate unchanged.
		intent.putExtra("IS_OPEN_TIMER",isOpenTimer);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onResult(byte infoType, String msg) {
		try {
			// 根据不同的infoType 处理不同业务
			if(infoType==0){
				// Parsed against the shared map field.
				BaseSocketData bsd = new BaseSocketData(msg,this.map);
				// Messages of data type 'H' are not logged; every other type is.
				if (bsd.getDataType() != 'H') {
					LKLog.i(TAG, "onDataArrived = " + msg + ",socket = "+bsd.getDataType());
				}
				// Status update: control type 'A', command "101" and this screen's machine serial.
				// Messages for other machines skip this block and still reach the offline scan
				// below.
				if(bsd.getControlCMDType()=='A' && "101".equals(bsd.getControlCMD())
						&& bsd.getApparatusSerial().equals(machineId)){            //状态值
					CommandData commandData=new CommandData();
					commandData.parse(msg);
					// getLiveness feeds the CTO value and getHeap the HEPA value. Writing all
					// three to MainApplication keeps them for the next screen that reads them
					// there.
					ctoString = commandData.getLiveness();
				    hepaString = commandData.getHeap();
				    preString = commandData.getPre();
					MainApplication.getApplication().setCtoString(ctoString);
					MainApplication.getApplication().setHepaString(hepaString);
					MainApplication.getApplication().setPreString(preString);
					// Redraws from the new strings, which must parse as integers.
					updateView();
				}
				// Each record strs[i] is read on its own. With type 'S', the commands 000, 222 and
				// 333 mark the serial offline, and 111 never does.
				String[] strs = Tools.getOnlineAndOfflineList(msg);
				// Skipped when Tools.getOnlineAndOfflineList returns null; the status part above
				// has already been handled.
				if (strs != null) {
					for (int i = 0; i < strs.length; i++) {
						// Reuses bsd for each record, parsed with the same shared map.
						bsd = new BaseSocketData(strs[i], this.map);
						if (bsd.getControlCMDType()=='S' && !"111".equals(bsd.getControlCMD())){
							if("000".equals(bsd.getControlCMD())){
								machineOffLine(bsd.getApparatusSerial());
							}else if("222".equals(bsd.getControlCMD())){
								machineOffLine(bsd.getApparatusSerial());
							}else if ("333".equals(bsd.getControlCMD())){
								machineOffLine(bsd.getApparatusSerial());
							}
						}
					}
				}
			}
		} catch (ParseException e) {
		}
	}

	@Override
	public void onMachineResult(byte infoType, String msg) {
		
		
	}
	/**
	 * Acts only when uuid equals MACHINE_ID16 of MainApplication's current machine; offline
	 * notices for other machines, or when no machine is set, do nothing. It shows a toast, then
	 * opens NewMachineListActivity with CLEAR_TOP and SINGLE_TOP, so if the list is already in the
	 * task the activities above it, this one included, are removed. The method itself does not
	 * call finish.
	 */
	private void machineOffLine(String uuid) {
		Machine machine = MainApplication.getApplication().getMachine();
		if ((machine != null) && (machine.getMachineID16() != null)
				&& machine.getMachineID16().equals(uuid)) {
			ViewUtil.toast(this,
					getResources().getString(R.string.current_device_is_disconnected));
			// 从当前界面直接返回到设备列表
			// 删除上一个之前的所有Activity
			Intent intent = new Intent(this, NewMachineListActivity.class);
			// Passes the id of the machine that went offline to the list.
			intent.putExtra("MACHINE_ID_16", machine.getMachineID16());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

}
