/*
 * Plain scan-table row; DBManager fills id on insert or query.
 */
package com.sybenia.entity;

/**
 * 扫描记录
 */
public class ScanRecord {
	public int id;
	public String title;
	public String urlString;
	public String time;
}
