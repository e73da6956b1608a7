/*
 * One triangular cell: its orientation, its coordinates, its fill flags and up to six neighbour
 * links set by Board.
 */
package com.mirerix.coregame

data class BoardCell(
	var isUpside: Boolean,
	var line: Int,
	var position: Int,
	val id: String,
	var isOccupied: Boolean = false,
	var isEmpty: Boolean = false,
	var parent: BoardCell? = null,
	var leftParent: BoardCell? = null,
	var rightParent: BoardCell? = null,
	var child: BoardCell? = null,
	var leftChild: BoardCell? = null,
	var rightChild: BoardCell? = null
) {
	/**
	 * Identity is line and position only, so cells from different boards compare equal; the
	 * overrides also keep the generated data-class versions from recursing through the
	 * parent/child link cycles.
	 */
	override fun equals(other: Any?): Boolean {
		return when {
			other === this -> true
			other !is BoardCell -> false
			else -> other.line == line && other.position == position
		}
	}

	override fun hashCode(): Int {
		return "$line:$position".hashCode()
	}

	override fun toString(): String = "[line: $line; position: $position]"
}
