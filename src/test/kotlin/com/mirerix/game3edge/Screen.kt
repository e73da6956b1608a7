package com.mirerix.game3edge

import android.content.Context
import android.view.MotionEvent
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Group
import com.mirerix.coregame.FigureCoords
import com.mirerix.game3edge.model.FigureViews
import com.mirerix.game3edge.model.LevelTelemetry
import com.mirerix.game3edge.ui.BaseLabel
import com.mirerix.game3edge.ui.TutorialDialog
import com.mirerix.game3edge.ui.Widget
import device.Phone
import device.field
import device.figures
import device.level
import org.robolectric.RuntimeEnvironment

/** Test helpers: where things are on the screen, and the player's moves on them. */

fun screen(world: Vector2) = world.x to Phone.HEIGHT - world.y

fun Phone.launchToGameLevel(levelNum: Int? = null): GameLevel {
    // A null levelNum accepts whatever level comes first. Loading gets 30 s instead of the usual
    // 10.
    framesUntil(30_000) { (level as? GameLevel)?.model?.levelNum?.let { levelNum == null || it == levelNum } == true }
    frames(2)
    return level as GameLevel
}

val GameLevel.boardCells get() = boardGL.cells

fun prefs() = RuntimeEnvironment.getApplication()
    .getSharedPreferences("game3edge_repo", Context.MODE_PRIVATE)

/** Screen point that, with the figure held 200 units above the finger, puts it on the board at this offset. */
fun GameLevel.dropPoint(figure: FigureViews, offset: FigureCoords): Pair<Float, Float> {
    val main = figure.mainFigure
    val first = main.cells.first()
    val target = boardCells.first {
        it.cell.line == first.cell.line + offset.line && it.cell.position == first.cell.position + offset.position
    }
    // Where the figure must be placed so that its first cell's centre lies on the target cell's
    // centre.
    val figurePos = target.globalCenter.sub(first.center)
    // Adds the origin back and moves 200 units down, so the finger ends up under the held figure.
    // screen() then flips y for the 1920-pixel screen.
    return screen(figurePos.add(main.originX, main.originY - 200f))
}

/** Waits for the first-time tutorial and closes it with a touch outside. */
fun Phone.closeTutorial(level: GameLevel) {
    framesUntil { level.dialog<TutorialDialog>() != null }
    // Bottom centre of the 1080x1920 screen.
    tap(540f, 1900f)
}

/** With the first finger held there, a second finger turns clockwise on the screen around it. */
fun Phone.turnHeld(level: GameLevel, hold: Pair<Float, Float>) {
    val moves = level.stats.moves
    // The second finger starts 300 px to the right. It then moves down and left, and since screen
    // y grows downwards, that turns clockwise around the held finger.
    touch(MotionEvent.ACTION_POINTER_DOWN, hold, hold.first + 300f to hold.second, index = 1)
    touch(MotionEvent.ACTION_MOVE, hold, hold.first + 260f to hold.second + 150f)
    touch(MotionEvent.ACTION_POINTER_UP, hold, hold.first + 260f to hold.second + 150f, index = 1)
    // The turn is complete once it counts as one move and at most one animation is still running.
    framesUntil { level.stats.moves == moves + 1 && level.animationController.let { field<Map<*, *>>(it, "animations").size <= 1 } }
}

/** Drags a figure from the thumb bar and drops it at the given screen point. */
fun Phone.drag(level: GameLevel, index: Int, to: Pair<Float, Float>) {
    val thumb = screen(level.figures.getValue(index).thumb.globalCenter)
    touch(MotionEvent.ACTION_DOWN, thumb)
    touch(MotionEvent.ACTION_MOVE, to)
    touch(MotionEvent.ACTION_UP, to)
}

val Level.widgets: List<Widget> get() = field(field<Any>(this, "uiController"), "widgets")

/**
 * The last added dialog of that type, that is, the topmost one.
 */
inline fun <reified T : Group> Level.dialog(): T? = widgets.filterIsInstance<T>().lastOrNull()

/**
 * Throws NoSuchElementException if no label has exactly this text.
 */
fun Group.label(text: String) = children.filterIsInstance<BaseLabel>().first { it.text == text }

fun Group.button(texture: Texture) = children.filterIsInstance<BaseLabel>().first { it.background == texture }

/** Taps the middle of a label in a shown dialog or the HUD. */
fun Phone.tapOn(label: BaseLabel) {
    val parent = label.parent
    // Only the parent's own offset is added, so the parent must sit directly in stage coordinates.
    // y is flipped because screen y grows downwards.
    tap(parent.x + label.x + label.width / 2, Phone.HEIGHT - (parent.y + label.y + label.height / 2))
}

val GameLevel.stats: LevelTelemetry get() = field(this, "telemetry")
