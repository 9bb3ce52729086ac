/*
 * Renders one video card from a VideoPushMsg read from its arguments: cover image, title, subtitle
 * and button text. It sizes the card from the screen width. On a card tap it runs the item's
 * action, reports the click against the host ScreenPushActivity's whole message, and finishes the
 * activity.
 */
package com.midaza.push.lockscreen.video

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.dralavo.commonutil.util.ScreenUtils
import com.melvirex.vfly.bean.VideoPushMsg
import com.ui.fragment.BizBaseFragment
import com.midaza.push.R
import com.midaza.push.lockscreen.ScreenPushActivity
import com.midaza.push.lockscreen.afterScreenPushClick
import com.midaza.push.lockscreen.onScreenPushClick
import imageloader.ImageLoader
import kotlinx.android.synthetic.main.fragment_screen_push_video_pager.*
import pushhost.PushAppHost
import app.push2.PlaceholderColors
import app.push2.PushNotifier

class ScreenVideoPagerFragment : BizBaseFragment(), View.OnClickListener {

    var videoMsg: VideoPushMsg? = null

    companion object {
        fun newInstance(pushMsg: VideoPushMsg?): ScreenVideoPagerFragment {
            val fragment = ScreenVideoPagerFragment()
            val args = Bundle()
            args.putSerializable("push_video_msg", pushMsg)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_screen_push_video_pager

    override fun initData() {
        super.initData()
        // When the item is missing, the views keep their layout defaults.
        videoMsg = arguments?.getSerializable("push_video_msg") as VideoPushMsg?
        videoMsg?.let {
            // A random placeholder colour fills the cover until the image loads.
            ImageLoader.with(this).load(coverIv, it.coverPic, PlaceholderColors.pickRandomColor())
            titleTv.text = it.title
            subTitleTv.text = it.subTitle
            makeBtn.text = it.btnText
        }
    }

    override fun initListener() {
        super.initListener()
        cardView.setOnClickListener(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val screenWidth = ScreenUtils.getScreenWidth()
        val margin = ScreenUtils.dip2px(45f)
        val width = screenWidth - margin * 2
        // For example, a 1080px screen with 45dp at density 3 (135px) gives width 810 and height
        // 1012.
        val height = (width * 1.25f).toInt()

        // 也要动态宽高
        val lp = RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(), height)
        // The card spans the full screen width; only its height comes from the margin-reduced
        // width.
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
        cardView?.layoutParams = lp
    }

    override fun onClick(view: View?) {
        when (view) {
            cardView -> {
                videoMsg?.action?.let {
                    // The action gets the push tag appended before the host handler runs it. With
                    // no handler, nothing is dispatched.
                    PushAppHost.getActionHandler()?.handleAction(PushNotifier.appendPushActionTag(it))
                }
                // Click reporting needs the ScreenPushActivity host and uses its message rather
                // than this item.
                if (activity is ScreenPushActivity) {
                    val pushMsg = (activity as ScreenPushActivity).pushMsg
                    onScreenPushClick(pushMsg)
                    afterScreenPushClick(pushMsg)
                }
                // The activity finishes even when no action or handler was present.
                activity?.finish()
            }
        }
    }

}
