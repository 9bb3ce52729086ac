/*
 * Keeps added platforms in order, duplicates included, and mirrors each known token into
 * PushAppHost's store whenever that store exists. saveToken does nothing for a null channel type.
 * platforms returns the backing list itself, so later adds show through it.
 */
package app.push2

import pushhost.PushAppHost

/**
 * The push platforms whose tokens the app keeps. Saving a token stores it and hands it to the
 * host's token store, which reports it; adding a platform hands on the token stored for it.
 */
class PushPlatformList {
    private val platforms = ArrayList<String>()

    fun add(platform: String) {
        platforms.add(platform)
        CityProvider.getToken(platform)?.let { PushAppHost.getStore()?.put(platform, it) }
    }

    fun saveToken(channelType: String?, token: String) {
        val channel = channelType ?: return
        CityProvider.saveToken(channel, token)
        PushAppHost.getStore()?.put(channel, token)
    }

    fun platforms(): List<String> = platforms
}
