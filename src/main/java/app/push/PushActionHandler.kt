/*
 * Takes one action string; PushConfig hands out its implementation from getUserProfile.
 */
package app.push

/**
 * Opens what a push action (a deep link) points at.
 */
interface PushActionHandler {
    fun handleAction(action: String)
}
