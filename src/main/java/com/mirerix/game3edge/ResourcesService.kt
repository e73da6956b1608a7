/*
 * Loads the game's textures, sounds and fonts and keeps them in global holder objects that other
 * code reads directly. loadFirstTextures makes the two loading images available at once, so they
 * can be drawn while loadTextures queues the remaining images in an AssetManager on the IO
 * dispatcher and polls it. Each loading step is posted to the render thread. loadSfx and loadFonts
 * load synchronously, and every lateinit field throws if it is read before the loader that sets it
 * has run.
 */
package com.mirerix.game3edge

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.TextureLoader
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver
import com.badlogic.gdx.audio.Music
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

object ResourcesService {

    object Textures {
        lateinit var triEmpty: Texture
        /**
         * Filled in the order given by triVariantNames, so index 0 holds tri_c1.png, and
         * triVariantSprite matches it index for index; both lists are only appended to, never
         * cleared.
         */
        val triVariant = mutableListOf<Texture>()
        val triVariantSprite = mutableListOf<Sprite>()

        lateinit var back: Texture
        lateinit var dialogBack: Texture
        lateinit var inputBox: Texture
        lateinit var actionSpot: Texture
        lateinit var btnBack: Texture

        lateinit var tutorialBtn: Texture
        lateinit var tut1: Texture
        lateinit var tut2: Texture
        lateinit var tut3: Texture

        lateinit var loading1: Texture
        lateinit var loading2: Texture

        lateinit var btnMenu: Texture
        lateinit var btnMenuHelp: Texture
        lateinit var btnMenuExit: Texture
        lateinit var modalBackground: Texture
        lateinit var btnHint: Texture
        lateinit var upsellBtn: Texture

        lateinit var levelCompleteBack: Texture
        lateinit var levelCompleteTitle: Texture
        lateinit var levelCompleteSalute: Texture
    }

    object Fonts {
        lateinit var hudFont: BitmapFont
        lateinit var tutorialFont: BitmapFont
        lateinit var promoInputFont : BitmapFont
    }

    object Sfx {
        lateinit var music: Music
        lateinit var tada: Sound
        lateinit var whoosh: Sound
        lateinit var hint : Sound
        lateinit var applyHint : Sound
        lateinit var putFigure : Sound
        lateinit var removeFigure : Sound
    }

    /**
     * Gives the 20 names tri_c1.png through tri_c20.png, used both to queue and to fetch, so queue
     * order and list order agree.
     */
    internal fun triVariantNames(): List<String> {
        return (1..20).map { "tri_c$it.png" }
    }

    /**
     * These textures are built directly rather than through the AssetManager, so they exist as
     * soon as this returns; building a Texture needs the GL context.
     */
    fun loadFirstTextures() {
        Textures.loading1 = Texture("loading_1.png")
        Textures.loading2 = Texture("loading_2.png")
    }

    fun loadSfx() {
        // Music streams from its file, while each Sound is decoded whole into memory.
        Sfx.music = Gdx.audio.newMusic(Gdx.files.internal("back_music.mp3"))
        Sfx.tada = Gdx.audio.newSound(Gdx.files.internal("tada.wav"))
        Sfx.whoosh = Gdx.audio.newSound(Gdx.files.internal("whoosh.wav"))
        Sfx.hint = Gdx.audio.newSound(Gdx.files.internal("new_hint.mp3"))
        Sfx.applyHint = Gdx.audio.newSound(Gdx.files.internal("apply_hint.mp3"))
        Sfx.putFigure = Gdx.audio.newSound(Gdx.files.internal("put.wav"))
        Sfx.removeFigure = Gdx.audio.newSound(Gdx.files.internal("remove.wav"))
    }

    /**
     * The result is the value of the withContext block, which is the Boolean from the final
     * addAll, true once the 20 sprites are added.
     */
    suspend fun loadTextures(): Boolean {
        return withContext(Dispatchers.IO) {
            val am = AssetManager()

            // The internal resolver makes every queued path resolve against the app's internal
            // assets.
            am.setLoader(Texture::class.java, TextureLoader(InternalFileHandleResolver()))

            am.load("tri4.png", Texture::class.java)
            am.load("back.jpg", Texture::class.java)
            am.load("gesture_area.png", Texture::class.java)
            am.load("dlg_back.png", Texture::class.java)
            am.load("btn_back.png", Texture::class.java)
            am.load("tutorial_1.png", Texture::class.java)
            am.load("tutorial_2.png", Texture::class.java)
            am.load("tutorial_3.png", Texture::class.java)
            am.load("modal.png", Texture::class.java)
            am.load("input_box.png", Texture::class.java)
            am.load("btn_hint.png", Texture::class.java)
            am.load("btn_menu.png", Texture::class.java)
            am.load("btn_exit.png", Texture::class.java)
            am.load("btn_help.png", Texture::class.java)
            am.load("tutorial_btn.png", Texture::class.java)
            am.load("upsell_btn.png", Texture::class.java)
            am.load("level_complete_back.png", Texture::class.java)
            am.load("level_complete_title.png", Texture::class.java)
            am.load("salut.png", Texture::class.java)

            // This brings the queue to 39 textures: the 19 named above plus the 20 variants.
            triVariantNames().forEach { am.load(it, Texture::class.java) }

            // Loading steps are run on the render thread
            while (!am.isFinished) {
                // The delay suspends the IO coroutine between polls, and each pass posts one
                // update to the render thread, so several updates can queue up if frames are slow.
                delay(10)
                Gdx.app.postRunnable { am.update() }
            }

            // The loop exits only once isFinished is true, so every get here finds its asset
            // already loaded.
            Textures.triEmpty = am.get("tri4.png", Texture::class.java)
            Textures.back = am.get("back.jpg", Texture::class.java)
            Textures.actionSpot = am.get("gesture_area.png", Texture::class.java)
            Textures.dialogBack = am.get("dlg_back.png", Texture::class.java)
            Textures.btnBack = am.get("btn_back.png", Texture::class.java)
            Textures.tut1 = am.get("tutorial_1.png", Texture::class.java)
            Textures.tut2 = am.get("tutorial_2.png", Texture::class.java)
            Textures.tut3 = am.get("tutorial_3.png", Texture::class.java)
            Textures.modalBackground = am.get("modal.png", Texture::class.java)
            Textures.inputBox = am.get("input_box.png", Texture::class.java)
            Textures.btnHint = am.get("btn_hint.png", Texture::class.java)
            Textures.btnMenu = am.get("btn_menu.png", Texture::class.java)
            Textures.btnMenuExit = am.get("btn_exit.png", Texture::class.java)
            Textures.btnMenuHelp = am.get("btn_help.png", Texture::class.java)
            Textures.tutorialBtn = am.get("tutorial_btn.png", Texture::class.java)
            Textures.upsellBtn = am.get("upsell_btn.png", Texture::class.java)
            Textures.levelCompleteBack = am.get("level_complete_back.png", Texture::class.java)
            Textures.levelCompleteTitle = am.get("level_complete_title.png", Texture::class.java)
            Textures.levelCompleteSalute = am.get("salut.png", Texture::class.java)

            val textures = triVariantNames().map { am.get(it, Texture::class.java) }
            Textures.triVariant.addAll(textures)

            // Only the sprite copies are drawn at 0.7 alpha; the textures in triVariant are left
            // unchanged.
            val sprites = Textures.triVariant.map {
                Sprite(it).also { sprite ->
                    sprite.setAlpha(0.7f)
                }
            }
            Textures.triVariantSprite.addAll(sprites)
        }
    }

    fun loadFonts() {
        val parameter = FreeTypeFontGenerator.FreeTypeFontParameter()
        parameter.size = 50
        // Only the characters listed here are baked into the glyph pages, so text using any other
        // character will not render with these fonts.
        parameter.characters = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя1234567890.,:;_-!?\$\'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz.,:;_-!?\$\'"
        // One generator makes all three fonts and is disposed once they are built.
        val generator = FreeTypeFontGenerator(Gdx.files.internal("roboto.ttf"))
        Fonts.hudFont = generator.generateFont(parameter)

        // The parameter object is reused, and each generateFont call uses its values at that
        // moment, so the tutorial font gets size 40 with the default color.
        parameter.size = 40
        Fonts.tutorialFont = generator.generateFont(parameter)

        // The size goes back to 50, and the color is set only now so that the two earlier fonts
        // keep the default color.
        parameter.size = 50
        parameter.color = Color.DARK_GRAY
        Fonts.promoInputFont = generator.generateFont(parameter)
        // Disposing the generator is done only after all three generateFont calls, since each of
        // those calls needs it.
        generator.dispose()
    }
}
