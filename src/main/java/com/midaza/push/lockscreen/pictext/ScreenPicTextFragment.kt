/*
 * Shows a single picture-and-text push. initData reads the ScreenPushMsg from the "push_msg"
 * argument and fills the cover, title and subtitle from its picTextPushMsg. initView makes the
 * content view 15 dp narrower than the screen on each side. Tapping the cover dispatches the
 * item's action, reports click and after-click for the push message held by the activity, then
 * finishes the activity. Tapping close reports a close for this fragment's own message and
 * finishes the activity.
 */
package com.midaza.push.lockscreen.pictext

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dralavo.commonutil.util.ScreenUtils
import com.melvirex.vfly.bean.ScreenPushMsg
import com.ui.fragment.BizBaseFragment
import com.midaza.push.R
import com.midaza.push.lockscreen.ScreenPushActivity
import com.midaza.push.lockscreen.afterScreenPushClick
import com.midaza.push.lockscreen.onScreenPushClick
import com.midaza.push.lockscreen.onScreenPushClose
import imageloader.ImageLoader
import kotlinx.android.synthetic.main.fragment_screen_push_pictext.*
import pushhost.PushAppHost
import app.push2.PlaceholderColors
import app.push2.PushNotifier
import tv.athena.klog.api.KLog

/**
 * 图文推送
 */
class ScreenPicTextFragment : BizBaseFragment(), View.OnClickListener {
    var pushMsg: ScreenPushMsg? = null


    override fun getLayoutId(): Int {
        return R.layout.fragment_screen_push_pictext
    }

    override fun initData() {
        super.initData()
        pushMsg = arguments?.getSerializable("push_msg") as ScreenPushMsg?
        pushMsg?.picTextPushMsg?.apply {
            // The qualified this is needed because, inside apply, this is the pic-text item, not
            // the fragment.
            ImageLoader.with(this@ScreenPicTextFragment)
                .load(coverIv, coverPic, PlaceholderColors.pickRandomColor())
            titleTv.text = title
            subTitleTv.text = subTitle
        }
    }

    override fun bindListeners() {
        super.bindListeners()
        coverIv.setOnClickListener(this)
        closeIv.setOnClickListener(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val margin = ScreenUtils.dip2px(15f)
        // Width is the screen minus two margins. For example, 1080 px at density 3 gives 1080 - 90
        // = 990 px.
        val layoutParams = FrameLayout.LayoutParams(ScreenUtils.getScreenWidth() - margin * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.leftMargin = ScreenUtils.dip2px(15f)
        layoutParams.rightMargin = ScreenUtils.dip2px(15f)
        // If getContentView returns null, the layout stays unchanged.
        getContentView()?.apply {
            this.layoutParams = layoutParams
        }
    }

    override fun onClick(v: View?) {
        if (v === coverIv) {
            // The inner lambda parameter shadows the outer one, so the innermost pushMsg is the
            // pic-text item whose action is dispatched.
            pushMsg?.let { pushMsg ->
                pushMsg.picTextPushMsg?.let { pushMsg ->
                    pushMsg.action?.let {
                        PushAppHost.getActionHandler()?.handleAction(PushNotifier.appendPushActionTag(it))
                    }
                }
            }
            // The click report uses the activity's pushMsg, while the close path below uses this
            // fragment's own field.
            if (activity is ScreenPushActivity){
                val pushMsg = (activity as ScreenPushActivity).pushMsg
                onScreenPushClick(pushMsg)
                afterScreenPushClick(pushMsg)
            }
            activity?.finish()
        } else if (v === closeIv) {
            KLog.i("ScreenPicTextFragment", "whs ScreenPushActivity closeIv ${pushMsg?.pushId}")
            onScreenPushClose(pushMsg)
            activity?.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object PicTextFragmentFactory {
        /**
         * Only this factory stores the "push_msg" argument that initData reads.
         */
        fun newInstance(pushMsg: ScreenPushMsg): ScreenPicTextFragment {
            return ScreenPicTextFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable("push_msg", pushMsg)
                arguments = bundle
            }
        }
    }
}
