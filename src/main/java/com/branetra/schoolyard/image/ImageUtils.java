/*
 * Drives the avatar flow through three activity requests: takePhoto (1) writes the photo to
 * HEAD_URI, takePicture (2) picks from the gallery, and trimPhoto (3) crops either image.
 * takeAvatarPath then turns the crop result into a file and keeps its bitmap in headBitmap until
 * recycleImage frees it.
 */
package com.branetra.schoolyard.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.branetra.schoolyard.configs.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像：拍照(1)、相册(2)、裁剪(3)，请求码与 UserActivity.onActivityResult 一致。
 */
public class ImageUtils {

	/** 拍照及裁剪后头像的临时文件 */
	public static Uri HEAD_URI = Uri.fromFile(new File(
			Environment.getExternalStorageDirectory(), Constants.IMAGE_PHOTO_NAME));

	/** 最近一次裁剪得到的图片 */
	private static Bitmap headBitmap;

	/** 拍照 */
	public static void takePhoto(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera saves the full image to HEAD_URI instead of returning only a small thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, HEAD_URI);
		activity.startActivityForResult(intent, 1);
	}

	/** 从相册选择 */
	public static void takePicture(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				Constants.IMAGE_UNSPECIFIED);
		activity.startActivityForResult(intent, 2);
	}

	/** 裁剪为 1:1 的头像，结果放在返回的 "data" 中 */
	public static void trimPhoto(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, Constants.IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// A 1:1 aspect with a 150 x 150 output keeps the returned bitmap small enough to travel
		// inside the result Intent.
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 3);
	}

	/**
	 * 裁剪结果的图片文件：返回的图片写入 HEAD_URI，或裁剪程序写好的文件；都没有时为 null
	 */
	public static File takeAvatarPath(Intent data) {
		// Prefers the bitmap under "data"; a null extras bundle falls through to the file Uri
		// case.
		Bitmap bitmap = data.getExtras() == null ? null
				: (Bitmap) data.getExtras().getParcelable("data");
		if (bitmap != null) {
			File file = new File(HEAD_URI.getPath());
			file.getParentFile().mkdirs();
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				// Quality 100 is the JPEG maximum; the file at HEAD_URI is overwritten on each
				// call.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (IOException e) {
				return null;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
			// Kept so that recycleImage can free it once the caller is done.
			headBitmap = bitmap;
			return file;
		}
		Uri uri = data.getData();
		// Only a file: Uri maps to a path; a content: Uri or a missing file yields null.
		if (uri != null && "file".equals(uri.getScheme())) {
			File file = new File(uri.getPath());
			return file.exists() ? file : null;
		}
		return null;
	}

	/** 释放上一次的头像图片 */
	public static void recycleImage() {
		if (headBitmap != null && !headBitmap.isRecycled()) {
			headBitmap.recycle();
		}
		headBitmap = null;
	}
}
