// The README's start command: launches MainActivity on the device stand-in (Phone.kt), runs frames
// until the loading scene has handed over to the first level and prints what the player then has.
package device

import com.badlogic.gdx.Gdx
import com.mirerix.game3edge.GameLevel
import com.mirerix.game3edge.Level
import com.mirerix.game3edge.model.FigureViews
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.system.exitProcess

/** The scene the game shows now, read off the running game as the screen would show it. */
val Phone.level: Level get() = field(Gdx.app.applicationListener, "level")

val GameLevel.figures: Map<Int, FigureViews> get() = field(this, "figures")

@Suppress("UNCHECKED_CAST")
fun <T> field(owner: Any, name: String): T {
    var type: Class<*>? = owner.javaClass
    while (type != null) {
        type.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it.get(owner) as T }
        type = type.superclass
    }
    error("no field $name in ${owner.javaClass}")
}

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val phone = Phone.launch()
        phone.framesUntil(30_000) { phone.level is GameLevel }
        val level = phone.level as GameLevel
        phone.frames(2)
        val waiting = level.figures.values.count { !it.mainFigure.inBoard }
        println("level ${level.model.levelNum}, score ${level.platformCallback.getUserScore()}, " +
                "hints ${level.platformCallback.getHintCount()}, figures on the thumb bar $waiting")
    }
}

fun main() {
    val result = JUnitCore.runClasses(Start::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
