/*
 * Mutable line and position pair used for cell coordinates and figure offsets.
 */
package com.mirerix.coregame

open class FigureCoords(
        var line: Int = 0,
        var position: Int = 0
)
