/*
 * Launches the game on a fresh install and checks the first level's starting state. It then closes
 * the game, stores level 2 as the current level and launches again to check that the game resumes
 * there.
 */
package com.mirerix.game3edge

import device.Phone
import device.figures
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startsOnTheFirstLevelAndResumesTheLastStartedOne() {
        val phone = Phone.launch()
        val level = phone.launchToGameLevel()
        assertEquals(1, level.model.levelNum)
        assertEquals(2, level.figures.values.count { !it.mainFigure.inBoard })
        assertEquals(3, level.platformCallback.getHintCount())
        // The first launch stores session count 0; the second raises it to 1, while the hint count
        // stays at 3.
        assertEquals(0, prefs().getInt("game3edge_repo_session_count", -1))
        assertEquals(3, prefs().getStringSet("game3edge_repo_levels", null)?.size)
        phone.close()

        prefs().edit().putInt("game3edge_repo_current_level", 2).commit()
        val again = Phone.launch().launchToGameLevel()
        assertEquals(2, again.model.levelNum)
        assertEquals(3, again.platformCallback.getHintCount())
        assertEquals(1, prefs().getInt("game3edge_repo_session_count", -1))
    }
}
