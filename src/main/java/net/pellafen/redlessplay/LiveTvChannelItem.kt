/*
 * Draws one clickable channel row in a lazy list and picks its background from the TV cursor and
 * the playing channel. The cursor check finds this channel's position in selectorChannels by id
 * and compares it with tvSelectedIndex, so the row's position in items is not used for focus. A
 * click runs a remembered LiveChannelSelectAction that receives the shared state holders. The row
 * only reads those states, so it recomposes when their values change.
 */
package net.pellafen.redlessplay

import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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

// One row of the live TV channel list; highlights the TV cursor position and the playing channel.
@Composable
internal fun LazyItemScope.LiveTvChannelItem(
    items: List<LiveChannel>,
    index: Int,
    isTv: Boolean,
    activeZapCategoryId: MutableState<String>,
    preferences: SharedPreferences,
    activeChannel: MutableState<LiveChannel?>,
    selectorChannels: MutableState<List<LiveChannel>>,
    tvSelectedIndex: MutableState<Int>,
    selectorCategory: MutableState<LiveCategory?>,
    selectorVisible: MutableState<Boolean>,
    selectorError: MutableState<String>
) {
    // Throws if index is outside items, so the caller must pass an index that belongs to this
    // list.
    val channel = items[index]
    // Matches by id, so a refreshed channel object with the same id still counts as playing. When
    // activeChannel is null, no row is selected.
    val selected = channel.id == activeChannel.value?.id
    // If the channel is absent from selectorChannels, indexOfFirst yields -1, and the row counts
    // as focused only when tvSelectedIndex is also -1. For example, a channel at position 3 with
    // tvSelectedIndex 3 is focused.
    val selectorFocused = (selectorChannels.value.indexOfFirst { selectorChannel ->
        selectorChannel.id == channel.id
    } == tvSelectedIndex.value)
    // On TV, cursor focus outranks the playing highlight; elsewhere focus is ignored. Padding
    // comes after clickable, so the whole rounded background is the touch area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (isTv && selectorFocused) Color(0xAA5A1B20)
                else if (selected) Color(0x88451A1E)
                else Color(0x551F1F1F),
                RoundedCornerShape(8.dp),
            )
            .clickable(
                onClick = remember(activeZapCategoryId, preferences, activeChannel, channel) {
                    // The remembered action is rebuilt only when these keys change. The state
                    // holders are passed themselves rather than their values.
                    LiveChannelSelectAction(
                        channel = channel,
                        selectorCategory = selectorCategory,
                        activeZapCategoryId = activeZapCategoryId,
                        preferences = preferences,
                        activeChannel = activeChannel,
                        selectorVisible = selectorVisible,
                        selectorChannels = selectorChannels,
                        selectorError = selectorError,
                    )
                },
            )
            .padding(horizontal = 11.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ChannelLogo(channel.icon, channel.name)
        Spacer(Modifier.width(9.dp))
        // A number of zero or below shows a dash, and the fixed width keeps names aligned across
        // rows.
        Text(
            text = if (channel.number > 0) channel.number.toString() else "—",
            modifier = Modifier.width(30.dp),
            color = Red,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
        // Weight makes the name fill the remaining width, which pushes the dot to the row's end.
        Text(
            text = channel.name,
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        )
        if (selected) {
            Text("●", color = Red, fontSize = 9.sp)
        }
    }
}
