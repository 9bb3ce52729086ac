/*
 * Holds one shared ChannelIdMap instance used to look up channel type ids.
 */
package com.dalvovio.push

internal object ChannelIds {


    val channelIdMap = ChannelIdMap()
}
