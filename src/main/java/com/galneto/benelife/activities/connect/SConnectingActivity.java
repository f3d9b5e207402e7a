/*
 * Waiting screen that puts a device on the user's Wi-Fi with EsptouchTask, listens through
 * UdpSocket for the device's reply and then binds the device to the app id with
 * BindMachineService. When the CONNECT extra is true, startConnect opens the UDP listener, starts
 * a 60-second timer and the animation, and runs Esptouch on a background thread. A reply of at
 * least 32 characters containing P106 binds at once; a P107 reply is kept and bound when the timer
 * fires. A timeout with no P107 reply opens SConnectRetryActivity or, on the third one,
 * SConnectFailActivity, with the count kept in the application's connect index. onStop cancels the
 * timer, the UDP socket and the Esptouch task.
 */
package com.galneto.benelife.activities.connect;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galneto.benelife.BaseActivity;
import com.galneto.benelife.MainApplication;
import com.galneto.benelife.R;
import com.galneto.benelife.activities.machine.NewMachineListActivity;
import com.galneto.benelife.entities.City;
import com.galneto.benelife.entities.Machine;
import com.galneto.benelife.socket.UdpSocket;
import com.galneto.benelife.tools.AppTools;
import com.galneto.benelife.tools.AppUtils;
import com.galneto.benelife.webInterface.BindMachineService;
import com.espressif.iot.esptouch.EspWifiAdminSimple;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.pelmelio.tools.ViewUtil;
import com.pelmelio.webInterface.InterfaceBase;

/**
 * 
 * 类描述：连接设备等待页
 * SConnectingActivity
 * 主要功能：连接wifi | 绑定设备
 */
public class SConnectingActivity extends BaseActivity {
    private static final String TAG = "SConnectingActivity";

    private MainApplication application;

    private Button mBackBtn;

    private ImageView mConnectingImageView;

    private AnimationDrawable animationDrawable;

    /**
     * True until the first P106 reply. After that, mStatus no longer changes.
     */
    private boolean mUpdateStatus = true;

    /**
     * mid holds the 16-character device id cut from the reply in mOneKeyResultHandler.
     */
    private String mSSID, mPassword, mid;

    private boolean mIsConnect;

    private Context context;

    private EspWifiAdminSimple mWifiAdmin;

    private UdpSocket udphelper;

    /**
     * Counts P107 replies; only the first one restarts the timer.
     */
    private int mReceiveIndex;

    /**
     * Copied from the application in onResume, written back on each timeout and reset to 0 on a
     * P106 reply, so the count survives the jump to the retry screen and back.
     */
    private int mConnectIndex;

    private String mUpdateMsg;
    
    public static final int STATUS_UNKNOWN = 0;
    /**
     * These values also serve as Message.what codes for mTimerHandler and mOneKeyResultHandler.
     */
    public static final int STATUS_SUCC = 106;
    public static final int STATUS_FAIL = 107;
    private int mStatus = STATUS_UNKNOWN;
    /**
     * Timeout in milliseconds.
     */
    public static final int TIMER_ONEKEY = 60 * 1000;

    ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            animationDrawable.start();
            return true;
        }
    };

    private void init() {
        application = MainApplication.getApplication();
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.title_wifi_setting);
        mBackBtn = (Button) findViewById(R.id.left_btn);
        mConnectingImageView = (ImageView) findViewById(R.id.connecting_imageview);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void startAnimation() {
        mConnectingImageView.setImageResource(R.drawable.onekey_connecting_anim);
        Drawable drawable = mConnectingImageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable ad = (AnimationDrawable) drawable;
            ad.start();
        }
    }

    private void stopAnimation() {
        Drawable drawable = mConnectingImageView.getDrawable();
        // 检查帧动画是否在运行
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable ad = (AnimationDrawable) drawable;
            if (ad.isRunning()) {
                ad.stop();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        context = this;

        Intent intent = getIntent();
        // If CONNECT is false, startConnect does nothing: no UDP listener, no timer and no
        // animation.
        mIsConnect = intent.getBooleanExtra("CONNECT", false);
        mSSID = intent.getStringExtra("SSID");
        mPassword = intent.getStringExtra("PASS");
        setContentView(R.layout.activity_connecting);
        init();
        startConnect();
    }

    protected void onResume() {
    	super.onResume();
    	// application is set by init during onCreate, so it is available here.
    	mConnectIndex = application.getConnectIndex();
    }

    protected void onPause() {
    	super.onPause();
    }

    public void onStart() {
    	super.onStart();
    }

    // onStop cancels the provisioning; coming back starts it again.
    protected void onRestart() {
    	super.onRestart();
    	startConnect();
    }

    protected void onStop() {
    	super.onStop();
        stopAnimation();
        resetConnect();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void onResult(byte type, String content) {
    }

    public void onMachineResult(byte type, String content) {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // Reads the extras from this activity's own launch Intent, not from data.
            Intent intent = getIntent();
            mIsConnect = intent.getBooleanExtra("CONNECT", false);
            mSSID = intent.getStringExtra("SSID");
            mPassword = intent.getStringExtra("PASS");
        }
    }

    private void startConnect() {
        if (mIsConnect) {
            mWifiAdmin = new EspWifiAdminSimple(SConnectingActivity.this);
            udphelper = UdpSocket.getInstance();
            udphelper.start(onUdpHelperListener);
            udphelper.openReceiveMessage();
            mTimerHandler.postDelayed(mTimerRunnable, TIMER_ONEKEY);
            startAnimation();
            String apSsid = mSSID;
            String apPassword = mPassword;
            // The BSSID of the access point the phone is on goes to Esptouch with the SSID and
            // password.
            String apBssid = mWifiAdmin.getWifiConnectedBssid();
            // The argument order must match doInBackground: SSID, BSSID, password.
            new EsptouchAsyncTask().execute(apSsid, apBssid, apPassword);
        }
    }

    private void resetConnect() {
        mTimerHandler.removeCallbacks(mTimerRunnable);
        udphelper.close();
        cancelEspTask();
    }

    EsptouchTask mEsptouchTask;

    private class EsptouchAsyncTask extends AsyncTask<String, Void, IEsptouchResult> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected IEsptouchResult doInBackground(String... params) {
            String apSsid = params[0];
            String apBssid = params[1];
            String apPassword = params[2];
            // Kept in a field so cancelEspTask can interrupt it from the UI thread while
            // executeForResult blocks this background thread.
            mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, true, 75000,
                    SConnectingActivity.this);
            IEsptouchResult result = mEsptouchTask.executeForResult();
            return result;
        }

        @Override
        protected void onPostExecute(IEsptouchResult result) {
        }
    }

    private void cancelEspTask() {
        // Null until doInBackground has run at least once.
        if (mEsptouchTask != null) {
            mEsptouchTask.interrupt();
        }
    }

    int index = 0;

    /**
     * Sends the same message five times, one second apart, starting one second after the call. The
     * shared index counts sends: values 1 to 5 send, and 6 resets it to 0 and stops.
     */
    private void sendMsg(String mid) {
        // The message is a fixed prefix, then the 16-character id, then zero padding and a
        // newline.
        final String msg = "$0AM0000T000P002" + mid + "00000000000000000000000000000000\n";
        final Handler handler = new Handler();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                index++;
                if (index > 5) {
                    index = 0;
                    handler.removeCallbacks(this);
                } else {
                    udphelper.send(msg);
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    UdpSocket.OnUdpHelperListener onUdpHelperListener = new UdpSocket.OnUdpHelperListener() {
        @Override
        public void onReceive(String message) {
            Log.i(TAG, "收到xxx信息 ＝>" + message);
            AppUtils appUtils = AppUtils.getInstance();
            // hasMachineId is checked first so the later substring(16, 32) cannot go out of range.
            if (hasMachineId(message) && appUtils.isContainType(message, "P106")) {
                sendMsg(appUtils.getMachineId16(message));
                /*取消计时*/
                mTimerHandler.removeCallbacks(mTimerRunnable);
                
                if(mUpdateStatus){
                	mStatus= STATUS_SUCC;
                }
                
                mUpdateStatus = false;
                application.setConnectIndex(0);
                // The raw reply travels as msg.obj; mOneKeyResultHandler cuts the device id out of
                // it.
                mOneKeyResultHandler.obtainMessage(STATUS_SUCC, message).sendToTarget();
            } else if (hasMachineId(message) && appUtils.isContainType(message, "P107")) {
                mUpdateMsg = message;
                if(mUpdateStatus){
                	mStatus = STATUS_FAIL;
                }
                
                mReceiveIndex++;
                // Only the first P107 restarts the full 60 seconds, so the timer fires 60 seconds
                // after that reply. Later P107 replies only replace mUpdateMsg.
                if (mReceiveIndex == 1) {
                    mTimerHandler.removeCallbacks(mTimerRunnable);
                    mTimerHandler.postDelayed(mTimerRunnable, TIMER_ONEKEY);
                }

            } else {
            	
            	// Once a P107 has come, the timer binds by it whatever else arrives.
            	if(mUpdateStatus && mUpdateMsg == null){
            		mStatus = STATUS_UNKNOWN;
            	}
            	
            }
        }
    };

    private static boolean hasMachineId(String message) {
        // At least 32 characters are required because the device id is read from characters 16 to
        // 31.
        return message != null && message.length() >= 32;
    }

    private void jumpMachineListActivity() {
        Intent intent = new Intent(this, NewMachineListActivity.class);
        // CLEAR_TOP removes any activities above an existing device-list instance, so the
        // provisioning screens leave the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NETWORK_FLAG", false);
        intent.putExtra("isBackMachineListActivity", false);
        startActivity(intent);
        finish();
    }

    private Handler mTimerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            /**
             * 计时时间到：若收到过P107消息，则按该消息绑定设备；
             * 否则60s内未收到任何udp消息，先尝试再次连接；累计3次后跳转到失败页
             */
            if (mUpdateMsg != null) {
            	
            	// Binds with the stored P107 reply only when the status is FAIL. Otherwise the
            	// timer ends here and nothing is re-posted.
            	if( mStatus == STATUS_FAIL){
            		mOneKeyResultHandler.obtainMessage(STATUS_FAIL, mUpdateMsg).sendToTarget();
            	}
            	
            } else {
                /* 等待Timeout,跳转至下一页面 */
                mTimerHandler.removeCallbacks(mTimerRunnable);
                mConnectIndex++;
                // Trace: a count of 0 or 1 becomes 1 or 2 and opens the retry screen; a count of 2
                // becomes 3 and opens the failure screen, resetting the count to 0.
                if (mConnectIndex < 3) {
                    jumpRetryActivity();
                } else {
                    mConnectIndex= 0 ;
                	startActivity(new Intent(context, SConnectFailActivity.class));
                    finish();
                }
                // Stored back so the next instance reads the count in onResume.
                application.setConnectIndex(mConnectIndex);
            }
        }
    };

    private Runnable mTimerRunnable = new Runnable() {

        @Override
        public void run() {
            // mStatus is sent as what, but mTimerHandler decides from the mUpdateMsg and mStatus
            // fields, not from what.
            mTimerHandler.sendEmptyMessage(mStatus);
        }
    };

    private void jumpRetryActivity() {
        Intent intent = new Intent(context, SConnectRetryActivity.class);
        intent.putExtra("SSID", mSSID);
        intent.putExtra("PASS", mPassword);
        // SSID and password are passed on so the retry screen can start provisioning again with
        // the same network.
        startActivityForResult(intent, 100);
        finish();
    }

    /**
     * 收到设备的udp消息后，取出设备ID并绑定设备
     */
    private Handler mOneKeyResultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String udpMsg = (String) msg.obj;
            if (!hasMachineId(udpMsg)) {
                return;
            }
            stopAnimation();
            // Closing the socket first stops further replies from starting a second bind.
            udphelper.close();
            // Example: for a 40-character reply, substring(16, 32) yields the 16 characters from
            // index 16 to 31.
            mid = udpMsg.substring(16, 32);
            startBindMachineAction(mid);
        }
    };

    int bindIndex;

    private void startBindMachineAction(String m) {
        String appId = application.getAppId();
        // Without an app id no bind is attempted; the user gets a toast and stays on this screen.
        if (AppTools.isEmpty(appId)) {
            Toast.makeText(application, application.getResources()
                    .getString(R.string.no_get_appId),
                    Toast.LENGTH_LONG).show();
        } else {
            Machine machine = new Machine();
            machine.setMachineID16(m);
            String machineID = machine.getMachineID16();
            City city = null;
            if (null != application.cacheData) {
                city = application.cacheData.city;
            }
            // When there is no cached city, the address is sent as an empty string.
            String address = "";
            if (null != city) {
                address = city.getName();
            }
            BindMachineService service = new BindMachineService(context,
                    appId, machineID, address, new BindServiceListener(machine));

            new Thread(service).start();
        }
    }

    class BindServiceListener implements InterfaceBase.OnServiceListener {

        private Machine machine;

        public BindServiceListener(Machine machine) {
            this.machine = machine;
        }

        public void onSuccess(InterfaceBase service, String result) {
            BindMachineService bindMachineService = (BindMachineService) service;
            Log.e(TAG, "onSuccess=" + bindMachineService.getResultCode());
            Machine m = bindMachineService.getMachine();
            // Result code 12 repeats the bind with the id returned by the service. Once bindIndex
            // reaches 10, the user gets a toast and goes to the retry screen.
            if (bindMachineService.getResultCode() == 12) {
                bindIndex++;
                if (bindIndex >= 10) {
                    ViewUtil.toast(getApplicationContext(), "绑定失败，请重试!");
                    mConnectIndex = 0;
                    jumpRetryActivity();
                } else {
                    startBindMachineAction(m.getMachineID16());
                }
            } else {
                if (null != m
                        && m.getMachineID12().equals(machine.getMachineID12())) {
                    m.setBind(true);
                    bindSuccess(m);
                }
            }
        }

        public void onError(int errorCode, String msg) {
            Log.e(TAG, "onError=" + errorCode + "," + msg);
            // Error code 12 repeats the bind with the original machine without touching bindIndex.
            // Any other error goes to the retry screen.
            if (errorCode == 12) {
                startBindMachineAction(machine.getMachineID16());
            } else {
                ViewUtil.toast(getApplicationContext(),
                        "绑定失败，请重试!");
                jumpRetryActivity();
            }
        }
    }

    private void bindSuccess(Machine m) {
        // The id is saved locally before the device list opens.
        AppTools.saveBindMachineForDB(this, m.getMachineID16());
        jumpMachineListActivity();
    }
}
