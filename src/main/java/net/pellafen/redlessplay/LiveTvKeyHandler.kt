/*
 * Handles remote-control key presses on a TV live screen. While the channel selector is open, the
 * D-pad moves a clamped highlight index, Enter opens the highlighted category or plays the
 * highlighted channel, and Left or Back steps back one level. While it is closed, Up and Down zap
 * and Center, Enter or Right open the selector. The MutableState holders are read at each press,
 * but tvVisibleItemCount and visibleCategories are fixed at construction, so the handler must be
 * rebuilt when they change. Returning true consumes the key.
 */
package net.pellafen.redlessplay

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class LiveTvKeyHandler(
    private val isTv: Boolean,
    private val tvVisibleItemCount: Int,
    private val visibleCategories: List<LiveCategory>,
    private val parentalDialogVisible: MutableState<Boolean>,
    private val parentalSetupVisible: MutableState<Boolean>,
    private val logoutConfirmationVisible: MutableState<Boolean>,
    private val accountMenuVisible: MutableState<Boolean>,
    private val selectorVisible: MutableState<Boolean>,
    private val tvSelectedIndex: MutableState<Int>,
    private val selectorCategory: MutableState<LiveCategory?>,
    private val preferences: SharedPreferences,
    private val username: String,
    private val password: String,
    private val pendingAdultCategory: MutableState<LiveCategory?>,
    private val parentalPin: MutableState<String>,
    private val parentalMessage: MutableState<String>,
    private val selectorChannels: MutableState<List<LiveChannel>>,
    private val selectorError: MutableState<String>,
    private val selectorLoading: MutableState<Boolean>,
    private val allChannels: MutableState<List<LiveChannel>>,
    private val activeZapCategoryId: MutableState<String>,
    private val activeChannel: MutableState<LiveChannel?>,
    private val categories: MutableState<List<LiveCategory>>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down events act, so one press runs once; on non-TV devices every key passes
        // through untouched.
        if (!isTv || event.type != KeyEventType.KeyDown) return false
        // While any dialog or menu is open, the handler steps aside and returns false, leaving
        // those keys for the overlay.
        if (parentalDialogVisible.value || parentalSetupVisible.value || logoutConfirmationVisible.value || accountMenuVisible.value) return false

        // The selector has two levels: a null selectorCategory means categories are listed,
        // otherwise that category's channels are.
        if (selectorVisible.value) {
            when (event.key) {
                Key.DirectionUp -> {
                    // Example: at index 0, Up computes -1 and coerceAtLeast keeps 0, so the
                    // highlight stops at the top; with zero items the key is still consumed.
                    if (tvVisibleItemCount > 0) {
                        tvSelectedIndex.value = (tvSelectedIndex.value - 1).coerceAtLeast(0)
                    }
                    return true
                }
                Key.DirectionDown -> {
                    // With zero items, coerceAtMost(-1) would push the index to -1, hence the
                    // guard. Example: with 5 items at index 4, Down computes 5, which is clamped
                    // to 4.
                    if (tvVisibleItemCount > 0) {
                        tvSelectedIndex.value = (tvSelectedIndex.value + 1).coerceAtMost(tvVisibleItemCount - 1)
                    }
                    return true
                }
                Key.Enter, Key.DirectionCenter -> {
                    if (selectorCategory.value == null) {
                        // getOrNull turns an index outside the list into a no-op instead of a
                        // crash, yet the press is still consumed below.
                        visibleCategories.getOrNull(tvSelectedIndex.value)
                            ?.let {
                                openCategory(
                                    preferences = preferences,
                                    isTv = isTv,
                                    username = username,
                                    password = password,
                                    pendingAdultCategory = pendingAdultCategory,
                                    parentalPin = parentalPin,
                                    parentalMessage = parentalMessage,
                                    parentalDialogVisible = parentalDialogVisible,
                                    selectorCategory = selectorCategory,
                                    tvSelectedIndex = tvSelectedIndex,
                                    selectorChannels = selectorChannels,
                                    selectorError = selectorError,
                                    selectorLoading = selectorLoading,
                                    allChannels = allChannels,
                                    category = it,
                                )
                            }
                    } else {
                        // Here the same index addresses selectorChannels.value, read at press
                        // time, so it picks from the channel list currently shown.
                        selectorChannels.value.getOrNull(tvSelectedIndex.value)
                            ?.let {
                                selectAndPlay(
                                    selectorCategory = selectorCategory,
                                    activeZapCategoryId = activeZapCategoryId,
                                    preferences = preferences,
                                    activeChannel = activeChannel,
                                    selectorVisible = selectorVisible,
                                    selectorChannels = selectorChannels,
                                    selectorError = selectorError,
                                    channel = it,
                                )
                            }
                    }
                    return true
                }
                // Left and Back step back one level: from a channel list to the category list, or
                // from the category list to closing the selector.
                Key.DirectionLeft, Key.Back -> {
                    if (selectorCategory.value != null) {
                        // Clearing the channels and the error and resetting the index to 0 puts
                        // the highlight on the first category instead of a stale channel position.
                        selectorCategory.value = null
                        selectorChannels.value = emptyList()
                        selectorError.value = ""
                        tvSelectedIndex.value = 0
                    } else {
                        selectorVisible.value = false
                    }
                    return true
                }
            }
            // Other keys are not consumed while the selector is open, so zapping cannot happen
            // behind it.
            return false
        }

        when (event.key) {
            // Up passes step 1 and Down passes step -1 to zap, so swapping them reverses the zap
            // direction.
            Key.DirectionUp -> {
                zap(
                    step = 1,
                    activeChannel = activeChannel,
                    allChannels = allChannels,
                    activeZapCategoryId = activeZapCategoryId,
                    preferences = preferences,
                    selectorVisible = selectorVisible,
                    selectorCategory = selectorCategory,
                    selectorChannels = selectorChannels,
                    selectorError = selectorError,
                    isTv = isTv,
                )
                return true
            }
            Key.DirectionDown -> {
                zap(
                    step = -1,
                    activeChannel = activeChannel,
                    allChannels = allChannels,
                    activeZapCategoryId = activeZapCategoryId,
                    preferences = preferences,
                    selectorVisible = selectorVisible,
                    selectorCategory = selectorCategory,
                    selectorChannels = selectorChannels,
                    selectorError = selectorError,
                    isTv = isTv,
                )
                return true
            }
            // Right works like Enter here and opens the selector.
            Key.DirectionCenter, Key.Enter, Key.DirectionRight -> {
                openSelector(
                    username = username,
                    password = password,
                    selectorVisible = selectorVisible,
                    tvSelectedIndex = tvSelectedIndex,
                    selectorCategory = selectorCategory,
                    selectorChannels = selectorChannels,
                    selectorError = selectorError,
                    categories = categories,
                    selectorLoading = selectorLoading,
                )
                return true
            }
        }
        // Unhandled keys return false so the system or other handlers can process them.
        return false
    }
}
