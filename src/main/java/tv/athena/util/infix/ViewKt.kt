/*
 * Infix shorthand forwarding each click on the view to a lambda.
 */
package tv.athena.util.infix

import android.view.View

infix fun View.click(listener: (view: View) -> Unit) {
    setOnClickListener { listener(it) }
}
