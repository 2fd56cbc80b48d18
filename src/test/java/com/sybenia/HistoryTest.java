package com.sybenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sybenia.activity.MainActivity;
import com.sybenia.activity.OperationActivity;
import com.sybenia.activity.ScanResultActivity;
import com.sybenia.record.queryHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The scan history and the result screen. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends TestSupport {
	private static final String LIFT = "http://qr.example/ZYT0000123456000000000000000000";
	private static final String WEB = "https://www.example.org/";
	private MainActivity main;

	@Before
	public void scanTwoRecords() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		scan(main, LIFT);
		scan(main, WEB);
	}

	private ListView openHistory(int[] row) {
		main.findViewById(R.id.history_bt).performClick();
		queryHistoryActivity history = Robolectric.buildActivity(queryHistoryActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) history.findViewById(R.id.history_list);
		for (int i = 0; i < list.getChildCount(); i++)
			row[title(list, i).equals(WEB) ? 1 : 0] = i;
		return list;
	}

	private String title(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.history_item_title_tv)).getText().toString();
	}

	private Intent open(ListView list, int row) {
		list.performItemClick(list.getChildAt(row), row, row);
		return shadowOf((queryHistoryActivity) list.getContext()).getNextStartedActivity();
	}

	private void rename(ListView list, int row, String name) {
		list.getChildAt(row).findViewById(R.id.history_item_edit_bt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.history_edit_rename)).setText(name);
		dialog.findViewById(R.id.history_edit_ok).performClick();
	}

	@Test
	public void historyListsRenamesAndOpensRecords() {
		int[] row = new int[2];
		ListView list = openHistory(row);
		assertEquals(2, list.getAdapter().getCount());
		rename(list, row[0], "一号梯");
		rename(list, row[0], " ");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		list = openHistory(row);
		assertEquals("一号梯", title(list, row[0]));

		Intent lift = open(list, row[0]);
		assertEquals(OperationActivity.class.getName(), lift.getComponent().getClassName());
		assertEquals(LIFT, lift.getStringExtra("urlString"));
		assertEquals("一号梯", lift.getStringExtra("title"));

		Intent web = open(list, row[1]);
		assertEquals(ScanResultActivity.class.getName(), web.getComponent().getClassName());
		ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, web).setup().get();
		result.findViewById(R.id.scanresult_copy_bt).performClick();
		ClipboardManager clipboard = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(WEB, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		result.findViewById(R.id.scanresult_viewurl_bt).performClick();
		Intent view = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(WEB, view.getDataString());
		result.findViewById(R.id.scanresult_history_bt).performClick();
		assertEquals(queryHistoryActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tickedRecordIsDeleted() {
		int[] row = new int[2];
		ListView list = openHistory(row);
		list.getChildAt(row[0]).findViewById(R.id.history_item_checkbt).performClick();
		list.getRootView().findViewById(R.id.history_delete_bt).performClick();
		assertEquals(1, list.getAdapter().getCount());
		list = openHistory(row);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(WEB, title(list, 0));
	}
}
