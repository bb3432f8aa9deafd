/*
 * Wraps one LiveCategory and the screen's shared state into a no-argument callback that opens that
 * category when invoked, so a list item or button can hold a ready-made action. The MutableState
 * holders are passed by reference, so anything openCategory writes to them is seen by every
 * composable that reads the same holders.
 */
package net.pellafen.redlessplay

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class LiveCategoryOpenAction(
    private val category: LiveCategory,
    private val preferences: SharedPreferences,
    private val isTv: Boolean,
    private val username: String,
    private val password: String,
    private val pendingAdultCategory: MutableState<LiveCategory?>,
    private val parentalPin: MutableState<String>,
    private val parentalMessage: MutableState<String>,
    private val parentalDialogVisible: MutableState<Boolean>,
    private val selectorCategory: MutableState<LiveCategory?>,
    private val tvSelectedIndex: MutableState<Int>,
    private val selectorChannels: MutableState<List<LiveChannel>>,
    private val selectorError: MutableState<String>,
    private val selectorLoading: MutableState<Boolean>,
    private val allChannels: MutableState<List<LiveChannel>>,
) : () -> Unit {
    /**
     * Forwards every captured value unchanged to openCategory, so each call works on the states'
     * current contents rather than on values from construction time.
     */
    override fun invoke() {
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
            category = category,
        )
    }
}
