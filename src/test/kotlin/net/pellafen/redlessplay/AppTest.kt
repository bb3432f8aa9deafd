package net.pellafen.redlessplay

import android.content.Context
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The jobs of the app, through MainActivity against the panel's stand-in. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * An empty rule attaches to whatever activity the test launches itself, so ActivityScenario,
     * not the rule, owns MainActivity here.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * This is the same store the app reads; these tests set or assert its keys username, password,
     * last_channel_id and parental_pin.
     */
    private val preferences = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("redlessplay", Context.MODE_PRIVATE)
    /**
     * Captured at construction so that close can undo unreachablePanelShowsTheSelectorsError,
     * which points panelServer at port 1.
     */
    private val server = panelServer
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun startPanel() {
        PanelStandIn.start()
        PanelStandIn.requests.clear()
    }

    @After
    fun close() {
        // Restores the address before the next test; left at port 1, the panel calls of later
        // tests would go there.
        panelServer = server
        scenario.close()
    }

    /**
     * With signedIn false no credentials are written, so the app opens on sign-in; a given
     * lastChannel is what the tests expect the app to resume at start.
     */
    private fun launch(signedIn: Boolean = true, lastChannel: String? = null) {
        val editor = preferences.edit()
        if (signedIn) editor.putString("username", "demo").putString("password", "demo123")
        lastChannel?.let { editor.putString("last_channel_id", it) }
        // commit, not apply, so the values are written synchronously before the activity starts
        // and reads them.
        editor.commit()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Polls for up to 5000 ms until any node shows the text and throws on timeout; substring true
     * also matches longer texts, such as an error with details after it.
     */
    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    private fun signIn(password: String) {
        launch(signedIn = false)
        compose.onNodeWithText("Username").performTextInput("demo")
        compose.onNodeWithText("Password").performTextInput(password)
        compose.onNodeWithText("Sign in").performClick()
    }

    private fun enterPin(pin: String) {
        // Cleared first so that a second entry, as after a wrong PIN, replaces the digits instead
        // of appending to them.
        compose.onNodeWithText("PIN").performTextClearance()
        compose.onNodeWithText("PIN").performTextInput(pin)
        compose.onNodeWithText("OK").performClick()
    }

    private fun play(name: String) {
        waitFor(name)
        compose.onNodeWithText(name).performClick()
    }

    /**
     * Clicks the middle of the root; while a channel plays, the tests rely on this to open the
     * selector.
     */
    private fun tap() = compose.onRoot().performTouchInput { click() }

    private fun lastChannel() = preferences.getString("last_channel_id", null)

    @Test
    fun signInReachesTheChannelList() {
        signIn("demo123")
        waitFor("Red News")
        compose.onNodeWithText("Goal TV").assertExists()
        assertEquals("demo", preferences.getString("username", null))
    }

    @Test
    fun wrongPasswordIsRefused() {
        signIn("wrong")
        waitFor("Wrong username or password")
        assertNull(preferences.getString("username", null))
    }

    @Test
    fun logOutAsksThenReturnsToSignIn() {
        launch()
        compose.onNodeWithText("Account").performClick()
        compose.onNodeWithText("Log out").performClick()
        // The second Log out is the confirmation that the first click asks for.
        compose.onNodeWithText("Log out").performClick()
        compose.onNodeWithText("Sign in").assertExists()
        assertNull(preferences.getString("password", null))
    }

    @Test
    fun playingAChannelRequestsItsStreamAndSavesIt() {
        launch()
        play("World Report")
        // The stream path carries the account and the channel id, as
        // /live/username/password/id.ts.
        compose.waitUntil(5_000) { "/live/demo/demo123/102.ts" in PanelStandIn.requests }
        assertEquals("102", lastChannel())
    }

    @Test
    fun startWithASavedChannelResumesIt() {
        launch(lastChannel = "203")
        compose.waitUntil(5_000) { "/live/demo/demo123/203.ts" in PanelStandIn.requests }
        // No channel list is shown, because the saved id 203 is played straight away.
        compose.onNodeWithText("Channels").assertDoesNotExist()
    }

    @Test
    fun selectorListsCategoriesThenOneCategorysChannels() {
        launch(lastChannel = "101")
        tap()
        play("Sports")
        waitFor("Goal TV")
        // Red News belongs to News, so its absence shows that only the chosen category's channels
        // are listed.
        compose.onNodeWithText("Red News").assertDoesNotExist()
        play("Goal TV")
        assertEquals("201", lastChannel())
    }

    @Test
    fun unreachablePanelShowsTheSelectorsError() {
        launch(lastChannel = "101")
        // Changed after launch, so the saved channel has already been requested and only the
        // selector's later loads go to port 1, which the test expects to fail.
        panelServer = "http://localhost:1"
        tap()
        waitFor("Could not load", substring = true)
    }

    @Test
    fun adultCategoryAsksForThePinThatWasSet() {
        launch(lastChannel = "101")
        compose.onNodeWithText("Account").performClick()
        compose.onNodeWithText("Parental PIN").performClick()
        // Two digits are refused; only 1234 reaches preferences, stored as the plain digits.
        enterPin("12")
        compose.onNodeWithText("The PIN must be 4 digits").assertExists()
        enterPin("1234")
        assertEquals("1234", preferences.getString("parental_pin", null))
        tap()
        play("Adult 18+")
        // A wrong PIN keeps the category's channels hidden, and the right one then reveals Night
        // One.
        enterPin("0000")
        compose.onNodeWithText("Wrong PIN").assertExists()
        compose.onNodeWithText("Night One").assertDoesNotExist()
        enterPin("1234")
        waitFor("Night One")
    }

    @Test
    fun swipesZapThroughTheCategoryAndWrap() {
        launch()
        // City Today is the last of News: swipe up moves to the next channel and wraps to 101, and
        // swipe down steps back past the start and wraps to 103.
        play("City Today")
        compose.onRoot().performTouchInput { swipeUp() }
        assertEquals("101", lastChannel())
        compose.onRoot().performTouchInput { swipeDown() }
        assertEquals("103", lastChannel())
    }

    /**
     * Runs with the television UI-mode qualifier, where the remote keys below are the input.
     */
    @Config(qualifiers = "television")
    @Test
    fun remoteKeysZapAndDriveTheSelector() {
        launch()
        play("Red News")
        // Sends the key to whichever node holds focus, as a remote would.
        val key = { key: Key -> compose.onNode(isFocused()).performKeyInput { pressKey(key) } }
        // Up zaps from Red News to the next channel, so 102 is saved.
        key(Key.DirectionUp)
        assertEquals("102", lastChannel())
        // Center opens the selector on the categories; Down then moves focus from News to Sports
        // and Enter opens it.
        key(Key.DirectionCenter)
        waitFor("Sports")
        key(Key.DirectionDown)
        key(Key.Enter)
        waitFor("Goal TV")
        // Down moves from Goal TV (201) to the next channel and Enter plays it, saving 202.
        key(Key.DirectionDown)
        key(Key.Enter)
        assertEquals("202", lastChannel())
    }

    @Test
    fun leavingWhileWatchingEntersPictureInPicture() {
        launch(lastChannel = "101")
        // Lets the saved channel start before the leave hint arrives.
        compose.waitForIdle()
        scenario.onActivity {
            // Calls the activity's onUserLeaveHint as a Home press would; while a channel plays,
            // picture-in-picture is expected to follow.
            InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(it)
            assertTrue(it.isInPictureInPictureMode)
        }
    }
}
