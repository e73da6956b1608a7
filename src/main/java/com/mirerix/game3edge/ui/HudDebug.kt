/*
 * Extends the HUD with two text buttons, Remove and Verify, pinned to the left and right edges,
 * which forward to deleteLevel and verifyLevel on the callback.
 */
package com.mirerix.game3edge.ui

import com.mirerix.game3edge.ResourcesService

class HudDebug(
    callback: HudCallback
) : Hud(callback) {

    init {
        val btnRemove = BaseLabel(ResourcesService.Textures.btnBack, font)
        btnRemove.height = 150f
        btnRemove.width = 300f
        btnRemove.gravity.set(0f, 0.9f)
        btnRemove.gravityTypeY = BaseLabel.WidgetGravityType.Start
        btnRemove.gravityTypeX = BaseLabel.WidgetGravityType.Start
        btnRemove.text = "Remove"
        // This reads Hud's protected callback at click time, so a later reassignment of callback
        // redirects the button. Hud's addActor override registers both buttons as widgets.
        btnRemove.onClick = { this.callback.deleteLevel() }
        addActor(btnRemove)

        val btnVerify = BaseLabel(ResourcesService.Textures.btnBack, font)
        btnVerify.height = 150f
        btnVerify.width = 300f
        btnVerify.gravity.set(1f, 0.9f)
        btnVerify.gravityTypeY = BaseLabel.WidgetGravityType.Start
        btnVerify.gravityTypeX = BaseLabel.WidgetGravityType.End
        btnVerify.text = "Verify"
        btnVerify.onClick = { this.callback.verifyLevel() }
        addActor(btnVerify)
    }
}
