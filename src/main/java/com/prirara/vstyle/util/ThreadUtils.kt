/*
 * isMainThread compares the current thread with the main looper's thread, which is cached in a
 * file-level variable after the first lookup.
 */
package com.prirara.vstyle.util

import android.os.Looper

/**
 * 线程相关工具
 */

private var mainThread: Thread? = null

val isMainThread: Boolean
    get(){
        val currentThread = Thread.currentThread()
        if(mainThread == null){
            val mainLooper = Looper.getMainLooper()
            if(mainLooper != null){
                mainThread = mainLooper.thread
            }
        }
        return mainThread == currentThread
    }
