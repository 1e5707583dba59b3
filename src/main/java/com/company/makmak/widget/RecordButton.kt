package com.company.makmak.widget

import android.content.Context
import android.media.MediaRecorder
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatButton
import java.io.File

/**
 * Hold to record: recording starts when the button is pressed and ends when it is released. A
 * recording of at least one second is handed to the listener with its file path and length in
 * seconds; shorter ones, and gestures cancelled by the system, are discarded.
 */
class RecordButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {

    fun interface OnFinishedRecordListener {
        fun onFinishedRecord(audioPath: String, time: Int)
    }

    private var listener: OnFinishedRecordListener? = null
    private var recorder: MediaRecorder? = null
    private var audioFile: File? = null
    private var startTime = 0L
    private var idleText: CharSequence? = null

    fun setOnFinishedRecordListener(listener: OnFinishedRecordListener) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                isPressed = true
                startRecording()
            }
            MotionEvent.ACTION_UP -> {
                isPressed = false
                finishRecording(false)
            }
            MotionEvent.ACTION_CANCEL -> {
                isPressed = false
                finishRecording(true)
            }
        }
        return true
    }

    private fun startRecording() {
        val dir = context.externalCacheDir ?: context.cacheDir
        val file = File(dir, "voice_" + System.currentTimeMillis() + ".m4a")
        val mediaRecorder = MediaRecorder()
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setOutputFile(file.absolutePath)
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (e: Exception) {
            // No microphone or no permission: nothing is recorded.
            mediaRecorder.release()
            file.delete()
            return
        }
        recorder = mediaRecorder
        audioFile = file
        startTime = System.currentTimeMillis()
        idleText = text
        text = "鬆開 結束"
    }

    private fun finishRecording(cancel: Boolean) {
        val mediaRecorder = recorder ?: return
        val file = audioFile!!
        recorder = null
        audioFile = null
        text = idleText
        val seconds = ((System.currentTimeMillis() - startTime) / 1000).toInt()
        var recorded = true
        try {
            mediaRecorder.stop()
        } catch (e: RuntimeException) {
            // stop() fails when nothing was captured yet.
            recorded = false
        }
        mediaRecorder.release()
        if (cancel || !recorded || seconds < 1) {
            file.delete()
            return
        }
        listener?.onFinishedRecord(file.absolutePath, seconds)
    }
}
