/*
 * Asks the user to confirm a firmware upgrade of the application's current machine. Confirming
 * maps the stored upgrade type to a command (1 gives "301", 2 gives "302", 4 gives "303", and any
 * other value gives "301"), raises the application's isUpMachineVersion flag and sends the
 * command. While that flag is set, onResult waits for a reply containing "A321", answers with
 * "311" and opens the machine list.
 */
package com.galneto.benelife.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galneto.benelife.BaseActivity;
import com.galneto.benelife.MainApplication;
import com.galneto.benelife.R;
import com.galneto.benelife.activities.machine.NewMachineListActivity;
import com.galneto.benelife.entities.Machine;
import com.galneto.benelife.entities.MachineVersionBean;
import com.galneto.benelife.socket.SocketManager;
import com.galneto.benelife.socket.service.CommandService;
import com.galneto.benelife.tools.AppUtils;

public class VersionRemindActivity extends BaseActivity implements View.OnClickListener {

	private Button version_back_btn;
	private Button version_sure_btn;
	private Machine machine;
	private  MainApplication application;
	String cmd;  //指令
	/**
	 * Stays 0 until the first "A321" reply; later replies still send "311" but do not start the
	 * list again.
	 */
	private int mytype=0;   //避免多次跳转
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_remind);
		application =(MainApplication)getApplication();
		machine = application.getMachine();
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("固件程序升级");
		Button left = (Button)findViewById(R.id.left_btn);
		left.setVisibility(View.GONE);
		version_back_btn = (Button) findViewById(R.id.version_back_btn);
		version_back_btn.setOnClickListener(this);
		version_sure_btn = (Button) findViewById(R.id.version_sure_btn);
		version_sure_btn.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_version_remind, menu);
		return true;
	}
	@Override
	public void onClick(View view) {
		int id =view.getId();
		if(id ==R.id.version_back_btn ){
			finish();
		}else if(id == R.id.version_sure_btn){
			MachineVersionBean mvb = application.getMachineVersion();
			int type = mvb.getUpType();
			if(type==1){
				cmd ="301";
			}else if(type == 2){
				cmd="302";
			}else if(type ==4){
				cmd="303";
			}else{
				cmd="301";
			}
			// Set before sending, so onResult reacts to "A321" only after an upgrade command was
			// sent.
			application.isUpMachineVersion =true;
            System.out.println("发送指令"+cmd);
			byte []sendData = CommandService.getInstance().buildCmdData(application.getAppId(), machine, cmd);
			SocketManager.getInstance().sendMessage(sendData);
		}
	}

	@Override
	public void onResult(byte type, String dataList) {
		if(application.isUpMachineVersion){
			if(AppUtils.getInstance().isContainType(dataList,"A321")){
                System.out.println("发送311指令");
				byte []sendData = CommandService.getInstance().buildCmdData(application.getAppId(), machine, "311");
				SocketManager.getInstance().sendMessage(sendData);
                // The list receives version=true and the machine id, and the flags return to an
                // existing list instance, clearing the screens above it.
                if(mytype==0){
                    Intent intent = new Intent(this,NewMachineListActivity.class);
                    intent.putExtra("version",true);
                    intent.putExtra("MACHINE_ID_16", machine.getMachineID16());
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                mytype =1;
			}

		}
	}

}
