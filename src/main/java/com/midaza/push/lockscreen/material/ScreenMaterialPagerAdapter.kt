/*
 * Supplies the material pager with one ScreenMaterialPagerFragment per entry of the message's
 * material list, chosen by position. A null list gives zero pages, so getItem is never asked for
 * one.
 */
package com.midaza.push.lockscreen.material

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.melvirex.vfly.bean.ScreenPushMsg

class ScreenMaterialPagerAdapter(
    fm: FragmentManager,
    val pushMsg: ScreenPushMsg
) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return pushMsg.materialPushMsgList?.size ?: 0
    }

    override fun getItem(position: Int): Fragment {
        return ScreenMaterialPagerFragment.newInstance(pushMsg.materialPushMsgList?.get(position))
    }

    override fun getPageTitle(position: Int): CharSequence {
        return "aa"
    }

}
