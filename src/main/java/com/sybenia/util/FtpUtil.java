/*
 * Uploads a list of local files over FTP in one session and reports the outcome as the string "1"
 * or "0".
 */
package com.sybenia.util;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * FTP上传
 */
public class FtpUtil {

	/**
	 * 把本地文件上传到远程目录，第一个文件名为fileName，其后为序号_fileName
	 * @return 全部成功为"1"，否则为"0"
	 */
	public static String ftpUploadList(String ip, String port, String user, String password, String remotePath,
			List<String> localPaths, String fileName) {
		FTPClient ftp = new FTPClient();
		try {
			ftp.connect(ip, Integer.parseInt(port));
			if (!ftp.login(user, password))
				return "0";
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ftp.enterLocalPassiveMode();
			// Walks the path one segment at a time from the login directory, creating missing
			// folders; empty segments from leading, trailing or doubled slashes are skipped.
			for (String dir : remotePath.split("/")) {
				if (dir.isEmpty())
					continue;
				if (!ftp.changeWorkingDirectory(dir) && !(ftp.makeDirectory(dir) && ftp.changeWorkingDirectory(dir)))
					return "0";
			}
			for (int i = 0; i < localPaths.size(); i++) {
				InputStream in = new FileInputStream(localPaths.get(i));
				// For fileName a.jpg and three files the names are a.jpg, 1_a.jpg and 2_a.jpg;
				// files stored before a failure stay on the server.
				boolean stored = ftp.storeFile(i == 0 ? fileName : i + "_" + fileName, in);
				in.close();
				if (!stored)
					return "0";
			}
			ftp.logout();
			return "1";
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		} finally {
			// Always disconnects, including after a failed login or an exception.
			try {
				ftp.disconnect();
			} catch (Exception e) {
			}
		}
	}
}
