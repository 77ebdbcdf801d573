/*
 * Installs the ad SDK code and native library into private app directories and keeps their
 * versions in the letv_jars preferences. initJars parses the asset configuration and looks only at
 * the ad SDK entry. It re-extracts that entry into the dex directory when the configured version
 * beats the stored one or the app version code rose since the last run. It then promotes any
 * pending APK update through updateAdsApk. Preferences hold one version per package name, plus the
 * last seen app version code. The returned list names the packages whose extraction failed.
 */
package com.letv.ads.jars;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.letv.ads.sdk.init.AdSdkInitializer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 
 * 动态jar 加载类
 * 
 */
public class JarLoader {

	/**
	 * 当前未实现
	 * 
	 * @param context
	 *            上下文对象
	 * @return 始终返回null
	 */
	public static ArrayList<String> listJars(Context context) {
		// Has no logic. It returns null on every call.
		return null;
	}

	/**
	 * 更新jar包和SO库文件
	 * 
	 * @return 提取失败的包名列表；context为空或配置读取失败时返回null
	 */
	public static ArrayList<String> initJars(Context context, String filePath) {
		if (context == null) {
			JarLog.logJarError("initJars" + " context is " + context);
			return null;
		}
		// Initializes the SDK with the application context, and only when no instance exists yet.
		if (AdSdkInitializer.getInstance() == null) {
			// 初始化SDK
			AdSdkInitializer.init(context.getApplicationContext());
		}
		ArrayList<String> list = new ArrayList<String>();

		ArrayList<JarConfigParser.JarEntity> jarEntities = new JarConfigParser(context)
				.parseJarConfig();
		if (null == jarEntities) {
			// Returns null rather than an empty list, so that a configuration failure is not read
			// as "every extraction succeeded".
			return null;
		}
		// 取得现有版本
		SharedPreferences preferences = context.getSharedPreferences(
				"letv_jars", Context.MODE_PRIVATE);

		// 是否需要加载最新AD功能
		boolean updateads = false;

		// 客户端版本升级，需要加载最新的AD功能
		int lastVersionCode = -1;
		int currentVersionCode = -1;
		PackageManager pm = context.getPackageManager();

		PackageInfo packageInfo = null;
		try {
			// 0表返回应用的基本信息
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (null != packageInfo) {
			lastVersionCode = preferences.getInt("ad_client_version_code", -1);
			currentVersionCode = packageInfo.versionCode;
			// True only when an earlier version code was recorded and the current one is higher.
			// For example, stored 10 and current 12 gives true, while stored -1 on the first run
			// gives false.
			updateads = -1 == lastVersionCode ? false : currentVersionCode > lastVersionCode;
			JarLog.logJarError("initJars" + " lastVersionCode is "
					+ lastVersionCode + " currentVersionCode="
					+ currentVersionCode + " isClientUpgrade=" + updateads);
			// 记录当前客户端版本号
			if (currentVersionCode > lastVersionCode) {
				preferences.edit()
						.putInt("ad_client_version_code", currentVersionCode)
						.commit();
			}
		}

		for (JarConfigParser.JarEntity jarEntity : jarEntities) {
			String packageName = jarEntity.getPackageName();
			// A package with no stored entry reads as 0, so any configured version above 0
			// triggers the first extraction.
			int curVersion = preferences.getInt(packageName, 0);
			if ("com.letv.adsdk".equalsIgnoreCase(packageName)) {
				// For example, config version 5 against stored 3 gives true, and 3 against 3 gives
				// false.
				boolean upsdate = jarEntity.getVersion() > curVersion;
				// 更新DEX 的条件:配置文件版本高于当前版本或者客户端有升级
				if ((upsdate || updateads)) {
					// 把旧的广告功能删除
					deleteObsoleteAds(context, "libLetvAdSDK.so");
					try {
						String extractPath = extractJarFromAssets(context, jarEntity.getName());
						// On failure the version is not stored. The stored value stays lower, so
						// the next call tries the extraction again.
						if (null == extractPath) {
							list.add(jarEntity.getPackageName());
						} else {
							preferences.edit().putInt(jarEntity.getPackageName(), jarEntity.getVersion()).commit();
						}
					} catch (Exception e) {
						JarLog.logJarError("!!!!!!!e is " + e.getMessage());
						JarLog.logJarError("!!!!!!!" + "jarEntity.getPackagename()" + "is"
								+ jarEntity.getPackageName());

						list.add(jarEntity.getPackageName());
					}
				}
			}
		}
		// 应用已存在的广告APK更新文件
		updateAdsApk(context, "libLetvAdSDK.so");
		return list;
	}

	/**
	 * 从assets中把jar包复制到dex目录
	 * 
	 * @return 复制后的文件路径，失败时返回null
	 */
	public static String extractJarFromAssets(Context context, String jarName) {
		File dexInternalStoragePath = new File(context.getDir("dex",
				Context.MODE_PRIVATE), jarName);
		// Deletes any existing copy first, so the stream writes a fresh file instead of reusing
		// the old one.
		if (dexInternalStoragePath.exists()) {
			dexInternalStoragePath.delete();
		}
		JarLog.logError("JarDebug", "!!!!!!!" + "dexInternalStoragePath"
				+ "=" + dexInternalStoragePath.getAbsolutePath());
		BufferedInputStream bis = null;
		OutputStream dexWriter = null;
		String path = null;
		try {
			bis = new BufferedInputStream(context.getAssets().open(
					"ad_jars" + File.separator + jarName));
			dexWriter = new BufferedOutputStream(new FileOutputStream(
					dexInternalStoragePath));
			int len = 0;
			byte[] buffer = new byte[BUFFER_SIZE];
			// Loops until read returns -1 at the end of the asset. Each chunk holds at most
			// BUFFER_SIZE (8192) bytes.
			while ((len = bis.read(buffer, 0, BUFFER_SIZE)) > 0) {
				JarLog.logJarError("!!!!!!!" + "len=" + len);
				dexWriter.write(buffer, 0, len);
			}

			// Closing before the path is assigned means a failed flush lands in the catch and
			// yields null instead of a path.
			dexWriter.close();
			bis.close();
			path = dexInternalStoragePath.getAbsolutePath();
		} catch (Exception e) {
			// Closes whichever streams were opened. closeQuietly skips the null ones.
			closeQuietly(bis);
			closeQuietly(dexWriter);
			return null;
		}

		return path;
	}

	/**
	 * 获取加载好的dex文件的路径
	 * 
	 * @param jarName
	 *            jar包名称
	 * @return dex文件路径
	 */
	public static String getDexFilePath(Context context, String jarName) {
		File dexInternalStoragePath = new File(context.getDir("dex",
				Context.MODE_PRIVATE), jarName);
		// Returns an empty string, never null, when the file has not been extracted.
		if (dexInternalStoragePath.exists()) {
			return dexInternalStoragePath.getAbsolutePath();
		}
		return "";
	}

	/**
	 * 获取解析后的Dex文件的缓存文件夹
	 * 
	 * @param context
	 * @return 缓存文件夹路径
	 */
	public static String getOutDexDir(Context context) {

		// getDir creates the directory when it is absent, so the empty-string branch only runs if
		// that creation failed.
		File outDexfile = context.getDir("outdex", Context.MODE_PRIVATE);
		if (outDexfile.exists()) {
			return outDexfile.getAbsolutePath();
		}
		return "";
	}

	/**
	 * 判断字符串是否为空
	 * 
	 * @param s
	 * @return boolean
	 */
	public static boolean isNullOrEmpty(String s) {
		return TextUtils.isEmpty(s);
	}

	// 缓冲区大小
	private static final int BUFFER_SIZE = 8192;

	/**
	 * 
	 * 删除过期的广告库.
	 * 
	 */
	private static void deleteObsoleteAds(Context context, String libname) {
		// libname decides the adlibs target. initJars passes the live library name, while
		// updateAdsApk passes the same name with the _update suffix. The pending APK update in dex
		// is deleted in both cases.
		File updateFile = new File(context.getDir("dex",
				Context.MODE_PRIVATE), "Letv_Ads.apk_update");
		File soUpdateFile = new File(context.getDir("adlibs",
				Context.MODE_PRIVATE), libname);
		boolean updateFileExist = updateFile.exists();
		JarLog.logJarError("deletebsoletingADS updateFileExist="
				+ updateFileExist);
		if (updateFileExist) {
			updateFile.delete();
		}

		boolean soFileExist = soUpdateFile.exists();
		JarLog.logJarError("deletebsoletingADS soFileExist=" + soFileExist);
		if (soFileExist) {
			soUpdateFile.delete();
		}
	}

	/**
	 * Promotes a pending APK update. Promotion happens only when the file parses as an archive and
	 * its versionCode exceeds the stored ad SDK version. Otherwise the pending APK and library
	 * files are deleted.
	 */
	@SuppressLint("CommitPrefEdits")
	private static void updateAdsApk(Context context, String libname) {
		File updateFile = new File(context.getDir("dex",
				Context.MODE_PRIVATE), "Letv_Ads.apk_update");
		boolean updateFileExist = updateFile.exists();
		File soUpdateFile = new File(context.getDir("adlibs",Context.MODE_PRIVATE), "libLetvAdSDK.so_update");
		boolean soUpdateFileExist = soUpdateFile.exists();
		JarLog.logJarError("updateADSAPK updateFileExist" + "="
				+ updateFileExist + " soUpdateFileExist=" + soUpdateFileExist);
		// 如果广告APK_UPDATE文件存在
		if (updateFileExist) {
			PackageInfo packageInfo = getApkPackageInfo(context,
					updateFile.getPath());
			JarLog.logJarError("updateADSAPK packageInfo=" + packageInfo);
			if (null != packageInfo) {
				File apkFile = new File(context.getDir("dex",
						Context.MODE_PRIVATE), "Letv_Ads.apk");
				File soFile = new File(context.getDir("adlibs",
						Context.MODE_PRIVATE), "libLetvAdSDK.so");
				SharedPreferences preferences = context
						.getSharedPreferences("letv_jars",
								Context.MODE_PRIVATE);
				// 上次记录的更新版本
				int curVersion = -1;
				int apkVerscode = packageInfo.versionCode;
				// 比较更新文件的版本和本地版本
				curVersion = preferences.getInt("com.letv.adsdk", 0);
				JarLog.logJarError("updateADSAPK apkVerscode"
						+ "=" + apkVerscode
						+ "   curVersion"
						+ "=" + curVersion + "  packageInfo=" + packageInfo
						+ " pkn=" + packageInfo.packageName);
				// For example, stored 3 and APK versionCode 5 copies both files, while stored 5
				// and APK 5 discards the pending files.
				if (curVersion < apkVerscode) {
					copyFile(updateFile.getPath(), apkFile.getPath());
					if (soUpdateFileExist) {
						 copyFile(soUpdateFile.getPath(), soFile.getPath());
					}
					// copyFile deletes each source only after a successful copy. A failed copy
					// therefore leaves a source in place, keeps the version unrecorded, and the
					// promotion is retried on the next call.
					if (!updateFile.exists() && !soUpdateFile.exists()) {
						preferences.edit()
								.putInt("com.letv.adsdk", apkVerscode)
								.commit();
					}
				} else {
					deleteObsoleteAds(context, libname + "_update");
				}
			}
		}
	}

	/**
	 * Copies srcPath to distPath and then deletes the source. A missing source does nothing, and
	 * errors are printed rather than thrown.
	 */
	private static void copyFile(String srcPath, String distPath) {
		InputStream is = null;
		FileOutputStream fs = null;
		try {
			File sourcefile = new File(srcPath);
			if (sourcefile.exists()) {
				is = new FileInputStream(srcPath);
				fs = new FileOutputStream(distPath);
				byte[] buffer = new byte[1024];
				int byteCount;
				while ((byteCount = is.read(buffer)) != -1) {
					fs.write(buffer, 0, byteCount);
				}
				is.close();
				fs.close();
				sourcefile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(is);
			closeQuietly(fs);
		}
	}

	/**
	 * Ignores null. A failure while closing is printed and not rethrown.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads package data from an APK file that need not be installed. It returns null when the
	 * file cannot be parsed or the call throws.
	 */
	public static PackageInfo getApkPackageInfo(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;

	}

}
