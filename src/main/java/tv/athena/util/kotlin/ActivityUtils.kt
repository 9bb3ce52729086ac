package tv.athena.util.kotlin

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.IdRes
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * Anonymous classes have no simple name, so they fall back to the literal "TAG".
 */
inline fun <T : Any> T.TAG() = this::class.simpleName ?: "TAG"

/**
 * Uses commit(), so the change runs later on the main thread, and it throws if the activity's
 * state is already saved.
 */
private inline fun FragmentManager.transact(action: FragmentTransaction.() -> Unit) {
    beginTransaction().apply {
        action()
    }.commit()
}

/**
 * Adds the [fragment] to an [FragmentActivity] with arbitrary identity [tag]
 * @param fragment The fragment to be added.
 * @param tag The arbitrary identity [tag]
 */
fun FragmentActivity.addFragmentToActivity(
    fragment: Fragment,
    tag: String
) = supportFragmentManager.transact {
    // Added without a container, so the fragment gets no view slot in the layout.
    add(fragment, tag)
}

/**
 * Replaces the content of the container whose id is [frameId] with [fragment]
 * @param fragment The fragment to be added.
 * @param frameId The container id.
 */
fun FragmentActivity.replaceFragmentInActivity(
    fragment: Fragment, @IdRes frameId: Int
) = supportFragmentManager.transact {
    // Any fragments already in the container are removed first.
    replace(frameId, fragment)
}

fun Activity.restart(intentBuilder: Intent.() -> Unit = {}) {
    // Copies the current extras so the new instance starts with the same input.
    val defaultIntent = Intent(this, javaClass).apply {
        intent.extras?.let { putExtras(it) }
    }
    // The builder runs after the copy, so it can override or remove the copied extras.
    startActivity(defaultIntent.apply(intentBuilder))
    finish()
}

@RequiresApi(Build.VERSION_CODES.M)
fun Activity.restartApplication() {
    // The launcher intent with CLEAR_TASK and NEW_TASK starts the app on a fresh task.
    val restartApp = packageManager.getLaunchIntentForPackage(packageName)
    // restart application first clear task and create new task
    restartApp!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
    val pendingIntent = PendingIntent.getActivity(
        this, 666, restartApp, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    val alarm = getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // The alarm is held by the system, so it still fires about 100 ms later, after this process
    // exits.
    alarm.setExact(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent)
    // finish and kill current process
    finish()
    // Kills the process so the relaunch starts with a fresh runtime.
    System.exit(0)
}

inline val Context.appVersion: String
    get() {
        try {
            applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0)?.let { info ->
                return info.versionName ?: ""
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // An empty string means the package lookup failed.
        return ""
    }

inline val Context.appVersionCode: Int
    get() {
        try {
            applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0)?.let {
                return it.versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // 0 means the package lookup failed.
        return 0
    }
