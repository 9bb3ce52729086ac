/*
 * Copies a local file into shared external storage through the MediaStore content resolver on
 * Android 10 and later, and returns the new content Uri. insertImage supplies the Pictures folder
 * and image type. insertToExternal then inserts a row, streams the file into it and deletes the
 * row if the copy did not finish. Successful Uris are cached by file name, so a repeated call
 * skips the copy.
 */
package app.media

import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.ArrayMap
import android.util.Log
import com.dralavo.commonutil.system.RuntimeContext
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream

object MediaStoreSaver {
    /**
     * Keyed by fileName alone, so a name saved to another folder returns the first result. A failed
     * save is not stored, so it can be retried.
     */
    @JvmField
    var uriCache = ArrayMap<String, Uri?>()

    @JvmStatic
    fun insertImage(sourcePath: String?, fileName: String, dirName: String): Uri? {
        return insertToExternal(
            sourcePath, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            "image/*", fileName, Environment.DIRECTORY_PICTURES + File.separator + dirName
        )
    }

    @JvmStatic
    fun isPreAndroidQ(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
    }

    fun insertToExternal(
        sourcePath: String?,
        external: Uri?,
        mimeType: String?,
        fileName: String,
        relativePath: String?
    ): Uri? {
        Log.e("TAG", "andTenInsertVideoToExternal 1")
        // RELATIVE_PATH exists only from Q (API 29) on, so older versions throw instead of
        // returning null.
        if (isPreAndroidQ()) {
            throw RuntimeException("android 版本需要大于等于29 ！")
        }
        Log.e("TAG", "andTenInsertVideoToExternal 2")
        // A hit skips the resolver entirely, even if the source file has changed since it was
        // cached.
        if (uriCache.containsKey(fileName)) return uriCache[fileName]
        val contentResolver = RuntimeContext.getContext().contentResolver ?: return null
        var imageUri: Uri? = null
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)
        // An insert that throws, including a null external Uri failing at !!, returns null with no
        // row left to clean up.
        val insertedUri = try {
            contentResolver.insert(external!!, contentValues)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        if (insertedUri != null) {
            var outputStream: OutputStream? = null
            var fis: FileInputStream? = null
            var written = false
            try {
                outputStream = contentResolver.openOutputStream(insertedUri)
                if (outputStream != null) {
                    val imgFile = File(sourcePath)
                    // A missing source leaves written false, so the empty row is deleted in
                    // finally.
                    if (imgFile.exists()) {
                        fis = FileInputStream(imgFile)
                        val buffer = ByteArray(1024)
                        var byteCount: Int
                        // Copies in 1 KB chunks until read returns -1, so a 2500-byte file takes
                        // reads of 1024, 1024 and 452 bytes.
                        while (fis.read(buffer).also { byteCount = it } != -1) {
                            outputStream.write(buffer, 0, byteCount)
                        }
                        written = true
                    }
                }
            } catch (e: Exception) {
                Log.e("TAG", "Exception $e")
                e.printStackTrace()
            } finally {
                try {
                    fis?.close()
                    outputStream?.close()
                    // The inserted uri is only kept when writing finished and both streams closed
                    if (written) imageUri = insertedUri
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // A copy that did not finish leaves no empty entry behind.
                if (imageUri == null) contentResolver.delete(insertedUri, null, null)
            }
        }
        if (imageUri != null) uriCache[fileName] = imageUri
        return imageUri
    }
}
