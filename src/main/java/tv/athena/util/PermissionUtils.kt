/*
 * Tests microphone and camera access by opening the hardware, not by asking about granted
 * permissions. The audio check starts a 44100 Hz stereo 16-bit recorder and then reads from it.
 * The camera check looks for a camera facing the requested way and tries to open it up to three
 * times. Both checks log what went wrong and return false on failure.
 */
package tv.athena.util

import android.hardware.Camera
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import tv.athena.util.log.ULog

/**
 * @DES    检查权限
 */

object PermissionUtils {

    private const val TAG = "PermissionUtils"

    @JvmStatic
    fun checkAudioAuth(): Boolean {
        val sampleFrequency = 44100
        val format = AudioFormat.ENCODING_PCM_16BIT

        val minBufferSize = AudioRecord.getMinBufferSize(
            sampleFrequency,
            AudioFormat.CHANNEL_IN_STEREO, format
        )

        val audioRecord: AudioRecord

        try {
            audioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC, sampleFrequency,
                AudioFormat.CHANNEL_IN_STEREO, format, minBufferSize
            )

            audioRecord.startRecording()
        } catch (e: Throwable) {
            // Any Throwable from building or starting the recorder, such as a refused microphone,
            // counts as no access.
            ULog.e(TAG, {}, e)
            return false
        }

        // Only a recording or stopped recorder is accepted; a recording one is probed by a read
        if (audioRecord.recordingState != AudioRecord.RECORDSTATE_RECORDING &&
            audioRecord.recordingState != AudioRecord.RECORDSTATE_STOPPED
        ) {
            return false
        }

        // A recorder still stopped after startRecording is released and counted as granted,
        // without any read.
        if (audioRecord.recordingState == AudioRecord.RECORDSTATE_STOPPED) {
            audioRecord.release()
            return true
        }

        val buffer = ByteArray(minBufferSize)
        val size = audioRecord.read(buffer, 0, 1024)
        // Releases the microphone so later recorders can open it, whatever the read gave.
        audioRecord.stop()
        audioRecord.release()
        // Only a read that returns at least one byte proves access. Zero, ERROR_INVALID_OPERATION
        // or any other negative code returns false.
        if (size == AudioRecord.ERROR_INVALID_OPERATION) {
            return false
        } else if (size > 0) {
            return true
        } else {
            return false
        }
    }

    /**
     * 检查摄像头权限是否开启
     * @param isCameraFront 是否是优先打开前置摄像头，true优先打开前置，false优先打开后置
     * @return true 已经打开, false 没有打开
     */
    @JvmStatic
    fun checkCameraAuth(isCameraFront: Boolean): Boolean {

        // -1 means no camera facing the requested way was found, or the lookup threw. Index 0 is
        // then used in its place.
        var cameraId = -1
        try {
            val cameraInfo = Camera.CameraInfo()
            val numberOfCameras = Camera.getNumberOfCameras()
            for (i in 0 until numberOfCameras) {
                Camera.getCameraInfo(i, cameraInfo)
                if (isCameraFront && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i
                    break
                } else if (!isCameraFront && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i
                    break
                }
            }
        } catch (e: Exception) {
            ULog.i(TAG, "CameraInfo:$e")
        }

        if (cameraId == -1) {
            cameraId = 0
        }

        var camera: Camera? = null
        val tryNum = 2
        // The range 0..tryNum includes both ends, so with tryNum = 2 the camera is opened at most
        // three times (i = 0, 1, 2).
        for (i in 0..tryNum) {
            try {
                camera = Camera.open(cameraId)
                // Reads the parameters and writes them back, so a camera that opens but refuses
                // configuration also fails this attempt.
                camera!!.parameters = camera.parameters
                ULog.i(TAG, "openCamera OK cameraID:$cameraId try time=$i")
                // The finally block still runs after this return, so the camera is released before
                // true reaches the caller.
                return true
            } catch (e: Exception) {
                ULog.e(TAG, "openCamera cameraID:$cameraId try time=$i ", e)
            } finally {
                // Runs after success and after failure alike. Setting camera to null keeps the
                // next attempt from releasing the same instance again.
                if (camera != null) {
                    try {
                        camera.release()
                        camera = null
                    } catch (e: Exception) {
                        ULog.e(TAG, "checkRecordAuth release IOException ", e)
                    }
                }
            }
        }
        // Reached only after all three open attempts have thrown.
        return false
    }

}
