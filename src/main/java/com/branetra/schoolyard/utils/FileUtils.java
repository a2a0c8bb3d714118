/*
 * Static helpers that write bitmaps or byte arrays to files, create missing parent directories,
 * and build download paths under external storage or the app cache. The writers call createDir
 * before opening a stream so the parent directory exists, and createDir delegates to initDir for
 * the actual mkdirs. getPath relies on setMkdir to pick and create the directory, then appends the
 * URL's last segment.
 */
package com.branetra.schoolyard.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;

public final class FileUtils {	
	/**
	 * Resolved once when the class loads.
	 */
	public static final File SD_FILE = Environment.getExternalStorageDirectory(); // sd卡目录

	/**
	 * 将bitmap对象存储到指定的文件中
	 * 
	 * @param btp
	 *            bitmap对象
	 * @param path
	 *            存储path
	 * @return true：存储成功,false:存储失败
	 */
	public static boolean saveBitmapToFile(Bitmap btp, String path) {
			// Starts true; any exception or OutOfMemoryError turns it false.
			boolean isSuccess = true;
		try {
			File out = new File(path);
			if (!out.exists()) {
				createDir(out);
			}
			try (BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(out))) {
				// Always encodes JPEG at quality 90, whatever extension path has.
				btp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				bos.flush();
			}
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
		}catch (OutOfMemoryError e){
			isSuccess = false;
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 将byte[]对象存储到指定的文件中
	 * 
	 * @param datas
	 *            字节数组
	 * @param file
	 *            指定存储的文件
	 * @return true：存储成功,false:存储失败
	 */
	public static boolean writeBytes(File file, byte[] datas) {
		// Stays false for a null file, a failed create or an IOException.
		boolean isSuccess = false;
		try {
			if (file != null) {
				if (!file.exists()) {
					FileUtils.createDir(file);
					if (!file.createNewFile()) {
						return isSuccess;
					}
				}
				try (BufferedOutputStream fos = new BufferedOutputStream(
						new FileOutputStream(file))) {
					fos.write(datas);
					fos.flush();
				}
				isSuccess = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 创建file的父级目录
	 * 
	 * @param file
	 */
	public static boolean createDir(File file) {
		boolean isSuccess = true;
		if (file != null) {
			// A bare name such as "a.txt" has no parent, so false is returned.
			String fileDirPath = file.getParent();
			if (fileDirPath != null) {
				File fileDirPathFile = new File(fileDirPath);
				if (!fileDirPathFile.exists()) {
					if (!initDir(fileDirPathFile)) {
						isSuccess = false;
					}
				}
			} else {
				isSuccess = false;
			}
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 创建目录
	 * 
	 * @param file
	 */
	public static boolean initDir(File file) {
		// An existing directory counts as success; mkdirs creates every missing level.
		if (!file.exists()) {
			return file.mkdirs();
		}
		return true;
	}

	/**
	 * 根据链接获取对应的图片名称
	 * 
	 * @param url
	 * @return
	 */
	public static String getFileName(String url) {
		int i = url.lastIndexOf("/");
		if (i != -1) {
			return url.substring(++i, url.length());
		}
		return new Timestamp(System.currentTimeMillis()).toString();
	}
	
	public static String setMkdir(Context context, String lj) {
		String pack;
		if (AppUtils.checkSDCard(context)) {
			// lj is concatenated directly to the storage root, so "/dl" gives the root followed by
			// "/dl".
			pack = SD_FILE + lj;
		} else {
			// Without a usable card the cache path is used and lj is ignored.
			pack = context.getCacheDir().getAbsolutePath() + "/chuangbo/apk";
		}
		File files = new File(pack);
		if (!files.exists()) {
			files.mkdirs();
		}
		return pack;
	}
	
	public static String getPath(Context context, String strURL, String mpath) {
		String path = null;
		try {
			// Any exception, such as a null URL, is printed and null is returned.
			path = setMkdir(context, mpath) + File.separator + strURL.substring(strURL.lastIndexOf("/") + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

}
