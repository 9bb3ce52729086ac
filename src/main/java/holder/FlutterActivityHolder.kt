/*
 * A single process-wide mutable slot for one activity reference, starting as null.
 */
package holder

import com.prirara.vstyle.flutter.FlutterBizActivity

/**
 * The running Flutter screen, set while it lives, so actions can go straight to it.
 */
object FlutterActivityHolder {
    var activity: FlutterBizActivity? = null
}
