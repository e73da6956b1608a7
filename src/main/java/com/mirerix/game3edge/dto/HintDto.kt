/*
 * Holds a mutable hint count that starts at zero.
 */
package com.mirerix.game3edge.dto

data class HintDto(var hints: Long = 0,)
