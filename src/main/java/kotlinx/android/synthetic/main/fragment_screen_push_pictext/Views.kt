/*
 * Nothing is cached: each read searches the view tree again and throws if the view is gone or
 * lacks the id.
 */
package kotlinx.android.synthetic.main.fragment_screen_push_pictext

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.midaza.push.R

// The views of layout/fragment_screen_push_pictext, looked up in a fragment's view by id.

val Fragment.coverIv: ImageView
    get() = requireView().requireViewById<ImageView>(R.id.coverIv)

val Fragment.titleTv: TextView
    get() = requireView().requireViewById<TextView>(R.id.titleTv)

val Fragment.subTitleTv: TextView
    get() = requireView().requireViewById<TextView>(R.id.subTitleTv)

/**
 * R ids are app-wide, so closeIv here and in the material package share one id value.
 */
val Fragment.closeIv: ImageView
    get() = requireView().requireViewById<ImageView>(R.id.closeIv)
