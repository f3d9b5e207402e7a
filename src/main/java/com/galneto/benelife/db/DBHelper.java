/*
 * Defines the SQLite schema for the app's single machine table and creates or rebuilds it on the
 * device. The nested Machine class holds the table and column names. onCreate writes them into its
 * DDL, and other code uses the same constants to build queries, so renaming a constant changes
 * both sides at once.
 */
package com.galneto.benelife.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static String DB_NAME = "benelife.sqlite";
	/**
	 * Raising this number makes the open helper call onUpgrade on existing installs.
	 */
	private static int VERSION = 2;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder btd = new StringBuilder();
		// Builds one CREATE TABLE statement in which every text column is varchar(20) and the two
		// flag columns are integers.
		btd.append("CREATE TABLE ").append(Machine.TABLE).append("(");
		btd.append(Machine.ID).append(" integer primary key autoincrement, ");
		btd.append(Machine.MACHINE_UUID).append(" varchar(20),");
		btd.append(Machine.MACHINE_PASS).append(" varchar(20),");
		btd.append(Machine.MACHINE_NAME).append(" varchar(20),");
		btd.append(Machine.IP).append(" varchar(20),");
		btd.append(Machine.MACHINE_MODE).append(" varchar(20),");
		btd.append(Machine.MACHINE_LOC).append(" varchar(20),");
		btd.append(Machine.ICON_NAME).append(" varchar(20),");
		btd.append(Machine.IS_ONLINE).append(" integer,");
		btd.append(Machine.IS_BIND).append(" integer)");
		db.execSQL(btd.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards every stored row, and the table is then recreated empty.
		db.execSQL("DROP TABLE IF EXISTS " + Machine.TABLE);
		onCreate(db);
	}

	public static final class Machine {
		public static final String TABLE = "machine";
		public static final String ID = "id";
		public static final String MACHINE_UUID = "machineUUID";
		public static final String MACHINE_PASS = "machinePass";
		public static final String MACHINE_NAME = "machineName";
		public static final String MACHINE_LOC = "machineLoc";
		public static final String MACHINE_MODE = "machineMode";
		public static final String ICON_NAME = "iconName";
		public static final String IS_ONLINE = "isOnline";
		public static final String IP = "ip";
		public static final String IS_BIND = "isBind";
	}
}
