/*
 * load shows the placeholder, loads on the ThreadHelper pool and returns the bitmap through
 * runOnUi. loadBitmap picks network or file by the source prefix and hands the bytes to decode,
 * which picks a sample size from the picture's bounds. Every failure ends as null, which leaves
 * the placeholder in place.
 */
package imageloader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.fragment.app.Fragment
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import threading.ThreadHelper
import tv.athena.klog.api.KLog

/**
 * Loads pictures from a file path or an http(s) URL, scaled down to the size asked for.
 */
object ImageLoader {
    private const val TAG = "ImageLoader"
    private val client by lazy { OkHttpClient() }

    fun with(fragment: Fragment): FragmentRequest = FragmentRequest(fragment)

    /**
     * The picture at [source], no larger than about [width] x [height]; null when it cannot be read
     * within [timeoutMs].
     */
    fun loadBitmap(source: String, width: Int, height: Int, timeoutMs: Long): Bitmap? {
        return try {
            // Sources starting with http, https included, go to the network; anything else is read
            // as a file path.
            val bytes = if (source.startsWith("http")) {
                // callTimeout bounds the whole call, reading the body included.
                client.newBuilder().callTimeout(timeoutMs, TimeUnit.MILLISECONDS).build()
                    .newCall(Request.Builder().url(source).build()).execute().use { response ->
                        if (!response.isSuccessful) null else response.body()?.bytes()
                    }
            } else {
                // A path that is not a plain file gives null before any decoding, just as a failed
                // response does.
                File(source).takeIf { it.isFile }?.readBytes()
            } ?: return null
            decode(bytes, width, height)
        } catch (e: Exception) {
            KLog.w(TAG, "loadBitmap $source failed: $e")
            null
        }
    }

    /**
     * Doubles the sample while both halved sides still reach the target: 4000x3000 asked at
     * 1080x1080 stops at 2 (2000x1500), since 4 would give 1000x750.
     */
    private fun decode(bytes: ByteArray, width: Int, height: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        var sample = 1
        if (width > 0 && height > 0) {
            while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
                sample *= 2
            }
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    class FragmentRequest(private val fragment: Fragment) {
        /**
         * Shows [placeholder] (a colour resource) at once, then the picture once it is loaded, if
         * the fragment still has its view.
         */
        fun load(imageView: ImageView, source: String?, placeholder: Int) {
            // Set before the empty check, so a null or empty source still shows the placeholder.
            imageView.setImageResource(placeholder)
            if (source.isNullOrEmpty()) {
                return
            }
            // Before layout the view reports 0, so the width falls back to the screen width and
            // the height to that width.
            val width = imageView.width.takeIf { it > 0 } ?: imageView.resources.displayMetrics.widthPixels
            val height = imageView.height.takeIf { it > 0 } ?: width
            ThreadHelper.runAsync {
                val bitmap = loadBitmap(source, width, height, TimeUnit.SECONDS.toMillis(10))
                ThreadHelper.runOnUi {
                    // If the fragment's view is gone by now, the bitmap is dropped.
                    if (bitmap != null && fragment.view != null) {
                        imageView.setImageBitmap(bitmap)
                    }
                }
            }
        }
    }
}
