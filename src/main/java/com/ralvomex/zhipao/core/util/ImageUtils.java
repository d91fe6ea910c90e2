/*
 * Avatar image helpers: building a square crop request, naming a PNG by the current time, writing
 * a bitmap as PNG into a ZhiPao/headImg folder on external storage, and loading an avatar from a
 * local path. loadAvatar chains the last two: it decodes the file, shows it in the view, saves it
 * under the given name and then asks the caller to refresh.
 */
package com.ralvomex.zhipao.core.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.user.UserRefreshable;
import com.ralvomex.zhipao.core.widget.RoundImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片处理工具类
 *
 */
public class ImageUtils {

	/**
	 * 创建一个图片剪切的Intent
	 * 
	 * @param source
	 *            要剪切的图片源，同时作为剪切输出的Uri
	 * @param size
	 *            图片大小
	 * @return
	 */
	public static Intent createCropIntent(Uri source, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		// With return-data false the crop result is not carried back in the intent; it goes to the
		// EXTRA_OUTPUT Uri set below, which is the source Uri itself.
		intent.putExtra("return-data", false);
		// 输出文件
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, source);
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	/**
	 * 生成一个以 .png 结尾的文件名
	 * 
	 * @return
	 */
	public static String createImageFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG stays literal and is followed by the date and the time to the second, so
		// two calls within the same second give the same name.
		SimpleDateFormat dateformat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		String name = dateformat.format(date);
		return name+".png";
	}

	/**
	 * 保存一个bitmap
	 * 
	 * @param bitmap
	 *            位图文件
	 * @param imageName
	 *            文件名
	 * @throws IOException 
	 */
	public static void saveBitmap(Bitmap bitmap, String imageName) throws IOException {
		// FileUtil.rootPath is shared static state: it is reset to external storage here, extended
		// with /ZhiPao in two of the branches, and keeps that value after this method returns.
		FileUtil.rootPath = "" + Environment.getExternalStorageDirectory();

		File fileDir = null;

		// Each branch aims at the same headImg folder inside ZhiPao, either by the full path from
		// the storage root or by /headImg after rootPath has been extended.
		if (FileUtil.exists("/ZhiPao")) {// 判断应用头像文件夹是否创建
			if (FileUtil.exists("/ZhiPao/headImg")) { // 如果已经创建
				// 判断头像文件是否存在，不存在就创建
				fileDir = FileUtil.ensureDirectory("/ZhiPao/headImg");
			} else { // 创建头像文件夹和头像文件
				FileUtil.rootPath = FileUtil.rootPath + "/ZhiPao";
				fileDir = FileUtil.ensureDirectory("/headImg");
			}

		} else {// 创建头像文件和应用头像文件夹
			fileDir = FileUtil.ensureDirectory("/ZhiPao");
			FileUtil.rootPath = FileUtil.rootPath + "/ZhiPao";
			// A null result from creating ZhiPao skips the headImg step, and a null fileDir below
			// skips writing entirely.
			if (fileDir != null) {
				fileDir = FileUtil.ensureDirectory("/headImg");
			}
		}

		if (fileDir != null) {
			File file = new File(fileDir, imageName);
			file.createNewFile();
			FileOutputStream outStream = null;
			try {
				outStream = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			try {
				outStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 加载本地头像图片，显示并保存
	 * 
	 * @param userImage
	 *            头像控件
	 * @param headImageUrl
	 *            头像路径
	 * @param imageName
	 *            图片保存在本地的文件名
	 * @param refreshable
	 *            刷新接口
	 */
	public static void loadAvatar(RoundImageView userImage, String headImageUrl,
			final String imageName, final UserRefreshable refreshable) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(headImageUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing or undecodable file leaves nothing to show, so the view, the saved copy and
		// the refresh are all left untouched.
		if (bitmap == null) {
			return;
		}

		BitmapDrawable bmpDraw = new BitmapDrawable(null, bitmap);
		if (userImage instanceof RoundImageView) {
			userImage.setDrawingCacheBackgroundColor(R.drawable.sporting_icon_calories);
			userImage.setImageDrawable(bmpDraw);
			Bitmap b = bmpDraw.getBitmap();
			try {
				saveBitmap(b, imageName);
				// refreshData runs only when saveBitmap returns without an IOException.
				refreshable.refreshData();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
}
