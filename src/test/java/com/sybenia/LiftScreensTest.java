package com.sybenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sybenia.activity.AlarmActivity;
import com.sybenia.activity.EvaluateActivity;
import com.sybenia.activity.HostSettingActivity;
import com.sybenia.activity.InputCodeActivity;
import com.sybenia.activity.LiftInfoActivity;
import com.sybenia.activity.MaintainInfoActivity;
import com.sybenia.activity.OperationActivity;
import com.sybenia.application.AppContext;
import com.sybenia.db.DBManager;
import com.sybenia.record.RecordsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The typed code, the operation screen, lift and maintenance data, the server setting. */
@RunWith(RobolectricTestRunner.class)
public class LiftScreensTest extends TestSupport {
	private static final String LONG_LIFT = "http://qr.example/ZYT0000654321ABCDEF000000000007";

	private InputCodeActivity typeCode(String code) {
		InputCodeActivity input = Robolectric.buildActivity(InputCodeActivity.class).setup().get();
		((EditText) input.findViewById(R.id.edit_code)).setText(code);
		input.findViewById(R.id.confirm).performClick();
		return input;
	}

	private Intent route(Intent operationIntent, int button) {
		OperationActivity operation = Robolectric.buildActivity(OperationActivity.class, operationIntent).setup().get();
		operation.findViewById(button).performClick();
		return shadowOf(operation).getNextStartedActivity();
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void typedCodeKnownToTheServerOpensOperationAndIsSaved() throws Exception {
		InputCodeActivity input = typeCode("123456");
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(input).getNextStartedActivity()) != null);
		assertEquals(OperationActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("ZYT0000123456", next[0].getStringExtra("urlString"));
		assertEquals("123456", next[0].getStringExtra("title"));
		assertTrue(input.isFinishing());
		InputCodeActivity again = typeCode("123456");
		until(again::isFinishing);
		assertEquals(1, new DBManager(input).queryScanRecords().size());
		assertEquals("ZYT0000123456", new DBManager(input).queryScanRecords().get(0).urlString);
	}

	@Test
	public void typedCodeUnknownWrongLengthOrServerDownGivesToasts() throws Exception {
		typeCode("12345");
		assertEquals("请输入正确编号", ShadowToast.getTextOfLatestToast());
		InputCodeActivity input = typeCode("999999");
		until(() -> "该编号的电梯不存在".equals(ShadowToast.getTextOfLatestToast()));
		stub.stop();
		typeCode("123456");
		until(() -> "网络访问异常，请检查网络连接设置".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(input).getNextStartedActivity());
		stub = startStub();
	}

	@Test
	public void operationRoutesWithThePaddedCodeAndStartsLocation() {
		Intent operation = new Intent().putExtra("urlString", "ZYT0000123456").putExtra("title", "123456");
		String padded = "ZYT0000123456000000000000000000";
		Intent lift = route(operation, R.id.operation_liftinfo_bt);
		assertEquals(LiftInfoActivity.class.getName(), lift.getComponent().getClassName());
		assertEquals(padded, lift.getStringExtra("urlString"));
		assertEquals(padded, route(operation, R.id.operation_maintaininfo_bt).getStringExtra("urlString"));
		assertEquals(padded, route(operation, R.id.operation_alarm_bt).getStringExtra("urlString"));
		assertEquals(AlarmActivity.class.getName(), route(operation, R.id.operation_alarm_bt).getComponent().getClassName());
		assertEquals(RecordsActivity.class.getName(), route(operation, R.id.operation_history_bt).getComponent().getClassName());
		Intent evaluate = route(operation, R.id.evaluate);
		assertEquals(EvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
		assertEquals("123456000000000000000000", evaluate.getStringExtra("codeId"));
		assertEquals("654321ABCDEF000000000007",
				route(new Intent().putExtra("urlString", LONG_LIFT), R.id.evaluate).getStringExtra("codeId"));

		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(locationManager).getRequestLocationUpdateListeners().contains(app));
	}

	@Test
	public void liftDataShowsTheServersValuesForTwoLifts() throws Exception {
		Intent short_ = new Intent().putExtra("urlString", "ZYT0000123456").putExtra("title", "123456");
		LiftInfoActivity first = Robolectric.buildActivity(LiftInfoActivity.class, route(short_, R.id.operation_liftinfo_bt)).setup().get();
		until(() -> !text(first, R.id.buildingNameTextView).isEmpty());
		assertEquals("成都市武侯区阳光路8号", text(first, R.id.fixAddrTextView));
		assertEquals("2027-03-01", text(first, R.id.nextInspectDateTextView));
		LiftInfoActivity second = Robolectric.buildActivity(LiftInfoActivity.class,
				route(new Intent().putExtra("urlString", LONG_LIFT), R.id.operation_liftinfo_bt)).setup().get();
		until(() -> !text(second, R.id.buildingNameTextView).isEmpty());
		assertEquals("锦江大厦", text(second, R.id.buildingNameTextView));
		assertEquals("天府电梯有限公司", text(second, R.id.wgCompanyNameTextView));
	}

	@Test
	public void liftDataOfAnUnknownLiftOrWithTheServerDownGivesToasts() throws Exception {
		Intent unknown = new Intent().putExtra("urlString", "ZYT0000999999000000000000000000");
		Robolectric.buildActivity(LiftInfoActivity.class, unknown).setup();
		until(() -> "电梯信息获取失败，维护中".equals(ShadowToast.getTextOfLatestToast()));
		stub.stop();
		Robolectric.buildActivity(LiftInfoActivity.class, unknown).setup();
		until(() -> "电梯信息获取失败，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
		Robolectric.buildActivity(MaintainInfoActivity.class, unknown).setup();
		until(() -> "维保信息获取失败，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
		stub = startStub();
	}

	@Test
	public void maintenanceDataShowsTheKindAsItsWordAndCallsEitherNumber() throws Exception {
		Intent short_ = new Intent().putExtra("urlString", "ZYT0000123456").putExtra("title", "123456");
		MaintainInfoActivity first = Robolectric.buildActivity(MaintainInfoActivity.class,
				route(short_, R.id.operation_maintaininfo_bt)).setup().get();
		until(() -> !text(first, R.id.maintainUnitTextView).isEmpty());
		assertEquals("半月保", text(first, R.id.ywKindTextView));
		first.findViewById(R.id.telephone_1).performClick();
		assertEquals("tel:02885550101", shadowOf(first).getNextStartedActivity().getDataString());
		first.findViewById(R.id.telephone_2).performClick();
		Intent call = shadowOf(first).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());

		MaintainInfoActivity second = Robolectric.buildActivity(MaintainInfoActivity.class,
				route(new Intent().putExtra("urlString", LONG_LIFT), R.id.operation_maintaininfo_bt)).setup().get();
		until(() -> !text(second, R.id.maintainUnitTextView).isEmpty());
		assertEquals("年保", text(second, R.id.ywKindTextView));
		assertEquals("天府电梯维保部", text(second, R.id.maintainUnitTextView));
		second.findViewById(R.id.telephone_1).performClick();
		assertEquals("电话为空，无法拨打", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void serverSettingRefusesAnEmptyHost() {
		HostSettingActivity setting = Robolectric.buildActivity(HostSettingActivity.class).setup().get();
		assertEquals("127.0.0.1", ((EditText) setting.findViewById(R.id.ip_edittext)).getText().toString());
		((EditText) setting.findViewById(R.id.ip_edittext)).setText(" ");
		setting.findViewById(R.id.hostsetting_submit_bt).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("127.0.0.1", setting.getSharedPreferences("SYBENIA", 0).getString("ip", null));
	}
}
