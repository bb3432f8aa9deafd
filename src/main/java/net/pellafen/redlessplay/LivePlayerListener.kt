package net.pellafen.redlessplay

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

/**
 * Shows a playback error on the live screen and clears it once playback is ready.
 */
internal class LivePlayerListener(
    private val playbackError: MutableState<String>,
) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        playbackError.value = error.message ?: error.errorCodeName
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) playbackError.value = ""
    }
}
