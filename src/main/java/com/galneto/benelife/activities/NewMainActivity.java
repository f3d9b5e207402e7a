/*
 * Drives the control screen for one machine, passed in as the "machine" intent extra. It shows the
 * machine's indoor air rank, fan level, mode, lock, screen, timer, power and filter state, and the
 * outdoor air quality for its city. Button taps change local flags and views first, then send a
 * short command code through the SocketManager singleton. Status replies reach onResult, where
 * matching records become a CommandData that setViewContent writes back into the flags and views.
 * onResume asks for fresh status and outdoor air data, the socket handler retries the connection
 * one second after a close or error, and an offline notice for this machine returns to the machine
 * list.
 */
package com.galneto.benelife.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.galneto.benelife.socket.SocketManager;
import com.galneto.benelife.socket.service.CommandService;
import com.galneto.benelife.su.BaseSocketData;
import com.galneto.benelife.su.CommandData;
import com.galneto.benelife.tools.DataTools;
import com.galneto.benelife.tools.Tools;
import com.galneto.benelife.webInterface.AQIairQualityService;
import com.galneto.benelife.webInterface.MachineVersionInfoService;
import com.pelmelio.tools.LKLog;
import com.pelmelio.tools.ViewUtil;
import com.pelmelio.webInterface.InterfaceBase;

import java.text.ParseException;
import java.util.Map;

public class NewMainActivity extends BaseActivity  {
    private final static String TAG = "NewMainActivity";
    /**
     * Fan level shown on the wind button. Clicks cycle it from 1 to 5, while status replies may
     * store any parsed value, including ones outside 0..5 that leave the button background
     * unchanged.
     */
    private int windSpeed;
    /**
     * The isOpen* flags are local copies of device state: status replies overwrite them in
     * setViewContent, and clicks flip them before the command is sent, so they can disagree with
     * the device until the next reply.
     */
    private boolean isOpenSleep;
    private boolean isOpenSmart;
    private boolean isOpenLock;
    private boolean isOpenCloseScreen;
    /**
     * Gates the back and menu buttons and every control except power itself; while false those
     * taps do nothing.
     */
    private boolean isOpenPower;
    private boolean closeBtnState;
    /**
     * Only status replies set this, through setTimerView; it is passed as IS_OPEN_TIMER to the
     * filter, timer and menu screens.
     */
    private boolean isOpenTimer;

    /**
     * Raw filter strings from the latest status reply (getPre, getLiveness, getHeap);
     * setFilterView combines all three into one filter level.
     */
    private String pre;
    private String cto;
    private String hepa;

    private Context context;
    private MainApplication application;

    private ImageView version_up_view;
    private ImageView mAirImageView;
    private ImageView mIndoorAirSmallImageView;
    private ImageView mOutdoorAirSmallImageView;

    private Button mBackBtn;
    private Button mMenuBtn;
    private Button mCmdSleepBtn;
    private Button mCmdSmartBtn;
    private Button mCmdLockBtn;
    private Button mCmdTimerBtn;
    private Button mCmdWindBtn;

    private TextView mIndoorAirValueTextView;
    private TextView mOutdoorAirValueTextView;
    private TextView mOutdoorAirPromptValueTextView;
    private TextView mOutdoorAirCityTextView;
    private TextView main_outdoor_air_from;
    private TextView main_outdoor_air_prompt;

    private ImageView mCmdCloseScreenBtn;
    private ImageView mCmdPowerBtn;
    private ImageView mCmdFilterBtn;

    private View mCloseView;
    private static final int TYPE_CONTROL_WIND = 1;
    private static final int TYPE_CONTROL_SMART = 2;
    private static final int TYPE_CONTROL_SLEEP = 3;
    private static final int TYPE_CONTROL_TIMER = 4;
    private static final int TYPE_CONTROL_LOCK = 5;
    private static final int TYPE_CONTROL_CLOSE_SCREEN = 6;
    private static final int TYPE_CONTROL_POWER = 7;

    /**
     * Read from the intent in onCreate and dereferenced there without a check, so the extra must
     * be present.
     */
    private Machine machine;
    /**
     * Replaced with a new instance for each status reply that matches this machine.
     */
    private CommandData commandData;
    /**
     * Passed through stripCitySuffix before display, so it may hold "未知" or an empty string;
     * startWeatherService skips both of these.
     */
    private String machineCity;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Starting state before any reply: fan level 1 and every mode off, so all power-gated
        // controls stay inert until a reply reports power on or the user taps power.
        windSpeed = 1;
        isOpenCloseScreen = false;
        isOpenPower = false;
        isOpenSleep = false;
        isOpenSmart = false;
        isOpenLock = false;
        isOpenTimer = false;
        closeBtnState = false;
        context = this;
        // Must be assigned before findById, which reads application.checkVersion().
        application = (MainApplication)getApplication();
        machine = (Machine)getIntent().getSerializableExtra("machine");

        // findById must run before setEvent and updateOutdoorCity because both use the views it
        // binds.
        findById();
        setEvent();

        machineCity = machine.getLocation();
        updateOutdoorCity();

        // The version lookup runs on its own thread; MachineVersionServiceListener may replace
        // machineCity and restart the outdoor air fetch.
        MachineVersionInfoService machineVersion = new MachineVersionInfoService(this, machine.getMachineID16(), new MachineVersionServiceListener());
        new Thread(machineVersion).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }




    /**
     * One map instance is reused for every status record parsed in onResult; offline and online
     * notices get a fresh map each time.
     */
    Map<Object, Object> map = DataTools.newMap();

    private void findById(){
        mBackBtn = (Button)findViewById(R.id.left_btn);
        mMenuBtn = (Button)findViewById(R.id.right_btn);

        version_up_view = (ImageView) findViewById(R.id.version_up_view);
        // The only place besides the version listener that shows the update badge; nothing in this
        // class hides it again.
        boolean version = application.checkVersion();
        if (version) {
            version_up_view.setVisibility(View.VISIBLE);
        }


        mCmdSleepBtn = (Button)findViewById(R.id.main_sleep_btn);
        mCmdSmartBtn = (Button)findViewById(R.id.main_smart_btn);
        mCmdTimerBtn = (Button)findViewById(R.id.main_timer_btn);
        mCmdLockBtn = (Button)findViewById(R.id.main_lock_btn);
        mCmdWindBtn = (Button)findViewById(R.id.main_wind_speed_btn);

        mCmdCloseScreenBtn = (ImageView)findViewById(R.id.main_close_screen_btn);
        mCmdPowerBtn = (ImageView)findViewById(R.id.main_power_btn);
        mCmdFilterBtn = (ImageView)findViewById(R.id.main_filter_btn);

        mCloseView = this.findViewById(R.id.main_close_view);

        mAirImageView = (ImageView)findViewById(R.id.main_air_rank_imageview);

        mIndoorAirSmallImageView = (ImageView)findViewById(R.id.main_indoor_air_rank_smail);
        mOutdoorAirSmallImageView = (ImageView)findViewById(R.id.main_outdoor_air_rank_smail);

        mIndoorAirValueTextView = (TextView)findViewById(R.id.main_indoor_air_value);
        mOutdoorAirValueTextView = (TextView)findViewById(R.id.main_outdoor_air_value);
        mOutdoorAirPromptValueTextView = (TextView)findViewById(R.id.main_outdoor_air_prompt_value);
        mOutdoorAirCityTextView = (TextView)findViewById(R.id.main_outdoor_city);
        main_outdoor_air_from = (TextView) findViewById(R.id.main_outdoor_air_from);
        main_outdoor_air_prompt = (TextView) findViewById(R.id.main_outdoor_air_prompt);
    }

    private void setEvent(){
        mCmdSleepBtn.setOnClickListener(mButtonClick);
        mCmdSmartBtn.setOnClickListener(mButtonClick);
        mCmdTimerBtn.setOnClickListener(mButtonClick);
        mCmdLockBtn.setOnClickListener(mButtonClick);
        mCmdWindBtn.setOnClickListener(mButtonClick);

        mCmdCloseScreenBtn.setOnClickListener(mButtonClick);
        mCmdPowerBtn.setOnClickListener(mButtonClick);
        mCmdFilterBtn.setOnClickListener(mButtonClick);

        mBackBtn.setOnClickListener(mButtonClick);
        mMenuBtn.setOnClickListener(mButtonClick);
    }

    /**
     * 更新城市
     */
    private void updateOutdoorCity(){
        // Runs on every city change, so the label always shows the stripped name. A result of ""
        // or "未知" also hides the outdoor air views through the -11 sentinel.
        machineCity = stripCitySuffix(machineCity);
        mOutdoorAirCityTextView.setText(machineCity);
        if(TextUtils.isEmpty(machineCity)||machineCity.equals("未知")){
            updateOutdoorAirRankView(-11);
        }
    }

    /**
     * 去掉城市名末尾的“市”，为空时返回“未知”
     * @param city
     * @return
     */
    private String stripCitySuffix(String city){
        // Examples: "北京市" becomes "北京"; "市" alone becomes ""; null or "" becomes "未知". Only a
        // single trailing "市" is removed.
        String srcCity = "未知";
        if(city != null && city.length() > 0){
            String shi = "市";
            srcCity = city;
            int len = srcCity.length();
            String shiStr = srcCity.substring(len-1, len);
            if (shiStr.equals(shi)) {
                srcCity = srcCity.substring(0, len-1);
            }
        }
        return srcCity;
    }


    /**
     * 室内空气质量基本信息
     * @param airRank
     */
    private void updateIndoorAirRankView(int airRank){
        // Ranks 1..5 select the main_air_rank_0..4 backgrounds. Any other value, including
        // Integer.MIN_VALUE from intValue on an empty field, takes the default branch, which looks
        // the same as rank 1.
        switch (airRank) {
            case 1:
                mAirImageView.setImageResource(R.drawable.main_air_rank_0);//全屏图
                mIndoorAirValueDefaultView();
                break;
            case 2:
                mAirImageView.setImageResource(R.drawable.main_air_rank_1);//全屏图
                mIndoorAirSmallImageView.setImageResource(R.drawable.main_smail_rank_1);
                // Unlike the other ranks, the label here is built from a string resource plus an
                // appended character, not set from a resource id alone.
                mIndoorAirValueTextView.setText(getResources().getString(R.string.air_rank_2)+"好");
                break;
            case 3:
                mAirImageView.setImageResource(R.drawable.main_air_rank_2);//全屏图
                mIndoorAirSmallImageView.setImageResource(R.drawable.main_smail_rank_2);
                mIndoorAirValueTextView.setText(R.string.air_rank_3);
                break;
            case 4:
                mAirImageView.setImageResource(R.drawable.main_air_rank_3);//全屏图
                mIndoorAirSmallImageView.setImageResource(R.drawable.main_smail_rank_3);
                mIndoorAirValueTextView.setText(R.string.air_rank_4);
                break;
            case 5:
                mAirImageView.setImageResource(R.drawable.main_air_rank_4);//全屏图
                mIndoorAirSmallImageView.setImageResource(R.drawable.main_smail_rank_4);
                mIndoorAirValueTextView.setText(R.string.air_rank_6);
                break;
            default:
                mAirImageView.setImageResource(R.drawable.main_air_rank_0);//全屏图
                mIndoorAirValueDefaultView();
                break;
        }
    }

    /**
     * Shared by rank 1 and every unknown rank, so both show the same small icon and label.
     */
    private void mIndoorAirValueDefaultView(){
        mIndoorAirSmallImageView.setImageResource(R.drawable.main_smail_rank_0);
        mIndoorAirValueTextView.setText(getResources().getString(R.string.air_rank_1)+"质");
    }

    /**
     * 更新外部基本信息
     * @param airRank
     */
    private void updateOutdoorAirRankView(int airRank){
        // -11 is the "no outdoor data" sentinel: it hides all five outdoor views and returns
        // before the switch. Any other value shows them again; only the small image's visibility
        // is checked to decide whether they are hidden.
        if (airRank == -11) {
            mOutdoorAirSmallImageView.setVisibility(View.GONE);
            mOutdoorAirValueTextView.setVisibility(View.GONE);
            mOutdoorAirPromptValueTextView.setVisibility(View.GONE);
            main_outdoor_air_from.setVisibility(View.GONE);
            main_outdoor_air_prompt.setVisibility(View.GONE);
            return;
        }else{
            if(mOutdoorAirSmallImageView.getVisibility() == View.GONE){
                mOutdoorAirSmallImageView.setVisibility(View.VISIBLE);
                mOutdoorAirValueTextView.setVisibility(View.VISIBLE);
                mOutdoorAirPromptValueTextView.setVisibility(View.VISIBLE);
                main_outdoor_air_from.setVisibility(View.VISIBLE);
                main_outdoor_air_prompt.setVisibility(View.VISIBLE);
            }
        }

        // The ranks come from the AQI bands in weatherServiceOnServiceListener, for example AQI
        // 120 gives rank 3. Values outside 1..6 fall back to the rank 1 look.
        switch (airRank) {
            case 1://0~50
                mOutdoorAirSmallImageView.setImageResource(R.drawable.main_smail_rank_0);
                mOutdoorAirValueTextView.setText(R.string.air_rank_1);
                mOutdoorAirPromptValueTextView.setText(R.string.air_rank_prompt_1);
                break;
            case 2://51~100
                mOutdoorAirSmallImageView.setImageResource(R.drawable.main_smail_rank_1);
                mOutdoorAirValueTextView.setText(R.string.air_rank_2);
                mOutdoorAirPromptValueTextView.setText(R.string.air_rank_prompt_2);
                break;
            case 3://101~150
                mOutdoorAirSmallImageView.setImageResource(R.drawable.main_smail_rank_2);
                mOutdoorAirValueTextView.setText(R.string.air_rank_3);
                mOutdoorAirPromptValueTextView.setText(R.string.air_rank_prompt_3);
                break;
            case 4://151~200
                mOutdoorAirSmallImageView.setImageResource(R.drawable.main_smail_rank_3);
                mOutdoorAirValueTextView.setText(R.string.air_rank_4);
                mOutdoorAirPromptValueTextView.setText(R.string.air_rank_prompt_4);
                break;
            case 5://201~300
                mOutdoorAirSmallImageView.setImageResource(R.drawable.main_smail_rank_4);
                mOutdoorAirValueTextView.setText(R.string.air_rank_5);
                mOutdoorAirPromptValueTextView.setText(R.string.air_rank_prompt_5);
                break;
            case 6://300~...
                mOutdoorAirSmallImageView.setImageResource(R.drawable.main_smail_rank_6);
                mOutdoorAirValueTextView.setText(R.string.air_rank_6);
                mOutdoorAirPromptValueTextView.setText(R.string.air_rank_prompt_6);
                break;
            default:
                mOutdoorAirSmallImageView.setImageResource(R.drawable.main_smail_rank_0);
                mOutdoorAirValueTextView.setText(R.string.air_rank_1);
                mOutdoorAirPromptValueTextView.setText(R.string.air_rank_prompt_1);
                break;
        }
    }



    /**
     * 更新风速
     * @param windSpeed
     */
    private void updateWindView(int windSpeed){
        // The field is written before the switch, so an out-of-range level is stored even though
        // no background matches it.
        this.windSpeed = windSpeed;
        switch (windSpeed) {
            case 0:
                mCmdWindBtn.setBackgroundResource(R.drawable.main_btn_wind_0_selector);
                break;
            case 1:
                mCmdWindBtn.setBackgroundResource(R.drawable.main_btn_wind_1_selector);
                break;
            case 2:
                mCmdWindBtn.setBackgroundResource(R.drawable.main_btn_wind_2_selector);
                break;
            case 3:
                mCmdWindBtn.setBackgroundResource(R.drawable.main_btn_wind_3_selector);
                break;
            case 4:
                mCmdWindBtn.setBackgroundResource(R.drawable.main_btn_wind_4_selector);
                break;
            case 5:
                mCmdWindBtn.setBackgroundResource(R.drawable.main_btn_wind_5_selector);
                break;
        }
    }

    /**
     * 更新睡眠
     * @param isOpen
     */
    private void updateSleepView(boolean isOpen){
        // Only the selected state changes here; callers are responsible for keeping the matching
        // isOpen flag in step.
        if (!isOpen) {
            mCmdSleepBtn.setSelected(false);
        } else{
            mCmdSleepBtn.setSelected(true);
        }
    }

    /**
     * 更新智能
     * @param isOpen
     */
    private void updateSmartView(boolean isOpen){
        if (!isOpen) {
            mCmdSmartBtn.setSelected(false);
        } else{
            mCmdSmartBtn.setSelected(true);
        }
    }

    /**
     * 更新锁屏
     * @param isOpen
     */
    private void updateLockView(boolean isOpen){
        if (!isOpen) {
            mCmdLockBtn.setSelected(false);
        } else{
            mCmdLockBtn.setSelected(true);
        }
    }

    /**
     * 更新定时
     * @param isOpen
     */
    private void updateTimerView(boolean isOpen){
        if (!isOpen) {
            mCmdTimerBtn.setSelected(false);
        } else{
            mCmdTimerBtn.setSelected(true);
        }
    }

    /**
     * 更新开关
     * @param isOpen
     */
    private void updatePowerView(boolean isOpen){
        // closeBtnState mirrors the shown power state and is read by setViewContent. Off shows
        // mCloseView; on hides it.
        closeBtnState = isOpen;
        // Off shows mCloseView over the controls, and setViewContent then clears the mode buttons
        // through resetBtn.
        if (!isOpen) {
            mCmdPowerBtn.setSelected(false);
            mCloseView.setVisibility(View.VISIBLE);
        } else{
            mCmdPowerBtn.setSelected(true);
            mCloseView.setVisibility(View.GONE);
        }
    }

    /**
     * 重置状态
     * @param isSelected
     */
    private void resetBtn(boolean isSelected){
        // Touches only timer, lock, smart and sleep; the wind, close-screen, power and filter
        // buttons keep their look.
        mCmdTimerBtn.setSelected(isSelected);
        mCmdLockBtn.setSelected(isSelected);
        mCmdSmartBtn.setSelected(isSelected);
        mCmdSleepBtn.setSelected(isSelected);
    }

    /**
     * 关闭屏幕
     * @param isOpen
     */
    private void updateCloseScreenView(boolean isOpen){
        if (!isOpen) {
            mCmdCloseScreenBtn.setSelected(false);
        } else{
            mCmdCloseScreenBtn.setSelected(true);
        }
    }

    /**
     * 更新filter
     * @param filterLevel
     */
    private void updateFilterView(int filterLevel){
        // setFilterView picks 3 when the smallest filter value is 0 or less, 2 when it is 10 or
        // less, and 1 otherwise. Any value other than 2 or 3 uses the level 1 background.
        if (filterLevel == 3) {
            mCmdFilterBtn.setBackgroundResource(R.drawable.main_btn_filter_3_selector);
        } else if(filterLevel == 2){
            mCmdFilterBtn.setBackgroundResource(R.drawable.main_btn_filter_2_selector);
        } else{
            mCmdFilterBtn.setBackgroundResource(R.drawable.main_btn_filter_1_selector);
        }
    }


    /**
     * One listener serves all ten buttons and dispatches on the view id. Back and menu act only
     * while isOpenPower is true.
     */
    View.OnClickListener mButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.main_wind_speed_btn:
                    clickWindSpeedBtn();
                    break;
                case R.id.main_sleep_btn:
                    clickSleepBtn();
                    break;
                case R.id.main_smart_btn:
                    clickSmartBtn();
                    break;
                case R.id.main_lock_btn:
                    clickLockBtn();
                    break;
                case R.id.main_close_screen_btn:
                    clickCloseScreenBtn();
                    break;
                case R.id.main_power_btn:
                    clickPowerBtn();
                    break;
                case R.id.main_filter_btn:
                    clickFilterBtn();
                    break;
                case R.id.main_timer_btn:
                    clickTimerBtn();
                    break;
                case R.id.left_btn:
                    if (isOpenPower) {
                        finish();
                    }
                    break;
                case R.id.right_btn:
                    if (isOpenPower) {
                        jumpMenuActivity();
                    }
                    break;
            }
        }
    };

    /**
     * 点击风速
     */
    private void clickWindSpeedBtn(){
        // Examples: with smart mode on the level is forced to 1; level 5 wraps to 1; level 3 goes
        // to 4. The view changes before sending, and stays changed if the socket is down and the
        // command is dropped.
        if (isOpenPower) {
            if (isOpenSmart) {
                windSpeed = 1;
            } else if (windSpeed == 5) {
                windSpeed = 1;
            } else{
                windSpeed++;
            }
            updateWindView(windSpeed);
            sendCommand(TYPE_CONTROL_WIND);
        }
    }

    /**
     * 点击睡眠
     */
    private void clickSleepBtn(){
        if (isOpenPower) {
            // Toggle, show, then send. If the socket is not connected, the flipped flag and view
            // remain until the next status reply overwrites them.
            isOpenSleep = !isOpenSleep;
            updateSleepView(isOpenSleep);
            sendCommand(TYPE_CONTROL_SLEEP);
        }
    }

    /**
     * 点击智能
     */
    private void clickSmartBtn(){
        if (isOpenPower) {
            isOpenSmart = !isOpenSmart;
            updateSmartView(isOpenSmart);
            sendCommand(TYPE_CONTROL_SMART);
        }
    }

    /**
     * 点击锁屏
     */
    private void clickLockBtn(){
        if (isOpenPower) {
            isOpenLock = !isOpenLock;
            updateLockView(isOpenLock);
            sendCommand(TYPE_CONTROL_LOCK);
        }
    }

    /**
     * 点击关闭屏幕
     */
    private void clickCloseScreenBtn(){
        if (isOpenPower) {
            isOpenCloseScreen = !isOpenCloseScreen;
            updateCloseScreenView(isOpenCloseScreen);
            sendCommand(TYPE_CONTROL_CLOSE_SCREEN);
        }
    }

    /**
     * 点击开关
     */
    private void clickPowerBtn(){
        // Unlike the other controls, power is not gated on isOpenPower, so it is the only button
        // that works while the device is off.
        isOpenPower = !isOpenPower;
        updatePowerView(isOpenPower);
        sendCommand(TYPE_CONTROL_POWER);
    }

    /**
     * 点击Filter
     */
    private void clickFilterBtn(){
        if (isOpenPower) {
            // Uses request code 654321, the same code as the timer screen, so returning from
            // either one sends command "023" in onActivityResult.
            Intent intent = new Intent(this, FilterActivity.class);
            intent.putExtra("MACHINE_ID_16", machine.getMachineID16());
            intent.putExtra("machine", machine);
            intent.putExtra("IS_OPEN_TIMER", isOpenTimer);
            startActivityForResult(intent, 654321);
        }
    }

    /**
     * 点击Timer
     */
    private void clickTimerBtn(){
        if (isOpenPower){
            // Shares request code 654321 with the filter screen; any result, including a cancel,
            // triggers the "023" send.
            Intent intent = new Intent(context, TimerActivity.class);
            intent.putExtra("IS_OPEN_TIMER", isOpenTimer);
            intent.putExtra("machine", machine);
            startActivityForResult(intent, 654321);
        }
    }


    private void sendCommand(int commandType){
        // When disconnected, the command is not queued: a reconnect is scheduled and this request
        // is dropped.
        if (!SocketManager.getInstance().isConnected()) {
            retrySocketAction();
            return;
        }

        // commandType is one of the TYPE_CONTROL_* constants. Only the app id, the machine and a
        // command code go into the message; the new state itself is not passed.
        switch (commandType) {
            // Each case sends only the app id, the machine and a fixed three-character code. A
            // commandType outside the TYPE_CONTROL_* constants sends nothing.
            case TYPE_CONTROL_WIND:
                //1 风速
                byte[] message = CommandService.getInstance().buildCmdData(application.getAppId(), machine, "012");
                SocketManager.getInstance().sendMessage(message);
                break;
            case TYPE_CONTROL_SMART:
                //2 智能风
                message = CommandService.getInstance().buildCmdData(application.getAppId(), machine, "013");
                SocketManager.getInstance().sendMessage(message);
                break;
            case TYPE_CONTROL_SLEEP:
                //3 睡眠风
                message = CommandService.getInstance().buildCmdData(application.getAppId(), machine, "014");
                SocketManager.getInstance().sendMessage(message);
                break;
            case TYPE_CONTROL_TIMER:
                //4 定时
                message = CommandService.getInstance().buildCmdData(application.getAppId(), machine, "019");
                SocketManager.getInstance().sendMessage(message);
                break;
            case TYPE_CONTROL_LOCK:
                //5 锁屏
                message = CommandService.getInstance().buildCmdData(application.getAppId(), machine, "018");
                SocketManager.getInstance().sendMessage(message);
                break;
            case TYPE_CONTROL_CLOSE_SCREEN:
                //6 关闭屏幕
                 message = CommandService.getInstance().buildCmdData(application.getAppId(), machine, "017");
                SocketManager.getInstance().sendMessage(message);
                break;
            case TYPE_CONTROL_POWER:
                //7 开关
                 message = CommandService.getInstance().buildCmdData(application.getAppId(), machine, "011");
                SocketManager.getInstance().sendMessage(message);
                break;
        }
    }

    private void setViewContent(CommandData data) {
        LKLog.i("setViewContent ==> "+ data.toString());
        // The three filter strings are also stored on the application object, then reduced to one
        // level by setFilterView at the end.
        this.pre = data.getPre();
        this.cto = data.getLiveness();
        this.hepa = data.getHeap();
        this.application.setCtoString(this.cto);
        this.application.setHepaString(this.hepa);
        this.application.setPreString(this.pre);
        // A non-numeric field makes intValue throw; onResult calls this inside a catch of
        // Exception, so the remaining setters are skipped for that reply.
        setIndoorAirView(data.getAirQuality());
        setWindView(data.getWinLevel());
        setModelView(data.getModel());
        setPowerView(data.getPowerStatus());
        setLockView(data.getBabyLock());
        // Lock and close-screen read the same babyLock field: "s" turns both on, "q" only the
        // lock, "r" only the close screen, and anything else turns both off.
        setCloseScreenView(data.getBabyLock());
        setTimerView(data.getTimerClose());
        setFilterView(pre, cto, hepa);
        // Must stay after setPowerView, which sets closeBtnState, and after the lock, close-screen
        // and timer setters, since it clears their selection while the device is off. Only the
        // button look is cleared; the isOpen flags keep the received values.
        if (!closeBtnState) {
            resetBtn(false);
        }
    }

    /**
     * 设置model view
     * @param model
     */
    private void setModelView(String model){
        // 1 clears sleep and smart, 2 sets smart only, 3 sets sleep only. Any other value,
        // including the empty-field MIN_VALUE, keeps the previous flags, and both views are still
        // refreshed from them.
        int modelValue = intValue(model);
        if (modelValue == 1) {
            this.isOpenSleep = false;
            this.isOpenSmart = false;
        } else if(modelValue == 3){
            this.isOpenSleep = true;
            this.isOpenSmart = false;
        } else if(modelValue == 2){
            this.isOpenSleep = false;
            this.isOpenSmart = true;
        }
        updateSleepView(isOpenSleep);
        updateSmartView(isOpenSmart);
    }


    /**
     * 空气质量
     */
    private void setIndoorAirView(String airQuality){
        updateIndoorAirRankView(intValue(airQuality));
    }

    /**
     * 风
     * @param wind
     */
    private void setWindView(String wind){
        updateWindView(intValue(wind));
    }

    /**
     * Uses the smallest of the three values. Example: pre 30, cto 8, hepa 15: cto is not above
     * pre, so 8 is kept; 15 is not at most 8, so it stays 8, and since 8 is at most 10 the filter
     * shows level 2. An empty field yields MIN_VALUE, which forces level 3.
     */
    private void setFilterView(String pre, String cto, String hepa){
        int pre_ = intValue(pre);
        int cto_ = intValue(cto);
        int hepa_ = intValue(hepa);

        int lastValue = 0;
        if (cto_ > pre_) {
            lastValue = pre_;
        } else{
            lastValue = cto_;
        }
        if (hepa_ <= lastValue) {
            lastValue = hepa_;
        }

        if (lastValue <= 0) {
            updateFilterView(3);
        }else if(lastValue <= 10){
            updateFilterView(2);
        }else{
            updateFilterView(1);
        }
    }

    private void setLockView(String isOpenBabyLockModel){
        // The null and length checks keep equals from running on null; only exactly "q" or "s"
        // counts as locked.
        if ((isOpenBabyLockModel != null && isOpenBabyLockModel.length() > 0)&&(isOpenBabyLockModel.equals("q") || isOpenBabyLockModel.equals("s"))) {
            isOpenLock = true;
            updateLockView(true);
        } else{
            isOpenLock = false;
            updateLockView(false);
        }
    }

    private void setCloseScreenView(String isOpenBabyLockModel){
        if ((isOpenBabyLockModel != null && isOpenBabyLockModel.length() > 0)&&(isOpenBabyLockModel.equals("r") || isOpenBabyLockModel.equals("s"))) {
            isOpenCloseScreen = true;
            updateCloseScreenView(true);
        } else{
            isOpenCloseScreen = false;
            updateCloseScreenView(false);
        }
    }

    private void setTimerView(String timerClose){
        int timerCloseValue = intValue(timerClose);
        // Any positive value means the timer is on; 0, negatives and an empty field (MIN_VALUE)
        // mean it is off.
        if (timerCloseValue > 0) {
            isOpenTimer = true;
        } else{
            isOpenTimer = false;
        }
        updateTimerView(isOpenTimer);
    }

    /**
     * 设置开关
     * @param powerStatus
     */
    private void setPowerView(String powerStatus){
        // Only a parsed value of exactly 1 means on; everything else, including an empty field,
        // leaves power off.
        int powerToInt = intValue(powerStatus);
        isOpenPower = false;
        if (powerToInt == 1) {
            isOpenPower = true;
        }
        updatePowerView(isOpenPower);
    }

    private int intValue(String value){
        // Null or empty input returns Integer.MIN_VALUE, which every caller's comparisons route to
        // an off or default branch. Non-numeric text throws NumberFormatException to the caller.
        int valueInt = Integer.MIN_VALUE;
        if (value != null && value.length() > 0) {
            valueInt = Integer.parseInt(value);
        }
        return valueInt;
    }

    protected void jumpMenuActivity(){
        Intent intent = new Intent(this, MenuActivity.class);
        intent.putExtra("MENU_STATUS", MenuActivity.MENU_STATUS_4);
        intent.putExtra("IS_OPEN_TIMER", isOpenTimer);
        // Request code 1 is ignored in onActivityResult, so returning from the menu sends nothing.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting with zero delay runs the status query from the handler's queue rather than
        // inline. It is sent once per resume, not on a repeating schedule.
        handler.sendEmptyMessageDelayed(REFRESH_ACTION, 0);
        startWeatherService();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, back included; back finishes the activity before returning.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LKLog.d("NewMainActivity ==>onActivityResult || requestCode ==> "+requestCode+" || resultCode ==>"+resultCode);
        // Matches only the filter and timer screens' code and ignores resultCode, so even a
        // cancelled return sends "023".
        if (654321 == requestCode) {
            byte[] message = CommandService.getInstance().buildCmdData(application.getAppId(), machine, "023");
            SocketManager.getInstance().sendMessage(message);
        }
    }

    private final static int REFRESH_ACTION = 345;
    private final static int RETRY_SOCKET_ACTION = 123;
    /**
     * Created with the no-argument constructor, so it handles messages on the thread that builds
     * the activity. RETRY_SOCKET_ACTION reconnects the socket, and REFRESH_ACTION sends query code
     * "001" and logs whether sendMessage reported success.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            byte[] message;
            super.handleMessage(msg);
            switch (msg.what) {
                case RETRY_SOCKET_ACTION:
                    LKLog.e("main ERROR_ACTION 重新连接server socket..");
                    SocketManager.getInstance().connectSocket();
                    break;
                case REFRESH_ACTION:
                    message = CommandService.getInstance().buildCmdData(application.getAppId(), machine, "001");
                    boolean flag_1 = SocketManager.getInstance().sendMessage(message);
                    Log.i("NewMainActivity","CMD_SEND_QUERY_MACHINE_STATUS="+flag_1);
            }
        }
    };

    private void startWeatherService(){
        // No network request is made without a usable city; the outdoor views keep whatever they
        // showed before.
        if(TextUtils.isEmpty(machineCity)||machineCity.equals("未知")){
            return;
        }

        //从网络获取室外空气质量
        AQIairQualityService weatherService = new AQIairQualityService(context, machineCity, weatherServiceOnServiceListener);
        new Thread(weatherService).start();
    }

    InterfaceBase.OnServiceListener weatherServiceOnServiceListener = new InterfaceBase.OnServiceListener() {
        @Override
        public void onSuccess(InterfaceBase interfaceBase, String result) {
            AQIairQualityService weatherService = (AQIairQualityService)interfaceBase;
            // Bands: 1..50 gives rank 1, 51..100 rank 2, 101..150 rank 3, 151..200 rank 4,
            // 201..300 rank 5, and above 300 rank 6. For example "75" shows rank 2. Zero,
            // negative, null or empty values hide the outdoor views through -11.
            String aqi = weatherService.getAqiAirQuality();
            String aqiComeFrom = weatherService.getAqiComeFrom();
            // The source label is updated only when the service supplies one; otherwise the
            // previous text stays.
            if (aqiComeFrom != null) {
                main_outdoor_air_from.setText(aqiComeFrom);
            }
            if (aqi != null && aqi.length() > 0) {
                int sIntValue = Integer.parseInt(aqi);
                if(sIntValue>0&&sIntValue<=50){
                    updateOutdoorAirRankView(1);
                }else if(sIntValue>50&&sIntValue<=100){
                    updateOutdoorAirRankView(2);
                }else if(sIntValue>100&&sIntValue<=150){
                    updateOutdoorAirRankView(3);
                }else if(sIntValue>150&&sIntValue<=200){
                    updateOutdoorAirRankView(4);
                }else if(sIntValue>200&&sIntValue<=300){
                    updateOutdoorAirRankView(5);
                }else if(sIntValue>300){
                    updateOutdoorAirRankView(6);
                }else{
                    updateOutdoorAirRankView(-11);
                }
            }else{
                updateOutdoorAirRankView(-11);
            }
        }

        @Override
        public void onError(int status, String result) {
            // Errors only log, so the outdoor views keep their last state.
            LKLog.d("NewMainActivity ==>weatherServiceOnServiceListener ==> onError");
        }
    };

    @Override
    public void onResult(byte state, String result) {
        Log.e(TAG, "onResult接收到数据==>" + result);
        // Only state 0 results are tried as status records. Of those, only control type 'A' with
        // command "101" and a serial equal to this machine's getMachineID16() updates the screen,
        // and any parse failure is logged and ignored.
        if (state == 0) {
            try {
                BaseSocketData bsd = new BaseSocketData(result, map);
                if (bsd.getControlCMDType() == 'A') {
                    if ("101".equals(bsd.getControlCMD())
                            && bsd.getApparatusSerial().equals(machine.getMachineID16())) {// 服务器来的数据
                        commandData = new CommandData();
                        commandData.parse(result);
                        setViewContent(commandData);
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, "ParseException");
                e.printStackTrace();
            }
        }

        // Runs for every result, whatever state is. Each entry is parsed with a fresh map rather
        // than the shared one.
        try {
            // This block runs for every result, whatever the state. A ParseException stops the
            // scan but does not affect the connection checks below.
            String[] s = Tools.getOnlineAndOfflineList(result);
            if (s != null) {
                for (int i = 0; i < s.length; i++) {
                    BaseSocketData bsd = new BaseSocketData(s[i],
                            DataTools.newMap());
                    // Only type 'S' entries are examined: "000", "222" and "333" all go to
                    // machineOffLine, while "111" is only logged.
                    if (bsd.getControlCMDType() == 'S') {
                        if ("000".equals(bsd.getControlCMD())) {// 设备下线
                            LKLog.e("main 仪器下线 ####> "
                                    + bsd.getApparatusSerial());
                            machineOffLine(bsd.getApparatusSerial());
                        } else if ("111".equals(bsd.getControlCMD())) {// 设备上线
                            LKLog.e("main 仪器上线 ===> " + bsd.getApparatusSerial());
                        } else if ("222".equals(bsd.getControlCMD())) {
                            machineOffLine(bsd.getApparatusSerial());
                        } else if ("333".equals(bsd.getControlCMD())) {
                            machineOffLine(bsd.getApparatusSerial());
                        }
                    }
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The result string also carries socket events. A close reconnects unless the application
        // reports the screen as locked, and an error reconnects only if the socket is also not
        // connected.
        if ("CONNECT_ACTION".equals(result)) {
            // socket已经连上
            LKLog.e("main 接收数据 ==> CONNECT_ACTION");
        } else if ("CLOSE_ACTION".equals(result)) {
            // socket已断开
            if (!application.isLockScreen()) {
                retrySocketAction();
            }else{
                LKLog.e("屏幕已锁 无法连接server socket..");
            }
        } else if ("ERROR_ACTION".equals(result)) {
            if (!SocketManager.getInstance().isConnected()) {
                if (!application.isLockScreen()) {
                    retrySocketAction();
                }else{
                    LKLog.e("屏幕已锁 无法连接server socket..");
                }
            }

        }
    }

    @Override
    public void onMachineResult(byte state, String result) {
    }

    private void machineOffLine(String muuid) {
        // Compares getMachineID12() against the first 12 characters of the reported serial, so
        // notices for other machines are ignored.
        if (machine.getMachineID12().equals(muuid.substring(0, 12))) {
            ViewUtil.toast(context,
                    getResources().getString(R.string.current_device_is_disconnected));
            Intent intent = new Intent(this, NewMachineListActivity.class);
            intent.putExtra("MACHINE_ID_16", machine.getMachineID16());
            // CLEAR_TOP brings the machine list to the front and removes screens above it; this
            // activity also finishes itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 重新连接服务器
     */
    private void retrySocketAction(){
        // Removing before posting merges repeated triggers within the second into one reconnect,
        // fired one second after the last trigger.
        handler.removeMessages(RETRY_SOCKET_ACTION);
        handler.sendEmptyMessageDelayed(RETRY_SOCKET_ACTION, 1000);
    }


    /**
     * Both callbacks do the same work with the MachineVersionBean from the static
     * getMachineVersion(), not from the service result. Any exception, for example a null bean
     * reaching getLoca, is swallowed, which leaves the city unchanged.
     */
    class MachineVersionServiceListener implements InterfaceBase.OnServiceListener{

        @Override
        public void onSuccess(InterfaceBase interfaceBase, String result) {
            try {
                MachineVersionBean mvb = MachineVersionBean.getMachineVersion();
                application.setMachineVersion(mvb);
                if (mvb != null) {
                    if (mvb.getUpType() != 0) {
                        version_up_view.setVisibility(View.VISIBLE);
                    }
                }
                String locaCity = mvb.getLoca();
                // The weather fetch restarts only when a non-empty stored city differs from the
                // bean's location. The stored city is already stripped and locaCity is not, so
                // "上海" versus "上海市" counts as a change and the fetch runs with the unstripped
                // name.
                if(!TextUtils.isEmpty(machineCity)
                        &&!machineCity.equals(locaCity)){
                    machineCity = locaCity;
                    startWeatherService();
                }
                machineCity = locaCity;
                // Stores the raw location and then strips it for display, which keeps machineCity
                // stripped after this point.
                updateOutdoorCity();
            } catch (Exception e) {
            }
        }

        @Override
        public void onError(int status, String result) {
            // Same steps as onSuccess, so a failed lookup still applies whatever bean
            // getMachineVersion() returns.
            try {
                MachineVersionBean mvb = MachineVersionBean.getMachineVersion();
                application.setMachineVersion(mvb);
                if (mvb != null) {
                    if (mvb.getUpType() != 0) {
                        version_up_view.setVisibility(View.VISIBLE);
                    }
                }
                String locaCity = mvb.getLoca();
                if(!TextUtils.isEmpty(machineCity)
                        &&!machineCity.equals(locaCity)){
                    machineCity = locaCity;
                    startWeatherService();
                }
                machineCity = locaCity;
                updateOutdoorCity();
            } catch (Exception e) {
            }
        }
    }
}
