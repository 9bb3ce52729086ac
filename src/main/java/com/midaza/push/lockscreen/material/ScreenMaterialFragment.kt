/*
 * Shows a material push as a swipeable row of cards. initData reads the ScreenPushMsg from the
 * "push_msg" argument, which only newInstance puts there, and builds a ScreenMaterialPagerAdapter
 * over its material list. It then links the indicator to the pager. If the message or its list is
 * null, the hosting activity is finished instead. initView sets the pager height and the card page
 * transformer, and tapping close reports the close and finishes the activity.
 */
package com.midaza.push.lockscreen.material

import android.os.Bundle
import android.view.View
import com.dralavo.commonutil.util.ScreenUtils
import com.melvirex.vfly.bean.ScreenPushMsg
import com.ui.fragment.BizBaseFragment
import com.midaza.push.R
import com.midaza.push.lockscreen.CardTransformer
import com.midaza.push.lockscreen.onScreenPushClose
import kotlinx.android.synthetic.main.fragment_screen_push_material.*
import tv.athena.klog.api.KLog

/**
 * 素材投放
 */
class ScreenMaterialFragment : BizBaseFragment(), View.OnClickListener {
    /**
     * Stays null until initData reads the argument. The close handler logs and reports whatever it
     * holds, null included.
     */
    var pushMsg: ScreenPushMsg? = null


    override fun getLayoutId(): Int {
        return R.layout.fragment_screen_push_material
    }

    override fun initData() {
        super.initData()
        pushMsg = arguments?.getSerializable("push_msg") as ScreenPushMsg?
        pushMsg?.materialPushMsgList?.let { list ->
            childFragmentManager.let { fm ->
                contentVp.adapter = ScreenMaterialPagerAdapter(fm, pushMsg!!)
                // Keeps every card page alive, so swiping back and forth does not recreate card
                // fragments. For example, three cards give a limit of 3.
                contentVp.offscreenPageLimit = list.size
                indicatorView.setViewPager(contentVp)
                // 多于一页时默认从第二页开始
                if (list.size > 1) {
                    // Opens on index 1 without a scroll animation, so a two-card list first shows
                    // its second card.
                    contentVp.setCurrentItem(1, false)
                }
            }
            // Skips the finish below. An empty but non-null list keeps the activity open with zero
            // pages.
            return
        }
        activity?.finish()
    }

    override fun bindListeners() {
        super.bindListeners()
        closeIv.setOnClickListener(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The pager height is 1.3 times the screen width, so a 1080 px wide screen gives 1404 px.
        val contentHeight = (ScreenUtils.getScreenWidth() * 1.3f).toInt()
        contentVp.layoutParams?.apply {
            this.height = contentHeight
            // Assigning the params back makes the view request a new layout. If the pager has no
            // params yet, its height is left unchanged.
            contentVp.layoutParams = this
        }
        contentVp.setPageTransformer(true, CardTransformer())
    }


    override fun onClick(v: View?) {
        if (v === closeIv) {
            KLog.i("ScreenMaterial", "whs ScreenPushActivity closeIv ${pushMsg?.pushId}")
            onScreenPushClose(pushMsg)
            activity?.finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object MaterialFragmentFactory {
        fun newInstance(pushMsg: ScreenPushMsg): ScreenMaterialFragment {
            return ScreenMaterialFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable("push_msg", pushMsg)
                arguments = bundle
            }
        }
    }
}
