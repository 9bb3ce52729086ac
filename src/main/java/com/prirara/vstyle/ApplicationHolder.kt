/*
 * Holds a process-wide Application reference that stays null until assigned.
 */
package com.prirara.vstyle

import android.app.Application

object ApplicationHolder {

    var application: Application? = null
}
