/*
 * Runs one puzzle level: it builds a triangle board and one set of views per figure from a
 * LevelModel, restores any saved placement, and turns touches into drags of figures from the
 * thumbnail strip or the board. A touch down sets capturedFigure, each drag moves it and shades
 * the board cells it would fill, and a touch up drops it into the board when it fits and then
 * clears the capture. Rotations and flips play a short animation, then rebuild the figure model
 * and save state. Each placement checks for completion, and hints come from the platform's
 * counter, with an upsell dialog when none are left and a prompt offered after repeated removals.
 */
package com.mirerix.game3edge

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Vector2
import com.mirerix.coregame.Board
import com.mirerix.coregame.Figure
import com.mirerix.coregame.FigureCoords
import com.mirerix.game3edge.analytics.Events
import com.mirerix.game3edge.animation.BaseAnimator
import com.mirerix.game3edge.animation.SequenceAnimator
import com.mirerix.game3edge.animation.SpotAnimator
import com.mirerix.game3edge.billing_interface.ProductDetails
import com.mirerix.game3edge.model.FigureInits
import com.mirerix.game3edge.model.FigureSavedState
import com.mirerix.game3edge.model.FigureViews
import com.mirerix.game3edge.model.GameSavedState
import com.mirerix.game3edge.model.HudModel
import com.mirerix.game3edge.model.LevelModel
import com.mirerix.game3edge.model.LevelTelemetry
import com.mirerix.game3edge.ui.AboutDialog
import com.mirerix.game3edge.ui.ChoosePaymentMethod
import com.mirerix.game3edge.ui.HintCtaDialog
import com.mirerix.game3edge.ui.HintUpsellDialog
import com.mirerix.game3edge.ui.Hud
import com.mirerix.game3edge.ui.LevelCompleteDialog
import com.mirerix.game3edge.ui.TutorialDialog
import com.mirerix.game3edge.ui.UiController
import kotlin.math.min

/**
 * Open so that subclasses can replace buildHud and onGameCompleted; it also serves as the HUD's
 * callback for the about and hint buttons.
 */
open class GameLevel(
    val model: LevelModel,
    val camera: OrthographicCamera,
    val screenX: Float,
    val screenY: Float,
    val callback: Level.LevelCallback,
    val platformCallback: PlatformCallback,
    val uiController: UiController
) : GameLevelBase(), Hud.HudCallback {
    companion object {
        // Animation timings (milliseconds)
        const val TRANSFORM_ANIMATION_DURATION = 150L

        // Thumbs layout (portions of screen)
        const val THUMBS_X_SCREEN_PORTION_START = 10F
        /**
         * Used as a divisor of screenY, so the thumbnail area ends a quarter of the way up the
         * screen; with screenY 2000 its top is at 500.
         */
        const val THUMBS_Y_SCREEN_PORTION_END = 4F
        /**
         * Bottom margin of the thumbnail area as a divisor of screenY: 2000 / 20 gives 100,
         * leaving rows 400 units tall to share.
         */
        const val THUMBS_Y_SCREEN_PORTION_START = 20F

        // Layout constants for board building
        const val THUMBS_IN_ROW = 5
        /**
         * Added to half the board's position span to give its width in triangle units; the
         * thumbnail margin below is added on top when sizing a unit.
         */
        const val BOARD_OFFSET_UNITS = 1
        const val THUMBS_OFFSET_UNITS = 2
    }

    /**
     * Assigned in buildLevelFromModel during init, so render and every touch handler rely on init
     * having run first.
     */
    internal lateinit var boardGL: BoardGL
    /**
     * Keyed by each figure's index in levelModel.figures (0 to n-1). The index also picks the
     * figure's texture variant, and the map keeps insertion order, which alignThumbs relies on to
     * place thumbnails.
     */
    private val figures: MutableMap<Int, FigureViews> = mutableMapOf()

    /**
     * The figure the finger is holding; set in onFigureCaptured and cleared in onFigureDrop, and
     * null while nothing is held.
     */
    private var capturedFigure: FigureViews? = null

    // Offset of the dragged figure from the touch point
    private val dragOffset = Vector2(0F, 200F)
    private val dragDynamicOffset = Vector2(0F, 0F)

    // Debug

    private var debugId: String? = null
    /**
     * The figure a hint is moving; render treats it like the held figure, so its thumbnail is
     * hidden while the hint runs.
     */
    internal var hintFigure: FigureViews? = null
    /**
     * The fade-in of the three action spots that starts on capture; it is cancelled on drop and
     * restarted after each rotate or flip.
     */
    private var currentSpotAnimation: BaseAnimator? = null

    private lateinit var figureGestureController: FigureGestureController

    /**
     * Starts from the user's global score and counts moves and time; buildLevelFromModel
     * overwrites moves and time from a saved state.
     */
    protected var telemetry: LevelTelemetry =
        LevelTelemetry(platformCallback.getUserScore())

    /**
     * Stays -1 until the async fetch in init finishes; in Kotlin -1 % 2 is -1, so the hint prompt
     * cannot appear before the real count arrives.
     */
    private var sessionCount = -1

    // HUD
    private lateinit var hud: Hud
    /**
     * Holds the HUD values (level, timer, score, hints); render copies the timer and hint count
     * into it every frame.
     */
    private val hudModel = HudModel(
        model.levelNum,
        0L,
        platformCallback.getUserScore().toLong(),
        platformCallback.getHintCount()
    )

    /**
     * Handles the About dialog: it can open the tutorial or quit the app.
     */
    private val aboutListener = object : AboutDialog.AboutListener {
        override fun showTutorial() {
            TutorialDialog(ShowTutorialCallback).show(uiController, camera.viewportWidth, camera.viewportHeight)
            platformCallback.logEvent(Events.TUTORIAL_OPEN)
        }

        override fun exit() {
            Gdx.app.exit()
        }
    }

    /**
     * When user removes figure, we set this flag, though it doesn't mean we will display CTA
     */
    private var pendingHintCta = false

    /**
     * Number of figures removed from the board; CTA needs at least two
     */
    private var figureRemovedCount = 0

    /**
     * Flag that hint popup shown from CTA
     */
    internal var hintFlowCta = false

    /**
     * Ignore touch input while set
     */
    internal var lockInput = false

    /**
     * Opens the payment choice for the selected product and logs whether the flow began at the
     * hint prompt or at the HUD button.
     */
    private val hintUpsellListener = object : HintUpsellDialog.UpsellListener {
        override fun productSelected(product: ProductDetails) {
            ChoosePaymentMethod(product, PaymentMethodSelectedAction(this@GameLevel)).show(uiController, camera.viewportWidth, camera.viewportHeight)
            platformCallback.logEvent(
                if (hintFlowCta) Events.SHOW_METHOD_FROM_CTA
                else Events.SHOW_METHOD_FROM_UI
            )
        }
    }

    // Gestures
    internal fun rotateFigureModel(figure: FigureViews, isClockwise: Boolean) {
        // Changes the core Figure first, then reinit refreshes all five views (main, three spots,
        // thumb) so they draw the new cell layout.
        figure.mainFigure.figure.buildRotatedFigure(isClockwise)
        reinitFigureModels(figure)
    }

    internal fun flipFigureModel(figure: FigureViews) {
        figure.mainFigure.figure.flip()
        reinitFigureModels(figure)
    }

    private fun reinitFigureModels(figure: FigureViews) {
        figure.mainFigure.reinit()
        figure.topSpot.reinit()
        figure.rightSpot.reinit()
        figure.leftSpot.reinit()
        figure.thumb.reinit()
    }

    /**
     * Gesture callbacks act on the held figure only; with nothing held they do nothing.
     */
    private val onRotate: (Boolean) -> Unit = { clockwise ->
        capturedFigure?.mainFigure?.let { rotateFigure(it, clockwise) }
    }

    private val onFlip: () -> Unit = {
        capturedFigure?.mainFigure?.let { flipFigure(it) }
    }

    /**
     * Gets raw touch events before the single-pointer filtering below, so gestures that use
     * several fingers reach it.
     */
    private val figureGestureHelper = FigureGestureHelper(
        onRotate,
        onFlip
    )

    /**
     * Order matters: the board and figures must exist before the HUD and any rendering. After that
     * it records this level as the one to reopen, fetches the session count asynchronously, and
     * shows the tutorial or a score reward. It then hooks pending purchases and starts looping
     * music.
     */
    override fun init() {
        figureGestureController = FigureGestureController(
            screenX,
            screenY,
            ResourcesService.Textures.actionSpot
        )
        figureGestureController.initListeners(
            { figureGl, clockwise -> rotateFigure(figureGl, clockwise) },
            { figureGl -> flipFigure(figureGl) }
        )

        // build level from the loaded model
        buildLevelFromModel(model)

        hud = buildHud()
        hud.show(uiController, camera.viewportWidth, camera.viewportHeight)

        saveCurrentLevelNum(model.levelNum)

        // Runs asynchronously; until it completes sessionCount stays -1, which blocks the hint
        // prompt.
        scope { sessionCount = platformCallback.getSessionCount() }

        showInterstitialIfNeeded()

        with(platformCallback) {
            billingService.setPendingPurchaseListener {
                // A pending purchase unlocks input and marks the upsell as shown, so the prompt is
                // not offered again; InitPurchaseHandler credits its hints.
                lockInput = false
                setHintUpsellShown()
                InitPurchaseHandler(this, this@GameLevel).invoke(it)
            }
        }

        configSfx()
        resumeMusic()

        // For level 5 this sets LEVELS_COMPLETED to "4", on the basis that reaching a level
        // implies finishing all earlier ones.
        platformCallback.setUserProperty(Events.Attributes.LEVELS_COMPLETED, (model.levelNum - 1).toString())
    }

    private fun configSfx() {
        ResourcesService.Sfx.music.isLooping = true
    }

    private fun resumeMusic() {
        ResourcesService.Sfx.music.play()
    }

    private fun stopMusic() {
        ResourcesService.Sfx.music.stop()
    }

    private fun tada() {
        ResourcesService.Sfx.tada.play()
    }

    private fun whoosh() {
        ResourcesService.Sfx.whoosh.play(0.4F)
    }

    private fun applyHintFx() {
        ResourcesService.Sfx.applyHint.play(0.4F)
    }

    private fun dropFigureFx() {
        ResourcesService.Sfx.removeFigure.play()
    }

    /**
     * Only the HUD is removed from the UI controller; dialogs opened by this level are not touched
     * here.
     */
    override fun destroy() {
        uiController.remove(hud)
    }

    override fun render(deltaMs: Long, spriteBatch: SpriteBatch) {
        super.render(deltaMs, spriteBatch)

        // The HUD is synced every frame, so hints granted asynchronously (rewards, purchases) show
        // without any extra notification.
        hudModel.timer = telemetry.time
        hudModel.hintCount = platformCallback.getHintCount()
        hud.update(hudModel)

        // Cells are refreshed before drawing so shadow changes from the last drag appear in this
        // frame.
        boardGL.updateCells()

        spriteBatch.scope {
            spriteBatch.draw(ResourcesService.Textures.back, 0f, 0f, camera.viewportWidth, camera.viewportHeight)

            // draw board first
            boardGL.draw(spriteBatch, 1f)
            // draw figures
            figures.entries.forEach {
                // The property is copied to a local so the null checks below see one stable value.
                val capturedFigure = capturedFigure
                val dragged = (capturedFigure?.index ?: -1) == it.value.index
                val hinted = (hintFigure?.index ?: -1) == it.value.index
                // A figure that is neither held, placed nor hinted appears only as its thumbnail.
                // A held or hinted figure that is off the board is drawn by the line after this
                // if/else, so it appears over the board.
                if (dragged || it.value.mainFigure.inBoard || hinted) {
                    // main figure is drawn here only when it is in the board
                    if (it.value.mainFigure.inBoard) {
                        it.value.mainFigure.draw(spriteBatch, 1f)
                    }
                } else {
                    // draw thumb
                    it.value.thumb.draw(spriteBatch, 1f)
                }
                (capturedFigure ?: hintFigure)?.mainFigure?.draw(spriteBatch, 1f)
            }
            // Action spots and the gesture controller overlay are drawn only on emulator debug
            // builds.
            capturedFigure?.let {
                if (platformCallback.isEmulator() && platformCallback.isDebug()) {
                    figureGestureController.draw(spriteBatch)

                    it.topSpot.draw(spriteBatch, 1f)
                    it.leftSpot.draw(spriteBatch, 1f)
                    it.rightSpot.draw(spriteBatch, 1f)
                }

            }
            uiController.draw(spriteBatch)
        }
        // Bounds are drawn after the batch ends, for the held figure and the cell whose id was
        // noted on capture.
        if (platformCallback.isDebug()) {
            capturedFigure?.mainFigure?.let {
                DebugRenderer.debugBounds(it, camera.combined)
                debugId?.let { currentId ->
                    it.cells.first { it.cell.id == currentId }.let {
                        DebugRenderer.debugBounds(it, camera.combined)
                    }
                }
            }
        }
    }

    override fun touchDown(x: Int, y: Int, pointer: Int, button: Int): Boolean {
        // While input is locked every touch is reported as handled, so nothing underneath reacts.
        if (lockInput)
            return lockInput

        // Called before the pointer filter so that second-finger gestures are still tracked.
        figureGestureHelper.touchDown(capturedFigure, x, y, pointer)

        // Ignore secondary pointers
        if (pointer > 0) return true

        // Hit tests run in priority order: UI widgets first, then thumbnails not yet placed, then
        // figures already on the board.
        var handled = uiController.touchDown(camera, Vector2(x.toFloat(), y.toFloat()))
        if (!handled) {
            // test thumbs
            val thumbs =
                figures.values.map { it.thumb }
                    .filter { capturedFigure?.index != it.index && !it.inBoard }
            // The held figure and placed figures are excluded, so a thumbnail is picked up only
            // while its figure is off the board.
            val cellActor = hitTestThumbs(thumbs, camera.cameraPoint(x, y))
            if (cellActor != null) {
                (cellActor.group as? FigureGL)?.let { figures[it.index]?.let { onFigureCaptured(it, x, y) } }
                handled = true
            }
        }

        if (!handled) {
            // test figures in the board
            val boardFigures =
                figures.values.filter { it.mainFigure.inBoard }.map { it.mainFigure }
            val cellActor = hitTest(boardFigures, camera.cameraPoint(x, y))
            // A fixed figure still consumes the touch but stays in place.
            if (cellActor != null) {
                (cellActor.group as? FigureGL)?.let {
                    // pick a non-fixed figure up from the board
                    if (!it.figure.isFixed) {
                        // The figure leaves the board model before it is captured, so the drag
                        // shadow and the fit test ignore its old cells.
                        boardGL.board.removeFigure(it.figure)
                        onFigureRemoved(it)
                        figures[it.index]?.let { onFigureCaptured(it, x, y) }
                    }

                }
                handled = true
            }
        }

        return handled
    }

    /**
     * Drops the held figure: it snaps into the board when the best-matching offset fits and
     * otherwise stays where it was released.
     */
    override fun touchUp(x: Int, y: Int, pointer: Int, button: Int): Boolean {
        if (lockInput)
            return lockInput

        figureGestureHelper.touchUp(capturedFigure, pointer)

        // Ignore secondary pointers
        if (pointer > 0) return true

        if (uiController.touchUp(camera, Vector2(x.toFloat(), y.toFloat())))
            return true

        // The preview shadow from dragging is removed whether or not the drop succeeds.
        boardGL.clearShadow()
        capturedFigure?.mainFigure?.let {
            val result = collisionTest(it)
            if (result != null) {
                if (boardGL.board.isFigureFit(it.figure, result.offset)) {
                    // put figure into the board
                    boardGL.board.putFigure(it.figure, result.offset)
                    // Moves the figure by the gap between its anchor cell centre and the matched
                    // board cell centre, so it lines up with the grid.
                    it.moveBy(result.dist2D.x, result.dist2D.y)
                    onFigurePlaced()
                }

            }
        }
        // Plays on every release that the UI did not take, even when nothing was held.
        dropFigureFx()
        onFigureDrop()
        return true
    }

    /**
     * Each placement counts as a move. It either finishes the level or saves progress, and it
     * cancels any pending hint prompt, because placing a figure is progress rather than a retry.
     */
    internal fun onFigurePlaced() {
        telemetry.plusMove()
        if (boardGL.board.isGameCompleted()) {
            onGameCompleted()
        } else {
            saveGameState()
        }

        pendingHintCta = false
        onFigureDrop()

        platformCallback.logEvent(Events.FIGURE_PLACED)
    }

    /**
     * A removal counts as a move and arms the hint prompt; figureRemovedCount only grows, so after
     * two removals the count check in showCtaIfNeeded passes from then on.
     */
    private fun onFigureRemoved(figureGl: FigureGL) {
        telemetry.plusMove()
        saveGameState()

        figureRemovedCount++
        pendingHintCta = true

        platformCallback.logEvent(Events.FIGURE_REMOVED)
    }

    /**
     * The figure's origin is placed at the touch point plus the drag offset: a touch at (300, 400)
     * with origin (50, 40) and offset (0, 200) puts it at (250, 560).
     */
    private fun onFigureCaptured(figure: FigureViews, x: Int, y: Int) {

        // drag offset applied to the captured figure
        val dragOffsetX = dragDynamicOffset.x + dragOffset.x
        val dragOffsetY = dragDynamicOffset.y + dragOffset.y

        val position = camera.cameraPoint(x, y)
        figure.mainFigure.setPosition(
            position.x - figure.mainFigure.originX + dragOffsetX,
            position.y - figure.mainFigure.originY + dragOffsetY
        )


        // Records the first occupied cell's id for debug drawing, and only then marks the figure
        // as held.
        figure.mainFigure.figure.cells.first { it.isOccupied }.let {
            debugId = it.id
            capturedFigure = figure


            // After 500 ms the spots fade in over 1000 ms as the alpha follows the animation span;
            // the finish listener forces full alpha in case the last frame stopped short.
            currentSpotAnimation = animationController.animate()
                .withDuration(1000)
                .withAnimator(SpotAnimator())
                .withStartDelay(500L)
                .withEndDelay(500L)
                .withFinishListener {
                    figure.topSpot.color.a = 1f
                    figure.leftSpot.color.a = 1f
                    figure.rightSpot.color.a = 1f
                }
                .animate { span: Float ->
                    figure.topSpot.color.a = span
                    figure.leftSpot.color.a = span
                    figure.rightSpot.color.a = span
                }
            if (platformCallback.isEmulator() && platformCallback.isDebug()) {
                figureGestureController.onFigureCaptured(figure)
            }
        }
    }

    /**
     * Releases the held figure, stops the spot fade, and only then checks whether the hint prompt
     * is due.
     */
    private fun onFigureDrop() {
        capturedFigure = null
        debugId = null
        currentSpotAnimation?.cancel()
        showCtaIfNeeded()
    }

    /**
     * Returns false when nothing is held, so a plain drag is left for other handlers.
     */
    override fun touchDragged(x: Int, y: Int, pointer: Int): Boolean {
        if (lockInput)
            return lockInput

        figureGestureHelper.touchDragged(capturedFigure, x, y, pointer)

        if (pointer > 0) return true

        capturedFigure?.mainFigure?.let {
            boardGL.clearShadow()

            // Uses the same origin and offset as on capture, so the figure does not jump between
            // the first touch and the first drag.
            val moveBy = camera.cameraPoint(x, y)

            // drag offset applied to the captured figure
            val dragOffsetX = dragDynamicOffset.x + dragOffset.x
            val dragOffsetY = dragDynamicOffset.y + dragOffset.y

            // center figure at the captured position
            it.setPosition(
                moveBy.x - it.originX + dragOffsetX,
                moveBy.y - it.originY + dragOffsetY
            )

            figures[it.index]?.let {
                if (platformCallback.isDebug() && platformCallback.isEmulator())
                    figureGestureController.trackFigureGesture(it)
            }

            // board and figure shadow
            checkFigureCollision()
            return true
        }

        return false
    }

    override fun keyTyped(character: Char): Boolean {
        return uiController.keyTyped(character)
    }


    // HUD callbacks
    override fun showAbout() {
        val aboutDialog = AboutDialog()
        aboutDialog.setListener(aboutListener)
        aboutDialog.show(uiController, camera.viewportWidth, camera.viewportHeight)
    }

    /**
     * Marks this as the HUD flow so that the upsell and payment events are logged as coming from
     * the UI.
     */
    override fun showHint() {
        hintFlowCta = false
        applyHintIfAvailable()
        platformCallback.logEvent(Events.HINT_CLICKED)
    }

    // Tutorial
    private suspend fun showTutorialIfNeed(): Boolean {
        if (!platformCallback.isTutorialShown()) {
            Gdx.app.postRunnable(TutorialRunnable(this))
            return true
        }
        return false
    }

    /**
     * Shows the hint prompt at most once, on even session counts, after at least two removals when
     * the last action was a removal. With sessionCount 4, two removals and no placement since, it
     * shows, and the upsell flag is then set.
     */
    private fun showCtaIfNeeded() {
        if (sessionCount % 2 == 0
            && pendingHintCta
            && figureRemovedCount >= 2
            && !platformCallback.isHintUpsellShown()) {
            platformCallback.setHintUpsellShown()
            pendingHintCta = false
            HintCtaDialog { applyHintIfAvailable() }.show(uiController, camera.viewportWidth, camera.viewportHeight)
            hintFlowCta = true
            platformCallback.logEvent(Events.HINT_CTA_SHOW)
        }
    }

    /**
     * Asks the platform for a reward based on the user's score; the hint count reaches the HUD
     * model in the callback once addHints finishes.
     */
    private suspend fun rewardHintsIfNeeded(): Boolean {
        val reward = platformCallback.getScoreReward(platformCallback.getUserScore())
        if (reward > 0) {
            platformCallback.addHints(reward) {
                hudModel.hintCount = platformCallback.getHintCount()
            }
            return true
        }
        return false
    }

    /**
     * The tutorial takes priority: a score reward is only checked when no tutorial is shown on
     * this launch.
     */
    private fun showInterstitialIfNeeded() {
        scope {
            if (!showTutorialIfNeed()) {
                rewardHintsIfNeeded()
            }
        }
    }

    protected open fun buildHud(): Hud = Hud(this)

    /**
     * The level score is recalculated from the model score and the figure count, and the platform
     * saves the sum with the global score. The dialog's dismissal hands control back through the
     * level callback. The next level number is stored and saved state cleared, so a restart after
     * this point opens the next level.
     */
    protected open fun onGameCompleted() {
        telemetry.sessionEnd()
        telemetry.recalculateLevelScore(model.score, figures.size)

        platformCallback.saveScore(telemetry.levelScore + telemetry.globalScore)

        LevelCompleteDialog(
            model.levelNum,
            telemetry.time,
            telemetry.levelScore,
            telemetry.moves
        ).apply {
            setOnDismissListener {
                callback.levelCompleted(LevelType.LoadingLevel(model.levelNum))
            }
        }.show(uiController, camera.viewportWidth, camera.viewportHeight)

        reportLevelCompleted()
        stopMusic()
        tada()
        presaveNextLevel()
    }

    private fun reportLevelCompleted() {
        platformCallback.logEvent(Events.LEVEL_COMPLETED, Events.Attributes.LEVEL_NUM to model.levelNum)
    }

    /**
     * Collects each group's hit cell and returns the one whose centre is nearest the touch, or
     * null when no cell is hit.
     */
    private fun hitTest(cells: List<BaseGroup>, point: Vector2): HitTestResult? =
        cells.mapNotNull { cell -> cell.hitTest(point)?.let { HitTestResult(cell, it) } }.takeIf { it.isNotEmpty() }?.let {
            var closest = it.first()
            var distance = closest.cellActor.globalCenter.dst(point)
            for (i in 1 until it.size) {
                val dst = it[i].cellActor.globalCenter.dst(point)
                if (distance > dst) {
                    closest = it[i]
                    distance = dst
                }
            }
            closest
        }

    /**
     * A thumbnail whose centre lies within 60 units of the touch wins outright; with thumbs at 45
     * and 80 units, the first is taken and reported with its cell 0. If none is that close, an
     * exact cell hit test decides.
     */
    private fun hitTestThumbs(cells: List<BaseGroup>, point: Vector2): HitTestResult? =
        cells.minByOrNull { it.globalCenter.dst(point) }?.takeIf { it.globalCenter.dst(point) < 60f }
            ?.let {
                HitTestResult(it, it.cells[0])
            } ?: hitTest(cells, point)

    /**
     * Anchors on the figure's first occupied cell and asks the board for its best match. The
     * offset is the line and position difference: board cell (3, 5) against figure cell (1, 2)
     * gives (2, 3). The 2D gap is the distance between the two centres.
     */
    private fun collisionTest(figure: FigureGL): CollisionTestResult? =
        figure.cells.firstOrNull { it.cell.isOccupied }
            ?.let { figureCell ->
                boardGL.bestMatch(figureCell)
                    ?.let {
                        CollisionTestResult(
                            figureCell,
                            it,
                            FigureCoords(it.cell.line - figureCell.cell.line, it.cell.position - figureCell.cell.position),
                            it.globalCenter.sub(figureCell.globalCenter)
                        )
                    }
            }

    /**
     * The shadow is shown only where the figure would fit; otherwise the board is left clear.
     */
    private fun checkFigureCollision() {
        boardGL.clearShadow()
        capturedFigure?.mainFigure?.let {
            collisionTest(it)?.let { testResult ->
                if (boardGL.board.isFigureFit(it.figure, testResult.offset)) {
                    // draw board shadow
                    boardGL.setShadow(
                        boardGL.board.figureShadow(it.figure, testResult.offset),
                        it.index
                    )
                }

            }
        }
    }

    // Transforms
    private fun rotateFigure(figure: FigureGL, isClockwise: Boolean) {
        // The move is counted at once, while the model changes only when the 150 ms animation
        // ends. The finish listener resets the visual rotation and rebuilds the model. It then
        // moves the figure by the change in its global centre, so the figure stays centred where
        // it was drawn.
        whoosh()

        animationController.animate()
            .withDuration(TRANSFORM_ANIMATION_DURATION)
            .withFinishListener {
                figure.rotation = 0f
                val finalGlobalCenter = figure.globalCenter
                figures[figure.index]?.let { rotateFigureModel(it, isClockwise) }
                val diff = finalGlobalCenter.sub(figure.globalCenter)
                figure.moveBy(diff.x, diff.y)
                currentSpotAnimation?.start()
                checkFigureCollision()
                saveGameState()
                platformCallback.logEvent(Events.FIGURE_ROTATED)
            }
            .animate(FigureRotation(figure, isClockwise))

        telemetry.plusMove()
    }

    /**
     * Same pattern as rotation: after 150 ms the visual scale is reset, the model is flipped, and
     * the shadow and saved state are refreshed.
     */
    private fun flipFigure(figure: FigureGL) {
        whoosh()

        animationController.animate()
            .withDuration(TRANSFORM_ANIMATION_DURATION)
            .withFinishListener {
                figure.scaleX = 1f
                figures[figure.index]?.let { flipFigureModel(it) }
                currentSpotAnimation?.start()
                checkFigureCollision()
                saveGameState()
                platformCallback.logEvent(Events.FIGURE_FLIP)
            }
            .animate(FlipFigureScaleListener(figure))

        telemetry.plusMove()
    }

    // Save

    private fun presaveNextLevel() {
        platformCallback.saveLastInitLevel(model.levelNum + 1)
        platformCallback.clearState()
    }

    private fun saveCurrentLevelNum(num: Int) {
        platformCallback.saveLastInitLevel(num)
    }

    /**
     * Saves every figure's state, placed or not, together with the move count and time.
     */
    private fun saveGameState() {
        val figuresState = figures.values.map {
            FigureSavedState.fromFigureGl(it.mainFigure)
        }
        val savedState = GameSavedState(figuresState, telemetry.moves, telemetry.time)
        platformCallback.saveState(savedState)
    }

    /**
     * Board width comes from the spread of position minus line over non-empty cells: a range from
     * -2 to 8 gives 10, then 10 / 2 + 1 = 6 units. With screenX 1080 and a 135-wide triangle
     * texture, unitDim = 1080 / ((6 + 2) * 135) = 1.
     */
    private fun buildLevelFromModel(levelModel: LevelModel) {
        val board = Board(levelModel.boardLines)
        levelModel.emptyCells.forEach {
            board.getCell(it.line, it.position)?.isEmpty = true
        }
        val boardPosWidth = board.cells.filter { !it.isEmpty }.map { it.position - it.line }.sorted().let { if (it.isEmpty()) 0 else it.last() - it.first() }

        val boardWidth = (boardPosWidth / 2) + BOARD_OFFSET_UNITS
        val unitDim =
            screenX / ((boardWidth + THUMBS_OFFSET_UNITS) * ResourcesService.Textures.triEmpty.width.toFloat())

        // A figure's width is (occupied cells / 2 + 2) triangle widths, and the widest figure sets
        // the thumbnail size. Thumbnails are sized as if a row held up to 5 of the widest figure.
        val maxFigureWidthUnits =
            levelModel.figures.map { figureWidthsUnits(it) }.maxOrNull() ?: 1
        val maxThumbDim = screenX / (min(levelModel.figures.size, THUMBS_IN_ROW) * maxFigureWidthUnits)

        // init board
        boardGL = BoardGL("boardGL", board, unitDim)
        // The board is centred horizontally by its bounds and vertically by the height of its
        // visible rows only.
        boardGL.setPosition(
            (camera.viewportWidth - boardGL.bounds.width) / 2f,
            (camera.viewportHeight - boardVisibleHeight(boardGL)) / 2f
        )

        // init figures
        val figures = levelModel.figures.map { buildFigureFromModel(it) }
        // Saved orientation is applied to each core Figure before its views are built, so the
        // views start out drawing the saved shape.
        figures.forEachIndexed { index, figure ->
            applySavedState(figure, levelModel.gameState)
            this.figures[index] = FigureViews(
                index,
                ResourcesService.Textures.triVariant[index % ResourcesService.Textures.triVariant.size],
                figure,
                unitDim,
                maxThumbDim
            )
        }

        // lay out thumbs
        alignThumbs()

        // Apply model state
        levelModel.gameState?.let { gameState ->
            gameState.figuresState.forEach {
                val figureOffset = it.figureOffset
                if (figureOffset != null) {
                    this.figures.values.find { figure -> figure.mainFigure.figure.getId() == it.figureId }?.let { figure ->
                        board.putFigure(figure.mainFigure.figure, figureOffset)
                        figure.mainFigure.setPosition(it.figureGlPosition.x, it.figureGlPosition.y)
                        if (it.isFixed) {
                            figure.mainFigure.figure.fixFigure()
                        }
                    }
                }
            }
            telemetry.set(gameState.moves, gameState.time)
        }
    }

    /**
     * Builds the starting orientation by flipping first, then rotating clockwise rotate times.
     */
    private fun buildFigureFromModel(figureInits: FigureInits) = Figure(
        figureInits.lines,
        figureInits.occupied,
        figureInits.figureStateCode,
        figureInits.figurePosition
    ).apply {
        if (figureInits.flip) flip()
        for (i in 0 until figureInits.rotate) {
            buildRotatedFigure(true)
        }
    }

    /**
     * Tries every counter-clockwise rotation until the saved state matches or the figure returns
     * to its start. If there is no match it flips and tries the rotations again, and it throws if
     * the saved state still cannot be reached. Figures without a saved entry are left unchanged.
     */
    private fun applySavedState(figure: Figure, savedState: GameSavedState?) {
        if (savedState == null)
            return
        savedState.figuresState.find { it.figureId == figure.getId() }?.let {
            val initialState = figure.getCurrentState()
            while (true) {
                figure.buildRotatedFigure(false)
                if (figure.getCurrentState() == it.figureState || figure.getCurrentState() == initialState) {
                    break
                }
            }
            if (figure.getCurrentState() != it.figureState) {
                figure.flip()
                val lastState = figure.getCurrentState()
                while (true) {
                    figure.buildRotatedFigure(false)
                    if (figure.getCurrentState() == it.figureState || figure.getCurrentState() == lastState) {
                        break
                    }
                }
            }
            if (figure.getCurrentState() != it.figureState) {
                throw IllegalStateException("Figure state doesn't match")
            }

        }
    }

    private fun boardVisibleHeight(boardGL: BoardGL): Int {
        return boardGL.board.cells
            .filter { !it.isEmpty }
            .map { it.line }
            .let {
                if (it.isEmpty()) 0
                else {
                    val sorted = it.sorted()
                    sorted.last() - sorted.first() + 1
                }

            } * (boardGL.cells.firstOrNull()?.height?.toInt() ?: 0)
    }

    // Width of the figure dependent upon triangle width
    private fun figureWidthsUnits(figureInits: FigureInits) = (figureInits.occupied.size / 2 + 2) * ResourcesService.Textures.triEmpty.width

    /**
     * Rows are the figure count divided by 5, rounded up: 7 figures give 2 rows of 5 columns and 3
     * figures give 1 row of 3. Each column is 80% of screenX divided by the column count. Row 0 is
     * placed highest, because the y term counts rows down from the top of the thumbnail area.
     */
    private fun alignThumbs() {
        val rows = figures.size / THUMBS_IN_ROW + min(figures.size % THUMBS_IN_ROW, 1)
        val cols = if (rows > 1) THUMBS_IN_ROW else figures.size
        val thumbsPositionOffsetX = screenX / THUMBS_X_SCREEN_PORTION_START
        val thumbsPositionOffsetY = screenY / THUMBS_Y_SCREEN_PORTION_START
        val cellDimension = (screenX - thumbsPositionOffsetX - thumbsPositionOffsetX) / cols
        val cellDimensionOffset = cellDimension / 2F

        val rowHeight = (screenY / THUMBS_Y_SCREEN_PORTION_END - thumbsPositionOffsetY) / rows
        val rowHeightOffset = rowHeight / 2F

        figures.entries.forEachIndexed { index, entry ->
            val rowNum = index / THUMBS_IN_ROW
            entry.value.thumb.setPosCenter(
                Vector2(
                    thumbsPositionOffsetX + cellDimensionOffset + cellDimension * (index % THUMBS_IN_ROW),
                    thumbsPositionOffsetY + rowHeightOffset + (rows - 1 - rowNum) * rowHeight
                )
            )
        }
    }

    /**
     * A hint is used only if the platform grants one and decrements the count; otherwise the
     * upsell dialog shows the cached products.
     */
    private fun applyHintIfAvailable() {
        if (platformCallback.checkAndDecrementHint()) {
            applyHint()
            platformCallback.logEvent(Events.HINT_APPLIED)
        } else {
            HintUpsellDialog(platformCallback.billingService.getProductsFromCache(), hintUpsellListener).show(uiController, camera.viewportWidth, camera.viewportHeight)
            platformCallback.logEvent(
                if (hintFlowCta) Events.SHOW_PRICE_FROM_CTA
                else Events.SHOW_PRICE_FROM_UI
            )
        }
    }

    /**
     * First lifts every placed, unfixed figure out of the board model, then targets the first
     * figure, in index order, whose view reports it off the board.
     */
    private fun applyHint() {
        applyHintFx()

        figures.values.map { it.mainFigure }.filter { it.inBoard && !it.figure.isFixed }.forEach {
            boardGL.board.removeFigure(it.figure)
        }
        val figure = figures.values.find {
            !it.mainFigure.inBoard
        }
        if (figure != null) {
            val transformMap = figure.mainFigure.figure.buildFigureTransformMap()
            val animator = SequenceAnimator()
            // Add flip clip at the start
            if (transformMap.flip) {
                animator.addClip(0f, ApplyHintFlipAnimation(figure, this))
            }
            // Add rotate clip at the point flip end
            if (transformMap.rotationSteps > 0) {
                animator.addClip(if (transformMap.flip) .4f else 0f, ApplyHintRotateAnimation(transformMap, figure, this))
            }

            // Add empty action if prev 2 don't apply
            if (animator.getSize() == 0) {
                animator.addClip(0f, ApplyHintNoopClip)
            }

            // Duration is 200 ms for a flip plus 200 ms per rotation step: a flip and 2 steps give
            // 600 ms, and no transform gives 1 ms. The start listener places the figure and the
            // finish listener moves it.
            animationController.animate()
                .withAnimator(animator)
                .withDuration((if (transformMap.flip) 200L else 1L) + transformMap.rotationSteps * 200L)
                .withStartDelay(200L)
                .withEndDelay(200L)
                .withStartListener(ApplyHintPlaceAction(figure, this))
                .withFinishListener(ApplyHintMoveAction(transformMap, figure, this))
                .animate(ApplyHintNoopListener)
        }
    }

    /**
     * Left empty for this level type; verifyLevel below is empty as well.
     */
    override fun deleteLevel() {}

    override fun verifyLevel() {}
}
