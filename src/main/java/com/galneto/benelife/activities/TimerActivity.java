/*
 * Lets the user set or cancel a machine's countdown timer by sending hour and minute commands over
 * the shared socket, then shows what the machine reports back. setTimer switches between an entry
 * mode (one hours field and Start) and a display mode (hour and minute fields and Close). The
 * flags isSetTimer, isSetPage and press track which mode is on screen and whether the user is
 * typing. onResume asks the machine for its state, and onResult parses the reply to switch mode or
 * refresh the fields, also watching status lists for offline notices. The handle Handler shows or
 * hides the keyboard according to message codes 1 to 3.
 */
package com.galneto.benelife.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galneto.benelife.BaseActivity;
import com.galneto.benelife.MainApplication;
import com.galneto.benelife.R;
import com.galneto.benelife.activities.machine.NewMachineListActivity;
import com.galneto.benelife.entities.Machine;
import com.galneto.benelife.entities.MachineVersionBean;
import com.galneto.benelife.socket.SocketManager;
import com.galneto.benelife.socket.service.CommandService;
import com.galneto.benelife.su.BaseSocketData;
import com.galneto.benelife.su.CommandData;
import com.galneto.benelife.tools.DataTools;
import com.galneto.benelife.tools.Tools;
import com.pelmelio.tools.ViewUtil;

import java.text.ParseException;
import java.util.Map;

public class TimerActivity extends BaseActivity{

	private final static String TAG = TimerActivity.class.getSimpleName();

	private MainApplication application;
	private boolean isSetPage;
	private Context context;
    private ViewGroup mViewGroup;
	private Button mCloseBtn,mStartBtn;
	private Button mBackBtn,mMenuBtn;
	private EditText mHourEditView,mMinEditView,mHourSetEditView;
    private boolean isSetTimer,isOpenTimer;
    private boolean press;
    private Machine machine;
    InputMethodManager imm;
    /**
     * Largest hour count the entry field accepts; the watcher skips its check only when this is
     * -1.
     */
    private int MAX_MARK = 12;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_layout);
		context = this;
		application = (MainApplication) getApplication();
		// An IS_OPEN_TIMER extra of true starts in display mode, otherwise in entry mode;
		// isSetPage starts equal to isSetTimer.
		isOpenTimer = getIntent().getBooleanExtra("IS_OPEN_TIMER", false);
        isSetTimer = !isOpenTimer;
		isSetPage = isSetTimer;
        machine =(Machine) getIntent().getSerializableExtra("machine");
        findById();
        setEvent();
		setContent();
        /**
         * 先把时间设成0，然后刷新页面
         */
        updateTime(0,0);
	}
	/**
	 * Codes 1 and 2 toggle the keyboard for the entry field and the hour display field through
	 * imm, which setTimer(true) assigns; code 3 hides it for both fields.
	 */
	Handler handle = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if (message.what == 1) {
				imm.toggleSoftInputFromWindow(
						mHourSetEditView.getWindowToken(), 0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			} else if(message.what == 2){
				imm.toggleSoftInputFromWindow(
						mHourEditView.getWindowToken(), 0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}else if (message.what == 3) {
				// Code 3 fetches its own manager, so it does not depend on imm having been
				// assigned.
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(
						mHourEditView.getWindowToken(), 0);
				inputmanger.hideSoftInputFromWindow(
						mHourSetEditView.getWindowToken(), 0);

			}
			return false;
		}
	});

	@Override
	protected void onResume() {
		super.onResume();
        // Each return to the foreground asks the machine for its current state, which arrives
        // later in onResult.
        requestMachineInfo();
	}
    /**
     * A non-positive hour shows "0" but a non-positive minute shows an empty field, e.g. (3,0)
     * shows "3" and "", then isSetTimer picks Start or Close.
     */
    private void updateTime(int hour,int min) {
        if(hour > 0) {
            mHourEditView.setText("" + hour);
        }else {
            mHourEditView.setText("0");
        }
        if(min > 0) {
            mMinEditView.setText(""+min);
        }else {
            mMinEditView.setText("");
        }
        // 设置状态显示开始按钮，否则显示关闭按钮
        if(isSetTimer) {
            mStartBtn.setVisibility(View.VISIBLE);
            mCloseBtn.setVisibility(View.GONE);
        }else {
            mStartBtn.setVisibility(View.GONE);
            mCloseBtn.setVisibility(View.VISIBLE);
        }
    }
    /** 初始化控件 */
    private void findById() {
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.title_timer);
        mBackBtn = (Button) findViewById(R.id.left_btn);
        mMenuBtn = (Button) findViewById(R.id.right_btn);
        mCloseBtn = (Button) findViewById(R.id.timer_close_btn);
        mStartBtn = (Button) findViewById(R.id.timer_start_btn);
        mHourSetEditView = (EditText) findViewById(R.id.timer_set_hour_edittext);
        mHourEditView = (EditText) findViewById(R.id.timer_hour_edittext);
        mMinEditView = (EditText) findViewById(R.id.timer_min_edittext);
        mViewGroup = (ViewGroup) findViewById(R.id.timer_editview_layout);
        mHourSetEditView.setGravity(Gravity.CENTER);
        mHourEditView.setGravity(Gravity.CENTER);
		// The upgrade hint is shown when checkVersion returns true or the stored version has a
		// non-zero upgrade type.
		boolean isVersion = application.checkVersion();
		MachineVersionBean versionBean =application.getMachineVersion();
		if(isVersion || (versionBean!=null && versionBean.getUpType()!=0)){
			findViewById(R.id.version_up_view).setVisibility(View.VISIBLE);
		}
    }


    private void setEvent() {
        mBackBtn.setOnClickListener(backOnClickListener);
        mMenuBtn.setOnClickListener(menuOnClickListener);
        mCloseBtn.setOnClickListener(controlOnClickListener);
        mStartBtn.setOnClickListener(controlOnClickListener);
		mHourSetEditView.addTextChangedListener(mTextWatcher);
		// Releasing a touch on the hour display switches to entry mode and opens the keyboard on
		// the entry field. It also sets press so that a reply arriving mid-edit does not flip the
		// mode back. Returning true consumes the touch, so the field gets no default touch
		// handling.
		mHourEditView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					isSetTimer = true;
                    press = true;
					setTimer(isSetTimer);
                    showSoftInput(mHourSetEditView);
				}
				return true;
			}
		});

    }
    private void showSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }
	/**
	 * Clears the input when the hours are zero or above MAX_MARK.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// In entry mode an empty field shows Close and a non-empty one shows Start.
			// Non-numeric text leaves times at -1 and passes the check. With MAX_MARK 12, "13" or
			// "0" are cleared with a toast while "12" stays; the clear re-enters this method with
			// empty text, which parses to -1 and stops there.
			if (s != null && MAX_MARK != -1) {
                if(isSetTimer) {
                    if(s.length() > 0) {
                        mCloseBtn.setVisibility(View.GONE);
                        mStartBtn.setVisibility(View.VISIBLE);
                    }else {
                        mCloseBtn.setVisibility(View.VISIBLE);
                        mStartBtn.setVisibility(View.GONE);
                    }
                }
				int times = -1;
				try {
					times = Integer.parseInt(s.toString());
				} catch (NumberFormatException e) {
				}
				if (times > MAX_MARK
						|| times == 0) {
					s.clear();
					ViewUtil.toast(context, getResources().getString(R.string.timer_input_fail));
				}
			}
		}
	};
	/**
	 * Start takes the hours from the field of the current mode; empty or unparsable text sends
	 * nothing. Otherwise it clears press so the next reply can switch to display mode, hides the
	 * keyboard and sends hour:00. Close empties the visible fields and sends "0000".
	 */
	OnClickListener controlOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.timer_start_btn) {
				int hour = 0;
                String out = null;
                if(isSetTimer) {
                    out = mHourSetEditView.getText()
                            .toString();
                }else {
                    out = mHourEditView.getText().toString();
                }
				boolean allowTimer = false;
				try {
					if (!out.equals("")) {
						hour = Integer.parseInt(out);
						allowTimer = true;
					}
				} catch (Exception e) {

				}
				if (allowTimer) {
                    press = false;
					handle.sendEmptyMessage(3);
					sendPacket( hour, 0); // 调用接口控制时间
				}
			}
			if (v.getId() == R.id.timer_close_btn) {
                if(isSetTimer) {
                    mHourSetEditView.setText("");
                }else {
                    mHourEditView.setText("");
                    mMinEditView.setText("");
                }
                sendPacket(0,0);
			}
		}
	};
	OnClickListener backOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			handle.sendEmptyMessage(3);
			finish();
		}
	};
	OnClickListener menuOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			jumpMenuActivity();
		}
	};
    private void setContent() {
        setTimer(isSetTimer);
    }

	/**
	 * Records the mode in isSetPage and clears press when leaving entry mode. Entry mode focuses
	 * the hours field and posts message 1 after 500 ms to raise the keyboard, giving the field
	 * time to become visible and focused.
	 */
	private void setTimer(boolean isTimer) {
        Log.e(TAG, "isTimer="+isSetTimer);
        if(isTimer == false){
            press = isTimer;
        }
        isSetPage = isTimer;
		if (isTimer) {
			mHourSetEditView.setVisibility(View.VISIBLE);
            mViewGroup.setVisibility(View.GONE);
			mHourSetEditView.setFocusable(true);
			mHourSetEditView.setFocusableInTouchMode(true);
			mHourSetEditView.requestFocus();
            mStartBtn.setVisibility(View.VISIBLE);
            mCloseBtn.setVisibility(View.GONE);
			// Assigned here, before the delayed message 1 that uses it.
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handle.sendEmptyMessage(1);
                }
            }, 500);
		} else {
			mHourSetEditView.setVisibility(View.GONE);
			mViewGroup.setVisibility(View.VISIBLE);
			mViewGroup.setFocusableInTouchMode(true);
			mViewGroup.setFocusable(true);
            mCloseBtn.setVisibility(View.VISIBLE);
            mStartBtn.setVisibility(View.GONE);
		}
	}
    private void requestMachineInfo() {
        // Command "001" for this screen's machine requests its state.
        byte[] sendData = CommandService.getInstance()
                .buildCmdData(application.getAppId(), machine, "001");
        SocketManager.getInstance().sendMessage(sendData);
    }
    /**
     * Refreshes the fields first, then pads each part to two digits, e.g. (5,0) gives "0500" and
     * (12,30) gives "1230". Values below 0 or above 99 are appended unpadded, so the string is
     * then not four characters.
     */
    private void sendPacket(int hour, int min) {
		updateTime(hour,min);
		StringBuilder time = new StringBuilder();
		if(hour >= 0 && hour < 10) {
			time.append("0").append(hour);
		}else {
			time.append(hour);
		}
		if(min >= 0 && min < 10) {
			time.append("0").append(min);
		}else {
			time.append(min);
		}
        byte[] sendData = CommandService.getInstance()
                .buildTimerData(application.getAppId(), machine, time.toString());
        SocketManager.getInstance().sendMessage(sendData);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
		// Message 3 hides the keyboard for both fields.
		handle.sendEmptyMessage(3);
        finish();
    }

    protected void jumpMenuActivity() {
        Intent it = new Intent(this, MenuActivity.class);
        it.putExtra("MENU_STATUS", MenuActivity.MENU_STATUS_2);
        it.putExtra("IS_OPEN_TIMER", isOpenTimer);
        // The menu gets the current open-timer flag and is started with request code 1.
        startActivityForResult(it, 1);
    }
	/**
	 * Shared by every BaseSocketData parse in onResult.
	 */
	Map<Object, Object> map = DataTools.newMap();

	@Override
	public void onResult(byte type, String dataList) {
		try {
			// Only type 0 is handled. A reply of control type 'A' and command "101" whose serial
			// matches this machine's 16-character id carries the timer as four digits from
			// getTimerClose, and "0000" means closed.
			if (type == 0) {
				BaseSocketData bsd = new BaseSocketData(dataList, map);
				if (bsd.getControlCMDType() == 'A'
						&& "101".equals(bsd
								.getControlCMD())
						&& bsd.getApparatusSerial().equals(machine.getMachineID16())) {
                    CommandData cd = new CommandData();
                    cd.parse(dataList);
					String time = cd.getTimerClose();
					// E.g. "0230" splits into hour "02" and minute "30".
					String hour = time.substring(0, 2);
					String min = time.substring(2,4);
                    boolean isClose = "00".equals(hour) && "00".equals(min);
                    /**
                     * 在设置页面、定时器已开启且不是用户正在设置时，切换到显示定时时间
                     */
                    if(isSetPage && !isClose && !press){
                        mHourSetEditView.setText("");
                        isSetTimer = false;
                        setTimer(isSetTimer);
                    } /**
                     * 不在设置页面且定时器为零时，展开定时器编辑框
                     */
                    else if(isSetPage == false && isClose) {
                        isSetTimer = true;
                        setTimer(isSetTimer);
                    }else{
                        // Every other combination only refreshes the fields, e.g. display mode
                        // with "0230" shows "2" and "30".
                        updateTime(Integer.parseInt(hour),Integer.parseInt(min));
                    }
				}
				// The same data is then split into status entries, and 'S' entries with command
				// "000", "222" or "333" mark a machine offline. The method returns whenever the
				// list is non-null, and a ParseException is dropped without a UI change.
				String[] dataArray = Tools.getOnlineAndOfflineList(dataList);
				if (dataArray != null) {
					for (int i = 0 ;i < dataArray.length;i++) {
						bsd = new BaseSocketData(dataArray[i], map);
						if (bsd.getControlCMDType() == 'S'
								&& !"111"
								.equals(bsd.getControlCMD())) {
							if ("000".equals(bsd
									.getControlCMD())) {
								machineOffLine(bsd.getApparatusSerial());
							}else if ("222".equals(bsd
									.getControlCMD())) {
								machineOffLine(bsd.getApparatusSerial());
							} else if ("333".equals(bsd
									.getControlCMD())) {
								machineOffLine(bsd.getApparatusSerial());
							}
						}
					}
					return;
				}
			}
		} catch (ParseException pe) {
		}
	}

    @Override
    public void onMachineResult(byte type, String dataList) {

    }

    /**
     * Compares the first 12 characters of the serial with the application's current machine's
     * 12-character id. On a match it shows a toast and returns to the machine list, clearing the
     * activities above an existing list instance and reusing it.
     */
    private void machineOffLine(String uuid) {
		Machine m = MainApplication.getApplication().getMachine();
		if (m != null) {
			String id12 = m.getMachineID12();
			if(id12 != null){
				if (id12.equals(uuid.substring(0, 12))) {
					ViewUtil.toast(this, getResources().getString(R.string.current_device_is_disconnected));
					Intent intent = new Intent(this,
							NewMachineListActivity.class);
					intent.putExtra("MACHINE_ID_16", m.getMachineID16());
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		}
	}


}
