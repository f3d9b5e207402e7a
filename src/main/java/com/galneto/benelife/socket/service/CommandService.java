/*
 * Builds the byte frames the app sends over the socket: a base frame, a command frame, a timer
 * frame, a heartbeat and a Wi-Fi account frame. Each builder fills a fresh BaseSocketData or
 * Account with fixed single-character markers, the app id and, where given, the value of
 * getMachineID16. It then renders the frame with SocketData.toString and encodes it with the
 * platform default charset. The map from DataTools.newMap decides which fields land in the frame
 * and where, except that the timer builder moves uuid to its own range. The service keeps no state
 * besides its single instance.
 */
package com.galneto.benelife.socket.service;

import com.galneto.benelife.entities.Machine;
import com.galneto.benelife.socket.SocketManager;
import com.galneto.benelife.su.Account;
import com.galneto.benelife.su.BaseSocketData;
import com.galneto.benelife.tools.AppTools;
import com.galneto.benelife.tools.DataTools;

import java.util.Map;

public class CommandService {
	/**
	 * Volatile so the double-checked lazy creation in getInstance publishes a fully built instance
	 * to other threads.
	 */
	private volatile static CommandService instance;

	private CommandService() {
	}

	/**
	 * The lock is taken only while the instance is still null, and the second null check stops two
	 * racing threads from each creating one. It locks on SocketManager.class, so it shares that
	 * monitor with any other code synchronizing on that class.
	 */
	public static CommandService getInstance() {
		if (instance == null) {
			synchronized (SocketManager.class) {
				if (instance == null)
					instance = new CommandService();
			}
		}
		return instance;
	}

	/**
	 * The base frame carries header markers and the app id but no command or serial; those fields
	 * stay null and are written as zeros wherever the map places them.
	 */
	public byte[] buildBaseData(String appid) {
		BaseSocketData msd = new BaseSocketData(DataTools.newMap());
		msd.setControlCMDType('A');
		msd.setDataSource('A');
		msd.setDataPurpose('M');
		msd.setDataType('T');
		msd.setUuid(appid);
		return msd.toString().getBytes();
	}

	/**
	 * Same header markers as buildBaseData plus the command code and the machine serial; a null
	 * machine throws before any frame is built.
	 */
	public byte[] buildCmdData(String appid, Machine machine, String cmd) {
		BaseSocketData msd = new BaseSocketData(DataTools.newMap());
		msd.setControlCMD(cmd);
		msd.setControlCMDType('A');
		msd.setDataSource('A');
		msd.setDataPurpose('M');
		msd.setDataType('T');
		msd.setApparatusSerial(machine.getMachineID16());
		msd.setUuid(appid);
		return msd.toString().getBytes();
	}

	/**
	 * The uuid range runs on to 79 and carries appid, four zeros, the timer and eight zeros: a
	 * 32-character appid with timer "0130" ends the 80-character frame in "0000013000000000".
	 */
	public byte[] buildTimerData(String appid, Machine machine, String timer) {
		Map<Object, Object> newMap = DataTools.newMap();
		// Map.put replaces whatever range the new map held for uuid, so the widened uuid fits the
		// 80-character frame built next instead of the default 64.
		newMap.put("uuid", "32~79");
		BaseSocketData msd = new BaseSocketData(newMap, 80);
		msd.setControlCMD("201");
		msd.setControlCMDType('A');
		msd.setDataSource('A');
		msd.setDataPurpose('M');
		msd.setDataType('T');
		msd.setApparatusSerial(machine.getMachineID16());
		msd.setUuid(appid + "0000" + timer
				+ "00000000");
		return msd.toString().getBytes();
	}

	/**
	 * Heartbeat frames set only the source, purpose 'S', type 'H' and the app id. controlCMDType
	 * keeps its default '0' and controlCMD stays null, so both are written as zeros if the map
	 * places them.
	 */
	public byte[] buildHeartbeatData(String appid) {
		BaseSocketData msd = new BaseSocketData(DataTools.newMap());
		msd.setDataSource('A');
		msd.setDataPurpose('S');
		msd.setDataType('H');
		msd.setUuid(appid);
		return msd.toString().getBytes();
	}

	public byte[] buildWifiAccountData(String ssid, String pwd) {
		Map<Object, Object> newMap = DataTools.newMap();
		String userLength = AppTools.formatNumber(ssid.length());
		String passLength = AppTools.formatNumber(pwd.length());
		StringBuilder sb = new StringBuilder();
		// The ssid and password are joined with no separator, so only userLength and passLength
		// mark where one ends.
		sb.append(ssid);
		sb.append(pwd);
		// DataTools.buildAccount receives the map and the combined ssid and password length, and
		// its return value becomes the frame length for Account.
		int length = DataTools.buildAccount(newMap,
				sb.toString().length());
		Account account = new Account(newMap, length);
		account.setUserLength(userLength);
		account.setPassLength(passLength);
		account.setAccount(sb.toString());
		account.setDataSource('A');
		account.setDataPurpose('M');
		account.setDataType('T');
		account.setControlCMDType('P');
		account.setControlCMD("001");
		return account.toString().getBytes();
	}

}
