/*
 * Shows the tutorial dialog at the camera viewport size; the dialog's callback records through the
 * platform that the tutorial was shown.
 */
package com.mirerix.game3edge

import com.mirerix.game3edge.ui.TutorialDialog

class TutorialRunnable(private val level: GameLevel) : Runnable {
    override fun run() {
        TutorialDialog {
            level.platformCallback.setTutorialShown()
        }.show(level.uiController, level.camera.viewportWidth, level.camera.viewportHeight)
    }
}
