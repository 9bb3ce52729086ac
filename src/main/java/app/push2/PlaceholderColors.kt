/*
 * Holds the placeholder background color resource ids and hands one out, chosen uniformly at
 * random.
 */
package app.push2

import com.midaza.push.R
import java.util.Random

/**
 * 所有可能的占位背景色
 * 后续如果扩充占位背景色, 可统一在这里添加
 *
 */
object PlaceholderColors {
    private val placeholderBgs = intArrayOf(
        R.color.push_placeholderBg1,
        R.color.push_placeholderBg2,
        R.color.push_placeholderBg3,
        R.color.push_placeholderBg4,
        R.color.push_placeholderBg5
    )
    /**
     * Returns a resource id, not a resolved color value.
     */
    fun pickRandomColor() : Int {
        return placeholderBgs[Random().nextInt(placeholderBgs.size)]
    }
}
