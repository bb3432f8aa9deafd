/*
 * Listens for player track changes and looks only at audio-type groups. It scans them by group and
 * then by track index, and writes at most one override into the player's track selection
 * parameters.
 */
package net.pellafen.redlessplay

import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer

// Ensures an audio track is active: when no audio track is selected,
// the first supported one is forced.
internal class TrackSelectionListener(
    private val exoPlayer: ExoPlayer,
) : Player.Listener {
    override fun onTracksChanged(tracks: Tracks) {
        val audioGroups = tracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO }
        val anySelected = audioGroups.any { group ->
            (0 until group.length).any { group.isTrackSelected(it) }
        }
        // If the override leads to another track change where that track is selected, the listener
        // stops here.
        if (anySelected) return
        for (group in audioGroups) {
            for (i in 0 until group.length) {
                if (group.isTrackSupported(i)) {
                    // The override is built on the current parameters, so other settings are kept.
                    exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters
                        .buildUpon()
                        .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, i))
                        .build()
                    // Only the first supported track is used. With no audio groups or no supported
                    // track, the selection stays unchanged.
                    return
                }
            }
        }
    }
}
