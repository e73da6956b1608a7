/*
 * Robolectric tests of how hints are bought and redeemed, through the game's own dialogs on a
 * Phone and against BillingClient.StandIn and the in-memory database. store() seeds two products
 * before each test, and emptyStore() resets the store and the promoHints node after it. The first
 * test follows a purchase the store still held at start, a cancelled flow, a completed flow and
 * updates outside a flow. The second types promo codes on the soft keyboard. The third calls
 * CoreBillingServiceBridge and UserService directly, with no screen.
 */
package com.mirerix.game3edge

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.mirerix.game3edge.analytics.AnalyticsService
import com.mirerix.game3edge.billing.CoreBillingServiceBridge
import com.mirerix.game3edge.billing.GoogleBillingService
import com.mirerix.game3edge.billing_interface.PurchaseLocal
import com.mirerix.game3edge.dto.HintDto
import com.mirerix.game3edge.model.ProductInfo
import com.mirerix.game3edge.ui.ChoosePaymentMethod
import com.mirerix.game3edge.ui.EnterPromoCode
import com.mirerix.game3edge.ui.HintUpsellDialog
import com.mirerix.game3edge.ui.Hud
import device.Phone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    /**
     * The game reads promo codes from this node: a code written here under "abc" is redeemed for
     * its 4 hints. emptyStore removes the node so codes do not carry over between tests.
     */
    private val promoHints = Firebase.database.reference.child("promoHints")

    @Before
    fun store() {
        // The prices are in micros: 490_000 and 990_000 are the "$0.49" and "$0.99" labels that
        // choose() taps, and tapping "$0.99" later credits 5 hints.
        BillingClient.StandIn.products += listOf(SkuDetails("hint_x2", "2 hints", 490_000), SkuDetails("hint_x5", "5 hints", 990_000))
        // With both flags set the level starts with no hints here; the first test's count of
        // exactly 2 after one hint_x2 depends on it.
        prefs().edit().putBoolean("game3edge_repo_initial_reward", true).putBoolean("game3edge_repo_tutorial_flag", true).commit()
    }

    @After
    fun emptyStore() {
        // StandIn's lists and flag live in an object, so each test clears what it added;
        // completeNextFlow is reset in case a test armed it and never launched a flow.
        BillingClient.StandIn.products.clear()
        BillingClient.StandIn.owned.clear()
        BillingClient.StandIn.completeNextFlow = false
        promoHints.removeValue { _, _ -> }
    }

    /** Hint button with no hints left, a product, then a payment method. */
    private fun Phone.choose(level: GameLevel, price: String, method: String) {
        // Each step needs the dialog the previous tap opened, and !! turns a missing dialog into a
        // test failure.
        tapOn(level.dialog<Hud>()!!.button(ResourcesService.Textures.btnHint))
        tapOn(level.dialog<HintUpsellDialog>()!!.label(price))
        tapOn(level.dialog<ChoosePaymentMethod>()!!.label(method))
    }

    @Test
    fun purchaseIsUnpaidUnlessTheStoreCompletesItAndCreditsEachTokenOnce() {
        val owned = Purchase("hint_x2", "pending-token", Purchase.PurchaseState.PURCHASED)
        BillingClient.StandIn.owned += owned
        val phone = Phone.launch()
        val level = phone.launchToGameLevel()
        // a purchase the store still held is credited at start and consumed
        phone.framesUntil { level.platformCallback.getHintCount() == 2 }
        assertTrue(BillingClient.StandIn.owned.isEmpty())
        level.platformCallback.checkAndDecrementHint()
        level.platformCallback.checkAndDecrementHint()

        // With completeNextFlow false the store answers USER_CANCELED, so the count is still 0
        // after 20 frames.
        phone.choose(level, "$0.99", "GOOGLE")
        phone.frames(20)
        assertEquals(0, level.platformCallback.getHintCount())

        // Armed for one flow only: launchBillingFlow resets it, adds a purchase with a random
        // token to owned and delivers it as OK.
        BillingClient.StandIn.completeNextFlow = true
        phone.choose(level, "$0.99", "GOOGLE")
        phone.framesUntil { level.platformCallback.getHintCount() == 5 }
        assertTrue(BillingClient.StandIn.owned.isEmpty())
        phone.framesUntil { prefs().getStringSet("game3edge_repo_purchase_tokens", null)?.size == 2 }

        // updates outside a flow reach InitPurchaseHandler: a known token again credits nothing, a new one does
        BillingClient.StandIn.purchaseOutsideFlow(owned)
        phone.frames(20)
        assertEquals(5, level.platformCallback.getHintCount())
        BillingClient.StandIn.purchaseOutsideFlow(Purchase("hint_x2", "later-token", Purchase.PurchaseState.PURCHASED))
        // A new token for hint_x2 adds 2 to the 5 already held, giving 7.
        phone.framesUntil { level.platformCallback.getHintCount() == 7 }
    }

    @Test
    fun promoCodeIsTypedAndCreditsItsHintsOnce() {
        promoHints.child("abc").setValue(HintDto(4)) { _, _ -> }
        val phone = Phone.launch()
        val level = phone.launchToGameLevel()
        val keyboard = shadowOf(phone.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)

        fun redeem(vararg keys: Int) {
            // PROMO opens EnterPromoCode, which must raise the soft keyboard; Apply must hide it
            // again whether or not the code is accepted.
            phone.choose(level, "$0.49", "PROMO")
            val dialog = level.dialog<EnterPromoCode>()!!
            assertTrue(keyboard.isSoftInputVisible)
            keys.forEach { phone.key(it) }
            phone.tapOn(dialog.label("Apply"))
            assertFalse(keyboard.isSoftInputVisible)
        }
        // A, B and X are typed, DEL erases the X and C completes "abc"; ENTER is also sent before
        // Apply is tapped.
        redeem(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_ENTER)
        phone.framesUntil { level.platformCallback.getHintCount() == 4 }
        // A second redemption through UserService yields 0, so the first one consumed the code
        // rather than only reading it.
        assertEquals(0L, runBlocking { UserService(Repository(phone.activity)).consumePromoHints(ProductInfo.PromoInfo("abc")) })
        repeat(4) { level.platformCallback.checkAndDecrementHint() }

        redeem(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_C)   // used up
        redeem(KeyEvent.KEYCODE_X)                                             // unknown
        redeem()                                                               // blank
        phone.frames(20)
        assertEquals(0, level.platformCallback.getHintCount())
        // None of the three failed codes credited anything, and no EnterPromoCode dialog is left
        // open after them.
        assertNull(level.dialog<EnterPromoCode>())
    }

    @Test
    fun purchasesAreCreditedOnlyForTheFirstNewPurchasedOne() = runBlocking {
        val userService = UserService(Repository(RuntimeEnvironment.getApplication()))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).get()
        val billing = CoreBillingServiceBridge(GoogleBillingService(activity), userService, AnalyticsService())
        val credited = mutableListOf<Int>()
        userService.savePurchaseToken("old")
        // "old" is already saved and is skipped, and "pending" is not purchased. "new" credits 20
        // and saves its token, while "newer" is neither credited nor saved, though it is new and
        // purchased.
        billing.processPurchases(listOf(
            PurchaseLocal("hint_x20", "old", true),
            PurchaseLocal("hint_x5", "pending", false),
            PurchaseLocal("hint_x20", "new", true),
            PurchaseLocal("hint_x2", "newer", true),
        )) { credited += it }
        assertEquals(listOf(20), credited)
        assertEquals(setOf("old", "new"), userService.getAllPurchaseTokens().toSet())
        assertEquals(listOf(2, 5, 20, 0), listOf("hint_x2", "hint_x5", "hint_x20", "hint_x1").map { billing.hintCountFromProduct(it) })

        promoHints.child("EMPTY").child("note").setValue("no hints") { _, _ -> }
        // A code node that holds no hint count yields 0.
        assertEquals(0L, userService.consumePromoHints(ProductInfo.PromoInfo("EMPTY")))
    }
}
