/*
 * On effect disposal, removes the listener and then releases the player, which cannot be used
 * again afterward.
 */
package net.pellafen.redlessplay

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class LivePlayerDisposable(
    private val player: ExoPlayer,
    private val listener: LivePlayerListener,
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
        player.release()
    }
}
