package tv.athena.crash.impl.log

/**
 * Placeholders that CrashLogAdapter logs when a caller passes a null tag or message.
 */
const val MSG_CONTENT = "msg=null"
const val MSG_TAG = "TAG"
