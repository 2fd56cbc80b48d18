/*
 * Receives the non-empty server answer from CodeQueryTask on the UI thread.
 */
package com.sybenia.record;

/**
 * 编号查询成功后的回调
 */
public interface QueryCallBack {
	void query(String result);
}
