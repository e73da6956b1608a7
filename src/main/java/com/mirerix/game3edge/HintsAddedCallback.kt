/*
 * Passes the number of hints added on to the level's hintsAdded.
 */
package com.mirerix.game3edge

class HintsAddedCallback(private val level: GameLevel) : (Int) -> Unit {
    override fun invoke(hintsAdded: Int) {
        level.hintsAdded(hintsAdded)
    }
}
