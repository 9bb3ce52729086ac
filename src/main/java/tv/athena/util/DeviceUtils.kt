/*
 * Reads device identity and environment facts: Android ID, build fields, locale and country
 * strings, a MAC address, and adb and root status. Members without a Context parameter use
 * RuntimeInfo.sAppContext, which must be set before they are called. The public getMacAddress
 * tries four private sources in a fixed order. Each source returns the same fallback address on
 * failure, and isAddressNotInExcepts decides whether a candidate is accepted. systemCountry
 * prefers a country stored in CommonPref over the system locale.
 */
package tv.athena.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission
import java.io.File
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Enumeration
import java.util.Locale
import tv.athena.util.common.ShellUtils
import tv.athena.util.log.ULog
import tv.athena.util.pref.CommonPref
import tv.athena.util.pref.YSharedPref

/**
 * 设备信息相关工具：AndroidID、品牌、型号、系统版本、语言地区、Mac 地址、root 与 adb 状态等
 */
object DeviceUtils {


    /**
     * 获取当前设备的AndroidID
     */
    @JvmStatic
    fun getAndroidID(ctx: Context): String {
        // Any Throwable from the settings lookup is swallowed and turned into an empty string, so
        // callers never see an exception here.
        return try {
            Settings.System.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (value: Throwable) {
            ""
        }
    }

    /**
     * 获取当前设备的品牌
     */
    @JvmStatic
    val deviceBrand: String
        get() = Build.BRAND

    /**
     * 获取设备的 serial
     */
    @JvmStatic
    val deviceSerial: String
        get() = Build.SERIAL


    /**
     * 获取第一个处于启用状态、非回环的 IPv4 地址
     */
    private fun getInetAddress(): InetAddress? {
        try {
            // Interfaces are walked in the order the system reports them and the first match is
            // returned, so with several active interfaces the result depends on that order.
            val enInterfaces: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
            while (enInterfaces.hasMoreElements()) {
                val ni: NetworkInterface = enInterfaces.nextElement()
                if (!ni.isUp) {
                    continue
                }
                val enumIpAddress: Enumeration<InetAddress> = ni.getInetAddresses()
                while (enumIpAddress.hasMoreElements()) {
                    val ia: InetAddress = enumIpAddress.nextElement()
                    if (!ia.isLoopbackAddress()) {
                        val ipAddress: String = ia.getHostAddress()
                        if (ipAddress.indexOf(':') >= 0) {
                            continue
                        }
                        return ia
                    }
                }
            }
        } catch (ex: SocketException) {
            // A SocketException is only printed, and control falls through to the null return.
            ex.printStackTrace()
        }
        return null
    }


    /**
     * 获取当前本地化地区
     */
    @JvmStatic
    val localeStringForWeb: String
        get() {
            // An empty Locale string splits into no parts after dropLastWhile, so the result is
            // then "".
            val locale: String = if (TextUtils.isEmpty(Locale.getDefault().toString())) "" else Locale.getDefault().toString()
            val chosenLocaleStrings = locale.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Only the first two parts are kept when there are more than two, so "zh_CN_#Hans"
            // becomes "zh_CN" and then "zh-CN"; "en_US" has two parts and becomes "en-US".
            val chosenLocale: String = if (chosenLocaleStrings.size > 2) {
                chosenLocaleStrings[0] + "_" + chosenLocaleStrings[1]
            } else {
                locale
            }
            return chosenLocale.replace("_".toRegex(), "-")
        }


    /**
     * 获取mac地址
     */
    private fun getMacAddressByFile(): String {
        var ret = ""
        // There are two shell steps: the first asks for the Wi-Fi interface name, the second reads
        // that interface's address file, and a nonzero exit code at either step leaves ret empty.
        val executeResult: ShellUtils.CommandResult = ShellUtils.execCmd("getprop wifi.interface", false)
        if (executeResult.result == 0) {
            val name: String? = executeResult.successMsg
            if (name != null) {
                // The name from the first command is inserted into the sysfs path exactly as
                // returned.
                val addressResult: ShellUtils.CommandResult = ShellUtils.execCmd("cat /sys/class/net/$name/address", false)
                if (addressResult.result == 0) {
                    if (addressResult.successMsg.length > 0) {
                        ret = addressResult.successMsg
                    }
                }
            }
        }
        // An empty result is replaced by the shared fallback address, so isAddressNotInExcepts
        // rejects it the same way as for the other sources.
        return if (ret != "") {
            ret
        } else {
            "02:00:00:00:00:00"
        }
    }

    private fun getMacAddressByInetAddress(): String {
        var ret = ""

        try {
            // This source depends on getInetAddress, so it only yields a value when an active,
            // non-loopback IPv4 address exists; a null address leads to the fallback.
            val inAddress: InetAddress? = getInetAddress()
            if (inAddress != null) {
                val byInetAddress: NetworkInterface? = NetworkInterface.getByInetAddress(inAddress)
                if (byInetAddress != null) {
                    val arrayOfByte: ByteArray? = byInetAddress.getHardwareAddress()
                    if (arrayOfByte != null && arrayOfByte.size > 0) {
                        val stringBuilder: StringBuilder = StringBuilder()
                        val bytes: Array<Byte> = arrayOfByte.toTypedArray()
                        val count: Int = bytes.size
                        for (index in 0 until count) {
                            val b: Byte = bytes[index]
                            // Each byte becomes two lowercase hex digits and a colon: bytes 0x0A
                            // and 0xFF give "0a:ff:", and the trailing colon is removed below to
                            // give "0a:ff".
                            stringBuilder.append(String.format("%02x:", b))
                        }
                        if (stringBuilder.length > 0) {
                            stringBuilder.deleteCharAt(stringBuilder.length - 1)
                        }
                        ret = stringBuilder.toString()
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            // Any exception is printed and the fallback is returned.
            e.printStackTrace()
        }
        return if (ret != "") {
            ret
        } else {
            "02:00:00:00:00:00"
        }
    }

    private fun getMacAddressByNetworkInterface(): String {
        var ret = ""

        try {
            val en: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
            if (en != null) {
                while (en.hasMoreElements()) {
                    val ni: NetworkInterface = en.nextElement()
                    if (ni != null) {
                        // Only an interface named wlan0 is considered, compared without regard to
                        // case; if none exists, ret stays empty and the fallback is returned.
                        if (ni.getName().equals("wlan0", ignoreCase = true)) {
                            val arrayOfByte: ByteArray? = ni.getHardwareAddress()
                            if (arrayOfByte != null && arrayOfByte.size > 0) {
                                val stringBuilder: StringBuilder = StringBuilder()
                                val bytes: Array<Byte> = arrayOfByte.toTypedArray()
                                val count: Int = bytes.size
                                for (index in 0 until count) {
                                    val b: Byte = bytes[index]
                                    stringBuilder.append(String.format("%02x:", b))
                                }
                                if (stringBuilder.length > 0) {
                                    stringBuilder.deleteCharAt(stringBuilder.length - 1)
                                }
                                ret = stringBuilder.toString()
                            }
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return if (ret != "") {
            ret
        } else {
            "02:00:00:00:00:00"
        }
    }

    @SuppressLint("WifiManagerLeak", "HardwareIds", "MissingPermission")
    private fun getMacAddressByWifiInfo(): String {
        try {
            val wifi: Any? = RuntimeInfo.sAppContext.getSystemService(Context.WIFI_SERVICE)
            if (wifi != null) {
                val info: WifiInfo? = (wifi as WifiManager).getConnectionInfo()
                if (info != null) {
                    // The value WifiManager reports is returned as is, without the empty check the
                    // other sources apply.
                    return info.getMacAddress()
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return "02:00:00:00:00:00"
    }


    /**
     * 获取当前国家/地区，优先使用用户选择的国家，未选择或选择“SYSTEM”时使用系统默认国家
     */
    @JvmStatic
    val systemCountry: String
        get() {
            val sysCountry: String
            // If CommonPref.instance() is null, chosenCountry is null and the system locale's
            // country is used.
            val pref: YSharedPref? = CommonPref.instance()
            val chosenCountry: String? = pref?.getString("COUNTRY_CHOSE")
            // An empty stored value and the literal "SYSTEM" both mean no explicit choice; any
            // other stored string is returned unchanged, so "US" stays "US".
            sysCountry = if (TextUtils.isEmpty(chosenCountry) ||
                    TextUtils.equals(chosenCountry, "SYSTEM")) {
                Locale.getDefault().getCountry()
            } else chosenCountry!!
            // The chosen value is logged on every read of the property.
            ULog.i(TAG, "getSystemCountry country=$sysCountry")
            return sysCountry
        }

    /**
     * 获取当前系统默认语言
     */
    @JvmStatic
    val systemLanguage: String
        get() {
            return Locale.getDefault().getLanguage()
        }

    /**
     * 获取手机型号
     */
    @JvmStatic
    val systemModel: String
        get() = Build.MODEL

    /**
     * 获取系统版本，如手机的“2.3.3”，“4.0.4” 等
     *
     * @return 手机系统版本号
     */
    @JvmStatic
    val systemVersion: String
        get() = Build.VERSION.RELEASE

    private const val TAG = "DeviceUtils"

    fun getSDKVersionName(): String = android.os.Build.VERSION.RELEASE


    @RequiresApi(17)
    fun isAdbEnabled(): Boolean {
        val k: String = Settings.Secure.ADB_ENABLED
        val ctx: Context = RuntimeInfo.sAppContext
        var adbResult: Boolean
        // The global adb setting defaults to 0 when absent, so a missing entry reads as disabled
        // and any value above 0 counts as enabled.
        adbResult = Settings.Secure.getInt(ctx.getContentResolver(), k, 0) > 0
        return (adbResult)
    }

    fun isDeviceRooted(): Boolean {
        // A file named su is looked for in each of these eight directories, in this order.
        val paths= arrayOf("/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/")
        var length: Int = paths.size
        for (i in 0 until length) {
            val file = File(paths[i] + "su")
            // The first existing su file ends the search with true; false is returned only when
            // none of the eight exist.
            if (file != null && file.exists()) {
                return true
            }
        }
        return false
    }


    /**
     * Passing no exceptions makes isAddressNotInExcepts reject the fallback address from every
     * source.
     */
    @RequiresPermission(allOf = ["android.permission.ACCESS_WIFI_STATE", "android.permission.INTERNET"])
    fun getMacAddress(): String {
        // No exceptions given, so the placeholder address is skipped.
        return getMacAddress(*emptyArray<String>())
    }
    fun getManufacturer(): String {
        return Build.MANUFACTURER
    }
    fun getModel(): String {
        var model: String? = Build.MODEL
        if (model != null) {
            // The model is trimmed and then stripped of all remaining whitespace, so " Pixel 7 Pro
            // " becomes "Pixel7Pro"; a null model gives "".
            model = model.trim { it <= ' ' }.replace("\\s*".toRegex(), "")
        } else {
            model = ""
        }
        return model
    }


    fun getSDKVersionCode(): Int = android.os.Build.VERSION.SDK_INT


    @RequiresPermission(allOf = ["android.permission.ACCESS_WIFI_STATE", "android.permission.INTERNET"])
    fun getMacAddress(vararg excepts: String): String {
        var macAddress: String

        // Sources are tried in this order: WifiInfo, the wlan0 interface, the interface holding
        // the first IPv4 address, then the shell-read file; the first accepted address wins.
        macAddress = getMacAddressByWifiInfo()
        if (isAddressNotInExcepts(macAddress, *excepts)) {
            return macAddress
        }
        macAddress = getMacAddressByNetworkInterface()
        if (isAddressNotInExcepts(macAddress, *excepts)) {
            return macAddress
        }
        macAddress = getMacAddressByInetAddress()
        if (isAddressNotInExcepts(macAddress, *excepts)) {
            return macAddress
        }
        macAddress = getMacAddressByFile()
        // If the last source is also rejected, an empty string is returned rather than the
        // fallback.
        return if (isAddressNotInExcepts(macAddress, *excepts)) {
            macAddress
        } else ""
    }



    @SuppressLint("HardwareIds")
    fun getAndroidID(): String {

        // The secure setting is read through the application context; a null value becomes an
        // empty string, and exceptions reach the caller.
        return Settings.Secure.getString(RuntimeInfo.sAppContext.getContentResolver(), Settings.Secure.ANDROID_ID) ?: ""

    }



    private fun isAddressNotInExcepts(address: String, vararg excepts: String): Boolean {
        // With no exceptions given, only the fallback address is rejected; with exceptions given,
        // only the listed addresses are rejected, so the fallback is accepted unless it is listed.
        if (excepts.isEmpty()) {
            return "02:00:00:00:00:00" != address
        }
        val filters: Array<out String> = excepts
        val count: Int = excepts.size
        for (index in 0 until count) {
            val filter: String = filters[index]
            // The match is exact and case-sensitive, so "0A:FF" does not exclude "0a:ff".
            if (address == filter) {
                return false
            }
        }
        return true
    }

}
