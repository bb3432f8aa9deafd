/*
 * Undoes live-player screen changes when the owning Compose DisposableEffect is disposed. It
 * clears the main activity's livePlayerActive flag, releases the orientation lock and shows the
 * system bars again.
 */
package net.pellafen.redlessplay

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

internal class ActivityRestoreEffect(
    private val mainActivity: MainActivity?,
    private val activity: Activity?,
) : DisposableEffectResult {
    override fun dispose() {
        mainActivity?.livePlayerActive = false
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // Safe calls mean a null activity or window skips that step instead of throwing.
        activity?.window?.let { window ->
            WindowCompat.setDecorFitsSystemWindows(window, true)
            WindowCompat.getInsetsController(window, window.decorView)
                .show(WindowInsetsCompat.Type.systemBars())
        }
    }
}
