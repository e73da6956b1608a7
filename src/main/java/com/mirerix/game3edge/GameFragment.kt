/*
 * Hosts the libGDX game inside an Android fragment. onCreateView wires the data and service
 * objects together, registers the string provider and returns the view that libGDX creates for a
 * Game3Edge instance. The services are built in dependency order: the repository needs the
 * context, the level and user services use the repository, and the billing bridge combines the
 * Google billing service with the user and analytics services. onResume reapplies full-screen
 * immersive mode each time the fragment comes back.
 */
package com.mirerix.game3edge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.mirerix.game3edge.analytics.AnalyticsService
import com.mirerix.game3edge.billing.CoreBillingServiceBridge
import com.mirerix.game3edge.billing.GoogleBillingService
import com.mirerix.game3edge.billing_interface.BillingService
import com.mirerix.game3edge.localization.LocalStrings
import com.mirerix.game3edge.localization.StringProviderImpl

class GameFragment : AndroidFragmentApplication() {
    private lateinit var analyticsService: AnalyticsService
    private lateinit var repository: Repository
    private lateinit var levelService: LevelService
    private lateinit var userService: UserService
    private lateinit var billingService: BillingService

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        analyticsService = AnalyticsService()
        repository = Repository(requireContext())
        levelService = LevelServiceProvider.getLevelService(requireContext(), repository)
        userService = UserService(repository)
        val googleBillingService = GoogleBillingService(requireActivity())
        billingService = CoreBillingServiceBridge(googleBillingService, userService, analyticsService)
        super.onCreateView(inflater, container, savedInstanceState)
        val config = AndroidApplicationConfiguration().apply {
            // This requests three samples per pixel for multisample anti-aliasing of the GL
            // surface.
            numSamples = 3
        }
        // Localized strings are registered before the game view is initialized.
        LocalStrings.init(StringProviderImpl(requireContext()))
        val levelData = LevelProvider(levelService)
        val platformCallback = PlatformCallbackImpl(
            requireActivity(),
            levelService = levelService,
            userService = userService,
            billingService = billingService,
            analyticsService = analyticsService,
        )
        // The platform callback gives the game access to the level, user, billing and analytics
        // services and the activity.
        return initializeForView(Game3Edge(levelData, platformCallback), config)
    }

    override fun onResume() {
        super.onResume()
        hideSystemUI()
    }

    private fun hideSystemUI() {
        // In sticky immersive mode, a swipe shows the bars for a moment before they hide again.
        // The flags are reapplied on every resume because they can be lost while the fragment is
        // in the background.
        requireActivity().window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // Hide the nav bar and status bar
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }
}
