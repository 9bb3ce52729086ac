/*
 * Chooses the app's cache directory. Above API 28 it returns the app-specific external cache, or
 * the internal cache when that is null. At API 28 and below it starts from the internal cache. It
 * switches to an external one only when storage is mounted, write permission is granted and a
 * writable directory is found.
 */
package tv.athena.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import java.io.File

/**
 * @DES    文件、存储相关操作工具类
 */
object StorageUtils {
    private const val EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE"

    /**
     * 获取外部的缓存目录
     * @return 获取失败 或 没有读写权限时返回 null
     */
    @Suppress("ReplaceGetOrSet", "DEPRECATION")
    private fun getExternalCacheDir(context: Context): File? {
        val cacheDir = context.externalCacheDir
        // The system directory is taken only if it exists and can be written. Otherwise
        // Android/data/<package>/cache under the storage root is built by hand.
        if (cacheDir != null && cacheDir.canWrite()) {
            return context.externalCacheDir
        }
        val dataDir = File(Environment.getExternalStorageDirectory(), "Android/data")
        val appCacheDir = File(dataDir, context.packageName + "/cache/")
        //mkdirs:如果该File对象的目录不存在，那么就创建文件夹  exists():判断文件夹是否存在
        if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
            //不存在或者创建文件夹失败
            return null
        }
        //没有写入权限时返回 null
        return if (appCacheDir.canWrite()) {
            appCacheDir
        } else null
    }

    /**
     * 判断是否有SD卡读写权限
     */
    private fun hasExternalStoragePermission(context: Context): Boolean {
        val perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION)
        return perm == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 获取app缓存文件路径
     * @param context
     * @return
     */
    fun getCacheDir(context: Context): File {
        val api = Build.VERSION.SDK_INT
        // On these versions no storage permission is checked, because the app-specific external
        // directory is used directly.
        if (api > 28) {
            //分区目录，外部存储不可用时退回内部缓存目录
            return context.externalCacheDir ?: context.cacheDir
        }
        //1，默认内部缓存目录
        var file: File = context.cacheDir
        //2，如果SD卡挂载 并且 SD卡读写权限，外部缓存目录
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() && hasExternalStoragePermission(
                context
            )
        ) {
            // A null from the helper leaves the internal cache directory in place.
            val temp = getExternalCacheDir(context)
            if (null != temp) {
                file = temp
            }
        }
        return file
    }
}
