/*
 * The app's start on this machine, with Robolectric as its host in place of an Android device: it
 * starts the panel's stand-in, creates MainActivity and prints the texts that its screen shows.
 * The README's start command runs it; surefire's default includes leave it out of the tests.
 */
package net.pellafen.redlessplay

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        PanelStandIn.start()
        println("panel stand-in at $panelServer")
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .forEach { println("screen: " + it.config[SemanticsProperties.Text].joinToString()) }
    }
}
