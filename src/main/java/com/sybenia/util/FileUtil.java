/*
 * Static helpers for photo files in two folders on external storage. The camera writes originals
 * named by gePicName into the picture folder. createPic reads an image back downsampled, and
 * saveCompressPic writes a JPEG copy to a given file.
 */
package com.sybenia.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片文件：原图与压缩图保存在存储卡上
 */
public class FileUtil {
	private static final String PIC_DIR = "qrccode/pic";
	private static final String COMPRESS_DIR = "qrccode/compress";

	/** 拍照原图目录 */
	public static File getPicBaseFile() {
		return dir(PIC_DIR);
	}

	/** 压缩图目录 */
	public static File getCompressPicBaseFile() {
		return dir(COMPRESS_DIR);
	}

	/** 新图片名 */
	@SuppressLint("SimpleDateFormat")
	public static String gePicName() {
		// Names are unique only to the second, so two photos taken within the same second get the
		// same name.
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}

	/** 按屏幕大小缩小读取图片 */
	public static Bitmap createPic(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The first pass reads only the size. The power-of-two sample grows while the halved image
		// still covers both targets: a 4000x3000 photo with a 1000x700 target stops at sample 4,
		// giving 1000x750. A zero or negative target keeps sample 1.
		while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
				&& options.outHeight / (sample * 2) >= height)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 以JPEG保存压缩图 */
	public static void saveCompressPic(Bitmap bitmap, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	private static File dir(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), name);
		// Runs on every call; the result of mkdirs is ignored, so an existing folder is fine.
		dir.mkdirs();
		return dir;
	}
}
