package net.pellafen.redlessplay

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs a blocking panel call off the main thread and hands its result back on the main thread.
 */
internal fun <T> loadInBackground(load: () -> T, onResult: (Result<T>) -> Unit) {
    MainScope().launch { onResult(withContext(Dispatchers.IO) { runCatching(load) }) }
}

internal fun isAdultCategory(category: LiveCategory): Boolean =
    category.name.lowercase().let { name -> listOf("adult", "xxx", "18+").any { it in name } }

/**
 * Shows the selector at the category level. The categories are loaded from the panel only once.
 */
internal fun openSelector(
    username: String,
    password: String,
    selectorVisible: MutableState<Boolean>,
    tvSelectedIndex: MutableState<Int>,
    selectorCategory: MutableState<LiveCategory?>,
    selectorChannels: MutableState<List<LiveChannel>>,
    selectorError: MutableState<String>,
    categories: MutableState<List<LiveCategory>>,
    selectorLoading: MutableState<Boolean>,
) {
    selectorVisible.value = true
    selectorCategory.value = null
    tvSelectedIndex.value = 0
    selectorChannels.value = emptyList()
    selectorError.value = ""
    if (categories.value.isNotEmpty() || selectorLoading.value) return
    selectorLoading.value = true
    loadInBackground({ PanelClient.liveCategories(username, password) }) { result ->
        selectorLoading.value = false
        result.onSuccess { categories.value = it }.onFailure { selectorError.value = it.message ?: "$it" }
    }
}

/**
 * Opens one category in the selector. An adult category asks for the parental PIN first while one
 * is saved.
 */
internal fun openCategory(
    preferences: SharedPreferences,
    isTv: Boolean,
    username: String,
    password: String,
    pendingAdultCategory: MutableState<LiveCategory?>,
    parentalPin: MutableState<String>,
    parentalMessage: MutableState<String>,
    parentalDialogVisible: MutableState<Boolean>,
    selectorCategory: MutableState<LiveCategory?>,
    tvSelectedIndex: MutableState<Int>,
    selectorChannels: MutableState<List<LiveChannel>>,
    selectorError: MutableState<String>,
    selectorLoading: MutableState<Boolean>,
    allChannels: MutableState<List<LiveChannel>>,
    category: LiveCategory,
) {
    if (isAdultCategory(category) && !preferences.getString("parental_pin", null).isNullOrEmpty()) {
        pendingAdultCategory.value = category
        parentalPin.value = ""
        parentalMessage.value = ""
        parentalDialogVisible.value = true
        return
    }
    showCategory(username, password, selectorCategory, tvSelectedIndex, selectorChannels, selectorError, selectorLoading, allChannels, category)
}

/**
 * Lists a category's channels from allChannels, or loads them from the panel and keeps them there.
 */
internal fun showCategory(
    username: String,
    password: String,
    selectorCategory: MutableState<LiveCategory?>,
    tvSelectedIndex: MutableState<Int>,
    selectorChannels: MutableState<List<LiveChannel>>,
    selectorError: MutableState<String>,
    selectorLoading: MutableState<Boolean>,
    allChannels: MutableState<List<LiveChannel>>,
    category: LiveCategory,
) {
    selectorCategory.value = category
    tvSelectedIndex.value = 0
    selectorError.value = ""
    selectorChannels.value = allChannels.value.filter { it.categoryId == category.id }
    if (selectorChannels.value.isNotEmpty()) return
    selectorLoading.value = true
    loadInBackground({ PanelClient.liveChannels(username, password, category.id) }) { result ->
        selectorLoading.value = false
        result.onSuccess { loaded ->
            allChannels.value = allChannels.value + loaded
            if (selectorCategory.value == category) selectorChannels.value = loaded
        }.onFailure { selectorError.value = it.message ?: "$it" }
    }
}

/**
 * Plays a channel: its category becomes the zap category, it is saved as the last channel, and
 * the selector closes.
 */
internal fun selectAndPlay(
    selectorCategory: MutableState<LiveCategory?>,
    activeZapCategoryId: MutableState<String>,
    preferences: SharedPreferences,
    activeChannel: MutableState<LiveChannel?>,
    selectorVisible: MutableState<Boolean>,
    selectorChannels: MutableState<List<LiveChannel>>,
    selectorError: MutableState<String>,
    channel: LiveChannel,
) {
    activeZapCategoryId.value = selectorCategory.value?.id ?: channel.categoryId
    preferences.edit()
        .putString("last_channel_id", channel.id)
        .putString("last_channel_name", channel.name)
        .putString("last_channel_icon", channel.icon)
        .putInt("last_channel_number", channel.number)
        .apply()
    activeChannel.value = channel
    selectorVisible.value = false
    selectorChannels.value = emptyList()
    selectorError.value = ""
}

/**
 * Plays the next (step 1) or previous (step -1) channel of the zap category, wrapping at both ends.
 * Without a zap category, the active channel's own category is used.
 */
internal fun zap(
    step: Int,
    activeChannel: MutableState<LiveChannel?>,
    allChannels: MutableState<List<LiveChannel>>,
    activeZapCategoryId: MutableState<String>,
    preferences: SharedPreferences,
    selectorVisible: MutableState<Boolean>,
    selectorCategory: MutableState<LiveCategory?>,
    selectorChannels: MutableState<List<LiveChannel>>,
    selectorError: MutableState<String>,
    isTv: Boolean,
) {
    val current = activeChannel.value ?: return
    val categoryId = activeZapCategoryId.value.ifEmpty {
        (allChannels.value.firstOrNull { it.id == current.id } ?: current).categoryId
    }
    val channels = allChannels.value.filter { it.categoryId == categoryId }
    if (channels.isEmpty()) return
    val index = channels.indexOfFirst { it.id == current.id }
    val next = if (index < 0) channels.first() else channels[(index + step).mod(channels.size)]
    selectAndPlay(selectorCategory, activeZapCategoryId, preferences, activeChannel, selectorVisible, selectorChannels, selectorError, next)
}
