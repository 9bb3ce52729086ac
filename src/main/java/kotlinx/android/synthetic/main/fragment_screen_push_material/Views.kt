/*
 * Every read repeats the lookup and throws when the fragment has no view or the id is absent.
 */
package kotlinx.android.synthetic.main.fragment_screen_push_material

import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.midaza.push.R
import com.midaza.push.lockscreen.PageIndicatorView

// The views of layout/fragment_screen_push_material, looked up in a fragment's view by id.

val Fragment.contentVp: ViewPager
    get() = requireView().requireViewById<ViewPager>(R.id.contentVp)

/**
 * The layout must hold the app's PageIndicatorView under this id.
 */
val Fragment.indicatorView: PageIndicatorView
    get() = requireView().requireViewById<PageIndicatorView>(R.id.indicatorView)

val Fragment.closeIv: ImageView
    get() = requireView().requireViewById<ImageView>(R.id.closeIv)
