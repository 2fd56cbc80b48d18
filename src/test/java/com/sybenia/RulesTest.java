package com.sybenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sybenia.db.DBManager;
import com.sybenia.entity.ScanRecord;
import com.sybenia.util.CheckFormat;
import com.sybenia.util.IsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rest on: the lift code's forms, the phone number, finding a saved lift. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void liftCodeComesFromTheLongFormTheShortFormOrABareCode() {
		assertEquals("123456", CheckFormat.getCode("http://qr.example/ZYT0000123456000000000000000000"));
		assertEquals("123456", CheckFormat.getCode("ZYT0000123456"));
		assertEquals("654321", CheckFormat.getCode("654321ABCDEF000000000007"));
		assertTrue(CheckFormat.isFormat("http://qr.example/ZYT0000123456000000000000000000"));
		assertFalse(CheckFormat.isFormat("ZYT0000123456"));
		assertFalse(CheckFormat.isFormat("http://qr.example/ZYT000012345600000000000000000"));
		assertFalse(CheckFormat.isFormat("123456000000000000000000000000000"));
	}

	@Test
	public void phoneNumberIsAnElevenDigitMobileNumber() {
		assertTrue(IsUtils.isPhoneNumber("13800000001"));
		assertFalse(IsUtils.isPhoneNumber("1380000000"));
		assertFalse(IsUtils.isPhoneNumber("23800000001"));
		assertFalse(IsUtils.isPhoneNumber("1380000000a"));
	}

	@Test
	public void savedLiftIsFoundByItsCodeInEitherForm() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		ScanRecord web = new ScanRecord();
		web.urlString = "http://www.example.org/123456";
		db.insertScanRecord(web);
		assertEquals(-1, db.queryScanRecordsByUrl("123456"));
		ScanRecord lift = new ScanRecord();
		lift.urlString = "http://qr.example/ZYT0000123456000000000000000000";
		db.insertScanRecord(lift);
		assertEquals(lift.id, db.queryScanRecordsByUrl("123456"));
		assertEquals(-1, db.queryScanRecordsByUrl("234567"));
	}
}
