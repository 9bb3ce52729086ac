/*
 * Stores one ConfigResponse per bssCode on disk with Java object serialization and reads it back.
 * Reads and writes each run inside a CoroutinesTask. getConfigs reports a missing or unreadable
 * file through onError, while write failures are only logged. ConfigDataProvider reads from it
 * first when it starts and writes to it after each successful cloud fetch.
 */
package tv.athena.config.manager.data

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.StorageUtils
import tv.athena.util.taskexecutor.CoroutinesTask

class ConfigCacheSource : IDataSource {

    /**
     * Builds the path <app cache dir>/config/<name> and creates the directory on first use; for
     * bssCode "home" the file is config_home.dat. RuntimeInfo.sAppContext must already be set, or
     * the !! throws.
     */
    private fun getCacheFile(bssCode: String): File {
        val configDir = File(StorageUtils.getCacheDir(RuntimeInfo.sAppContext!!), "config")
        if (configDir.exists().not()) {
            configDir.mkdirs()
        }
        val fileName = String.format(FILE_NAME_FORMAT, bssCode)
        return File(configDir, fileName)
    }

    /**
     * Returns null instead of throwing when the file is absent or the stream fails, for example
     * before the first save has happened.
     */
    private fun readCache(bssCode: String): ConfigResponse? {
        var fis: FileInputStream? = null
        var ois: ObjectInputStream
        return try {
            val cacheFile = getCacheFile(bssCode)
            fis = FileInputStream(cacheFile)
            ois = ObjectInputStream(fis)
            val config = ois.readObject() as ConfigResponse
            config
        } catch (e: IOException) {
            KLog.d("config", "readCache error $e")
            null
        } finally {
            fis?.close()
        }
    }

    private fun saveCache(response: ConfigResponse) {
        val cacheFile = getCacheFile(response.bssCode)
        var fos: FileOutputStream? = null
        var oos: ObjectOutputStream? = null
        try {
            fos = FileOutputStream(cacheFile)
            oos = ObjectOutputStream(fos)
            oos.writeObject(response)
        } catch (e: FileNotFoundException) {
            KLog.d("config", "saveCache error $e")
        } finally {
            fos?.close()
            oos?.close()
        }
    }

    override fun getConfigs(request: ConfigRequest, onResponse: (response: ConfigResponse) -> Unit, onError: ((t: Throwable?) -> Unit)?) {
        try {
            CoroutinesTask<ConfigResponse?>({
                readCache(request.bssCode)
            }).onResponse {
                // A null result means there is no usable cache, so it is reported as an error and
                // the caller moves on to the cloud.
                if (it == null) {
                    onError?.invoke(Exception("cache is null"))
                } else {
                    onResponse.invoke(it)
                }
            }.onError {
                onError?.invoke(it)
            }.run()
        } catch (e: Exception) {
            onError?.invoke(e)
        }
    }

    override fun updateConfigs(response: ConfigResponse) {
        CoroutinesTask<Unit>({
            saveCache(response)
        }).onError {
            KLog.e(TAG, "", it)
        }.run()
    }

    companion object {
        val TAG = "ConfigCacheSource"
        private val FILE_NAME_FORMAT = "config_%s.dat"
    }
}
