/*
 * Wraps every read and write of the machine table in methods that take or return Machine entities.
 * Each method opens the database through the shared DBHelper, runs one statement or query, and
 * closes the cursor and the database before it returns, so calls are independent and no connection
 * stays open between them. Rows are matched by the machineUUID column. Reads rebuild a Machine
 * from a row, while the isOnline flag is written as 0 on every save and update and is never read
 * back.
 */
package com.galneto.benelife.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galneto.benelife.entities.Machine;

import java.util.ArrayList;
import java.util.List;

public class SQLOperate {
	private DBHelper helper;

	public SQLOperate(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * machineUUID has no unique constraint, so saving the same UUID twice stores two rows.
	 * isExistMachine can be checked first.
	 */
	public void saveMachine(Machine machine) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DBHelper.Machine.MACHINE_UUID, machine.getMachineID12());
		values.put(DBHelper.Machine.MACHINE_PASS, machine.getPassword());
		values.put(DBHelper.Machine.MACHINE_LOC, machine.getLocation());
		values.put(DBHelper.Machine.MACHINE_NAME, machine.getName());
		values.put(DBHelper.Machine.MACHINE_MODE, machine.getModel());
		values.put(DBHelper.Machine.ICON_NAME, machine.getIconName());
		values.put(DBHelper.Machine.IP, machine.getIp());
		// Booleans are stored as integers, 1 for bound and 0 otherwise, and the readers below turn
		// them back with == 1.
		values.put(DBHelper.Machine.IS_BIND, machine.isBind() ? 1 : 0);
		// A new row always starts offline.
		values.put(DBHelper.Machine.IS_ONLINE, 0);
		Log.d("Machine.TABLE", machine.getMachineID12());
		db.insert(DBHelper.Machine.TABLE, null, values);
		close(db);
	}

	public void updateMachine(Machine machine) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DBHelper.Machine.MACHINE_UUID, machine.getMachineID12());
		values.put(DBHelper.Machine.MACHINE_PASS, machine.getPassword());
		String passwd=machine.getPassword();
		System.out.println("更新密码=="+(passwd!=null?passwd.length():0));
		// The update runs only when the password is non-empty; with a null or "" password nothing
		// is written and the method just closes the database.
		if (passwd!=null&&passwd.length()>0) {
			values.put(DBHelper.Machine.MACHINE_LOC, machine.getLocation());
			values.put(DBHelper.Machine.MACHINE_NAME, machine.getName());
			values.put(DBHelper.Machine.MACHINE_MODE, machine.getModel());
			values.put(DBHelper.Machine.ICON_NAME, machine.getIconName());
			values.put(DBHelper.Machine.IP, machine.getIp());
			values.put(DBHelper.Machine.IS_BIND, machine.isBind() ? 1 : 0);
			values.put(DBHelper.Machine.IS_ONLINE, 0);
			// Every row whose machineUUID equals the entity's value is overwritten, so any
			// duplicate rows all receive the same values.
			db.update(DBHelper.Machine.TABLE, values, DBHelper.Machine.MACHINE_UUID + "=?", new String[] { machine.getMachineID12() });
		}
		close(db);
	}

	/**
	 * Unlike updateMachine, this writes whatever the password is and leaves the location column
	 * untouched.
	 */
	public void updateMachineName(Machine machine) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DBHelper.Machine.MACHINE_UUID, machine.getMachineID12());
		values.put(DBHelper.Machine.MACHINE_PASS, machine.getPassword());
		values.put(DBHelper.Machine.MACHINE_NAME, machine.getName());
		values.put(DBHelper.Machine.MACHINE_MODE, machine.getModel());
		values.put(DBHelper.Machine.ICON_NAME, machine.getIconName());
		values.put(DBHelper.Machine.IP, machine.getIp());
		values.put(DBHelper.Machine.IS_BIND, machine.isBind() ? 1 : 0);
		values.put(DBHelper.Machine.IS_ONLINE, 0);
		db.update(DBHelper.Machine.TABLE, values, DBHelper.Machine.MACHINE_UUID + "=?", new String[] { machine.getMachineID12() });
		close(db);
	}
	public void updateMachineName(String name){
	}
	public void deleteMachine(String machineUUID) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes every row with this UUID, duplicates included; an unknown UUID deletes nothing.
		db.delete(DBHelper.Machine.TABLE, DBHelper.Machine.MACHINE_UUID + "=?", new String[] { machineUUID });
		close(db);
	}

	public void clearMachine() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null where clause deletes all rows.
		db.delete(DBHelper.Machine.TABLE, null, null);
		close(db);
	}

	/**
	 * Returns the first row matching the UUID as a Machine, or null when no row matches.
	 */
	public Machine getMachine(String machineUUID) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(DBHelper.Machine.TABLE, null, DBHelper.Machine.MACHINE_UUID + "=?", new String[] { machineUUID }, null, null, null);
		Machine machine = new Machine();
		// On a fresh cursor moveToNext moves to the first row; if duplicates exist, only that row
		// is read.
		if (cursor != null && cursor.moveToNext()) {
			String machineName = cursor.getString(cursor.getColumnIndex(DBHelper.Machine.MACHINE_NAME));
			String machinePass = cursor.getString(cursor.getColumnIndex(DBHelper.Machine.MACHINE_PASS));
			String machineLoc = cursor.getString(cursor.getColumnIndex(DBHelper.Machine.MACHINE_LOC));
			String machineUUID12 = cursor.getString(cursor.getColumnIndex(DBHelper.Machine.MACHINE_UUID));
			String machineMode = cursor.getString(cursor.getColumnIndex(DBHelper.Machine.MACHINE_MODE));
			String machineIcon = cursor.getString(cursor.getColumnIndex(DBHelper.Machine.ICON_NAME));
			boolean isBind = cursor.getInt(cursor.getColumnIndex(DBHelper.Machine.IS_BIND)) == 1;
			String ip = cursor.getString(cursor.getColumnIndex(DBHelper.Machine.IP));
			machine.setName(machineName);
			machine.setLocation(machineLoc);
			// The stored UUID and password are joined to form the value passed to setMachineID16.
			// For example, UUID "A1B2" with password "99" gives "A1B299", and a null password
			// appends the text "null".
			machine.setMachineID16(machineUUID12 + machinePass);
			machine.setPassword(machinePass);
			machine.setModel(machineMode);
			machine.setIconName(machineIcon);
			machine.setIp(ip);
			machine.setBind(isBind);
		} else {
			// A missing machine reaches the caller as null rather than as an empty entity.
			machine = null;
		}
		close(cursor);
		close(db);

		return machine;
	}

	/**
	 * Reads every row in table order into a list; an empty table yields an empty list, never null.
	 */
	public List<Machine> getMachineList() {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(DBHelper.Machine.TABLE, null, null, null, null, null, null);
		List<Machine> machineList = new ArrayList<Machine>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Machine machine = new Machine();
				String machineName = cursor.getString(cursor.getColumnIndex(DBHelper.Machine.MACHINE_NAME));
				String machineUUID12 = cursor.getString(cursor.getColumnIndex(DBHelper.Machine.MACHINE_UUID));
				String machinePass = cursor.getString(cursor.getColumnIndex(DBHelper.Machine.MACHINE_PASS));
				String machineLoc = cursor.getString(cursor.getColumnIndex(DBHelper.Machine.MACHINE_LOC));
				String machineMode = cursor.getString(cursor.getColumnIndex(DBHelper.Machine.MACHINE_MODE));
				String machineIcon = cursor.getString(cursor.getColumnIndex(DBHelper.Machine.ICON_NAME));
				boolean isBind = cursor.getInt(cursor.getColumnIndex(DBHelper.Machine.IS_BIND)) == 1;
				String ip = cursor.getString(cursor.getColumnIndex(DBHelper.Machine.IP));
				machine.setName(machineName);
				machine.setLocation(machineLoc);
				// Uses the same join as getMachine, so both reads build matching entities.
				machine.setMachineID16(machineUUID12 + machinePass);
				machine.setPassword(machinePass);
				machine.setModel(machineMode);
				machine.setIconName(machineIcon);
				machine.setIp(ip);
				machine.setBind(isBind);
				machineList.add(machine);
			}
		}
		close(cursor);
		close(db);

		return machineList;
	}

	public boolean isExistMachine(String machineUUID) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Selects only the id column because only the existence of a row matters here.
		Cursor cursor = db.rawQuery("SELECT " + DBHelper.Machine.ID + " from " + DBHelper.Machine.TABLE + " where " + DBHelper.Machine.MACHINE_UUID + "=?", new String[] { machineUUID });
		boolean exists = false;
		if (cursor != null && cursor.moveToNext()) {
			exists = true;
		}
		close(cursor);
		close(db);
		return exists;
	}

	private void close(Cursor cursor) {
		// Skips cursors that are null or already closed, so closing twice does no harm.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	private void close(SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}
	}
}
