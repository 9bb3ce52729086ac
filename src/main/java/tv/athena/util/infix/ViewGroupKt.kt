/*
 * Inflates a layout with this group's context and params, leaving the view unattached.
 */
package tv.athena.util.infix

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 *@param layoutResId View 的资源地址
 */
infix fun ViewGroup.inflate(
    layoutResId: Int
): View {
    return LayoutInflater.from(context).inflate(layoutResId, this, false)
}
