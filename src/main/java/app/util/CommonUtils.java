/*
 * Gathers app, device and locale facts and caches most of them in public static fields, so each
 * value is computed once per process and later calls return the cached copy. Some getters fill
 * more than their own field: getAppInfo also sets the version name and code, and either locale
 * getter sets both country and language. The ad platform and domain map are written to shared
 * preferences by their setters and reloaded from there when the in-memory field is not set.
 * Failures are mostly caught and turned into empty strings or fallback values instead of being
 * thrown.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dralavo.commonutil.system.RuntimeContext;
import com.dralavo.commonutil.util.SharedPrefUtils;

import java.util.Locale;

import tv.athena.klog.api.KLog;
import tv.athena.util.VersionUtil;
import webview.UserAgentProvider;

public class CommonUtils {

	public static String adPlatform = "";
	public static String domainMap = "";
	
	public static String sSysCountry;
	public static String sSysLanguage;
	public static String sAppVersion;
	/**
	 * -1 marks the code as not yet loaded; getVersionCode only trusts values above zero.
	 */
	public static int    sVersionCode = -1;
	/**
	 * Built once from getVersionCode and kept, even if sVersionCode changes afterwards.
	 */
	public static String sVersionCodeText = null;
	public static String sAppInfo;
	public static String sUMengChannel;

	public static String getVersionCodeText() {
		if (sVersionCodeText == null) {
			sVersionCodeText = String.valueOf(getVersionCode());
		}
		return sVersionCodeText;
	}

	public static String getAdPlatform() {
		// Returns the in-memory value when set; otherwise reads the persisted "ad_platform"
		// preference, defaulting to "", and keeps it in the field.
		if(adPlatform != null && adPlatform != "")
			return adPlatform;
		
		adPlatform = SharedPrefUtils.getString("ad_platform", "");
		return adPlatform;
	}

	public static void setAdPlatform(String platform) {
		adPlatform = platform;
		// Writing through to preferences lets getAdPlatform recover the value after the process
		// restarts.
		SharedPrefUtils.putString("ad_platform", platform);
	}
	
	public static void setDomainMap(String map) {
		domainMap = map;
		SharedPrefUtils.putString("domain_map", map);
	}

	/**
	 * 获取国家码，用户选择了国家码优先，其次使用sim卡所在国家码，最后是系统国家码
	 */
	public static String getServiceCountry() {
		// Lookup order is the saved user choice, then the SIM country, then the system locale
		// country; e.g. no saved choice and SIM "us" returns "US". Only the first two are
		// upper-cased here.
		String key = "countryForService";
		String country = SharedPrefUtils.getString(key, "");

		if (!TextUtils.isEmpty(country)) {
			return country.toUpperCase();
		}

		String simIso = getSimCountry(RuntimeContext.getContext());
		if (!TextUtils.isEmpty(simIso)) {
			return simIso.toUpperCase();
		}

		return getSysCountry();
	}

	public static String getModel() {
	    return Build.MODEL;
    }

	/**
	 * 获取app版本号和版本名等信息
	 */
	public static String getAppInfo() {
		if (sAppInfo != null) {
			return sAppInfo;
		}

		// Stays "" if any step below throws, and that "" is cached, so a failed build is not
		// retried in this process.
		String appInfo = "";
		try {
			PackageManager pm = RuntimeContext.getContext().getPackageManager();
			StringBuilder builder = new StringBuilder();
			sAppVersion = getAppVersion();
			sVersionCode = getVersionCode();
			// Produces e.g. "iface&1.2.3-45&adr&gp" for version 1.2.3, code 45 and channel "gp";
			// the channel part is dropped when missing or empty.
			builder.append(getInterfaceTag());
			builder.append("&");
			builder.append(sAppVersion);
			builder.append('-');
			builder.append(sVersionCode);
			builder.append('&');
			builder.append("adr");
			ApplicationInfo info = pm.getApplicationInfo(RuntimeContext.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null) {
				sUMengChannel = metaData.getString("UMENG_CHANNEL");
				if (!TextUtils.isEmpty(sUMengChannel)) {
					builder.append('&');
					builder.append(sUMengChannel);
				}
			}
			appInfo = builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sAppInfo = appInfo;
		return sAppInfo;
	}

	public static int getVersionCode() {
		// Zero or negative means not loaded, so a package reporting 0 is queried again on every
		// call.
		if (sVersionCode > 0) {
			return sVersionCode;
		}
		try {
			PackageInfo pi = RuntimeContext.getContext().getPackageManager()
					.getPackageInfo(RuntimeContext.getPackageName(), 0);
			sVersionCode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			// The fallback is cached, because any value above zero is returned directly on later
			// calls.
			sVersionCode = 1;//不能为0
		}
		return sVersionCode;
	}

	public static String getAppVersion() {
		if (sAppVersion != null) {
			return sAppVersion;
		}
		String result = "";
		try {
			result = VersionUtil.getLocalVer(RuntimeContext.getContext()).getVersionNameWithoutSnapshot();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sAppVersion = result;
		
		// A version name with control or non-ASCII characters becomes "0.0.0"; an empty name
		// passes the check and is cached as "".
		if (!isValidHeaderValue(sAppVersion)) {
			sAppVersion = "0.0.0";
		}
		
		return sAppVersion;
	}

	/**
	 * The argument must be non-null, since length() is called on it directly.
	 */
	public static boolean isValidHeaderValue(String sAppVersion) {
		// 控制字符（制表符除外）和非ASCII字符均视为非法
		int length = sAppVersion.length();
        for (int i = 0; i < length; i++) {
            char c = sAppVersion.charAt(i);

            // Accepts 0x20 to 0x7E plus tab; e.g. 'é' (0xE9) fails and the index of the first bad
            // character is logged.
            boolean isValid = (c > '\u001f' || c == '\t') && c < '\u007f';
            if (!isValid) {
                KLog.w("Header", String.format(Locale.US, "Unexpected char %#04x at %d value: %s", (int) c, i, sAppVersion));
                return false;
            }
        }
		return true;
	}
	
	/**
	 * 获取系统国家码
	 */
	public static String getSysCountry() {
		if(sSysCountry != null) {
			return sSysCountry;
		}
		Locale local;
		try {
			// From API 24 the first entry of the locale list is used; older versions read the
			// single configuration locale.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				local = RuntimeContext.getContext().getResources().getConfiguration()
						.getLocales().get(0);
			} else {
				local = RuntimeContext.getContext().getResources()
						.getConfiguration().locale;
			}
			sSysCountry = local.getCountry();
			// Also fills the language so getSysLanguage can skip its own lookup.
			sSysLanguage = local.getLanguage();
			Log.d("CommonUtils", "sSysCountry=" + sSysCountry);
			return sSysCountry;
		} catch (Exception e) {
			e.printStackTrace();
			// Nothing is cached on failure, so the next call tries again.
			return "";
		}
	}

	/**
	 * 获取系统语言代码
	 */
	public static String getSysLanguage() {
		if(sSysLanguage != null) {
			return sSysLanguage;
		}
		Locale local;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				local = RuntimeContext.getContext().getResources().getConfiguration()
						.getLocales().get(0);
			} else {
				local = RuntimeContext.getContext().getResources()
						.getConfiguration().locale;
			}
			// Mirrors getSysCountry: either method fills both fields.
			sSysCountry = local.getCountry();
			sSysLanguage = local.getLanguage();
			return sSysLanguage;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 获取sim卡所在国家
	 */
	public static String getSimCountry(Context context) {
		String iso = "";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// No telephony service yields "", which getServiceCountry treats as absent and falls
			// through to the system country.
			if (tm == null) {
				return "";
			}
			iso = tm.getSimCountryIso();
		} catch (Exception e) {
			Log.e("CommonUtils", "getSimCountryIso e = " + e);
		}
		return iso;
	}

	/**
	 * 获取设备描述字符串
	 *
	 * 厂商+品牌+机型+系统版本号，例如 ASUS&ASUS&a001&20
	 */
	public static String getDeviceDescriptor() {
		return String.format(Locale.US, "%s&%s&%s&%d",
			Build.MANUFACTURER,  //Amazon
			Build.BRAND,  //amazon
			Build.MODEL, //KFAPWA
			Build.VERSION.SDK_INT); //22
	}

	public static String getInterfaceTag() {
		return "iface";
	}

	public static String getDeviceInfo() {
		String platform = PushProcessor.getPlatform(RuntimeContext.getContext());
		// A null platform is turned into "" so callers always get a non-null string.
		if (platform == null) {
			platform = "";
		}
		return platform;
	}

	/**
	 * The WebView's default user agent, or "" when there is none.
	 */
	public static String getUA() {
		// A one-element array lets the lambda store a value; it is read as soon as getUserAgent
		// returns, so only a value delivered before then is returned, otherwise "".
		final String[] ua = {""};
		new UserAgentProvider(RuntimeContext.getContext()).getUserAgent(value -> {
			if (value != null) {
				ua[0] = value;
			}
		});
		return ua[0];
	}

	public static String getLanguage() {
		return getSysLanguage();
	}

	public static String getSdkVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getDomainMap() {
		// Same lazy load as getAdPlatform, using the "domain_map" preference.
		if(domainMap != null && domainMap != "")
			return domainMap;
		
		domainMap = SharedPrefUtils.getString("domain_map", "");
		return domainMap;
	}

}
