/*
 * Supplies one ScreenVideoPagerFragment per entry of the message's video list. A null list yields
 * zero pages.
 */
package com.midaza.push.lockscreen.video

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.melvirex.vfly.bean.ScreenPushMsg

class ScreenVideoPagerAdapter(fm: FragmentManager, val pushMsg: ScreenPushMsg) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return pushMsg.videoPushMsgList?.size ?: 0
    }

    override fun getItem(position: Int): Fragment {
        // This is only reached for positions below getCount, so the list is non-null here.
        return ScreenVideoPagerFragment.newInstance(pushMsg.videoPushMsgList?.get(position))
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Every page gets the same fixed title.
        return "aa"
    }

}
