/*
 * Renders one row of a lazy list of live TV categories, as a composable function value that the
 * list calls with its item scope and an index. The row looks up its category by index and is
 * highlighted only on TV, when the category's position among the visible categories equals the
 * shared selected index. A click runs a LiveCategoryOpenAction, which is given the shared
 * MutableState holders for the parental PIN dialog, the channel selector and the channel list. The
 * caller owns those holders. The row itself only reads the selected index.
 */
package net.pellafen.redlessplay

import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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

internal class LiveTvCategoryItem(
    private val items: List<LiveCategory>,
    private val visibleCategories: List<LiveCategory>,
    private val isTv: Boolean,
    private val preferences: SharedPreferences,
    private val username: String,
    private val password: String,
    private val tvSelectedIndex: MutableState<Int>,
    private val pendingAdultCategory: MutableState<LiveCategory?>,
    private val parentalPin: MutableState<String>,
    private val parentalMessage: MutableState<String>,
    private val parentalDialogVisible: MutableState<Boolean>,
    private val selectorCategory: MutableState<LiveCategory?>,
    private val selectorChannels: MutableState<List<LiveChannel>>,
    private val selectorError: MutableState<String>,
    private val selectorLoading: MutableState<Boolean>,
    private val allChannels: MutableState<List<LiveChannel>>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val category = items[index]
        // The position is taken in visibleCategories, not in items, and matched by id. Example: a
        // category third among the visible ones is highlighted when tvSelectedIndex is 2. A
        // category missing from that list gives -1.
        val selected =
            isTv &&
                visibleCategories.indexOfFirst { it.id == category.id } == tvSelectedIndex.value
        // The click handler is recreated only when its captured inputs change
        val onClick =
            remember(preferences, isTv, username, password, category) {
                // Only the listed values are remember keys. The MutableState holders are not, so
                // the remembered action keeps whichever holders it was first built with.
                LiveCategoryOpenAction(category, preferences, isTv, username, password, pendingAdultCategory, parentalPin, parentalMessage, parentalDialogVisible, selectorCategory, tvSelectedIndex, selectorChannels, selectorError, selectorLoading, allChannels)
            }
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(
                        if (selected) {
                            // The fill colour depends only on the selected flag. The rounded shape
                            // applies to the fill, and clicks cover the whole row before padding.
                            Color(0xAA5A1B20)
                        } else {
                            Color(0x551F1F1F)
                        },
                        RoundedCornerShape(8.dp),
                    )
                    .clickable(
                        onClick = onClick,
                    )
                    .padding(horizontal = 11.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 lets the name take all width left over, which keeps the marker at the row's
            // end.
            Text(
                text = category.name,
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            )
            Text(text = "›", color = Red, fontSize = 18.sp)
        }
    }
}
