package net.pellafen.redlessplay

import android.app.PictureInPictureParams
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Rational
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

/**
 * PiP поддерживается только во время просмотра live-канала.
 * [pipModeActive] — актуальное состояние PiP-режима.
 */
class MainActivity : ComponentActivity() {

    /** true, пока открыт live-плеер: при уходе из приложения включается PiP. */
    var livePlayerActive: Boolean = false

    /** true — приложение сейчас в PiP-режиме. Читается из Compose. */
    var pipModeActive: Boolean by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen must be installed before super.onCreate, or its theme is not applied.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent { PellaFenPlayApp() }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // PiP is requested only while the live player is open, and the API exists from Android O.
        if (!livePlayerActive || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // No repeated request when the window is already in PiP.
        if (isInPictureInPictureMode) return
        enterPictureInPictureMode(PictureInPictureParams.Builder().setAspectRatio(Rational(16, 9)).build())
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration,
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Compose state, so the UI recomposes when PiP starts or ends.
        pipModeActive = isInPictureInPictureMode
        // PiP закрыли: если окно не в фокусе — закрываем задачу.
        if (!isInPictureInPictureMode && livePlayerActive && !hasWindowFocus()) {
            // Clearing the flag first stops any later leave hint from entering PiP again.
            livePlayerActive = false
            finishAndRemoveTask()
        }
    }
}
