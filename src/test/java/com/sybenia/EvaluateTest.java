/*
 * Robolectric tests for EvaluateActivity, reached through OperationActivity's evaluate button.
 * They check that a submitted rating shows up in the list of earlier ratings fetched from the stub
 * server. They also check that a bad phone number and a down server each give their toast.
 */
package com.sybenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sybenia.activity.EvaluateActivity;
import com.sybenia.activity.OperationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Rating the service and reading the earlier ratings. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest extends TestSupport {

	private EvaluateActivity rate(int rank, String message, String phone) {
		// The short 13-character lift text, with its code as title, is enough to open the
		// operation screen.
		OperationActivity operation = Robolectric.buildActivity(OperationActivity.class,
				new Intent().putExtra("urlString", "ZYT0000123456").putExtra("title", "123456")).setup().get();
		operation.findViewById(R.id.evaluate).performClick();
		// Built from the intent that OperationActivity started, so the extras it passes reach the
		// rating screen.
		EvaluateActivity evaluate = Robolectric.buildActivity(EvaluateActivity.class,
				shadowOf(operation).getNextStartedActivity()).setup().get();
		((RadioGroup) evaluate.findViewById(R.id.rank_radiogroup)).check(rank);
		((EditText) evaluate.findViewById(R.id.message)).setText(message);
		((EditText) evaluate.findViewById(R.id.phone_number_edit)).setText(phone);
		evaluate.findViewById(R.id.submit).performClick();
		return evaluate;
	}

	private String messages(EvaluateActivity evaluate) {
		return ((TextView) evaluate.findViewById(R.id.historymessages)).getText().toString();
	}

	@Test
	public void ratingsSentShowInTheListThatFollows() throws Exception {
		EvaluateActivity first = rate(R.id.rank_normal, "运行平稳", "13800000001");
		until(() -> !messages(first).isEmpty());
		// Each line starts with the rank label padded with ideographic spaces and ends with the
		// message and a newline.
		assertTrue(messages(first).startsWith("一　般　"));
		assertTrue(messages(first).endsWith("运行平稳\n"));
		assertTrue(!first.findViewById(R.id.submit).isEnabled());
		EvaluateActivity second = rate(R.id.rank_bad, "门关得太快", "");
		until(() -> !messages(second).isEmpty());
		// After the second rating the list holds both ratings, one line each, so the stub keeps
		// ratings across activities within a test.
		assertEquals(2, messages(second).split("\n").length);
		assertTrue(messages(second).contains("不满意　"));
	}

	@Test
	public void wrongPhoneOrServerDownGivesToasts() throws Exception {
		rate(R.id.rank_good, "好", "123");
		until(() -> "手机号码输入不正确！".equals(ShadowToast.getTextOfLatestToast()));
		stub.stop();
		rate(R.id.rank_good, "好", "");
		until(() -> "网络访问异常，请检查网络连接设置".equals(ShadowToast.getTextOfLatestToast()));
		// Restarted so that the shared stub field points at a running server again.
		stub = startStub();
	}
}
