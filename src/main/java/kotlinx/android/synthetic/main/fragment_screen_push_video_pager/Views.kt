/*
 * The same five names as the material pager accessors resolve to the same app-wide ids; each read
 * throws unless the view holds that id.
 */
package kotlinx.android.synthetic.main.fragment_screen_push_video_pager

import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.midaza.push.R

// The views of layout/fragment_screen_push_video_pager, looked up in a fragment's view by id.

val Fragment.cardView: CardView
    get() = requireView().requireViewById<CardView>(R.id.cardView)

val Fragment.coverIv: ImageView
    get() = requireView().requireViewById<ImageView>(R.id.coverIv)

val Fragment.titleTv: TextView
    get() = requireView().requireViewById<TextView>(R.id.titleTv)

val Fragment.subTitleTv: TextView
    get() = requireView().requireViewById<TextView>(R.id.subTitleTv)

/**
 * Typed as TextView, so a Button under this id also fits.
 */
val Fragment.makeBtn: TextView
    get() = requireView().requireViewById<TextView>(R.id.makeBtn)
