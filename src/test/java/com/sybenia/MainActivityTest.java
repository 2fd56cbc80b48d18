package com.sybenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sybenia.activity.HostSettingActivity;
import com.sybenia.activity.InputCodeActivity;
import com.sybenia.activity.MainActivity;
import com.sybenia.activity.OperationActivity;
import com.sybenia.activity.ScanCrcActivity;
import com.sybenia.db.DBManager;
import com.sybenia.entity.ScanRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, scanning, the menu and the update check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startChecksForUpdateAndShowsTheDialog() throws Exception {
		start();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("软件更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void scannedLiftOpensOperationAndWebAddressOpensScanResult() throws Exception {
		MainActivity main = start();
		String lift = "http://qr.example/ZYT0000123456000000000000000000";
		Intent operation = scan(main, lift);
		assertEquals(OperationActivity.class.getName(), operation.getComponent().getClassName());
		assertEquals(lift, operation.getStringExtra("urlString"));
		assertEquals("123456", operation.getStringExtra("title"));

		Intent result = scan(main, "https://www.example.org/");
		assertEquals(ScanCrcActivity.class.getName(), result.getComponent().getClassName());
		ScanCrcActivity crc = Robolectric.buildActivity(ScanCrcActivity.class, result).setup().get();
		assertEquals(View.VISIBLE, crc.findViewById(R.id.scanresult_rescan_bt).getVisibility());
		assertEquals("https://www.example.org/", ((TextView) crc.findViewById(R.id.scanresult_tv)).getText().toString());

		scan(main, lift);
		List<ScanRecord> records = new DBManager(main).queryScanRecords();
		assertEquals(2, records.size());
		assertEquals("https://www.example.org/", records.get(0).title);
		assertEquals("123456", records.get(1).title);
	}

	@Test
	public void photoWithoutQrCodeGivesToast() throws Exception {
		MainActivity main = start();
		assertNull(scan(main, null));
		assertEquals("未识别到二维码，请重新扫描", ShadowToast.getTextOfLatestToast());
	}

	private Intent menu(MainActivity main, int which) {
		main.findViewById(R.id.menu_bt).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void menuOpensItsEntriesAndUpdateByHandDownloadsForTheInstaller() throws Exception {
		MainActivity main = start();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(InputCodeActivity.class.getName(), menu(main, 0).getComponent().getClassName());
		assertEquals(HostSettingActivity.class.getName(), menu(main, 1).getComponent().getClassName());

		menu(main, 2);
		AlertDialog menuDialog = ShadowAlertDialog.getLatestAlertDialog();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != menuDialog);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本：修复问题，提升稳定性", shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] installer = new Intent[1];
		until(() -> (installer[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		assertEquals(new String(Files.readAllBytes(new File("stubs/data/DtbaUser.apk").toPath())),
				new String(Files.readAllBytes(new File(installer[0].getData().getPath()).toPath())));
		View progress = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progressbar)).getProgress());
	}

	@Test
	public void updateByHandWithTheSameVersionSaysItIsTheLatest() throws Exception {
		stub.stop();
		stub = startStub("version.code=2", "version.code=1");
		MainActivity main = start();
		menu(main, 2);
		until(() -> "已经是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
