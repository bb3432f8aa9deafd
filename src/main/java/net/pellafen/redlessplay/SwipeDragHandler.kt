/*
 * Turns vertical drag gestures into swipe-up and swipe-down callbacks. The shared dragDistance
 * state adds up the drag's signed movement. It is reset at start, end and cancel, and it is
 * checked against the threshold only when the drag ends.
 */
package net.pellafen.redlessplay

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal class SwipeDragHandler(
    private val dragDistance: MutableState<Float>,
    private val onSwipeUp: () -> Unit,
    private val onSwipeDown: () -> Unit,
) {
    suspend fun handle(pointerInputScope: PointerInputScope) {
        // This suspends, handling one gesture after another, until the pointer input scope is
        // cancelled.
        pointerInputScope.detectVerticalDragGestures(
            onDragStart = { dragDistance.value = 0f },
            onDragEnd = {
                // A swipe fires once the total drag reaches 90px in either direction
                when {
                    // Upward drags are negative. For example, -40 then -60 gives -100, which calls
                    // onSwipeUp, while a total of 50 calls nothing.
                    dragDistance.value <= -90f -> onSwipeUp()
                    dragDistance.value >= 90f -> onSwipeDown()
                }
                dragDistance.value = 0f
            },
            onDragCancel = { dragDistance.value = 0f },
            onVerticalDrag = { change, dragAmount ->
                change.consume()
                dragDistance.value = dragDistance.value + dragAmount
            },
        )
    }
}
