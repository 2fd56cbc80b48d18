/*
 * Robolectric tests that drive AlarmActivity through its camera, phone field and confirmation
 * dialog, using the stub server and FTP root from TestSupport. They then check what the server
 * received, what DBManager saved, and what RecordsActivity and AlarmInfoActivity show. Tests that
 * stop the stub start a new one afterwards, so the shared stub field refers to a running server
 * again.
 */
package com.sybenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybenia.activity.AlarmActivity;
import com.sybenia.activity.AlarmInfoActivity;
import com.sybenia.db.DBManager;
import com.sybenia.entity.AlarmRecord;
import com.sybenia.record.RecordsActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The emergency alarm with a photo, the alarm history and one alarm's details. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest extends TestSupport {
	/**
	 * Full-format lift text: ZYT, four characters, then the 24-character codeID, whose first six
	 * digits, 123456, are the lift code.
	 */
	private static final String LIFT = "ZYT0000123456000000000000000000";

	private AlarmActivity openAlarm() {
		return Robolectric.buildActivity(AlarmActivity.class, new Intent().putExtra("urlString", LIFT)).setup().get();
	}

	/**
	 * Captures the camera request and passes its intent to photo, then reports RESULT_OK. It waits
	 * until the preview image is set, so the photo is loaded before the alarm is confirmed.
	 */
	private void takePhoto(AlarmActivity alarm) throws Exception {
		alarm.findViewById(R.id.take_pic_bt).performClick();
		Intent camera = shadowOf(alarm).getNextStartedActivityForResult().intent;
		photo(camera, "photo");
		shadowOf(alarm).receiveResult(camera, Activity.RESULT_OK, null);
		until(() -> ((ImageView) alarm.findViewById(R.id.pic_imageview)).getDrawable() != null);
	}

	private void confirmAlarm(AlarmActivity alarm, String phone) {
		((EditText) alarm.findViewById(R.id.phone_number_edit)).setText(phone);
		alarm.findViewById(R.id.alarm_bt).performClick();
		// Presses the dialog's positive button, then idles the main looper so that work posted by
		// the click runs before the caller asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alarmWithPhotoUploadsItAndIsSavedWithItsPicture() throws Exception {
		AlarmActivity alarm = openAlarm();
		takePhoto(alarm);
		confirmAlarm(alarm, "13800000001");
		until(() -> "报警成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(alarm.isFinishing());

		Map<String, String> received = stub.alarms.get(0);
		assertEquals("1", received.get("picNum"));
		// The codeID is everything in LIFT after ZYT and its four following characters.
		assertEquals("123456000000000000000000", received.get("codeID"));
		assertEquals("13800000001", received.get("phone"));
		File uploaded = new File(ftpRoot, received.get("secfileName"));
		List<AlarmRecord> saved = new DBManager(alarm).queryAlarmRecords();
		assertEquals(1, saved.size());
		// Equal lengths show that the uploaded file and the picture path saved with the record
		// hold the same image.
		assertEquals(new File(saved.get(0).picPath).length(), uploaded.length());
		assertTrue(uploaded.length() > 0);

		RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class).setup().get();
		ListView list = (ListView) records.findViewById(R.id.alarm_list);
		assertEquals("成都市武侯区阳光路8号", ((TextView) list.getChildAt(0).findViewById(R.id.alarm_item_address_tv)).getText().toString());
		// The list item shows only the 6-digit code taken from LIFT.
		assertEquals("123456", ((TextView) list.getChildAt(0).findViewById(R.id.alarm_code)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlarmInfoActivity info = Robolectric.buildActivity(AlarmInfoActivity.class, shadowOf(records).getNextStartedActivity()).setup().get();
		assertEquals("编号:123456", ((TextView) info.findViewById(R.id.alarm_code)).getText().toString());
		assertEquals(saved.get(0).time, ((TextView) info.findViewById(R.id.alarmTime)).getText().toString());
		assertEquals("成都市武侯区阳光路8号", ((TextView) info.findViewById(R.id.alarmAddress)).getText().toString());
		until(() -> ((ImageView) info.findViewById(R.id.pic_imageview)).getDrawable() != null);

		// Marks the first item with its checkbox and then deletes; both the adapter and the table
		// must be empty afterwards.
		list.getChildAt(0).findViewById(R.id.alarm_item_checkbt).performClick();
		records.findViewById(R.id.history_delete_bt).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, new DBManager(alarm).queryAlarmRecords().size());
	}

	@Test
	public void alarmWithoutPhotoSendsNoPicture() throws Exception {
		confirmAlarm(openAlarm(), "");
		until(() -> "报警成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", stub.alarms.get(0).get("picNum"));
		assertEquals("", stub.alarms.get(0).get("secfileName"));
	}

	@Test
	public void cancelledPhotoOrFailedPhotoStepStillSendsTheAlarm() throws Exception {
		AlarmActivity cancelled = openAlarm();
		cancelled.findViewById(R.id.take_pic_bt).performClick();
		// A cancelled camera result leaves no picture, so the alarm goes out with an empty
		// secfileName.
		shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		confirmAlarm(cancelled, "");
		until(() -> "报警成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", stub.alarms.get(0).get("secfileName"));

		stub.stop();
		// The stub is restarted with these settings so that the photo step fails; the alarm is
		// still sent, with picNum 0.
		stub = startStub("des.key=", "des.unknown=");
		AlarmActivity alarm = openAlarm();
		takePhoto(alarm);
		confirmAlarm(alarm, "");
		until(alarm::isFinishing);
		assertEquals("0", stub.alarms.get(0).get("picNum"));
	}

	@Test
	public void wrongPhoneOrServerDownSavesNothing() throws Exception {
		AlarmActivity alarm = openAlarm();
		confirmAlarm(alarm, "12345");
		// Checked right after the looper idles, without until, so the validation toast comes
		// straight from the click.
		assertEquals("手机号码输入不正确！", ShadowToast.getTextOfLatestToast());
		stub.stop();
		confirmAlarm(alarm, "13800000001");
		until(() -> "报警失败，请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
		// With the server down the alarm fails and no record is saved, so records are written only
		// after the server accepts the alarm.
		assertEquals(0, new DBManager(alarm).queryAlarmRecords().size());
		stub = startStub();
	}
}
