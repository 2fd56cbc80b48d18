package com.sybenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sybenia.activity.HostSettingActivity;
import com.sybenia.activity.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import liftstub.LiftServer;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The base of the screen tests: starts the stub back end, points the app at it through its server
 * setting, and plays the camera's and Android's parts.
 */
public abstract class TestSupport {
	/** CheckUpdateAsyncTask asks port 8081 of any host but server.example. */
	public static final int PORT = 8081;
	/** The FTP folder of the stub started last. */
	public static File ftpRoot;

	public static LiftServer startStub() throws Exception {
		return startStub(new File("stubs/data"));
	}

	public static LiftServer startStub(File dataDir) throws Exception {
		int ftpPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			ftpPort = socket.getLocalPort();
		}
		ftpRoot = Files.createTempDirectory("ftp").toFile();
		return new LiftServer(PORT, ftpPort, dataDir, ftpRoot);
	}

	/** A stub whose data has the text replaced. */
	public static LiftServer startStub(String text, String replacement) throws Exception {
		File data = Files.createTempDirectory("data").toFile();
		for (File file : new File("stubs/data").listFiles())
			Files.copy(file.toPath(), new File(data, file.getName()).toPath());
		File lifts = new File(data, "lifts.properties");
		Files.write(lifts.toPath(), new String(Files.readAllBytes(lifts.toPath()), "UTF-8")
				.replace(text, replacement).getBytes("UTF-8"));
		return startStub(data);
	}

	protected LiftServer stub;

	@Before
	public void startStubAndPointTheAppAtIt() throws Exception {
		stub = startStub();
		HostSettingActivity setting = Robolectric.buildActivity(HostSettingActivity.class).setup().get();
		((EditText) setting.findViewById(R.id.ip_edittext)).setText("127.0.0.1");
		((EditText) setting.findViewById(R.id.port_edittext)).setText(String.valueOf(PORT));
		setting.findViewById(R.id.hostsetting_submit_bt).performClick();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	/** Idles the main looper until the condition holds (background threads post to it). */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached");
			Thread.sleep(20);
		}
	}

	/** Scans a photo of a QR code holding the text (none: a blank photo) from the main screen. */
	public static Intent scan(MainActivity main, String text) throws Exception {
		main.findViewById(R.id.scan_bt).performClick();
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).clearNextStartedActivities();
		photo(camera, text);
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		return shadowOf(main).getNextStartedActivity();
	}

	/** The camera's part: a photo of a QR code holding the text (none: a blank photo), at the intent's output. */
	public static void photo(Intent camera, String text) throws Exception {
		BitMatrix matrix = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++)
			for (int y = 0; y < 240; y++)
				image.setRGB(x, y, matrix != null && matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
		ImageIO.write(image, "png", new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
	}

	/** Android's media provider, which a camera intent with a file address asks to scan the file. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle bundle = new Bundle();
			bundle.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return bundle;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}
}
