/*
 * Checks PanelClient's sign-in and live lists against PanelStandIn, which answers from
 * stubs/panel.json; a wrong password makes sign-in false and the list calls throw IOException.
 */
package net.pellafen.redlessplay

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class PanelClientTest {
    /**
     * Starting before each test is harmless: start() returns early once the server exists.
     */
    @Before
    fun startPanel() = PanelStandIn.start()

    @Test
    fun signInChecksTheAccount() {
        assertTrue(PanelClient.signIn("demo", "demo123"))
        assertFalse(PanelClient.signIn("demo", "wrong"))
    }

    @Test(expected = IOException::class)
    fun listsFailWithAWrongPassword() {
        PanelClient.liveCategories("demo", "wrong")
    }

    @Test
    fun listsCategoriesAndTheChannelsOfOne() {
        assertEquals(listOf("News", "Sports", "Adult 18+"), PanelClient.liveCategories("demo", "demo123").map { it.name })
        val sports = PanelClient.liveChannels("demo", "demo123", "2")
        assertEquals(listOf("201", "202", "203"), sports.map { it.id })
        assertEquals(LiveChannel("201", "Goal TV", "$panelServer/logo/201.png", 10, "2"), sports[0])
    }
}
