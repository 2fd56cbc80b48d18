/*
 * SQLite store for two independent tables, scan records and alarm records, each keyed by an
 * autoincrement id. Insert methods write the new row id back into the object passed in. Modify and
 * delete methods find the row by that same id, so a record must come from an insert or a query
 * before it is changed. Query methods return every row, newest first. The schema is version 1, and
 * onUpgrade does nothing.
 */
package com.sybenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sybenia.entity.AlarmRecord;
import com.sybenia.entity.ScanRecord;

import java.util.ArrayList;

/**
 * 扫描记录与报警记录的数据库
 */
public class DBManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "sybenia.db";
	private static final String SCAN_TABLE = "scan_record";
	private static final String ALARM_TABLE = "alarm_record";

	public DBManager(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Times are stored as text, so ordering by time depends on the fixed-width format that
		// callers write.
		db.execSQL("CREATE TABLE " + SCAN_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, urlString TEXT, time TEXT)");
		db.execSQL("CREATE TABLE " + ALARM_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT, urlString TEXT, address TEXT, picPath TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertScanRecord(ScanRecord record) {
		ContentValues values = new ContentValues();
		values.put("title", record.title);
		values.put("urlString", record.urlString);
		values.put("time", record.time);
		// insert yields the new row id, or -1 when the insert fails; the cast stores it as an int
		// on the record.
		record.id = (int) getWritableDatabase().insert(SCAN_TABLE, null, values);
	}

	/** 修改记录名称 */
	public void modifyScanRecord(ScanRecord record) {
		ContentValues values = new ContentValues();
		values.put("title", record.title);
		update(SCAN_TABLE, values, record.id);
	}

	/** 更新记录时间 */
	public void modifyScanRecordTime(ScanRecord record) {
		ContentValues values = new ContentValues();
		values.put("time", record.time);
		update(SCAN_TABLE, values, record.id);
	}

	/** 全部扫描记录，最新的在前 */
	public ArrayList<ScanRecord> queryScanRecords() {
		ArrayList<ScanRecord> list = new ArrayList<ScanRecord>();
		// Newest first; rows with equal minute-precision time fall back to id, so of two scans in
		// the same minute the later insert comes first.
		Cursor cursor = getReadableDatabase().query(SCAN_TABLE, null, null, null, null, null, "time DESC, id DESC");
		while (cursor.moveToNext()) {
			ScanRecord record = new ScanRecord();
			record.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
			record.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
			record.urlString = cursor.getString(cursor.getColumnIndexOrThrow("urlString"));
			record.time = cursor.getString(cursor.getColumnIndexOrThrow("time"));
			list.add(record);
		}
		cursor.close();
		return list;
	}

	/** 已保存的同一电梯编号的记录id，没有则为-1 */
	public int queryScanRecordsByUrl(String code) {
		// Each _ matches exactly one character, so this finds stored text where ZYT is followed by
		// any four characters and then the code; "123456" matches both "ZYT0000123456" and the
		// full form, and with several matches the first row returned wins.
		Cursor cursor = getReadableDatabase().query(SCAN_TABLE, new String[] { "id" }, "urlString LIKE ?",
				new String[] { "%ZYT____" + code + "%" }, null, null, null);
		int id = cursor.moveToFirst() ? cursor.getInt(0) : -1;
		cursor.close();
		return id;
	}

	public void deleteScanRecord(ScanRecord record) {
		getWritableDatabase().delete(SCAN_TABLE, "id = ?", new String[] { String.valueOf(record.id) });
	}

	public void insertAlarmRecord(AlarmRecord record) {
		ContentValues values = new ContentValues();
		values.put("time", record.time);
		values.put("urlString", record.urlString);
		values.put("address", record.address);
		values.put("picPath", record.picPath);
		record.id = (int) getWritableDatabase().insert(ALARM_TABLE, null, values);
	}

	/** 全部报警记录，最新的在前 */
	public ArrayList<AlarmRecord> queryAlarmRecords() {
		ArrayList<AlarmRecord> list = new ArrayList<AlarmRecord>();
		Cursor cursor = getReadableDatabase().query(ALARM_TABLE, null, null, null, null, null, "time DESC, id DESC");
		while (cursor.moveToNext()) {
			AlarmRecord record = new AlarmRecord();
			record.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
			record.time = cursor.getString(cursor.getColumnIndexOrThrow("time"));
			record.urlString = cursor.getString(cursor.getColumnIndexOrThrow("urlString"));
			record.address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
			record.picPath = cursor.getString(cursor.getColumnIndexOrThrow("picPath"));
			list.add(record);
		}
		cursor.close();
		return list;
	}

	public void deleteAlarmRecord(AlarmRecord record) {
		getWritableDatabase().delete(ALARM_TABLE, "id = ?", new String[] { String.valueOf(record.id) });
	}

	/**
	 * Shared by both modify methods; an id that matches no row updates nothing.
	 */
	private void update(String table, ContentValues values, int id) {
		getWritableDatabase().update(table, values, "id = ?", new String[] { String.valueOf(id) });
	}
}
