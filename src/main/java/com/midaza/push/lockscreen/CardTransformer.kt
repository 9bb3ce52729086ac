/*
 * Shrinks ViewPager pages by their distance from the centre: the position is clamped to [-1, 1]
 * and mapped linearly from scale 1 at the centre to 0.8 at ±1.
 */
package com.midaza.push.lockscreen

import android.view.View

import androidx.viewpager.widget.ViewPager

class CardTransformer : ViewPager.PageTransformer {
    // 当前页面偏移值
    private var pageOffset = 0F

    override fun transformPage(page: View, position: Float) {
        pageOffset = position
        // 限定范围
        if (pageOffset < -1) {
            pageOffset = -1f
        } else if (pageOffset > 1) {
            pageOffset = 1f
        }

        // 居中页面保持原始大小，越靠两侧缩得越小，最小为80%
        val scale: Float = 0.8F + (1F - 0.8F) * (if (pageOffset < 0) 1 + pageOffset else 1 - pageOffset)

        // E.g. position 0.5 gives 0.8 + 0.2 × 0.5 = 0.9.
        page.scaleX = scale
        page.scaleY = scale
    }

    companion object
}
