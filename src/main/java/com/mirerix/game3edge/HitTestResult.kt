/*
 * Pairs the group and the cell actor returned together.
 */
package com.mirerix.game3edge

data class HitTestResult(val group: BaseGroup, val cellActor: CellActor)
