/*
 * Screen-size and density helpers share one cached DisplayMetrics. The getters fill it lazily from
 * the context's resources, while initScreen overwrites it from the activity's default display and
 * copies the pixel size into WIDTH and HEIGHT. Once the metrics are cached, later calls reuse them
 * and do not read the screen again. The singleton's instance methods read the app version code,
 * slice fields out of machine ID strings and send a head packet through SocketManager.
 */
package com.galneto.benelife.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.galneto.benelife.socket.SocketManager;
import com.galneto.benelife.su.BaseSocketData;

public class AppUtils {
	
	/**
	 * These are defaults that initScreen replaces with the real pixel size.
	 */
	public static int WIDTH = 480;
	public static int HEIGHT = 800;
	
	private static DisplayMetrics displayMetrics ;

	private static AppUtils single = null;
	
	private AppUtils(){};
	
	public static AppUtils getInstance(){
		if(single == null){
			single = new AppUtils();
		}
		return single;
	}
	
	public static void showToast(Context context,String info){
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}

	
	public static int getWidth(Context context){
		if(displayMetrics == null)
			displayMetrics = context.getResources().getDisplayMetrics();
		return displayMetrics.widthPixels;
	}
	
	public static int getHeight(Context context){
		if(displayMetrics == null)
			displayMetrics = context.getResources().getDisplayMetrics();
		return displayMetrics.heightPixels;
	}
	
	public static void initScreen(Activity context){
		displayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		AppUtils.WIDTH = displayMetrics.widthPixels;
		AppUtils.HEIGHT = displayMetrics.heightPixels;
	}
	
	public static int getWidthFromPercent(Context context,float percent){
		if(displayMetrics == null)
			displayMetrics = context.getResources().getDisplayMetrics();
		// A percent above 1 returns the full width; otherwise the result is width times percent,
		// truncated, so 0.5 on 1080 px gives 540.
		return (int) (percent > 1 ? displayMetrics.widthPixels : displayMetrics.widthPixels*percent);
	}
	
	public static int getHeightFromPercent(Context context,float percent){
		if(displayMetrics == null)
			displayMetrics = context.getResources().getDisplayMetrics();
		return (int) (percent > 1 ? displayMetrics.heightPixels : displayMetrics.heightPixels*percent);
	}
	
	public static float getWidthDp(Context context){
		if(displayMetrics == null)
			displayMetrics = context.getResources().getDisplayMetrics();
		return displayMetrics.widthPixels / displayMetrics.density;
	}
	
	public static float getHeightDp(Context context){
		if(displayMetrics == null)
			displayMetrics = context.getResources().getDisplayMetrics();
		return displayMetrics.heightPixels / displayMetrics.density;
	}
	
	public static int dpToPx(Context context,int value){
		if(displayMetrics == null)
			displayMetrics = context.getResources().getDisplayMetrics();
		// Adds 0.5 before truncating to round to the nearest pixel, so 10 dp at density 2.75 gives
		// 27.5 + 0.5 = 28 px.
		return (int) (value * displayMetrics.density +0.5);
	}
	
	public static int pxToDp(Context context,int px){
		if(displayMetrics == null)
			displayMetrics = context.getResources().getDisplayMetrics();
		// Uses the same rounding in reverse: 100 px at density 3.0 gives 33.33 + 0.5, truncated to
		// 33 dp.
		return (int) (px / displayMetrics.density +0.5);
	}
	
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;

			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	public int getAppVersionCode(Context context) {
		int verCode = 0;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			verCode = pi.versionCode;

		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return verCode;
	}
	
	
	public boolean isContainType(String id,String type){
		boolean b = false;
		// Needs more than 16 characters. The four characters at indexes 12 to 15, just after the
		// part getMachineID12 returns, are compared with type.
		if(id != null && id.length() > 16){
			StringBuilder machId = new StringBuilder(id);
			String myType = machId.substring(12, 16);
			machId.delete(0, machId.length());
			if(type.equals(myType))
				b = true;
		}
		return b;
	}
	
	public String getMachineId16(String machineId){
		
		// For IDs of 32 or more characters, returns characters 16 to 31; shorter or null IDs come
		// back unchanged.
		if(machineId != null && machineId.length()>=32)
			return machineId.substring(16, 32);
		else
			return machineId;
	}
	/**
	 * 获取MachineID12
	 * @param id16
	 * @return
	 */
	public String getMachineID12(String id16)
	{
		if(id16 != null && id16.length()>=12)
		{
			return id16.substring(0, 12);
		}
		return id16;
	}
	
	public void sendHeadData(String appId){
        // Fills a packet laid out by DataTools.newMap with source 'A', purpose 'S', type 'H' and
        // the app ID, then sends its string form over the shared socket.
        BaseSocketData data = new BaseSocketData(DataTools.newMap());
        data.setDataSource('A');
        data.setDataPurpose('S');
        data.setDataType('H');
        data.setUuid(appId);

        SocketManager.getInstance().sendMessage(data.toString());
    }
	
}
