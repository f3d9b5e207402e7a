/*
 * Shows the machines bound to this app, switches their status icons as socket messages arrive, and
 * opens the main control screen for one machine. On resume it loads the cached list from AppTools
 * and sorts it by name. It then fetches the bound list on a background thread, keeps local names
 * and icons, saves the result and connects the socket. The `machines` list is shared by the
 * adapter, both handlers, the dialogs and `onResult`, and each of these reads rows by position. A
 * polling handler waits up to about ten seconds for the saved machine to reach state "111" and
 * then opens its main screen. Edit mode, entered by the edit button or a long press, offers
 * rename, icon change and delete for one row.
 */
package com.galneto.benelife.activities.machine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galneto.benelife.BaseActivity;
import com.galneto.benelife.MainApplication;
import com.galneto.benelife.R;
import com.galneto.benelife.activities.MenuActivity;
import com.galneto.benelife.activities.NewMainActivity;
import com.galneto.benelife.activities.connect.SRadarActivity;
import com.galneto.benelife.dialog.AppDialog;
import com.galneto.benelife.dialog.AppDialog.OnInputDialogListener;
import com.galneto.benelife.dialog.DialogItem;
import com.galneto.benelife.dialog.DialogUtils;
import com.galneto.benelife.dialog.ListDialog;
import com.galneto.benelife.entities.Machine;
import com.galneto.benelife.socket.SocketManager;
import com.galneto.benelife.socket.service.CommandService;
import com.galneto.benelife.su.BaseSocketData;
import com.galneto.benelife.task.MyActivityManager;
import com.galneto.benelife.tools.AppTools;
import com.galneto.benelife.tools.AppUtils;
import com.galneto.benelife.tools.ArrayTools;
import com.galneto.benelife.tools.DataTools;
import com.galneto.benelife.tools.NameSortCompare;
import com.galneto.benelife.tools.Tools;
import com.galneto.benelife.view.VersionFailurePopu;
import com.galneto.benelife.webInterface.DeleteMachineService;
import com.galneto.benelife.webInterface.GetBindMachinesService;
import com.pelmelio.tools.LKLog;
import com.pelmelio.webInterface.InterfaceBase;
import com.pelmelio.webInterface.InterfaceBase.OnServiceListener;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The activity's `onResult` and `onMachineResult` overrides receive socket traffic from
 * `BaseActivity`; the rest of the flow is driven by the lifecycle callbacks, click listeners and
 * two Handlers.
 */
public class NewMachineListActivity extends BaseActivity {
	
	/**
	 * Request codes passed to `startActivityForResult` and matched in `onActivityResult`; the menu
	 * screen also reuses `MAIN_ACTIVITY`.
	 */
	public static final int MAIN_ACTIVITY = 1;
	public static final int CREATE_ACTIVITY = 2;
	public static final int SCAN_ACTIVITY = 3;
	public static final int CHANGE_ICON_ACTIVITY = 4;
	
	private static final String TAG = "MachineListActivity";
	/**
	 * `what` values for `handler`; `RETRY_SOCKET_ACTION` makes it call `connectSocket`.
	 */
	private static final int RETRY_SOCKET_ACTION = 123;
	private static final int UPDATE_SOFTWARE_ACTION = 124;
	
	private MainApplication application;
	private Context context;
	private LayoutInflater inflater;
	private MachineListAdapter adapter;
	/**
	 * Rows shown by the adapter, indexed by list position; `init` and the network callback replace
	 * the whole list, and the delete path removes entries from it.
	 */
	private List<Machine> machines;
	/**
	 * Last machine opened, read back from storage by `connectMachine`; auto-connect looks for it
	 * by its 16-char ID.
	 */
	private Machine operationMachine;
	private boolean isEditing;
	/**
	 * Set on every pause and when opening the main screen, so the next `onResume` skips reloading
	 * once and then clears the flag.
	 */
	private boolean isBackMachineListActivity;
	/**
	 * Reset to false in each `onResume`; while it is true, a "CLOSE_ACTION" message does not
	 * schedule a reconnect.
	 */
	private boolean isJumpCreateMachine;
	private boolean isloadNetwork;
	/**
	 * Gate for the auto-connect polling; `onPause`, `exitApp` and `cancelAutoConnectState` clear
	 * it, and the next tick then stops.
	 */
	private boolean isAutoMachine = false;
	/**
	 * Row whose icon change is pending; `onActivityResult` applies the returned machine to this
	 * index.
	 */
	private int selectPosition;
	/**
	 * Time of the last back press that showed the exit toast; 0 means no press yet.
	 */
	private long exitTime = 0;
	private VersionFailurePopu versionPopu;
	private ImageView version_up_view;

	/**
	 * Receives the bound-machine list from `GetBindMachinesService` and posts the work to
	 * `handlerConnectionMachines`, so the list and views are changed on the thread that created
	 * that handler, the UI thread.
	 */
	private OnServiceListener onServiceListener = new OnServiceListener() {

		@Override
		public void onSuccess(InterfaceBase base, final String result) {
			handlerConnectionMachines.post(new Runnable() {

				@Override
				public void run() {
					GetBindMachinesService service = (GetBindMachinesService) base;
					final List<Machine> machines = service.getMachines();
					if (machines != null) {
						// 取得 所有设备数据
						final List<Machine> newList = ArrayTools .getAllAddList(machines);

						// Merge step: each fetched machine whose 12-char ID matches a cached entry
						// takes the cached name and icon, so local renames and icon choices
						// survive a refresh.
						for (Machine machine : newList) {
							String uuid = machine.getMachineID12();
							for (Machine tMachine : NewMachineListActivity.this.machines) {
								String newId = tMachine.getMachineID12();
								if (machine != null && tMachine != null && uuid != null && uuid.equals(newId)) {
									machine.setName(tMachine.getName());
									machine.setIconName( tMachine.getIconName());
								}
							}
						}
						
						// When the counts differ, every cached record is deleted before the new
						// list is saved; for example, 3 cached and 2 fetched deletes all 3, and
						// then 2 are stored.
						if (NewMachineListActivity.this.machines != null && newList != null && newList.size() != NewMachineListActivity.this.machines.size()) {
							AppTools.deleteMachines(context,NewMachineListActivity.this.machines);
						}
						
						// 排序
						Collections.sort(newList, new NameSortCompare());
						// Replace the shared list, publish it to the application and persist it
						// before refreshing the views and the socket.
						NewMachineListActivity.this.machines = newList;
						application .setMachines(newList);
						AppTools.saveMachineList(context,newList);
						loadMachineListAfter();
						
					}

				}
			});
		}

		// A failed fetch leaves the cached list on screen unchanged.
		@Override
		public void onError(int code, String message) {
			
		}

	};
	
	 /**
	  * Title back button; behaves the same as the hardware back key.
	  */
	 OnClickListener backOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			exitApp();
		}
		
	};

	 OnClickListener menuOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			jumpMenuActivity();
		}
		
	};

	private ListView listView;

	private Button mBackBtn;

	private Button mMenuBtn;
	
	private Button mAddBtn;
	
	private Button mEditBtn;

	/**
	 * While true, auto-connect does not open the main screen. It is overwritten from the intent's
	 * "version" extra (default false) in `onCreate`, set true by `exitApp` and set false after a
	 * scan returns 1000.
	 */
	private boolean fromBL = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.machine_list_layout);
		
		application = (MainApplication) getApplication();
		context = this;
		inflater = LayoutInflater.from(context);
		adapter = new MachineListAdapter();
		findById();
		setEvent();
		handler.sendEmptyMessageDelayed(UPDATE_SOFTWARE_ACTION, 3000);
		 // Five leading spaces are prepended to the add button's text each time the activity is
		 // created.
		 mAddBtn.setText("     " + mAddBtn.getText());
		 
		 boolean version = application.checkVersion();
		 fromBL = getIntent().getBooleanExtra("version", false);
		 // The version badge and the update prompt appear only when `checkVersion` is true and
		 // `isShowVersion` is still set; clearing the flag limits this to once per application
		 // instance.
		 if(version && application.isShowVersion){
			 version_up_view.setVisibility(View.VISIBLE);
			 application.updateVersion(this);
			 application.isShowVersion = false;
		 }
	}

	private void findById() {
		((TextView) findViewById(R.id.title_text)).setText(R.string.title_machine_list);
		mBackBtn = (Button) findViewById(R.id.left_btn);
		mMenuBtn = (Button) findViewById(R.id.right_btn);
		version_up_view = (ImageView) findViewById(R.id.version_up_view);
		mAddBtn = (Button) findViewById(R.id.add_button);
		mEditBtn = (Button) findViewById(R.id.edit_button);
		listView = (ListView)findViewById(R.id.list_view);
	}

	private void setEvent() {
		mBackBtn.setOnClickListener(backOnClickListener);
		mMenuBtn.setOnClickListener(menuOnClickListener);
		mAddBtn.setOnClickListener(mAddBtnOnClickListener);
		mEditBtn.setOnClickListener(deleteOnClickListener);
	}

	/**
	 * Requires an app ID. The service runs on a new thread and reports back through
	 * `onServiceListener`; an empty ID only shows a toast.
	 */
	private void loadNetworkMachineList() {
		String appid = application.getAppId();
		if (!AppTools.isEmpty(appid)) {
			GetBindMachinesService service = new GetBindMachinesService(context, appid, onServiceListener);
			new Thread(service).start();
		} else {
			AppUtils.showToast(context,"获取应用ID失败！请退出程序再试一次！");
		}
	}

	/**
	 * Called after `machines` has been replaced by the fetched list. An empty list shows the add
	 * prompt; otherwise socket connecting is re-enabled before `connectSocket` runs.
	 */
	private void loadMachineListAfter() {
		if(machines.size() == 0) {
			showNotDataView(getResources().getString(R.string.please_add));
			AppUtils.showToast(context, getResources().getString(R.string.new_purifier));
		} else {
			SocketManager.getInstance().setCanSocketConnect(true);
			showLoadSuccessView();
			listView.setAdapter(adapter);
			SocketManager.getInstance().connectSocket();
		}
	}

	

	/**
	 * Sets `isBackMachineListActivity` so the resume after returning skips the reload. Saves the
	 * machine as the operation machine so later auto-connects target it.
	 */
	private void jumpNewMainActivity(Machine machine) {
		isBackMachineListActivity = true;
		application.setMachine(machine);
		application.setMid(machine.getMachineID16());
		Intent intent = new Intent(context, NewMainActivity.class);
		intent.putExtra("machine", machine);
		startActivityForResult(intent, MAIN_ACTIVITY);
		AppTools.saveOperationMachine(context, machine);
	}

	@Override
	protected void onResume() {
		super.onResume();
		 AppUtils.getInstance().sendHeadData(application.getAppId());
		resetEditButton();
		
		application.setConnectIndex(0);
		isJumpCreateMachine = false;
		// Trace: the first resume after `onCreate` sees false and reloads. Every later resume sees
		// the true set by `onPause` and skips, except after a scan result of 1000, because
		// `onActivityResult` runs before `onResume` and clears the flag.
		if(!isBackMachineListActivity) {
			init();
			// The network fetch runs unless the launching intent passed NETWORK_FLAG as false.
			isloadNetwork = getIntent().getBooleanExtra("NETWORK_FLAG", true);
			if(isloadNetwork) {
				loadNetworkMachineList();
			}
		} else {
			isBackMachineListActivity = false;
		}
		// A disconnected socket gets a delayed reconnect, but not while the screen is locked.
		if(!SocketManager.getInstance().isConnected()) {
			SocketManager.getInstance().setCanSocketConnect(true);
			if(!application.isLockScreen()) {
				retrySocketAction();
			} else {
				LKLog.e("屏幕已锁 无法连接server socket..");
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Loads the cached list, sorts it and, when it is non-empty, shows it and starts auto-connect.
	 * The application receives the list even when it is null or empty.
	 */
	private void init() {
		machines = AppTools.getMachineList(context);
		if(machines != null && machines.size() > 0) {
			Collections.sort(machines, new NameSortCompare());
			listView.setAdapter(adapter);
			showLoadSuccessView();
			connectMachine();
			AppUtils.showToast(context, getResources().getString(R.string.machine_list_can_edit_toast));
		} else {
			showNotDataView(getResources().getString(R.string.please_add));
			AppUtils.showToast(context, getResources().getString(R.string.new_purifier));
		}
		application.setMachines(machines);
	}

	/**
	 * Matches by 12-char ID and removes only the first match. Returning right after `remove` keeps
	 * the for-each iterator from advancing over the changed list.
	 */
	private void deleteMachine(Machine machine) {
		if (machines != null && machines.size() > 0) {
			for (Machine m : machines) {
				if (m.getMachineID12().equals(machine.getMachineID12())) {
					machines.remove(m);
					AppTools.deleteMachine(context, m);
					return;
				}
			}
		}
	}

	/**
	 * Resets `time` so the ten-second window starts at the first tick that finds the machine not
	 * in state "111"; the first tick comes after 1 s.
	 */
	public void connectMachine() {
		operationMachine = AppTools.getOperationMachine(context);
		if (operationMachine != null) {
			isAutoMachine = true;
			LKLog.e("开启自动连接");
			time = 0;
			handlerConnectionMachines.sendEmptyMessageDelayed(1, 1000);
		}
	}
	

	/**
	 * Start of the current auto-connect wait in milliseconds; 0 means the wait has not begun.
	 */
	long time = 0;
	/**
	 * Auto-connect poll, one tick per second. It stops when the flag is cleared, when the list is
	 * empty or the saved machine is gone, when the machine reaches "111", or after waiting 10 s.
	 * Since the check uses whole seconds, a wait of 9.9 s keeps polling and a wait of 10.0 s
	 * stops.
	 */
	Handler handlerConnectionMachines = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (isAutoMachine == false) {
				cancelAutoConnectState();
				return;
			}
			if (machines == null || machines.size() == 0) {
				cancelAutoConnectState();
				AppUtils.showToast(context,getResources().getString(R.string.please_select_machine));
				return;
			}

			Machine machine = null;

			// Looks up the saved machine by 16-char ID; if IDs repeat, the last match wins.
			for (Machine m : machines) {
				if (m.getMachineID16().equals(operationMachine.getMachineID16())) {
					machine = m;
				}
			}

			// The saved machine is no longer bound, so it is forgotten and later polls will not
			// look for it.
			if (machine == null) {
				cancelAutoConnectState();
				AppUtils.showToast(context,getResources().getString(R.string.please_select_machine));
				AppTools.removeOperationMachine(context);
				return;
			}
			
			// Reaching "111" ends polling because no further tick is posted; the main screen opens
			// only when `fromBL` is false.
			if (machine.getMachineState() != null && "111".equals(machine.getMachineState())) {
				if (isAutoMachine == false) {
					cancelAutoConnectState();
					return;
				}
				if(!fromBL) {
					jumpNewMainActivity(machine);
				}
			} else {

				if (time == 0) {
					time = System.currentTimeMillis();
				}
				LKLog.i("花费时间 ==> " + (System.currentTimeMillis() - time) / 1000);

				// 等待超过 10 秒则放弃自动连接
				if ((System.currentTimeMillis() - time) / 1000 >= 10) {
					cancelAutoConnectState();
					return;
				}

				handlerConnectionMachines.sendEmptyMessageDelayed(1, 1000);
			}

		};
	};
	
	private void cancelAutoConnectState() {
		isAutoMachine = false;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Leaves edit mode, clears the adapter's press flag, redraws the rows and restores the edit
	 * label on the edit button.
	 */
	private void resetEditButton() {
		isEditing = false;
		adapter.setPress(false);
		adapter.notifyDataSetChanged();
		if (isEditing) {
			mEditBtn.setText(getResources().getString(R.string.back));
		} else {
			mEditBtn.setText(getResources().getString(R.string.edit));
		}

	}

	@Override
	protected void onPause() {
		// Stops any pending auto-connect and marks the next resume as a return to this screen.
		super.onPause();
		isBackMachineListActivity = true;
		isAutoMachine = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled like the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Double-press exit. Because `exitTime` starts at 0, the first press always shows the toast.
	 * For example, presses at 10.0 s and 11.5 s differ by 1500 ms, which is within 2000, so the
	 * activity stack is cleared and the process is killed; a press at 12.5 s would only show the
	 * toast again.
	 */
	private void exitApp() {
		fromBL = true;
		isAutoMachine = false;
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			AppUtils.showToast(context, getResources().getString(R.string.exit_app_text));
			exitTime = System.currentTimeMillis();
		} else {
			MyActivityManager.getScreenManager().clear();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LKLog.d(TAG + " ==>onActivityResult || requestCode ==> " + requestCode + " || resultCode ==>" + resultCode);
		switch (requestCode) {
		case MAIN_ACTIVITY:
			break;
		// Returning from the create screen schedules a reconnect.
		case CREATE_ACTIVITY:
			retrySocketAction();
			break;
		case SCAN_ACTIVITY:
			// A scan result of 1000 forces a reload on the next resume, allows auto-open and
			// closes the current socket.
			if (resultCode == 1000) {
				isBackMachineListActivity = false;
				fromBL = false;
				SocketManager.getInstance().closeMSocket();
			}
			break;
		case CHANGE_ICON_ACTIVITY:
			// Applies the icon and name returned by the change-icon screen to the row saved in
			// `selectPosition`.
			if (resultCode == 1000 && data != null) {
				Machine machine = (Machine) data.getSerializableExtra("machine");
				updateMachinesImageIcon(machine);
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Opens the menu with `MENU_STATUS_1`; its result is not acted on in `onActivityResult`.
	 */
	protected void jumpMenuActivity() {
		Intent intent = new Intent(this,MenuActivity.class);
		intent.putExtra("MENU_STATUS", MenuActivity.MENU_STATUS_1);
		startActivityForResult(intent, MAIN_ACTIVITY);
	}

	/**
	 * Starts the radar scan screen; its outcome is handled under `SCAN_ACTIVITY`.
	 */
	OnClickListener mAddBtnOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, SRadarActivity.class);
			startActivityForResult(intent, SCAN_ACTIVITY);
		}
	};
	
	OnClickListener deleteOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The hint appears only when entering edit mode, because it is checked before `edit`
			// toggles the flag.
			if(!isEditing) {
				AppUtils.showToast(context, getResources().getString(R.string.machine_list_edit_toast));
			}
			edit(v);
		}
	};
	
	/**
	 * Refuses to toggle when there are no machines. Otherwise it flips `isEditing`, redraws so the
	 * row checkboxes appear or disappear, and sets the button's label.
	 */
	private void edit(View v) {
		Button button = (Button)v;
		if(machines == null || machines.size() == 0) {
			AppUtils.showToast(context, getResources().getString(R.string.no_machine_can_edit));
			return;
		}
		isEditing = !isEditing;
		adapter.notifyDataSetChanged();
		if(isEditing) {
			button.setText(getResources().getString(R.string.back));
		} else {
			button.setText(getResources().getString(R.string.edit));
		}
	}
	
	/**
	 * Binds each row to `machines` by position; the outer flags `isEditing` and `isPress` control
	 * how the rows look.
	 */
	class MachineListAdapter extends BaseAdapter {

		boolean isAvailable;
		
		@Override
		public int getCount() {
			if(machines == null) {
				return 0;
			}
			return machines.size();
		}

		@Override
		public Object getItem(int position) {
			return machines.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled view is reused only when its tag equals the requested position; any other
		 * view is replaced by a newly inflated one tagged with this position. For example, a view
		 * tagged 3 offered for row 7 is discarded. Every view made here gets a tag, so `parseInt`
		 * on the tag has a value to read.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView != null && Integer.parseInt(convertView.getTag().toString()) == position) {
				convertView = updateListViewItem(convertView, position);
			} else {
				convertView = createListViewItem(position);
				convertView.setTag(position);
			}
			return convertView;
		}
		
		private View updateListViewItem(View view, int position) {
			initViewData(view, position);
			return view;
		}
		
		private View createListViewItem(int position) {
			View view = inflater.inflate(R.layout.list_view_machine_item, null);
			initViewData(view, position);
			return view;
		}
		
		private void initViewData(View view, int position) {
			RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);  
			TextView nameTextView = (TextView) view.findViewById(R.id.name_text_view);
			TextView modeTextView = (TextView) view.findViewById(R.id.model_text_view);
			ImageView iconImageView = (ImageView) view.findViewById(R.id.icon_image_view);
			ImageView statusImageView = (ImageView) view.findViewById(R.id.status_image_view);
			final Button itemEditButton = (Button) view.findViewById(R.id.checkbox);
			
			final Machine machine = machines.get(position);

			nameTextView.setText(AppTools.getLocalizedStringForIconName(context, machine.getName()));
			
			// Only a 16-char ID is shown, as its characters 2 to 11. For example,
			// "AB0123456789CDEF" shows "0123456789"; any other length shows an empty string.
			String machineId = machine.getMachineID16();
			if(machineId != null && machineId.length() == 16) {
				machineId = machineId.substring(2, 12);
				modeTextView.setText(machineId);
			} else {
				modeTextView.setText("");
			}
			
			//设置机器自定义图片
			iconImageView.setBackgroundDrawable(null);
			// The old background is cleared before the icon for this row is set, because a reused
			// row can still hold another machine's icon.
			iconImageView.setBackgroundResource(AppTools.getMachineNameIconResID(machine.getIconName()));
			
			// In edit mode only the checkbox changes, and the status icon keeps whatever it last
			// showed.
			if(isEditing) {
				itemEditButton.setVisibility(View.VISIBLE);
			} else {
				itemEditButton.setSelected(isPress);
				itemEditButton.setVisibility(View.GONE);
				// Picks the status icon from the state string; any state not listed, including
				// null, uses the offline icon.
				if ("111".equals(machine.getMachineState())) {
					stopFrameAnim(statusImageView, R.drawable.device_list_online_icon);
				} else if ("000".equals(machine.getMachineState())) {
					stopFrameAnim(statusImageView, R.drawable.device_list_offline_icon);
				}
				else if ("222".equals(machine.getMachineState())) {
					stopFrameAnim(statusImageView, R.drawable.update_ing);
				} 
				else if ("333".equals(machine.getMachineState())) {
					stopFrameAnim(statusImageView, R.drawable.update_failure);
				} 
				else {
					stopFrameAnim(statusImageView, R.drawable.device_list_offline_icon);
				}
			}
			
			
			// The row stores its checkbox in its tag so the long-press listener can find it.
			itemLayout.setTag(itemEditButton);
			
			// The long press toggles edit mode through `edit`. If that enters edit mode, the
			// checkbox is marked and the menu opens; if edit mode was already on, the long press
			// leaves it instead.
			itemLayout.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					edit(mEditBtn);
					if (isEditing) {
						Button btn = (Button) itemLayout.getTag();
						isPress = false;
						btn.setSelected(true);
						showMachineMenuDialog(position);
					}
					return true;
				}
			});
			itemLayout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves the touch unconsumed, so click and long-click still
					// fire.
					return false;
				}
			});
			itemLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// In edit mode a tap opens the row menu. Otherwise a disconnected socket only
					// schedules a reconnect, and a connected one acts on the machine's state:
					// "111" opens the main screen, and other states show a toast or the popup.
					if(isEditing){
						isPress = true;
						itemEditButton.setSelected(true);
						showMachineMenuDialog(position);
					}else{
						if(!SocketManager.getInstance().isConnected()) {
							retrySocketAction();
						} else {
							if ("111".equals(machine.getMachineState())) {
								jumpNewMainActivity(machine);
							} else if("000".equals(machine.getMachineState())) {
								AppUtils.showToast(context, "净化器处于离线状态，请稍后再试!");
							} else if("222".equals( machine.getMachineState())) {
								AppUtils.showToast(context, "净化器正在升级中,请稍候!");
							} 
							
							else if("333".equals( machine.getMachineState())) {
								versionPopu = new VersionFailurePopu(context, new OnClickListener() {
									@Override
									public void onClick(View v) {
										versionPopu.dismiss();
									}
								});
								// The popup is anchored below the menu button and shifted 150 px
								// up.
								versionPopu.showAsDropDown(mMenuBtn,0,-150);
								
							}
							else {
								AppUtils.showToast(context, "未知错误!");
							}
						}
					}
				}
			});

		}
		
		private void startFrameAnim(ImageView imageView, int id) {
			imageView.setImageResource(id);
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AnimationDrawable) {
				AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
				animationDrawable.start();
			}
		}
		
		/**
		 * Stops a running frame animation, if the current image is one, before the new resource
		 * replaces it.
		 */
		private void stopFrameAnim(ImageView imageView, int id) {
			Drawable drawable = imageView.getDrawable();
			if(drawable != null) {
				if (drawable instanceof AnimationDrawable) {
					AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
					if(animationDrawable.isRunning()) {
						animationDrawable.stop();
					}
				}
			}
			imageView.setImageResource(id);
		}
		
		public void updateListView(boolean isAvailable) {
			this.isAvailable = isAvailable;
			notifyDataSetChanged();
		}

		/**
		 * Set true on a tap in edit mode and false by a long press and by `resetEditButton`;
		 * outside edit mode it becomes the checkbox's selected state.
		 */
		boolean isPress;
		public boolean isPress() {
			return isPress;
		}
		public void setPress(boolean isPress) {
			this.isPress = isPress;
		}
		
	}
	/**
	 * Precondition: `position` must still index the machine that was sent for deletion. If that
	 * machine is the saved operation machine, the saved entry is cleared first so auto-connect
	 * will not look for it.
	 */
	private void deleteMachineAt(int position) {
		if (operationMachine != null && operationMachine.getMachineID16().equals(machines.get(position).getMachineID16())) {
			AppTools.removeOperationMachine(context);
		}
		deleteMachine(machines.get(position));
		adapter.notifyDataSetChanged();
		if(machines.size() == 0) {
			showNotDataView(getResources().getString(R.string.please_add));
			AppUtils.showToast(context, getResources().getString(R.string.new_purifier));
		}	
		resetEditButton();
	}
	
	/**
	 * Dispatches on the text resource ID of the chosen item. Dismissing the dialog while still
	 * editing resets edit mode.
	 */
	private void showMachineMenuDialog(final int position) {
		DialogItem[] items = new DialogItem[] {
				new DialogItem(R.string.rename, R.layout.dialog_list_top),
				new DialogItem(R.string.change_icon, R.layout.dialog_list_center),
				new DialogItem(R.string.delete, R.layout.dialog_list_bottom),
				new DialogItem(R.string.back, R.layout.dialog_list_cancel),
		};

		listDialog = new ListDialog(context, Arrays.asList(items));
		listDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isEditing) {
					resetEditButton();
				}
			}
		});
		listDialog.setItemClick(new ListDialog.OnItemClick() {
			@Override
			public void onItemClick(DialogItem item) {
				switch (item.getTextId()) {
				case R.string.rename: {
					// The EditText only prefills the current name and moves the cursor to its end;
					// only its text string is passed to the input dialog.
					final EditText editText = new EditText(context);
					editText.setText(machines.get(position).getName());
					CharSequence text = editText.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}

					AppDialog dialog = new AppDialog(context);
					dialog.createInputDialog(context, getResources().getString(R.string.rename), editText.getText().toString(),
							new OnInputDialogListener() {

								@Override
								public void onRightButtonClick(String result) {
									updateMachinesName(position, result);
									resetEditButton();
								}

								@Override
								public void onLeftButtonClick() {
									resetEditButton();
								}
							});
					dialog.show();
					break;
				}
				case R.string.change_icon:
					Intent intent = new Intent(NewMachineListActivity.this, ChangeIconActivity.class);
					// The position is recorded so `onActivityResult` knows which row to update.
					selectPosition = position;
					intent.putExtra("machine", machines.get(position));
					startActivityForResult(intent, CHANGE_ICON_ACTIVITY);
					break;
				case R.string.delete:
					
					// Shows a progress dialog and runs the delete request on a new thread. Success
					// removes the row through `deleteMachineAt`, and failure shows a toast; the
					// progress dialog is dismissed either way.
					final DialogUtils dialog = new DialogUtils(context);
					dialog.showCustomProgressDialog("正在删除机器...");
					
					DeleteMachineService deleteService = new DeleteMachineService(context, application.getAppId(), machines.get(position).getMachineID16(), new OnServiceListener() {

						@Override
						public void onSuccess(InterfaceBase base, String result) {
							dialog.dismissCustomProgressDialog();
							deleteMachineAt(position);
						}

						@Override
						public void onError(int code, String message) {
							dialog.dismissCustomProgressDialog();
							AppUtils.showToast(context, "删除失败");
						}
						
					});
					
					new Thread(deleteService).start();

					break;
				case R.string.back:
					resetEditButton();
					break;
				}
			}
		});
		listDialog.show();
	}

	ListDialog listDialog = null;
	
	/**
	 * Renames the row in place and stores only that record; the list order is not re-sorted.
	 */
	public void updateMachinesName(int position, String name) {
		Machine machineBean = machines.get(position);
		machineBean.setName(name);
		AppTools.saveMachine(context, machineBean);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Copies both the icon and the name from the returned machine into the row at
	 * `selectPosition`, then saves it.
	 */
	public void updateMachinesImageIcon(Machine m) {
		Machine machine = machines.get(selectPosition);
		machine.setIconName(m.getIconName());
		machine.setName(m.getName());
		AppTools.saveMachine(context, machine);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Each of the four view states shows one layout (progress, restart, list or empty message) and
	 * hides the other three.
	 */
	public void showLoadingView() {
		showProgressLayout();
		hideRestartLayout();
		hideListLayout();
		hideNotDataLayout();
	}

	public void showLoadFailView(OnClickListener restartOnClick) {
		showRestartLayout(restartOnClick);
		hideProgressLayout();
		hideListLayout();
		hideNotDataLayout();
	}

	public void showLoadSuccessView() {
		showListLayout();
		hideProgressLayout();
		hideRestartLayout();
		hideNotDataLayout();
	}
	
	public void showNotDataView(String text) {
		showNotDataLayout(text);
		hideListLayout();
		hideProgressLayout();
		hideRestartLayout();
	}

	private void showNotDataLayout(String text) {
		LinearLayout notDataLayout = (LinearLayout) findViewById(R.id.not_data_layout);
		TextView textView = (TextView) findViewById(R.id.not_data_text_view);
		notDataLayout.setVisibility(View.VISIBLE);
		textView.setText(text);
	}

	private void showRestartLayout(OnClickListener onClickListener) {
		LinearLayout restartLayout = (LinearLayout) findViewById(R.id.restart_layout);
		Button restartButton = (Button) findViewById(R.id.restart_button);
		restartLayout.setVisibility(View.VISIBLE);
		restartButton.setOnClickListener(onClickListener);
	}

	private void showProgressLayout() {
		((LinearLayout) findViewById(R.id.progress_layout)).setVisibility(View.VISIBLE);
	}

	private void showListLayout() {
		((ListView) findViewById(R.id.list_view)).setVisibility(View.VISIBLE);
	}

	private void hideNotDataLayout() {
		((LinearLayout) findViewById(R.id.not_data_layout)).setVisibility(View.GONE);
	}

	private void hideRestartLayout() {
		((LinearLayout) findViewById(R.id.restart_layout)).setVisibility(View.GONE);
	}

	private void hideProgressLayout() {
		((LinearLayout) findViewById(R.id.progress_layout)).setVisibility(View.GONE);
	}

	private void hideListLayout() {
		((ListView) findViewById(R.id.list_view)).setVisibility(View.GONE);
	}
	
	/**
	 * Delay in milliseconds before a scheduled reconnect.
	 */
	private static final int RETRY_SOCKET_TIME = 2000;
	
	/**
	 * Handles every socket message in three passes: the reply checked while an upgrade is flagged,
	 * connection events, and state lines.
	 */
	@Override
	public void onResult(byte type, String msg) {
		LKLog.e("MachineListActivity", "onResult接收到数据==>" + msg);
		
		// While `isUpMachineVersion` is set, an "A321" message whose characters 16 to 31 equal the
		// current machine's 16-char ID causes command "311" to be sent. The length check
		// guarantees that the substring exists.
		if(application.isUpMachineVersion) {
			if(AppUtils.getInstance().isContainType(msg, "A321")) {
				Machine m = application.getMachine();
				if (msg != null && msg.length() > 32
						&& m != null && msg.substring(16, 32).equals(m.getMachineID16()) ) {
						byte[] bytes = CommandService.getInstance().buildCmdData(application.getAppId(), m, "311");
						SocketManager.getInstance().sendMessage(bytes);
				}
			}
		}
		
		
		// "CONNECT_ACTION" needs no action here.
		if ("CONNECT_ACTION".equals(msg)){
        	
        }else if("CLOSE_ACTION".equals(msg)) {
        	// A closed socket is retried unless `isJumpCreateMachine` is set or the screen is
        	// locked.
        	if(!isJumpCreateMachine) {
        		LKLog.e(TAG, "CLOSE_ACTION");
        		if(!application.isLockScreen()) {
        			retrySocketAction();
        		} else {
        			LKLog.e("屏幕已锁 无法连接server socket..");
        		}
        	}
    	}else if("ERROR_ACTION".equals(msg)) {
        	// On an error, a reconnect is scheduled only if the socket reports that it is not
        	// connected.
        	if(!SocketManager.getInstance().isConnected()) {
        		LKLog.e(TAG, "ERROR_ACTION");
        		if(!application.isLockScreen()) {
        			retrySocketAction();
        		} else {
        			LKLog.e("屏幕已锁 无法连接server socket..");
        		}
        	}
    	}

    	// Each parsed entry of control type 'S' sets that machine's state and redraws the list. A
    	// `ParseException` is logged and the rest of the batch is skipped.
    	try{
    		String[] strs = Tools.getOnlineAndOfflineList(msg);
    		if(strs!=null){
	    		for(int i = 0; i < strs.length;i++){
	    			BaseSocketData bsd = new BaseSocketData(strs[i],DataTools.newMap());
	    			if(bsd.getControlCMDType()=='S'){
						String machineState = bsd.getControlCMD();
						setMachinesStatus(bsd.getApparatusSerial(), machineState);
						adapter.notifyDataSetChanged();
						LKLog.e("净化器状态 ####> " + machineState);
	    			}
	    		}
    		}
    	}catch(ParseException e){
    		LKLog.e(TAG+"======>>"+e.getMessage());
    	}
	}
	
	/**
	 * Removing the pending message first collapses repeated calls into one reconnect. For example,
	 * calls at 0 s and 1.5 s give a single connect at 3.5 s.
	 */
	private void retrySocketAction() {
		handler.removeMessages(RETRY_SOCKET_ACTION);
		handler.sendEmptyMessageDelayed(RETRY_SOCKET_ACTION, RETRY_SOCKET_TIME);
	}
	
	/**
	 * Runs on the UI thread; used for the delayed reconnect.
	 */
	Handler handler = new  Handler(){
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) { 
            case RETRY_SOCKET_ACTION:
            	LKLog.e("main ERROR_ACTION 重新连接server socket..");
            	SocketManager.getInstance().connectSocket();
                break;
            default:
            	break;
            }
        }

    };


	@Override
	public void onMachineResult(byte type, String msg) {
		
	}

	/**
	 * Compares the first 12 characters of the serial with each machine's 12-char ID, so the serial
	 * must have at least 12 characters. Only the first match is updated.
	 */
	private void setMachinesStatus(String muuid, String machineState) {
		if(machines == null || machines.size() == 0) {
			return;
		}
		for(Machine m : machines) {
			if(m.getMachineID12().equals(muuid.substring(0, 12))) {
				// Clearing `isUpMachineVersion` here also stops the "A321" handling in `onResult`.
				m.setMachineState(machineState);
				// 状态 444 按 111 显示
				if("444".equals(machineState)){
					m.setMachineState("111");
					application.isUpMachineVersion = false;
				}
				return;
			}
		}
	} 
}
