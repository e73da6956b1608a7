/*
 * Runs a launched game through the hint button, the upsell shown with no hints left, the in-play
 * hint offer and the hint counter itself. A level starts with three hints unless the
 * initial-reward flag is already set. Each hint spent lowers the count by one, and the count
 * reaches the preferences a few frames later. A hint takes the first figure not yet fixed,
 * animates it while input is locked, and leaves it fixed in its solved place.
 */
package com.mirerix.game3edge

import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.mirerix.coregame.FigureCoords
import com.mirerix.game3edge.analytics.AnalyticsService
import com.mirerix.game3edge.billing.CoreBillingServiceBridge
import com.mirerix.game3edge.billing.GoogleBillingService
import com.mirerix.game3edge.ui.ChoosePaymentMethod
import com.mirerix.game3edge.ui.HintCtaDialog
import com.mirerix.game3edge.ui.HintUpsellDialog
import com.mirerix.game3edge.ui.Hud
import com.mirerix.game3edge.ui.LevelCompleteDialog
import device.Phone
import device.figures
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HintTest {
    private fun Phone.tapHint(level: GameLevel) = tapOn(level.dialog<Hud>()!!.button(ResourcesService.Textures.btnHint))

    /** Puts the single triangle on its place, takes it off again and drops it where it does not fit. */
    private fun Phone.placeAndRemove(level: GameLevel) {
        drag(level, 0, level.dropPoint(level.figures.getValue(0), FigureCoords(0, 0)))
        // Touching a placed figure's cell picks it up again; that counts as one of the removals
        // the offer waits for.
        touch(ACTION_DOWN, screen(level.figures.getValue(0).mainFigure.cells[0].globalCenter))
        touch(ACTION_MOVE, 100f to 1000f)
        touch(ACTION_UP, 100f to 1000f)
    }

    @Test
    fun hintPlacesTheFirstFreeFigureFixedInItsSolvedPlace() {
        val phone = Phone.launch()
        val level = phone.launchToGameLevel(1)
        phone.closeTutorial(level)
        val single = level.figures.getValue(0).mainFigure
        val trapezoid = level.figures.getValue(1).mainFigure
        phone.drag(level, 0, level.dropPoint(level.figures.getValue(0), FigureCoords(0, 0)))
        // Placed in its solved place by hand, the figure is still not fixed, so the hint still
        // picks it.
        assertTrue(single.inBoard && !single.figure.isFixed)

        phone.tapHint(level)
        assertEquals(2, level.platformCallback.getHintCount())
        assertFalse(single.inBoard)
        // The figure is first taken off, then animated back while input is locked; the two waits
        // follow that animation to its end.
        phone.framesUntil { level.lockInput }
        phone.framesUntil { !level.lockInput }
        assertTrue(single.inBoard && single.figure.isFixed)
        // One move for the drag and one for the hint.
        assertEquals(2, level.stats.moves)
        // The stored count lags behind the in-memory one, so it is polled frame by frame.
        phone.framesUntil { prefs().getInt("game3edge_repo_hint", -1) == 2 }

        // a fixed figure stays where it is
        phone.touch(ACTION_DOWN, screen(single.cells[0].globalCenter))
        phone.touch(ACTION_UP, screen(single.cells[0].globalCenter))
        assertTrue(single.inBoard)

        // the turned trapezoid is turned back, put on its place, and the level is complete
        phone.tapHint(level)
        phone.framesUntil { trapezoid.inBoard }
        assertEquals(trapezoid.figure.figureOriginalStateCode, trapezoid.figure.getCurrentState())
        assertEquals(0, trapezoid.figure.boardOffset!!.line)
        assertTrue(level.boardGL.board.isGameCompleted())
        assertNotNull(level.dialog<LevelCompleteDialog>())
    }

    @Test
    fun withNoHintsLeftTheUpsellListsTheProducts() {
        // With this flag set first, no starting hints are given, so the count is 0 and the hint
        // button opens the upsell.
        prefs().edit().putBoolean("game3edge_repo_initial_reward", true).commit()
        BillingClient.StandIn.products += SkuDetails("hint_x5", "5 hints", 990_000)
        val phone = Phone.launch()
        val level = phone.launchToGameLevel()
        phone.closeTutorial(level)
        assertEquals(0, level.platformCallback.getHintCount())

        phone.tapHint(level)
        val upsell = level.dialog<HintUpsellDialog>()!!
        assertNotNull(upsell.label("5 hints"))
        assertTrue(Firebase.analytics.events.any { it.first == "show_price_from_ui" })
        // Tapping the price closes the upsell and opens the payment method choice.
        phone.tapOn(upsell.label("$0.99"))
        assertNull(level.dialog<HintUpsellDialog>())
        assertNotNull(level.dialog<ChoosePaymentMethod>())
        // The product list is reached through the class rather than an instance, so it is emptied
        // here to keep it out of later tests.
        BillingClient.StandIn.products.clear()
    }

    @Test
    fun afterTwoRemovalsAndAnEmptyDropTheOfferAppearsOnceInAnEvenSession() {
        val phone = Phone.launch()
        val level = phone.launchToGameLevel()
        phone.closeTutorial(level)
        phone.placeAndRemove(level)
        // One removal followed by a drop that does not fit is not yet enough for the offer.
        assertNull(level.dialog<HintCtaDialog>())
        phone.placeAndRemove(level)
        val offer = level.dialog<HintCtaDialog>()!!
        phone.tapOn(offer.label("Use hint"))
        assertEquals(2, level.platformCallback.getHintCount())
        phone.framesUntil { !level.lockInput && level.figures.getValue(0).mainFigure.inBoard }
        phone.close()

        // the next session is odd: no offer
        prefs().edit().remove("game3edge_repo_game_state").commit()
        // With the saved game removed, this launch starts the level afresh rather than resuming
        // the single that the hint fixed.
        val next = Phone.launch()
        // The tutorial flag stored in the first session keeps the tutorial away, so no
        // closeTutorial is needed.
        val odd = next.launchToGameLevel()
        next.placeAndRemove(odd)
        next.placeAndRemove(odd)
        assertNull(odd.dialog<HintCtaDialog>())
    }

    @Test
    fun aHintIsSpentOnlyWhenThereIsOne() {
        val userService = UserService(Repository(RuntimeEnvironment.getApplication()))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).get()
        val billing = CoreBillingServiceBridge(GoogleBillingService(activity), userService, AnalyticsService())
        val callback = PlatformCallbackImpl(activity, LevelService(activity, Repository(activity)), userService, billing, AnalyticsService())
        // With one hint, the first spend succeeds and the second is refused without taking the
        // count below zero.
        userService.cachedHint = 1
        assertTrue(callback.checkAndDecrementHint())
        assertFalse(callback.checkAndDecrementHint())
        assertEquals(0, userService.cachedHint)
    }
}
