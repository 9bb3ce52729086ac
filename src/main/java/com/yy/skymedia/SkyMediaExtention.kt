/*
 * Converts media parameters between the Sky types and the Flutter message classes in Messages, in
 * both directions. Outgoing converters widen Int fields to Long and build nested video and audio
 * messages with the sibling converters. Incoming converters assert every field with !!, so a
 * message missing any field throws NullPointerException. Shared true and false BooleanValueMessage
 * instances are exposed through getters that return the same object on each call.
 */
package com.yy.skymedia

import flutter.player.messages.Messages

private val FltBoolFalse = Messages.BooleanValueMessage().apply {
    setValue(false)
}
/**
 * Every caller gets this one instance, so calling setValue on it changes the value seen
 * everywhere.
 */
public val fltBoolFalse get() = FltBoolFalse
private val FltBoolTrue = Messages.BooleanValueMessage().apply {
    setValue(true)
}
public val fltBoolTrue get() = FltBoolTrue

/**
 * Widens each float to Double, so 0.1f becomes 0.10000000149011612; a null array gives null and an
 * empty one an empty list.
 */
private fun FloatArray?.toArrayList(): ArrayList<Double?>? {
    if (this == null) return null
    val list = arrayListOf<Double?>()
    this.forEach {
        list.add(it.toDouble())
    }
    return list
}

private fun ArrayList<*>?.toFloatArray(): FloatArray? {
    // Any element that is not a Number, null included, becomes 0.0f, so [1, "x", null, 2.5] maps
    // to [1.0, 0.0, 0.0, 2.5]; a null list gives null.
    return this?.map { if (it is Number) it.toFloat() else 0.0f }?.toFloatArray()
}


fun SkyAudioParams.toFltSkyAudioParams(): Messages.AudioParamsMessage {
    return Messages.AudioParamsMessage().apply {
        setFormat(this@toFltSkyAudioParams.format.toLong())
        setChannelCount(this@toFltSkyAudioParams.channelCount.toLong())
        setSampleRate(this@toFltSkyAudioParams.sampleRate.toLong())
    }
}

fun SkyEncodingParams.toFltSkyEncodingParams(): Messages.PlayParamsMessage {
    return Messages.PlayParamsMessage().apply {
        setVideoEnabled(this@toFltSkyEncodingParams.isVideoEnabled)
        setVideoHardencode(this@toFltSkyEncodingParams.isVideoHardencode)
        setVideoBitRate(this@toFltSkyEncodingParams.videoBitRate)
        // Nested params are turned into new message objects by the converters below.
        setVideoParams(this@toFltSkyEncodingParams.videoParams.toFltSkyVideoParams())
        setAudioEnabled(this@toFltSkyEncodingParams.isAudioEnabled)
        setAudioBitRate(this@toFltSkyEncodingParams.audioBitRate)
        setAudioParams(this@toFltSkyEncodingParams.audioParams.toFltSkyAudioParams())
        setDurationMode(this@toFltSkyEncodingParams.durationMode.toLong())
        setNotifyProgressInterval(this@toFltSkyEncodingParams.notifyProgressInterval.toLong())
    }
}

fun SkyTimeRange.toFltSkyTimeRange(): Messages.TimeRange {
    return Messages.TimeRange().apply {
        setBeginTime(this@toFltSkyTimeRange.beginTime)
        setEndTime(this@toFltSkyTimeRange.endTime)
    }
}

fun SkyVideoParams.toFltSkyVideoParams(): Messages.VideoParamsMessage {
    return Messages.VideoParamsMessage().apply {
        setWidth(this@toFltSkyVideoParams.width.toLong())
        setHeight(this@toFltSkyVideoParams.height.toLong())
        setFrameRate(this@toFltSkyVideoParams.frameRate)
        setScaleMode(this@toFltSkyVideoParams.scaleMode.toLong())
    }
}

fun Messages.AudioParamsMessage.toSkyAudioParams(): SkyAudioParams {
    return SkyAudioParams().apply {
        // toInt keeps only the low 32 bits of the Long, so 4294967297 arrives as 1.
        format = this@toSkyAudioParams.getFormat()!!.toInt()
        channelCount = this@toSkyAudioParams.getChannelCount()!!.toInt()
        sampleRate = this@toSkyAudioParams.getSampleRate()!!.toInt()
    }
}

fun Messages.PlayParamsMessage.toSkyEncodingParams(): SkyEncodingParams {
    return SkyEncodingParams().apply {
        isVideoEnabled = this@toSkyEncodingParams.isVideoEnabled()!!
        isVideoHardencode = this@toSkyEncodingParams.isVideoHardencode()!!
        videoBitRate = this@toSkyEncodingParams.getVideoBitRate()!!.toLong()
        // The nested video message is converted back with toSkyVideoParams and must be present, or
        // !! throws.
        videoParams = this@toSkyEncodingParams.getVideoParams()!!.toSkyVideoParams()
        isAudioEnabled = this@toSkyEncodingParams.isAudioEnabled()!!
        audioBitRate = this@toSkyEncodingParams.getAudioBitRate()!!.toLong()
        audioParams = this@toSkyEncodingParams.getAudioParams()!!.toSkyAudioParams()
        durationMode = this@toSkyEncodingParams.getDurationMode()!!.toInt()
        notifyProgressInterval = this@toSkyEncodingParams.getNotifyProgressInterval()!!.toInt()
    }
}

fun Messages.TimeRange.toSkyTimeRange(): SkyTimeRange {
    return SkyTimeRange().apply {
        // Both bounds are converted to Double, so a message carrying whole numbers still fills the
        // Double fields.
        beginTime = this@toSkyTimeRange.getBeginTime()!!.toDouble()
        endTime = this@toSkyTimeRange.getEndTime()!!.toDouble()
    }
}

fun Messages.VideoParamsMessage.toSkyVideoParams(): SkyVideoParams {
    return SkyVideoParams().apply {
        width = this@toSkyVideoParams.getWidth()!!.toInt()
        height = this@toSkyVideoParams.getHeight()!!.toInt()
        // Frame rate stays fractional while width, height and scale mode are narrowed to Int.
        frameRate =this@toSkyVideoParams.getFrameRate()!!.toDouble()
        scaleMode = this@toSkyVideoParams.getScaleMode()!!.toInt()
    }
}
