package appservice

import android.app.Application

/**
 * The app-wide service the Application registers with the tracker, holding the Application.
 */
class AppService(val application: Application)
