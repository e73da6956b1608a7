package com.mirerix.game3edge.ui

import com.mirerix.game3edge.ResourcesService

/**
 * Adds level delete and verify buttons on top of the normal HUD. The base init runs first, so
 * these buttons are added last.
 */
class HudDebug(
    callback: HudCallback
) : Hud(callback) {

    init {
        val btn1 = BaseLabel(ResourcesService.Textures.btnBack, font)
        btn1.height = 150f
        btn1.width = 300f
        // Gravity X 0 with Start alignment pins this button to the left edge; the other uses 1
        // with End to pin to the right edge.
        btn1.gravity.set(0f, 0.9f)
        btn1.gravityTypeY = BaseLabel.WidgetGravityType.Start
        btn1.gravityTypeX = BaseLabel.WidgetGravityType.Start
        btn1.text = "Remove"
        btn1.onClick = { this.callback.deleteLevel() }
        addActor(btn1)

        val btn2 = BaseLabel(ResourcesService.Textures.btnBack, font)
        btn2.height = 150f
        btn2.width = 300f
        btn2.gravity.set(1f, 0.9f)
        btn2.gravityTypeY = BaseLabel.WidgetGravityType.Start
        btn2.gravityTypeX = BaseLabel.WidgetGravityType.End
        btn2.text = "Verify"
        btn2.onClick = { this.callback.verifyLevel() }
        addActor(btn2)
    }
}
