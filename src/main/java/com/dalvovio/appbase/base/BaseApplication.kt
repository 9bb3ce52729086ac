/*
 * Base Application that tracks process and activity state for the app. attachBaseContext sets up
 * RuntimeContext first. onCreate then stores the application context in INSTANCE. It also
 * registers lifecycle callbacks that keep a list of created activities and a count of started
 * ones, and observes the process lifecycle to set the foreground flag behind appIsBackGround.
 * Nothing in the class calls initProcessImportance or isMainProcess, so appIsForeGroundLaunch
 * stays false until some caller runs initProcessImportance.
 */
package com.dalvovio.appbase.base

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.dralavo.commonutil.system.RuntimeContext

open class BaseApplication : Application() {
    /**
     * Goes up on every activity start and down on every stop, so it equals the number of
     * activities started and not yet stopped.
     */
    private var curActivityCount: Int = 0

    /**
     * 应用启动的时候，提前判断是否来自前台
     */
    private var isForegroundLaunch = false

    /**
     * Stays false until the process lifecycle first reaches ON_START, so appIsBackGround reports
     * true before that.
     */
    private var onForeground: Boolean = false

    /**
     * Filled on create and emptied on destroy, so it holds strong references to every activity not
     * yet destroyed.
     */
    val activities = ArrayList<Activity>()

    val appIsBackGround: Boolean
        get() = !onForeground

    val appIsForeGroundLaunch get() = isForegroundLaunch

    companion object {
        /**
         * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var INSTANCE: Application
    }

    /**
     * True only when a running process entry has this pid and a name equal to the package name.
     * Any exception, including one from iterating a null process list, is printed and yields
     * false.
     */
    fun isMainProcess(context: Context): Boolean {
        try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processList = am.runningAppProcesses
            val mainProcessName = context.packageName
            val myPid = android.os.Process.myPid()
            for (info in processList) {
                if (info.pid == myPid && mainProcessName == info.processName) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs before onCreate, so RuntimeContext is initialized before INSTANCE is assigned or
        // any callbacks are registered.
        RuntimeContext.init(this)
    }

    fun registerActivityCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStarted(activity: Activity) {
                curActivityCount++
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityStopped(activity: Activity) {
                curActivityCount--
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityResumed(activity: Activity) {
            }
        })
    }

    fun observeAppForeground() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onBackground() {
                onForeground = false
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onForeground() {
                onForeground = true
            }
        })
    }

    /**
     * 用于识别是否来自后台
     */
    fun initProcessImportance(context: Context) {
        try {
            val mActivityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager

            val appProcessInfo = mActivityManager?.runningAppProcesses?.find {
                it.pid == android.os.Process.myPid()
            }

            // FOREGROUND or VISIBLE gives true. Every other importance gives false, and so does
            // null when no entry matches this pid.
            isForegroundLaunch = when (appProcessInfo?.importance) {
                ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND,
                ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE,
                -> true

                ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE,
                ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND,
                -> false

                else -> false
            }

            Log.i("BaseApplication", "isForegroundLaunch = $isForegroundLaunch")
        } catch (tr: Throwable) {
            tr.printStackTrace()
        }
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = applicationContext as Application
        registerActivityCallbacks(this)
        observeAppForeground()
    }
}
