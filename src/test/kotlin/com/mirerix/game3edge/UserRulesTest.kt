/*
 * Checks that getScoreReward returns only the change in hints against those already granted, with
 * calls on one UserService sharing stored state.
 */
package com.mirerix.game3edge

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserRulesTest {
    private val userService = UserService(Repository(RuntimeEnvironment.getApplication()))

    @Test
    fun scoreRewardCountsOnlyHintsNotGrantedBefore() = runBlocking {
        assertEquals(2, userService.getScoreReward(149))
        assertEquals(0, userService.getScoreReward(149))
        assertEquals(1, userService.getScoreReward(150))
        // Dropping to 0 takes back the 3 hints granted so far, yet reaching 150 afterwards gives
        // 0, because those hints were granted before.
        assertEquals(-3, userService.getScoreReward(0))
        assertEquals(0, userService.getScoreReward(150))
    }
}
