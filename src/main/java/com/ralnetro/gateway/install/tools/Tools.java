/*
 * Static helpers for debug logging, time formatting, screen and keyguard queries, cache directory
 * lookup, bitmap caching, resource lookup and manifest meta-data. The logging methods write only
 * when the static isDebug flag is true, and they also pass text to LogPrinter using the static
 * context field, which init sets when the application starts. getBitMap uses the same static
 * context field to find the cache directory. Bitmap
 * caching pairs two methods: saveFile writes PNG data to any path the caller gives, and getBitMap
 * reads from the cache directory under a name built from md5(url).
 */
package com.ralnetro.gateway.install.tools;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools {
	private static final String TAG = "Tools";
	private static Context context;
	private static boolean isDebug;


	/**
	 * Only makes the field focusable in touch mode and requests focus; no input method call is
	 * made here.
	 */
	public static void showSoftInputFromWindow(Activity activity, EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
	}


	/**
	 * Writes only when isDebug is true; the LogPrinter line has the form TAG|>MSG.
	 */
	public static void d(String TAG, String MSG) {
		if (isDebug) {
			Log.d(TAG, MSG);
			LogPrinter.log(context, TAG + "|>" + MSG);
		}
	}

	public static File getSaveFile(Context context) {
		return new File(context.getFilesDir(), "pic.jpg");
	}

	/**
	 * Formats epoch milliseconds with the default locale and time zone into a 19-character
	 * year-month-day hour:minute:second string, or returns the empty string if formatting throws.
	 */
	public static String formatData(long time) {
		// 描述一个时间
		Date date = new Date(time);
		String strs = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			strs = sdf.format(date);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return strs;

	}

	public static void e(Throwable e) {
		if (isDebug) {
			Log.e(TAG, Log.getStackTraceString(e));
			LogPrinter.log(context, TAG + "|>" + e.toString());
		}
	}

	public static void e(String TAG, String MSG, Throwable e) {
		if (isDebug) {
			// Logcat gets the message with the full stack trace, while LogPrinter gets only
			// TAG|>MSG without the throwable.
			Log.e(TAG, MSG, e);
			LogPrinter.log(context, TAG + "|>" + MSG);
		}

	}

	public static void init(Context context, Message msg) {
		Tools.context = context.getApplicationContext();

	}


	/**
	 * 判断屏幕是否亮屏
	 *
	 * @param context
	 * @return
	 */
	public static boolean isOnScreen(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	/**
	 * 判断屏幕是否加锁
	 */
	public static boolean isOpenScreen(Context context) {
		// Returns true while the keyguard restricts input, that is, while the device is locked,
		// whatever the method name suggests.
		KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}


	/**
	 * 获取缓存目录
	 *
	 * @param context
	 * @return
	 */
	public static File getCacheDir(Context context) {
		// Uses the external cache when storage is mounted and the internal cache otherwise,
		// creating the directory if needed. Any exception, including a null directory from
		// getExternalCacheDir, is logged and null is returned, so callers must null-check.
		File cache = null;
		try {
			if (hasExternalStorage()) {
				cache = context.getExternalCacheDir();
			} else {
				cache = context.getCacheDir();
			}
			if (!cache.exists()) {
				cache.mkdirs();
			}
		} catch (Exception e) {
			e(e);
		}
		return cache;
	}

	/**
	 * 是否挂在存储卡
	 *
	 * @return
	 */
	private static boolean hasExternalStorage() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	protected static long getFileSize(File file) {
		// For an existing file, returns the count from available(). A missing file is created
		// empty and 0 is returned. Any failure is logged and also yields 0.
		long size = 0;
		try {
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				size = fis.available();
				fis.close();
			} else {
				file.createNewFile();
			}
		} catch (Throwable e) {
			Tools.d(TAG, e.toString());
		}

		return size;

	}

	public static Bitmap getBitMap(String url) {
		// The cache entry is the file named md5(url) inside the cache directory.
		// Returns null when there is no directory or no such file, or when the entry is discarded.
		Bitmap bitmap = null;
		File file2 = getCacheDir(context);
		if (file2 != null) {
			try {
				String p = file2.getAbsolutePath();
				File file = new File(p);
				if (!file.exists()) {
					file.mkdir();
				}
				p = p + File.separator + md5(url);
				File file1 = new File(p);
				if (file1.exists()) {
					if (file1.isFile()) {
						try {
							// Files under 10 bytes are treated as broken entries and deleted
							// instead of decoded, so this lookup and later ones return null.
							if (getFileSize(file1) < 10) {
								file1.delete();
							} else {
								bitmap = BitmapFactory.decodeFile(p);
							}
						} catch (Throwable e) {
							Tools.d(TAG, e.toString());
							try {
								// A decode failure also deletes the entry, so the same file is not
								// decoded again.
								file1.delete();
							} catch (Throwable e1) {
								Tools.d(TAG, e1.toString());
							}
						}
					}
				}
			} catch (Throwable e) {
				e(e);
			}
		}

		return bitmap;
	}

	public static void saveFile(Bitmap bm, String path) {
		// Replaces any file at path with a PNG of bm; quality 100 has no effect because PNG is
		// lossless. Errors are only logged, and the stream is flushed and closed in finally
		// whenever it was opened.
		BufferedOutputStream bos = null;
		try {
			File dirFile = new File(path);
			if (dirFile.exists()) {
				dirFile.delete();
			}
			bos = new BufferedOutputStream(new FileOutputStream(dirFile));
			bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
		} catch (Throwable e) {
			Tools.d(TAG, e.toString());
		} finally {
			if (bos != null) {
				try {
					bos.flush();
					bos.close();
				} catch (Throwable e) {
					Tools.d(TAG, e.toString());
				}
			}
		}

	}


	public static int findIdByName(Context context, String name, String type) {
		// Returns 0 when the app package has no resource of that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	private static void illumeScreen(Context context) {
		try {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on. It is released at
			// once, and ON_AFTER_RELEASE keeps the screen lit briefly afterward.
			PowerManager.WakeLock mWakelock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "");

			mWakelock.acquire(10000);
			mWakelock.release();
		} catch (Throwable e) {
			Tools.d(TAG, e.toString());
		}

	}


	public static String md5(String s) {
		String s1 = null;
		try {
			// Yields 32 lowercase hex characters, or null if md5C returned null, because wrapping
			// a null array throws and the exception is caught here.
			s1 = new String(md5C(s));
		} catch (Throwable e) {
			Tools.e(TAG, "md5", e);
		}
		return s1;
	}


	public static boolean isMobile(String number) {
		// 以1开头，第二位为3、4、5、7、8的11位号码
		String num = "[1][34578]\\d{9}";
		// matches() tests the whole string. An 11-digit string starting 13 passes, while one with
		// 12 digits, a leading space or a second digit of 6 fails; null or empty gives false.
		if (TextUtils.isEmpty(number)) {
			return false;
		} else {
			return number.matches(num);
		}

	}

	private static char[] md5C(String s) {
		char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		char[] hex = null;
		try {
			// getBytes() uses the platform default charset, so the hash of non-ASCII text depends
			// on that charset.
			byte[] btInput = s.getBytes();
			MessageDigest mdInst = MessageDigest.getInstance("md5");
			mdInst.update(btInput);
			byte[] md = mdInst.digest();
			int j = md.length;
			hex = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// byte0 is sign-extended to int before >>>, so the mask is needed. For 0xA7 the
				// int is 0xFFFFFFA7, the shift gives 0x0FFFFFFA, and masking gives 0xA, so 'a' is
				// written, then '7' from the low nibble. A 16-byte digest yields 32 chars.
				hex[k++] = hexDigits[byte0 >>> 4 & 0xf];
				hex[k++] = hexDigits[byte0 & 0xf];
			}
		} catch (Throwable e) {
			Tools.e(TAG, "md5C", e);
		}

		return hex;
	}

	private static String getMetaData(Context context, String key) {
		// Returns the trimmed manifest meta-data string for key. It returns an empty string when
		// the package lookup fails, the bundle is absent, or the key is missing or not a string.
		String metaData = "";
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info != null) {
				if (info.metaData != null) {
					metaData = info.metaData.getString(key);
					if (metaData != null) {
						metaData = metaData.trim();
					} else {
						metaData = "";
					}

				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return metaData;
	}


}
