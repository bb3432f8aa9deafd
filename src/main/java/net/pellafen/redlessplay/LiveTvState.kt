package net.pellafen.redlessplay

import android.content.SharedPreferences
import androidx.compose.runtime.mutableStateOf

/**
 * The state holders of the signed-in app, with the account from the preferences. The live-TV
 * actions are handed the holders one by one, so their changes land here.
 */
internal class LiveTvState(val preferences: SharedPreferences) {
    val username = preferences.getString("username", "") ?: ""
    val password = preferences.getString("password", "") ?: ""
    val allChannels = mutableStateOf(emptyList<LiveChannel>())
    val categories = mutableStateOf(emptyList<LiveCategory>())

    // The last channel, when one is saved, so a start resumes it.
    val activeChannel = mutableStateOf(
        preferences.getString("last_channel_id", null)?.let {
            LiveChannel(
                id = it,
                name = preferences.getString("last_channel_name", "") ?: "",
                icon = preferences.getString("last_channel_icon", "") ?: "",
                number = preferences.getInt("last_channel_number", 0),
            )
        },
    )
    val activeZapCategoryId = mutableStateOf("")
    val selectorVisible = mutableStateOf(false)
    val selectorCategory = mutableStateOf<LiveCategory?>(null)
    val selectorChannels = mutableStateOf(emptyList<LiveChannel>())
    val selectorError = mutableStateOf("")
    val selectorLoading = mutableStateOf(false)
    val tvSelectedIndex = mutableStateOf(0)
    val pendingAdultCategory = mutableStateOf<LiveCategory?>(null)
    val parentalPin = mutableStateOf("")
    val parentalMessage = mutableStateOf("")
    val parentalDialogVisible = mutableStateOf(false)
    val parentalSetupVisible = mutableStateOf(false)
    val logoutConfirmationVisible = mutableStateOf(false)
    val accountMenuVisible = mutableStateOf(false)

    fun openSelector() = openSelector(
        username, password, selectorVisible, tvSelectedIndex, selectorCategory, selectorChannels,
        selectorError, categories, selectorLoading,
    )

    fun zap(step: Int, isTv: Boolean) = zap(
        step, activeChannel, allChannels, activeZapCategoryId, preferences, selectorVisible,
        selectorCategory, selectorChannels, selectorError, isTv,
    )

    fun keyHandler(isTv: Boolean) = LiveTvKeyHandler(
        isTv,
        if (selectorCategory.value == null) categories.value.size else selectorChannels.value.size,
        categories.value, parentalDialogVisible, parentalSetupVisible, logoutConfirmationVisible,
        accountMenuVisible, selectorVisible, tvSelectedIndex, selectorCategory, preferences, username,
        password, pendingAdultCategory, parentalPin, parentalMessage, selectorChannels, selectorError,
        selectorLoading, allChannels, activeZapCategoryId, activeChannel, categories,
    )

    fun categoryItem(isTv: Boolean) = categories.value.let {
        LiveTvCategoryItem(
            it, it, isTv, preferences, username, password, tvSelectedIndex, pendingAdultCategory,
            parentalPin, parentalMessage, parentalDialogVisible, selectorCategory, selectorChannels,
            selectorError, selectorLoading, allChannels,
        )
    }

    /** Leaves the live screen for the channel list. */
    fun closeLive() {
        activeChannel.value = null
        activeZapCategoryId.value = ""
        selectorCategory.value = null
    }
}
