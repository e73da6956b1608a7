/*
 * Pairs one tutorial page's caption with the image drawn as its background.
 */
package com.mirerix.game3edge.ui

import com.badlogic.gdx.graphics.Texture

data class TutorialEntry(
    val text: String,
    val texture: Texture
)
