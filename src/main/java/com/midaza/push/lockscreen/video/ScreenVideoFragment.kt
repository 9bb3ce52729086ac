/*
 * Shows a lock-screen push that carries a list of video items as a horizontally paged card stack.
 * It reads a ScreenPushMsg from its arguments and gives it to ScreenVideoPagerAdapter, which
 * builds one page fragment per item. It sizes the pager from the screen width, and finishes the
 * host activity when the message or its list is missing or when the close icon is tapped.
 */
package com.midaza.push.lockscreen.video

import android.os.Bundle
import android.view.View
import com.dralavo.commonutil.util.ScreenUtils
import com.melvirex.vfly.bean.ScreenPushMsg
import com.ui.fragment.BizBaseFragment
import com.midaza.push.R
import com.midaza.push.lockscreen.CardTransformer
import com.midaza.push.lockscreen.onScreenPushClose
import kotlinx.android.synthetic.main.fragment_screen_push_video.*
import tv.athena.klog.api.KLog

class ScreenVideoFragment : BizBaseFragment(), View.OnClickListener {

    private var pushMsg: ScreenPushMsg? = null

    companion object {
        fun newInstance(pushMsg: ScreenPushMsg): ScreenVideoFragment {
            val fragment = ScreenVideoFragment()
            val args = Bundle()
            args.putSerializable("push_msg", pushMsg)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_screen_push_video

    override fun initData() {
        super.initData()
        // If the arguments or the key are absent, this yields null and the run branch below
        // finishes the activity. A null fragmentManager makes the inline return leave initData
        // without finishing.
        pushMsg = arguments?.getSerializable("push_msg") as ScreenPushMsg?
        pushMsg?.videoPushMsgList?.let {

            // 数据
            val adapter = ScreenVideoPagerAdapter(
                    fragmentManager ?: return,
                    pushMsg!!
            )
            contentVp.adapter = adapter
            // Keeping every page alive means no card fragment is destroyed and rebuilt while
            // swiping.
            contentVp.offscreenPageLimit = it.size

            // 打开时，是刚刚好到item 1 图片正显示出来
            if (it.size > 1) {
                // With three items this starts on the middle card with neighbours on both sides. A
                // single item stays at index 0.
                contentVp.setCurrentItem(1, false)
            }
        } ?: kotlin.run {
            // This runs only when the message or its video list is null. An empty list still gets
            // an adapter with zero pages.
            activity?.finish()
        }
    }

    override fun initListener() {
        super.initListener()
        closeIv.setOnClickListener(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // 动态宽高
        val dimenScreen = ScreenUtils.getScreenWidth()
        contentVp.layoutParams?.let {
            // For example, a 1080px-wide screen gives a pager 1350px high.
            it.height = (dimenScreen * 1.25f).toInt()
            contentVp.layoutParams = it
        }

        // Passing true makes ViewPager draw pages in reverse order while the transformer is
        // applied.
        contentVp.setPageTransformer(true, CardTransformer())
    }

    override fun onClick(view: View?) {
        when (view) {
            closeIv -> {
                KLog.i("ScreenVideoFragment", "whs ScreenPushActivity closeIv ${pushMsg?.pushId}")
                // The message may be null here if the arguments lacked it.
                onScreenPushClose(pushMsg)
                activity?.finish()
            }
        }
    }

}
