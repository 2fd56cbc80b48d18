/*
 * Plain alarm-table row; DBManager fills id on insert or query.
 */
package com.sybenia.entity;

/**
 * 报警记录
 */
public class AlarmRecord {
	public int id;
	public String time;
	public String urlString;
	public String address;
	public String picPath;
}
