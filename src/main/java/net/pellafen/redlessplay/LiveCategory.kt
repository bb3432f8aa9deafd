package net.pellafen.redlessplay

/**
 * A live-TV category of the panel; channels name it by id in LiveChannel.categoryId.
 */
data class LiveCategory(
    val id: String,
    val name: String,
)
