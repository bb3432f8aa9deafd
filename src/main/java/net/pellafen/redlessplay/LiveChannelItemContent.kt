/*
 * Renders one row of a lazy list of live channels, picking the channel by its index in the given
 * list. Tapping a row saves the channel's id, name, icon and number to shared preferences under
 * last_channel_ keys. It then sets the shared selectedChannel state to that channel, so readers of
 * that state see the new choice. The row shows the name, stretched across the free width, followed
 * by a play glyph.
 */
package net.pellafen.redlessplay

import android.content.SharedPreferences
import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class LiveChannelItemContent(
    private val items: List<LiveChannel>,
    private val preferences: SharedPreferences,
    private val selectedChannel: MutableState<LiveChannel?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be within items, or this throws.
        val channel = items[index]
        // Keyed on preferences, channel and selectedChannel, the click lambda is rebuilt only when
        // one of them changes, so clickable gets the same callback across recompositions.
        val onClickChannel = remember(preferences, channel, selectedChannel) {
            {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                preferences.edit()
                    .putString("last_channel_id", channel.id)
                    .putString("last_channel_name", channel.name)
                    .putString("last_channel_icon", channel.icon)
                    .putInt("last_channel_number", channel.number)
                    .apply()
                // The selection is set after saving, so code reacting to it can already read the
                // stored last channel.
                selectedChannel.value = channel
            }
        }
        // background and clickable come before padding, so the rounded fill and the tap area also
        // cover the padded space.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF141414), RoundedCornerShape(9.dp))
                .clickable(onClick = onClickChannel)
                .padding(horizontal = 15.dp, vertical = 11.dp),
        ) {
            // weight(1f) gives the name all width the glyph leaves, pushing the glyph to the right
            // edge.
            Text(
                text = channel.name,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.weight(1f),
            )
            Text(
                text = "▶",
                color = Red,
                fontSize = 13.sp,
            )
        }
    }
}
