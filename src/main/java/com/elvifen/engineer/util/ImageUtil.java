package com.elvifen.engineer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageUtil {
	private static final String TAG = "ImageUtil";

	// size up to 1280x720 is scaled
	private static final int REQ_WIDTH = 720;
	private static final int REQ_HEIGHT = 1280;
	
	// compress size until
	private static final int REQ_SIZE = 256;

	/**
	 * Scales and compresses the image if it is at least REQ_SIZE KB.
	 * @param imgPath source image file path
	 * @return the original file, or the compressed file
	 */
	public static File getScaledImageFile(Context context, String imgPath) {
		File scaledImage = new File(imgPath);
		LogUtil.e(TAG, "---压缩前图片的大小 ---" + scaledImage.length());
		// Files under 256 KB (e.g. 200 KB) are returned unchanged. Larger ones are scaled, then
		// quality-compressed into a new file. The result is null if writing fails.
		if (scaledImage.length() / 1024 >= REQ_SIZE) {
			Bitmap src = getScaleImage(imgPath, REQ_WIDTH, REQ_HEIGHT);
			scaledImage = compressImage(context, src, REQ_SIZE, imgPath);
			if (src != null) {
				src.recycle();
			}
		}
		return scaledImage;
	}

	/**
	 * @param srcPath
	 *            source image file path
	 * @param maxWidth
	 *            maximum width (swapped with maxHeight if larger)
	 * @param maxHeight
	 *            maximum height
	 * @return the sampled and scaled bitmap
	 */
	public static Bitmap getScaleImage(String srcPath, int maxWidth,
			int maxHeight) {
		// This XOR swap puts the smaller bound in maxWidth, so (1280, 720) becomes (720, 1280).
		if (maxWidth > maxHeight) {
			maxWidth = maxWidth ^ maxHeight;
			maxHeight = maxHeight ^ maxWidth;
			maxWidth = maxWidth ^ maxHeight;
		}
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// The sample size is the geometric mean of both ratios, rounded. A 2160x3840 photo against
		// 720x1280 gives 3 and 3, so sqrt(9) = 3. The decoder rounds inSampleSize down to a power
		// of two, and values <= 1 act as 1.
		float wSampleSize = w * 1.0f / maxWidth;
		float hSampleSize = h * 1.0f / maxHeight;
		int sampleSize = (int) (Math.sqrt(wSampleSize * hSampleSize) + 0.5);
		newOpts.inSampleSize = sampleSize;// 设置缩放比例

		LogUtil.e(TAG, "---inSampleSize = " + sampleSize);
		
		// 从新读入图片
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		LogUtil.d(TAG,
				"---采样后图片尺寸---" + bitmap.getWidth() + "*" + bitmap.getHeight() + " size:");
		// Sampling can leave one side above its bound, so an exact proportional scale follows.
		bitmap = getScaleImage(bitmap, maxWidth, maxHeight);
		return bitmap;
	}

	/**
	 * 对图片进行等比压缩
	 * 
	 * @param srcImg
	 * @param maxWidth
	 * @param maxHeight
	 * @return the scaled bitmap, or srcImg if it already fits
	 */
	public static Bitmap getScaleImage(Bitmap srcImg, int maxWidth, int maxHeight) {

		// This only shrinks; images already inside the bounds are returned as is. Taking the
		// smaller ratio keeps the aspect ratio: 1000x2000 into 720x1280 gives min(0.72, 0.64) =
		// 0.64, so the result is 640x1280.
		if (srcImg.getWidth() > maxWidth || srcImg.getHeight() > maxHeight) {
			float ratioWidth = (float) maxWidth / srcImg.getWidth();
			float ratioHeigth = (float) maxHeight / srcImg.getHeight();
			float ratio = Math.min(ratioWidth, ratioHeigth);

			Matrix matrix = new Matrix();
			// 不指定图片的高度保持图片的原始比例
			matrix.postScale(ratio, ratio); // 长和宽放大缩小的比例
			srcImg = Bitmap.createBitmap(srcImg, 0, 0, srcImg.getWidth(),
					srcImg.getHeight(), matrix, true);
		}

		return srcImg;
	}

	/**
	 * 
	 * @Title: compressImage
	 * @Description: 封装的质量压缩方法
	 * @param image
	 *            图片
	 * @param maxSize
	 *            最大图片大小 单位KB
	 * @param path
	 *            原始图片路径
	 * @return File 图片文件
	 */
	public static File compressImage(Context context, Bitmap image, int maxSize, String path) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);

		// Quality steps through 100, 95, 90, 85, 80 and stops before 75. The output can therefore
		// stay above maxSize.
		while (baos.toByteArray().length / 1024 > maxSize) {
			// 每次都减少5
			options -= 5;
			if (options < 80) {
				break;
			}
			// 重置baos即清空baos
			baos.reset();

			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}

		String fileName = getFileName(path);
		File scalFile = null;
		FileOutputStream fos = null;
		try {
			// The file is written under smallpic with the source file name, so sources with the
			// same name overwrite each other.
			scalFile = new File(FileUtil.getSmallpicDir(context), fileName);
			fos = new FileOutputStream(scalFile);
			fos.write(baos.toByteArray());
			fos.flush();

		} catch (Exception e) {
			scalFile = null;
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		if (scalFile != null) {
			LogUtil.e(TAG, "Compress Image size " + scalFile.length());
		}
		return scalFile;
	}

	/**
	 * Returns everything after the last '/', or the whole string if there is none.
	 */
	private static String getFileName(String imgPath) {
		int start = imgPath.lastIndexOf("/") + 1;
		return imgPath.substring(start);
	}
}
