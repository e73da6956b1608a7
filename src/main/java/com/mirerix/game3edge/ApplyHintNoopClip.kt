/*
 * A progress callback that accepts any alpha value and does nothing.
 */
package com.mirerix.game3edge

internal val ApplyHintNoopClip: (Float) -> Unit = {}
