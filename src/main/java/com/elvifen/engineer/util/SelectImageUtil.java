/*
 * Image-picking helpers: one resolves a content Uri to a file path through the media store. The
 * other starts image selection aimed at a new timestamped file.
 */
package com.elvifen.engineer.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class SelectImageUtil {
	/**
	 * 获取图片path
	 * 
	 * @param contentUri
	 * @param activity
	 * @return
	 */
	public static String getImgPathByUri(Uri contentUri, Activity activity) {
		// Stays empty when the query returns no cursor, no rows, or throws, since the exception is
		// swallowed.
		String res = "";
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(contentUri, proj,
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				res = cursor.getString(column_index);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}

	/**
	 * The file is not created here; the returned File only names where the selected image is
	 * expected.
	 */
	public static File setImage(Activity context) {
		long name = System.currentTimeMillis();

		File dir = FileUtil.getHeadImageDir(context);
		File imgFile = new File(dir, "IMG_" + name + ".jpg");
		IntentUtil.gotoSelectImageActivity(context,
				imgFile.getAbsolutePath(), 10007);
		return imgFile;
	}
}
