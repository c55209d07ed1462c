/*
 * Static Android helpers that read manifest meta-data, build and device properties, network
 * addresses, storage size, hashes and signing certificates, plus a view-measuring helper and a
 * retry-delay calculator. No state is kept between calls; each method queries the Context,
 * PackageManager, Build fields or a system service afresh. The device-id and Android-id readers
 * first check a boolean flag in the manifest meta-data, then reach the platform through
 * reflection, and return an empty string when the flag is off or a reflective step fails. The hash
 * helpers share convertByteToHex, and getSignSHAWithMD5 chains a SHA digest, Base64 text and
 * getMD5Hex. getAPKInfo parses an archive on disk through reflective calls on a hidden platform
 * parser class.
 */
package com.wa.sdk.common.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.wa.sdk.common.bean.WAApkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class WAUtil {
	private static final String TAG = "WAUtil";

	/**
	 * Returns the value through String.valueOf, so numeric or boolean meta-data comes back as text
	 * such as "12" or "true", and a key present with a null value yields "null"; a missing Bundle,
	 * a missing key or a failed package lookup all yield "".
	 */
	public static String getMataDataFromManifest(Context context, String key) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			if (bundle == null)
				return "";

			if (bundle.containsKey(key)) {
				Object obj = bundle.get(key);
				return String.valueOf(obj);
			}
		} catch (NameNotFoundException e) {
			LogUtil.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
		}

		return "";
	}

	/**
	 * Returns the whole meta-data Bundle, or null when the app declares none or the package lookup
	 * fails, so callers must check for null, as getDeviceId and getAndroidId do.
	 */
	public static Bundle getMataDatasFromManifest(Context context) {
		Bundle bundle = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			bundle = appInfo.metaData;
		} catch (NameNotFoundException e) {
			LogUtil.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
		}
		return bundle;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static String getDeviceId(Context context) {

		Bundle metaData = WAUtil.getMataDatasFromManifest(context);
		// A missing Bundle counts as enabled, and so does a missing key because of the default
		// true; only an explicit false in the manifest turns reading off.
		boolean isIMEI = metaData == null || metaData.getBoolean("com.wa.sdk.interface.ENABLE_IM", true);
		if (!isIMEI) {
			return "";
		}

		TelephonyManager teleManage = null;

		StringBuffer imCS = new StringBuffer();
		imCS.append("TEL").append("EPH").append("ONY_").append("SER").append("VICE");// TELEPHONY_SERVICE

		StringBuffer sbm = new StringBuffer();
		sbm.append("get").append("Sy").append("ste").append("mSer").append("vice");// getSystemService

		StringBuffer gdm = new StringBuffer();
		gdm.append("get").append("Dev").append("ice").append("Id");// getDeviceId

		StringBuffer gptm = new StringBuffer();
		gptm.append("get").append("Ph").append("one").append("Type");// getPhoneType
		String deviceId = "";
		try {
			// The constant is static, so the object passed to get is ignored; its value names the
			// system service requested on the next lines.
			Field imF = Context.class.getField(imCS.toString());
			Object imS = imF.get(Context.class);

			Method sbMethod = Context.class.getMethod(sbm.toString(), String.class);
			// Only the four reflective exceptions listed below are caught; any other exception
			// raised in this block propagates to the caller.
			teleManage = (TelephonyManager) sbMethod.invoke(context, imS.toString());

			Method didMethod = null;
			// Below API 23 the no-argument accessor is used; from API 23 the code first looks up
			// an overload keyed on the type of the phone-type result, and falls back to the
			// no-argument form if that lookup throws NoSuchMethodException.
			if (Build.VERSION.SDK_INT < 23) {
				didMethod = teleManage.getClass().getMethod(gdm.toString());
			} else {
				try {

					Method gptMethod = teleManage.getClass().getMethod(gptm.toString());
					Integer type = (Integer) gptMethod.invoke(teleManage);
					didMethod = teleManage.getClass().getMethod(gdm.toString(), type.getClass());
				} catch (NoSuchMethodException e) {
					didMethod = teleManage.getClass().getMethod(gdm.toString());
				}
			}
			if (didMethod != null) {
				Object didO = didMethod.invoke(teleManage);
				if (didO != null) {
					deviceId = didO.toString();
				}
			}
		} catch (NoSuchMethodException e) {
			LogUtil.w(TAG, "------Could not invoke IMMethod, NoSuchMethodException------" + e.getMessage());
		} catch (IllegalAccessException e) {
			LogUtil.w(TAG, "------Could not invoke IMMethod, IllegalAccessException------" + e.getMessage());
		} catch (InvocationTargetException e) {
			LogUtil.w(TAG, "------Could not invoke IMMethod, InvocationTargetException------" + e.getMessage());
		} catch (NoSuchFieldException e) {
			LogUtil.w(TAG, "------Could not invoke IMMethod, NoSuchFieldException------" + e.getMessage());
		}

		LogUtil.i(TAG, "------IM is: " + deviceId + " ------");

		return deviceId != null ? deviceId : "";
	}

	/**
	 * Joins brand and model with one space, e.g. brand "acme" and model "X1" give "acme X1".
	 */
	public static String getDeviceType() {
		String brand = Build.BRAND;
		String model = Build.MODEL;
		return brand + " " + model;
	}

	public static String getDeviceName() {
		String deviceName = "";
		return deviceName;
	}

	public static int getClientOsVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getClientOsVersionName() {
		return Build.VERSION.RELEASE;
	}

	public static String getClientModel() {
		return Build.MODEL;
	}

	public static String getClientBoard() {
		return Build.BOARD;
	}

	public static String getClientDevice() {
		return Build.DEVICE;
	}

	public static String getClientBuildId() {
		return Build.ID;
	}

	public static String getClientBrand() {
		return Build.BRAND;
	}

	/**
	 * Build.TIME is the build timestamp in milliseconds since the epoch.
	 */
	public static long getClientBuildTime() {
		return Build.TIME;
	}

	/**
	 * Country of the default locale, e.g. "US", or "" when the locale carries no country.
	 */
	public static String getCurrentCountryCode() {
		return Locale.getDefault().getCountry();

	}

	/**
	 * Any exception, including a missing telephony service, is logged and turned into "".
	 */
	public static String getSimOperator(Context ctx) {
		String simOperator = "";
		try {
			simOperator = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		} catch (Exception e) {
			LogUtil.e("WA_INTERFACE_3.7.0.1", LogUtil.getStackTrace(e));
			simOperator = "";
		}
		return simOperator;
	}

	@SuppressWarnings("deprecation")
	public static String getStorageSize(Context ctx) {
		// Reports the total size of the data partition, formatted for display; e.g. 1,000 blocks
		// of 4,096 bytes give 4,096,000 bytes before formatting.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long storageSize = 0L;
		// Before API 18 only the block-count and block-size getters exist; both results are
		// widened to long before the multiply, so large partitions do not overflow int.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			@SuppressWarnings("deprecation")
			long totalBlocks = stat.getBlockCount();
			long blockSize = stat.getBlockSize();
			storageSize = totalBlocks * blockSize;
		} else {
			try {
				storageSize = stat.getTotalBytes();
			} catch (NoSuchMethodError e) {
				long totalBlocks = stat.getBlockCount();
				long blockSize = stat.getBlockSize();
				storageSize = totalBlocks * blockSize;
			}

		}

		return Formatter.formatFileSize(ctx, storageSize);
	}

	public static Long getCurrentTimestamp() {

		// Integer division truncates to whole seconds, e.g. 12,345 ms gives 12.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Hashes the text's bytes in the platform default charset, so non-ASCII text depends on that
	 * charset; the result is 32 lowercase hex characters, and null text throws
	 * NullPointerException.
	 */
	public static String getMD5Hex(String text) throws NoSuchAlgorithmException {

		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(text.getBytes());
		byte[] bytes = md.digest();
		String result = convertByteToHex(bytes);
		return result;

	}

	private static String convertByteToHex(byte[] byteData) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < byteData.length; i++) {
			// Adding 0x100 forces a three-digit hex string and substring(1) drops the leading 1,
			// keeping a leading zero: byte 0x0A gives "10a" then "0a", byte -1 masked to 255 gives
			// "1ff" then "ff".
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString();
	}

	/**
	 * Returns null when the file does not exist; read errors propagate as IOException after the
	 * stream is closed in the finally block.
	 */
	public static String getFileMD5(String path) throws IOException, NoSuchAlgorithmException {

		File file = new File(path);
		String fileHex = null;
		if (file.exists()) {
			FileInputStream in = null;

			try {
				in = new FileInputStream(file);

				// Reads 16 KB at a time so a large file is never held in memory whole; only len
				// bytes of each read are fed to the digest.
				byte buffer[] = new byte[16384];
				int len;
				MessageDigest md = MessageDigest.getInstance("MD5");

				while ((len = in.read(buffer)) != -1) {
					md.update(buffer, 0, len);
				}
				fileHex = convertByteToHex(md.digest());
			} finally {
				if (in != null) {
					in.close();
				}
			}

		}

		return fileHex;
	}

	/**
	 * SHA-1 of the default-charset bytes, Base64-encoded with DEFAULT flags, so the text ends with
	 * a line break; null text or an unavailable algorithm yields "".
	 */
	public static String getSHAWithBase64(String text) {
		String result = "";

		if (text == null) {
			return result;
		}

		try {
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(text.getBytes());
			result = Base64.encodeToString(md.digest(), Base64.DEFAULT);// SHA-1 摘要
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Shifts the decimal point six places, e.g. 1,990,000 micros give 1.99; the float result can
	 * lose precision on large amounts.
	 */
	public static float microsToDollar(long micros) {
		float result = 0;
		try {
			BigDecimal inMicros = new BigDecimal(micros);
			result = inMicros.movePointLeft(6).floatValue();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			result = micros / 1000000f;
		}

		return result;
	}

	/**
	 * Going through String.valueOf uses the float's shortest decimal text, so 1.99f becomes "1.99"
	 * and then 1,990,000 rather than a value skewed by binary rounding; longValue truncates
	 * anything past the sixth decimal.
	 */
	public static long dollerToMicros(float micros) {
		long result = 0;
		try {
			BigDecimal inMicros = new BigDecimal(String.valueOf(micros));
			result = inMicros.movePointRight(6).longValue();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			result = (long) micros * 1000000;
		}

		return result;
	}

	/**
	 * SHA-1 of the certificate bytes, Base64 with NO_WRAP so no line break enters the next hash,
	 * then the MD5 hex of that text; a null signature or unavailable algorithm yields "".
	 */
	public static String getSignSHAWithMD5(Signature signature) {
		String result = "";

		if (signature == null) {
			return result;
		}

		try {
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(signature.toByteArray());
			result = getMD5Hex(Base64.encodeToString(md.digest(), Base64.NO_WRAP));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	public static String getTimeZone() {
		// Pattern "Z" renders the default zone's offset at the current instant, e.g. "+0800", so
		// daylight saving in effect now is included.
		SimpleDateFormat format = new SimpleDateFormat("Z", Locale.getDefault());

		return format.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * Skips loopback and link-local addresses and keeps only site-local ones. With useIPv4 true
	 * the first such address found is returned at once; otherwise every match is appended with a
	 * trailing newline. No match or a SocketException gives "" or whatever was gathered before the
	 * failure.
	 */
	public static String getIPAddress(boolean useIPv4) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
						if (inetAddress.isSiteLocalAddress()) {
							String currentIp = inetAddress.getHostAddress();
							if (currentIp != null && useIPv4) {
								return currentIp;
							}
							sb.append(inetAddress.getHostAddress() + "\n");
						}
					}
				}
			}
		} catch (SocketException e) {
		}
		String sRet = sb.toString();
		return sRet;
	}

	public static String getMac(Context context) {
		// Returns "" when the Wi-Fi service or its connection info is absent; otherwise whatever
		// the connection info reports.
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiMan == null) {
			return "";
		}
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		if (wifiInfo == null) {
			return "";
		}

		String macAddress = wifiInfo.getMacAddress();

		return macAddress;

	}

	/**
	 * Checks that every given permission is declared in the app's manifest, not that it has been
	 * granted at runtime; a null or empty collection passes, and a failed package lookup leaves
	 * the set empty, so any non-empty input then fails.
	 */
	public static boolean checkPermissions(Context context, Collection<String> dangerPermissions) {
		if (dangerPermissions == null || dangerPermissions.isEmpty()) {
			return true;
		}

		PackageManager pm = context.getApplicationContext().getPackageManager();
		Set<String> set = new TreeSet<String>();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] permissions = pi.requestedPermissions;
			if (permissions != null) {
				for (String permission : permissions) {
					set.add(permission);
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return set.containsAll(dangerPermissions);
	}

	/**
	 * 通过Java反射获取Apk签名信息
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static WAApkInfo getAPKInfo(String apkPath) {
		try {
			// Any exception in the reflective sequence is caught at the bottom, printed, and
			// turned into null.
			Class<?> parseClass = Class.forName("android.content.pm.PackageParser");

			Constructor<?>[] cons = parseClass.getDeclaredConstructors();
			Object parser = null;
			// Only the first declared constructor is tried: a no-argument form is called directly,
			// a single-argument form gets the path, any other arity returns null.
			if (cons != null && cons.length >= 1) {
				Constructor<?> cls = cons[0];
				Class<?>[] paramsTypes = cls.getParameterTypes();
				if (paramsTypes != null && paramsTypes.length >= 1) {
					if (paramsTypes.length == 1) {
						parser = cls.newInstance(apkPath);
					} else {
						return null;
					}
				} else {
					parser = cls.newInstance();
				}
			} else {
				return null;
			}

			DisplayMetrics localDisplayMetrics = new DisplayMetrics();
			localDisplayMetrics.setToDefaults();
			// Declared methods are fetched once and searched twice, for the first public
			// parsePackage and later the first public collectCertificates; later overloads are not
			// considered.
			Method[] methods = parseClass.getDeclaredMethods();

			Method parseMethod = null;
			for (Method md : methods) {
				if (Modifier.isPublic(md.getModifiers()) && "parsePackage".equals(md.getName())) {
					parseMethod = md;
					LogUtil.e("WA_INTERFACE_3.7.0.1", "Find parsePackage method success");
					break;
				}
			}

			if (parseMethod == null) {
				LogUtil.e("WA_INTERFACE_3.7.0.1", "Find parsePackage method failed");
				return null;
			}

			Class<?>[] funcTypes = parseMethod.getParameterTypes();
			Object[] values = new Object[funcTypes.length];
			// Arguments are placed by parameter type into fixed slots: File first and the
			// GET_SIGNATURES flag last, with the path string and default DisplayMetrics filling
			// the middle of the four-argument form; any other arity passes all-null arguments.
			if (values.length == 2) {// parsePackage(File, int)
				for (Class<?> param : funcTypes) {
					if (File.class.getName().equals(param.getName())) {
						values[0] = new File(apkPath);
					} else if (int.class.getName().equals(param.getName())) {
						values[1] = PackageManager.GET_SIGNATURES;
					}
				}
			} else if (values.length == 4) {// parsePackage(File, String, DisplayMetrics, int)
				for (Class<?> param : funcTypes) {
					if (File.class.getName().equals(param.getName())) {
						values[0] = new File(apkPath);
					} else if (String.class.getName().equals(param.getName())) {
						values[1] = apkPath;
					} else if (DisplayMetrics.class.getName().equals(param.getName())) {
						values[2] = localDisplayMetrics;
					} else if (int.class.getName().equals(param.getName())) {
						values[3] = PackageManager.GET_SIGNATURES;
					}
				}
			}

			// A null parse result means the archive could not be read, so null is returned.
			Object obj = parseMethod.invoke(parser, values);
			if (obj == null) {
				return null;
			}

			LogUtil.e("WA_INTERFACE_3.7.0.1", obj.getClass().getName());

			Method collectMethod = null;
			for (Method md : methods) {
				if (Modifier.isPublic(md.getModifiers()) && "collectCertificates".equals(md.getName())) {
					collectMethod = md;
					LogUtil.e("WA_INTERFACE_3.7.0.1", "Find collectCertificates method success");
					break;
				}
			}
			if (collectMethod == null) {
				LogUtil.e("WA_INTERFACE_3.7.0.1", "Find collectCertificates method failed");
				return null;
			}
			Class<?>[] parameterTypes = collectMethod.getParameterTypes();
			Object[] parameterValues = new Object[parameterTypes.length];
			// For the two-parameter form the parsed package object and the flag 64 are passed;
			// other arities receive all-null arguments.
			if (parameterValues.length == 2) {
				parameterValues[0] = obj;
				parameterValues[1] = 64;
			}
			Class<?> returnType = collectMethod.getReturnType();
			Object object = collectMethod.invoke(parser, parameterValues);

			// A boolean false from collectCertificates aborts with null; a void method returns
			// null here and the code carries on.
			if(boolean.class.getName().equals(returnType.getName())) {
				Boolean result = (Boolean)object;
				if(!result) {
					return null;
				}
			}
			
			WAApkInfo info = new WAApkInfo();
			// Copies four values by field name from the parsed object's own declared fields, not
			// inherited ones; a field that is absent leaves the WAApkInfo default.
			Field[]  fields = obj.getClass().getDeclaredFields();
			for(Field f: fields) {
				if("mSignatures".equals(f.getName())) {
					Signature[] arrays = (Signature[])f.get(obj);
					info.setSignatures(arrays);
				}else if("packageName".equals(f.getName())){
					String  packageName = (String)f.get(obj);
					info.setPackageName(packageName);
				}
				else if("mVersionCode".equals(f.getName())){
					int  versionCode = (Integer)f.get(obj);
					info.setVersionCode(versionCode);
				}
				else if("mVersionName".equals(f.getName())){
					String versionName = (String)f.get(obj);
					info.setVersionName(versionName);
				}
			}

			return info;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 使用系统API获取已安装App签名信息
	 */
	public static String getInstalledAppSignatures(Context context, String packageName) {
		// Scans every installed package with signatures rather than querying one by name; returns
		// the first certificate as its hex character string, null when the package is not
		// installed or has no signatures, and throws NullPointerException for a null packageName.
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
		for (PackageInfo packageInfo : packs) {
			if (!packageName.equals(packageInfo.packageName)) {
				continue;
			}

			String print = null;
			if (packageInfo.signatures == null || packageInfo.signatures.length < 1) {
				LogUtil.e("WA_INTERFACE_3.7.0.1", "No signature info");
			} else {
				Signature signature = packageInfo.signatures[0];
				print = signature.toCharsString();
			}
			return print;
		}
		return null;
	}

	public static String getCurrentLanguage(Context context) {
		// Language code of the configuration locale, e.g. "en", or "" when no locale is set.
		Locale locale = context.getResources().getConfiguration().locale;
		return locale == null ? "" : locale.getLanguage();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@SuppressLint("HardwareIds")
	public static String getAndroidId(Context context) {

		Bundle metaData = WAUtil.getMataDatasFromManifest(context);
		// Same opt-out rule as getDeviceId under its own meta-data key: only an explicit false
		// disables it.
		boolean isAndroidId = metaData == null || metaData.getBoolean("com.wa.sdk.interface.ENABLE_AND",
				true);
		if (!isAndroidId) {
			return "";
		}

		String andId = "";
		StringBuffer sCS = new StringBuffer();
		sCS.append("android.pro").append("vider.Set").append("tin").append("gs");

		StringBuffer dCS = new StringBuffer();
		dCS.append("android.pro").append("vider.Set").append("tings$").append("Sec").append("ure");

		StringBuffer andSm = new StringBuffer();
		andSm.append("get").append("String");// getString

		StringBuffer andAID = new StringBuffer();
		andAID.append("AND").append("ROID").append("_ID");
		try {
			// Finds the nested class among the outer class's declared classes by binary name, the
			// form with '$', then calls its static two-argument getter with the content resolver
			// and the value of the static field.
			Class pClass1 = Class.forName(sCS.toString());
			Class<?> classes[] = pClass1.getDeclaredClasses();
			Class pClass2 = null;

			String dCSStr = dCS.toString();
			for (int i = 0; i < classes.length; i++) {
				// Every nested class name is printed to standard output while scanning.
				System.out.println("Class = " + classes[i].getName());
				if (classes[i].getName().equals(dCSStr)) {
					pClass2 = classes[i];
					break;
				}
			}
			if (pClass2 != null) {
				Method andMethod = pClass2.getMethod(andSm.toString(), ContentResolver.class, String.class);
				Field andF = pClass2.getField(andAID.toString());
				String resultS = andF.get(pClass2).toString();

				// The getter is static, so the receiver is null.
				java.lang.Object mResult = andMethod.invoke(null, context.getContentResolver(), resultS);
				if (mResult != null) {
					andId = mResult.toString();
				}
			}
		} catch (ClassNotFoundException e) {
			LogUtil.w(TAG, "------Could not invoke andIdmethod, ClassNotFoundException------");
		} catch (NoSuchMethodException e) {
			LogUtil.w(TAG, "------Could not invoke andIdmethod, NoSuchMethodException------");
		} catch (IllegalAccessException e) {
			LogUtil.w(TAG, "------Could not invoke andIdmethod, IllegalAccessException------");
		} catch (InvocationTargetException e) {
			LogUtil.w(TAG, "------Could not invoke andIdmethod, InvocationTargetException------");
		} catch (NoSuchFieldException e) {
			LogUtil.w(TAG, "------Could not invoke andIdmethod, NoSuchFieldException------");
		}

		LogUtil.i(TAG, "------andId is: " + andId + " ------");

		return andId != null ? andId : "";

	}

	/**
	 * Measures a view that may not be attached, so its measured size can be read afterwards;
	 * missing layout params default to match-parent width and wrap-content height.
	 */
	public static void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 is UNSPECIFIED with size 0, so a fixed width is measured EXACTLY and
		// match-parent or wrap-content widths leave the child unconstrained.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// Only a positive height is enforced exactly; 0 and the negative MATCH_PARENT and
		// WRAP_CONTENT constants all measure unconstrained.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Opens the installed APK as a zip and takes the first entry whose name starts with
	 * "META-INF/" plus key, ignoring case; the value is the text between the first and second
	 * underscores, e.g. "META-INF/channel_abc" gives "abc" and "META-INF/channel_a_b" gives "a".
	 * No match, no underscore or any error gives "".
	 */
	public static String getChannelFromMetaInf(Context context, String key) {
		ZipFile zipFile = null;
		String resValue = "";
		String sourceDir = context.getApplicationInfo().sourceDir;
		String keyPrefix = "META-INF/" + key;
		try {
			zipFile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipFile.entries();
			String targetEntryName = null;
			while (entries.hasMoreElements()) {
				ZipEntry ze = (ZipEntry) entries.nextElement();
				String name = ze.getName();
				if (name.toUpperCase().startsWith(keyPrefix.toUpperCase())) {
					targetEntryName = name;
					break;
				}
			}
			if (!StringUtil.isEmpty(targetEntryName)) {
				String[] entryNameSplits = targetEntryName.split("_");
				if (entryNameSplits.length > 1) {
					resValue = entryNameSplits[1];
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The zip is closed in finally so the APK handle is released even when scanning
			// throws.
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return resValue;
	}

	/**
	 * uri is used as a package name; true only when the PackageManager knows it, false for empty
	 * input or NameNotFoundException.
	 */
	public static boolean isAppInstalled(Context context, String uri) {
		if (!StringUtil.isEmpty(uri)) {
			PackageManager pm = context.getPackageManager();
			boolean installed = false;
			try {
				PackageInfo pi = pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
				if (pi != null) {
					installed = true;
				} else {
					installed = false;
				}
			} catch (PackageManager.NameNotFoundException e) {
				installed = false;
			}
			return installed;
		}
		return false;
	}

	public static boolean isTablet(Context context) {

		// Screen size buckets are ordered numerically, so large and xlarge both count as a tablet.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Next retry delay in milliseconds: under one minute gives 60,000; one to five minutes gives
	 * 300,000; five to thirty minutes adds five minutes, e.g. 600,000 gives 900,000; thirty
	 * minutes or more stays capped at 1,800,000. Starting from 0 the sequence is 60,000, 300,000,
	 * 600,000 and on up to 1,800,000.
	 */
	public static long getNextReportPaymentDuration(long lastDuration) {
		if(lastDuration >= 60000l) {
			//5 min
			if(lastDuration < 300000l) {
				return 300000l;
			}
			
			//30 min
			if(lastDuration < 1800000l) {
				return lastDuration + 300000l;
			}
			
			return 1800000l;
		}
		
		return 60000l;
	}

}
