/*
 * Binds one LiveChannel and the shared selector and playback state into a no-argument callback, so
 * picking that channel runs selectAndPlay with it.
 */
package net.pellafen.redlessplay

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class LiveChannelSelectAction(
    private val channel: LiveChannel,
    private val selectorCategory: MutableState<LiveCategory?>,
    private val activeZapCategoryId: MutableState<String>,
    private val preferences: SharedPreferences,
    private val activeChannel: MutableState<LiveChannel?>,
    private val selectorVisible: MutableState<Boolean>,
    private val selectorChannels: MutableState<List<LiveChannel>>,
    private val selectorError: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // LiveTvKeyHandler also calls selectAndPlay, so touch selection and remote selection go
        // through the same function.
        selectAndPlay(
            selectorCategory = selectorCategory,
            activeZapCategoryId = activeZapCategoryId,
            preferences = preferences,
            activeChannel = activeChannel,
            selectorVisible = selectorVisible,
            selectorChannels = selectorChannels,
            selectorError = selectorError,
            channel = channel,
        )
    }
}
