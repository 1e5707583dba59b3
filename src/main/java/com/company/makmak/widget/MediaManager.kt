package com.company.makmak.widget

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri

/**
 * Plays one audio clip (a URL or a file path) at a time.
 */
object MediaManager {

    private var mPlayer: MediaPlayer? = null

    /**
     * Starts the clip once it is prepared. The listener is also called when the clip cannot be
     * played, so callers can end their "playing" display either way.
     */
    fun playSound(context: Context, url: String, onCompletionListener: MediaPlayer.OnCompletionListener) {
        var player = mPlayer
        if (player == null) {
            player = MediaPlayer()
            mPlayer = player
        } else {
            player.reset()
        }
        // Returning false makes the player call the completion listener after an error.
        player.setOnErrorListener { mp, _, _ ->
            mp.reset()
            false
        }
        player.setOnCompletionListener(onCompletionListener)
        player.setOnPreparedListener { it.start() }
        try {
            player.setDataSource(context, Uri.parse(url))
            player.prepareAsync()
        } catch (e: Exception) {
            player.reset()
            onCompletionListener.onCompletion(player)
        }
    }

    /**
     * Stops what is playing; the player is kept for the next clip.
     */
    fun reset() {
        val player = mPlayer ?: return
        try {
            if (player.isPlaying) {
                player.stop()
            }
        } catch (e: IllegalStateException) {
        }
        player.reset()
    }

    fun release() {
        mPlayer?.release()
        mPlayer = null
    }
}
