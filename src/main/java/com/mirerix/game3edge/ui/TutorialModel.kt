/*
 * Holds the tutorial pages as a list built in init, in the order TutorialDialog shows them. The
 * strings are resolved at construction, so they use the language active at that moment.
 */
package com.mirerix.game3edge.ui

import com.mirerix.game3edge.ResourcesService
import com.mirerix.game3edge.localization.LocalStrings
import com.mirerix.game3edge.localization.SID

class TutorialModel : ArrayList<TutorialEntry>() {
    init {
        // Page order follows the add order: drag, then rotate, then flip.
        add(TutorialEntry(
            LocalStrings.getString(SID.TUTORIAL_HOW_TO_DRAG),
            ResourcesService.Textures.tut1)
        )
        add(TutorialEntry(
            LocalStrings.getString(SID.TUTORIAL_HOW_TO_ROTATE),
            ResourcesService.Textures.tut2)
        )
        add(TutorialEntry(
            LocalStrings.getString(SID.TUTORIAL_HOW_TO_FLIP),
            ResourcesService.Textures.tut3)
        )
    }
}
