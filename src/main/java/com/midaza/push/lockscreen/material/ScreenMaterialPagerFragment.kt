/*
 * Shows one card of a material push. initData reads a MaterialPushMsg from the "push_material_msg"
 * argument and fills the cover, title, subtitle and button text. A null item leaves these views as
 * laid out. Tapping the cover dispatches the item's action and reports the click. Because the page
 * holds only its own item, the report uses the full push message taken from the hosting
 * ScreenPushActivity. The activity is then finished.
 */
package com.midaza.push.lockscreen.material

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.dralavo.commonutil.util.ScreenUtils
import com.melvirex.vfly.bean.MaterialPushMsg
import com.ui.fragment.BizBaseFragment
import com.midaza.push.R
import com.midaza.push.lockscreen.ScreenPushActivity
import com.midaza.push.lockscreen.afterScreenPushClick
import com.midaza.push.lockscreen.onScreenPushClick
import imageloader.ImageLoader
import kotlinx.android.synthetic.main.fragment_screen_push_material_pager.*
import pushhost.PushAppHost
import app.push2.PlaceholderColors
import app.push2.PushNotifier

class ScreenMaterialPagerFragment : BizBaseFragment(), View.OnClickListener {
    var materialMsg: MaterialPushMsg? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_screen_push_material_pager
    }

    override fun initData() {
        super.initData()
        materialMsg = arguments?.getSerializable("push_material_msg") as MaterialPushMsg?
        if (materialMsg != null) {
            // A random placeholder colour fills the cover while the image loads.
            ImageLoader.with(this).load(coverIv, materialMsg?.coverPic, PlaceholderColors.pickRandomColor())
            titleTv.text = materialMsg?.title
            subTitleTv.text = materialMsg?.subTitle
            makeBtn.text = materialMsg?.btnText
        }
    }

    override fun bindListeners() {
        super.bindListeners()
        coverIv.setOnClickListener(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // cardview宽高比为12:15
        val contentWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dip2px(45f) * 2
        val contentHeight = (contentWidth * 1.25f).toInt()
        val llp = RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(), contentHeight)
        llp.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // The safe call leaves the layout untouched when the card view is absent.
        cardView?.layoutParams = llp
    }


    override fun onClick(v: View?) {
        if (v === coverIv) {
            materialMsg?.action?.let {
                // The action is tagged before dispatch. Nothing is dispatched when the item has no
                // action or no action handler is returned.
                PushAppHost.getActionHandler()?.handleAction(PushNotifier.appendPushActionTag(it))
            }
            // When hosted by any other activity, no click is reported, but the activity still
            // finishes.
            if (activity is ScreenPushActivity){
                val pushMsg = (activity as ScreenPushActivity).pushMsg
                onScreenPushClick(pushMsg)
                afterScreenPushClick(pushMsg)
            }
            activity?.finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object MaterialPagerFragmentFactory {
        /**
         * Accepts null, in which case initData finds no item and fills nothing.
         */
        fun newInstance(pushMsg: MaterialPushMsg?): ScreenMaterialPagerFragment {
            return ScreenMaterialPagerFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable("push_material_msg", pushMsg)
                arguments = bundle
            }
        }
    }
}
