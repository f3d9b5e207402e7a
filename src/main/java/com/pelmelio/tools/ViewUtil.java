/*
 * Android helpers for UI and storage: toasts, confirmation dialogs, state-based drawables, touch
 * hit tests, and a "czz" folder on external storage with image, ticket, apk and video subfolders.
 * The cache size query and cache clearing walk that folder on a new thread. They report back
 * through a Handler, which runs on the looper of the thread that created it, so those start
 * methods must be called from a thread with a looper, such as the main thread. Camera, album and
 * crop helpers launch activities for result, so the caller must handle each requestCode in
 * onActivityResult. Phone helpers split "##"-separated numbers and join arrays with commas.
 */
package com.pelmelio.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.pelmelio.custom.view.CustomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ViewUtil {

	public static int dip(Context context, int dipValue) {
		return DisplayUtil.dipToPx(context, dipValue);
	}

	/**
	 * ---------------------------------吐个司-----------------------------------
	 */

	public static void toast(Context context, String message) {
		// Always uses LENGTH_LONG; there is no short-duration variant here.
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * ------------------判断触摸点是否在View内-------------------
	 */

	public static boolean isTouchView(View view, int x, int y) {
		// All four edges are inclusive, and getLeft/getRight/getTop/getBottom are relative to the
		// view's parent, so x and y must be in the parent's coordinates. A null view gives false.
		if (view != null && (x >= view.getLeft()) && (x <= view.getRight()) && (y <= view.getBottom()) && (y >= view.getTop())) {
			return true;
		}
		return false;
	}

	/**
	 * -----------------------给控件设置StateListDrawable属性------------------------
	 */
	public static StateListDrawable newSelector(Context context, int idNormal, int idPressed, int idFocused, int idUnable) {
		StateListDrawable bg = new StateListDrawable();
		// A resource id of -1 means "no drawable" for that state, and its entry gets null instead.
		Drawable normal = idNormal == -1 ? null : context.getResources().getDrawable(idNormal);
		Drawable pressed = idPressed == -1 ? null : context.getResources().getDrawable(idPressed);
		Drawable focused = idFocused == -1 ? null : context.getResources().getDrawable(idFocused);
		Drawable unable = idUnable == -1 ? null : context.getResources().getDrawable(idUnable);
		// A StateListDrawable uses the first entry whose states all match, so the order matters.
		// Pressed+enabled must come before plain enabled, or a pressed view would show normal. The
		// empty set at the end is the catch-all. Example: an enabled, focused view that is not
		// pressed skips the first entry and matches the second, so it shows focused.
		bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
		bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focused);
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		// A disabled but focused view matches this entry before the -state_enabled one, so
		// "unable" shows only when the view is disabled and not focused.
		bg.addState(new int[] { android.R.attr.state_focused }, focused);
		bg.addState(new int[] { -android.R.attr.state_enabled }, unable);
		bg.addState(new int[] {}, normal);
		return bg;
	}

	/**
	 * -----------------------给控件设置StateListDrawable属性------------------------
	 */
	public static StateListDrawable newSelector(Context context, Drawable normal, Drawable pressed) {

		StateListDrawable bg = new StateListDrawable();
		// With only two drawables, a disabled view matches nothing until the empty set, so it
		// shows normal.
		bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		bg.addState(new int[] {}, normal);
		return bg;
	}

	/**
	 * -----------------------------退出效果---------------------------------
	 */

	public static void exitApp(final Context context) {
		// The left button confirms the exit: it dismisses the dialog, finishes the activity and
		// kills the whole process. The context must be an Activity, or the cast throws
		// ClassCastException.
		DialogUtil.OnLeftButtonListener onLeftButtonListener = new DialogUtil.OnLeftButtonListener() {

			@Override
			public void onClick(CustomDialog dialog) {

				DialogUtil.dismissDialog(dialog);
				((Activity) context).finish();
				android.os.Process.killProcess(android.os.Process.myPid()); // 获取pid
			}

		};
		// The right button only dismisses, leaving the app running.
		DialogUtil.OnRightButtonListener onRightButtonListener = new DialogUtil.OnRightButtonListener() {

			@Override
			public void onClick(CustomDialog dialog) {
				DialogUtil.dismissDialog(dialog);
			}
		};
		DialogUtil.showAlertDialog(context, "确认关闭软件?", onLeftButtonListener,
				onRightButtonListener);
	}

	/**
	 * ------------------------清除缓存确认对话框--------------------------------
	 */
	public static void clearCacheFile(Context context, DialogUtil.OnLeftButtonListener onLeftButtonListener) {

		// Only the confirmation dialog is built here. The actual clearing is whatever the caller's
		// left listener does, for example startClearSystemCacheFileSizeListener.
		DialogUtil.OnRightButtonListener mOnRightButtonListener = new DialogUtil.OnRightButtonListener() {

			@Override
			public void onClick(CustomDialog dialog) {
				DialogUtil.dismissDialog(dialog);
			}

		};
		DialogUtil.showAlertDialog(context, "是否清除缓存？", onLeftButtonListener, mOnRightButtonListener);
	}

	// 判断SDCard状态
	public static boolean isSdCardExist() {
		// True only for MEDIA_MOUNTED; for example, a read-only mount gives false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * ----------------------获取SdCard文件路径(SdCard+File.separator)-------------------------
	 */
	public static String getSdCardDirectory() {

		// The trailing separator lets callers append a file or folder name directly.
		return Environment.getExternalStorageDirectory() + File.separator;
	}

	/**
	 * ----------------------获取SdCard文件路径(SdCard+"czz"+File.separator+"images")-------------------------
	 */
	public static String getImageDirectory() {

		// The folder and any missing parents are created on every call. The returned path ends
		// with a separator, so a file name can be appended directly. The three methods below
		// follow the same pattern.
		String directory = getSdCardDirectory() + "czz" + File.separator + "images";

		File file = new File(directory);
		if (!file.exists()) {
			file.mkdirs();
		}

		return directory + File.separator;
	}

	/**
	 * ---------------------获取SdCard文件路径(SdCard+"czz"+File.separator+"tickets")--------------------------
	 */
	public static String getTicketDirectory() {

		// A folder named "tickets" is skipped by getFileSize and deleteAllFile, so tickets are
		// neither counted in the cache size nor cleared.
		String directory = getSdCardDirectory() + "czz" + File.separator + "tickets";

		File file = new File(directory);
		if (!file.exists()) {
			file.mkdirs();
		}

		return directory + File.separator;
	}

	/**
	 * -----------------获取SdCard文件路径(SdCard+"czz"+File.separator+“apks”)----------------------
	 */
	public static String getApkDirectory() {

		String directory = getSdCardDirectory() + "czz" + File.separator + "apks";

		File file = new File(directory);
		if (!file.exists()) {
			file.mkdirs();
		}

		return directory + File.separator;
	}

	/**
	 * -------获取SdCard文件路径(SdCard+"czz"+File.separator+"videos")------------
	 */
	public static String getVideoDirectory() {

		String directory = getSdCardDirectory() + "czz" + File.separator + "videos";

		File file = new File(directory);
		if (!file.exists()) {
			file.mkdirs();
		}

		return directory + File.separator;
	}

	/**
	 * 查询缓存大小监听
	 */
	public interface OnQuerySystemCacheFileSizeListener {

		public void onSuccess(double size);

	}

	public static void startQuerySystemCacheFileSize(final OnQuerySystemCacheFileSizeListener onQuerySystemCacheFileSizeListener) {

		// This Handler runs handleMessage on the caller's thread. The byte count is divided by
		// 1,000,000, so 2,500,000 bytes reports 2.5.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				long memory = (Long) msg.obj;
				double size = 0;
				if (memory != 0) {
					size = (double) memory / 1000000;
				}
				if (onQuerySystemCacheFileSizeListener != null) {
					onQuerySystemCacheFileSizeListener.onSuccess(size);
				}
			}

		};

		// Any exception during the walk reports 0. For example, listFiles returns null for a
		// missing folder, so flist.length throws NullPointerException, and one unreadable
		// subfolder at any depth zeroes the whole count.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String directory = getSdCardDirectory() + "czz";
				File file = new File(directory);
				try {
					long size = getFileSize(file);
					Message message = new Message();
					message.obj = size;
					handler.sendMessage(message);
				} catch (Exception e) {
					long size = 0;
					Message message = new Message();
					message.obj = size;
					handler.sendMessage(message);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 获取文件指定文件夹下所有文件大小(跳过tickets文件夹) 前提是这个file必须是文件夹
	 */
	public static long getFileSize(File file) throws Exception {
		// The method recurses into subfolders and sums only file lengths, skipping every folder
		// named "tickets" at any depth. The argument must be a folder, since listFiles returns
		// null otherwise.
		long size = 0;
		File flist[] = file.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				if (!"tickets".equals(flist[i].getName())) {
					size = size + getFileSize(flist[i]);
				}
			} else {
				// Writes each counted file and its length to standard output.
				System.out.println(flist[i].getAbsolutePath() + "----" + flist[i].length());
				size = size + flist[i].length();
			}
		}
		return size;
	}

	/**
	 * 清除缓存监听
	 */
	public interface OnClearSystemCacheFileSizeListener {

		public void onSuccess();

	}

	public static void startClearSystemCacheFileSizeListener(
			final OnClearSystemCacheFileSizeListener onClearSystemCacheFileSizeListener) {

		// The listener's onSuccess runs on the caller's thread once the background deletion ends.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (onClearSystemCacheFileSizeListener != null) {
					onClearSystemCacheFileSizeListener.onSuccess();
				}
			}

		};

		// A message is sent from both the success and the catch branch, so onSuccess fires even
		// when deletion threw partway.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String directory = getSdCardDirectory() + "czz";
				File file = new File(directory);
				try {
					deleteAllFile(file);
					Message message = new Message();
					handler.sendMessage(message);
				} catch (Exception e) {
					Message message = new Message();
					handler.sendMessage(message);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 删除父文件夹下的所有文件(跳过tickets文件夹)
	 */
	public static void deleteAllFile(File file) throws Exception {
		// Only files are deleted; folders, including emptied ones, stay in place. Every folder
		// named "tickets", at any depth, is left untouched. The argument must be a folder, or
		// flist.length throws.
		File flist[] = file.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				if (!"tickets".equals(flist[i].getName())) {
					deleteAllFile(flist[i]);
				}
			} else {
				System.out.println("删除文件 ==> " + flist[i].getAbsolutePath());
				flist[i].delete();
			}
		}
	}

	public static String getVideoSuffix(String path) {
		String videoSuffix = null;
		if (path != null && !"".equals(path)) {
			// Takes the text after the last dot and prefixes a dot: "a/b.mp4" gives ".mp4". With
			// no dot, lastIndexOf returns -1, so "clip" gives ".clip". A null or empty path
			// returns null.
			videoSuffix = path.substring(path.lastIndexOf(".") + 1, path.length());
			videoSuffix = "." + videoSuffix;
		}
		return videoSuffix;
	}

	/**
	 * ------------------------手机相机拍照----------------------------------------
	 * <p>
	 * Note : 需要在返回结果处处理 requestCode 并且在针对不同的 requestCode 加载图片
	 */
	public static String startSystemCameraActivity(Context context, String imageName, int requestCode) throws SdCardNotExistException {

		// Fails before any intent is built when external storage is not mounted.
		if (!isSdCardExist()) {
			throw new SdCardNotExistException("SdCard Not Exist Exception");
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to the EXTRA_OUTPUT file. The path is returned so the caller can keep
		// it and later load the image or pass it to startCameraTailorImageActivity.
		String imagePath = getImageDirectory() + imageName;
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
		((Activity) context).startActivityForResult(intent, requestCode);
		return imagePath;
	}

	/**
	 * --------------------------从手机相册选择--------------------------------------
	 * <p>
	 * Note : 需要在返回结果处处理 requestCode 并且在针对不同的 requestCode 加载图片
	 */
	public static void startSystemPhotoAlbumActivity(Context context, int requestCode) {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			((Activity) context).startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			toast(context, "没有找到照片");
			e.printStackTrace();
		}
	}

	/**
	 * --------------------------截取图片--------------------------------
	 * <p>
	 * Note : 需要在返回结果处处理 requestCode 并且在针对不同的 requestCode 加载图片
	 * <p>
	 * e.g. Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
	 */
	private static Intent createSystemTailorImageIntent(Uri imageUri) {

		// Requests a square 1:1 crop scaled to 320x320. Setting return-data to true makes the
		// cropped Bitmap come back in the "data" extra, which getTailorBitmap reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		// 可裁剪
		intent.putExtra("crop", "true");
		// x:y=1:1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 输出图片大小
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		// no face detection
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	/**
	 * 手机相机拍照的图片裁剪
	 */
	public static void startCameraTailorImageActivity(Context context, String imagePath, int requestCode) throws ImageNotExistException {

		// A null path and a missing file both raise ImageNotExistException before any activity
		// starts.
		if (imagePath == null) {
			throw new ImageNotExistException("Image Not Null");
		}

		File file = new File(imagePath);
		if (!file.exists()) {
			throw new ImageNotExistException("Image Not Exist Exception");
		}
		Intent intent = createSystemTailorImageIntent(Uri.fromFile(file));
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/**
	 * ----------------------相册选择的图片裁剪------------------------
	 */
	public static void startPhotoAlbumTailorImageActivity(Context context, Intent data, int requestCode) throws ImageNotExistException {
		try {
			// A null data intent throws NullPointerException here, which is turned into
			// ImageNotExistException.
			Uri uri = data.getData();
			Intent intent = createSystemTailorImageIntent(uri);
			((Activity) context).startActivityForResult(intent, requestCode);
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new ImageNotExistException("Image Not Null");
		}
	}

	/**
	 * 获取裁剪后的图片
	 */
	public static Bitmap getTailorBitmap(Intent data) throws NullPointerException {
		// Returns null when there is no "data" extra, and throws NullPointerException when data
		// itself is null.
		return (Bitmap) data.getParcelableExtra("data");
	}

	/**
	 * 生成一个随机名称，作为图片的名称
	 */
	public static String getRandomImageName() {
		// A random UUID makes names that are practically unique across calls.
		return UUID.randomUUID() + ".png";
	}

	/*
	 * -----------------------------判断文件-------------------------------------
	 */
	public static boolean existFile(String path) {
		return new File(path).exists();
	}

	/**
	 * -------------------------保存图片到imageDirectory-------------------------------
	 * 
	 * 保存后图片名称为 imageName + suffix
	 */
	public static String saveImageFile(String imageDirectory, Bitmap bitmap, String imageName) {

		String fullName = null;
		try {
			// A name without a .jpg or .png ending gets .png appended: "photo" becomes
			// "photo.png", and "photo.jpeg" becomes "photo.jpeg.png".
			if (!imageName.endsWith(".jpg") && !imageName.endsWith(".png")) {
				imageName = imageName + ".png";
			}
			Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

			// Only .jpg selects JPEG; everything else is written as PNG, at quality 100 in both
			// cases.
			if (imageName.endsWith(".jpg")) {
				compressFormat = Bitmap.CompressFormat.JPEG;
			}

			// The name is appended directly, so imageDirectory must end with a separator, as the
			// paths from getImageDirectory do.
			fullName = imageDirectory + imageName;

			if (!new File(imageDirectory).exists()) {
				new File(imageDirectory).mkdirs();
			}
			File myCaptureFile = new File(fullName);
			myCaptureFile.createNewFile();
			FileOutputStream bos = new FileOutputStream(myCaptureFile);
			if (bitmap.compress(compressFormat, 100, bos)) {
				bos.flush();
			}
			bos.close();
		} catch (FileNotFoundException e) {
			fullName = null;
			e.printStackTrace();
		} catch (IOException e) {
			fullName = null;
			e.printStackTrace();
		} catch (NullPointerException e) {
			fullName = null;
			e.printStackTrace();
		}
		return fullName;
	}

	/**
	 * ----------------从文件路径格式中提取出文件名称-------------------------
	 */
	public static String getImageName(String filePath) {
		// Keeps the text after the last '/'; with no slash, the whole string is returned. A null
		// path throws NullPointerException.
		return filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
	}

	/**
	 * ---------------------拨号功能-------------------------
	 */
	public static String[] getPhoneStringNumbers(String serverPhone) {
		String[] phones = null;
		if (serverPhone != null && !"".equals(serverPhone)) {
			// "110##120" splits into ["110", "120"]. String.split drops trailing empty parts, so
			// "110##" gives ["110"]. A null or empty input returns null, not an empty array.
			if (serverPhone.indexOf("##") != -1) {
				phones = serverPhone.split("##");
			} else {
				phones = new String[] { serverPhone };
			}
		}
		return phones;
	}

	public static String phoneArrayToString(String[] serverPhones) {
		String serverPhoneStr = "";
		// Commas go between items only: ["a", "b", "c"] gives "a,b,c", and ["a"] gives "a". A null
		// or empty array gives "".
		if ((null != serverPhones) && (serverPhones.length != 0)) {
			for (int i = 0; i < serverPhones.length; i++) {
				String serverPhone = serverPhones[i];
				serverPhoneStr += serverPhone;

				if (serverPhones.length >= 2) {
					if (!((serverPhones.length - 1) == i)) {
						serverPhoneStr += ",";
					}
				}
			}
		}
		return serverPhoneStr;
	}

	public static void showCallSeletionDialog(final Context context, final String[] numbers) {
		// Tapping a number dismisses the list and dials that number through SystemUitl.call. The
		// "返回" button closes the dialog without calling.
		new AlertDialog.Builder(context).setTitle("请选择呼叫号码").setItems(numbers, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SystemUitl.call(context, numbers[which]);
			}
		}).setNegativeButton("返回", null).show();
	}

	/**
	 * A checked exception raised by the crop helpers when no image path, file or data is
	 * available.
	 */
	public static class ImageNotExistException extends Exception {

		private static final long serialVersionUID = 1L;

		public ImageNotExistException(String message) {
			super(message);
		}

	}

	/**
	 * A checked exception raised by startSystemCameraActivity when external storage is not
	 * mounted.
	 */
	public static class SdCardNotExistException extends Exception {

		private static final long serialVersionUID = 1L;

		public SdCardNotExistException(String message) {
			super(message);
		}
	}
}
