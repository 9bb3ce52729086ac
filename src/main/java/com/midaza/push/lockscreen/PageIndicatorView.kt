/*
 * Draws a row of dots, one per ViewPager page, and follows the pager through a page-change
 * listener that updates currentPage and redraws. Nothing shows until setViewPager is called:
 * before that pageCount is 0, so the view measures to its padding alone and draws no dots.
 * onMeasure and onDraw both work from the same density-scaled radius and gap.
 */
package com.midaza.push.lockscreen

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * One dot per page of a ViewPager, the current page's dot filled.
 */
class PageIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    private val density = resources.displayMetrics.density
    private val radius = 3 * density
    private val gap = 8 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var pager: ViewPager? = null

    var pageCount = 0
        private set
    var currentPage = 0
        private set

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            currentPage = position
            invalidate()
        }
    }

    fun setViewPager(viewPager: ViewPager) {
        // Detaching from the previous pager first stops an old pager from moving this indicator
        // after a switch.
        pager?.removeOnPageChangeListener(pageListener)
        pager = viewPager
        viewPager.addOnPageChangeListener(pageListener)
        // A pager without an adapter gives zero dots. The count is read only here, so later
        // adapter changes need another setViewPager call.
        pageCount = viewPager.adapter?.count ?: 0
        currentPage = viewPager.currentItem
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With density 2 and 3 pages, radius 6 and gap 16 give 3*12 + 2*16 = 68 px. coerceAtLeast
        // keeps 0 pages at width 0 instead of minus one gap.
        val width = (pageCount * 2 * radius + (pageCount - 1).coerceAtLeast(0) * gap).toInt()
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize((2 * radius).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cy = height / 2f
        for (i in 0 until pageCount) {
            // Alpha 102 of 255 draws the other dots at about 40% opacity.
            paint.color = if (i == currentPage) Color.WHITE else Color.argb(102, 255, 255, 255)
            canvas.drawCircle(paddingLeft + radius + i * (2 * radius + gap), cy, radius, paint)
        }
    }
}
