package com.dalvovio.push

import app.push.EventReporter

/**
 * Every report is accepted and discarded; nothing is stored or sent.
 */
class PushScheduleListener : EventReporter {
    override fun report(title: String, durationMs: Long, startTime: String, endTime: String) {
        
    }
}
