/*
 * Immutable channel record with id, name and icon, where number and category are optional.
 */
package net.pellafen.redlessplay

data class LiveChannel(
    val id: String,
    val name: String,
    val icon: String,
    val number: Int = 0,
    val categoryId: String = ""
)
