/*
 * Checks where levels come from: the bundled assets, the cloud database under levels, and the
 * verification flow that numbers or removes pending levels. Cloud levels are written with a
 * number, two board lines and scores 1 to 9. The cloud is emptied after each test, so levels do
 * not carry over. Levels numbered 0 or below act as pending: numbered reads leave them out, and
 * the verification service returns them.
 */
package com.mirerix.game3edge

import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidFiles
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.mirerix.game3edge.dto.LevelDto
import com.mirerix.game3edge.dto.LevelListDtoDeserializer
import com.mirerix.game3edge.model.HudModel
import com.mirerix.game3edge.model.LevelModel
import device.Phone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LevelSourcesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val repository = Repository(context)
    private val cloud = Firebase.database.reference.child("levels")

    private fun cloudLevel(key: String, levelNum: Int) =
        cloud.child(key).setValue(LevelDto().apply { this.levelNum = levelNum; boardLines = 2; scoreMin = 1; scoreMax = 9 }) { _, _ -> }

    private fun model(key: String, levelNum: Int) = LevelModel(key, 1..9, 2, levelNum, emptyList(), emptyList())

    @After
    fun emptyCloud() = cloud.removeValue { _, _ -> }

    @Test
    fun bundledLevelsReplaceTheStoredOnesAndAreFollowedByNumber() = runBlocking {
        // Gdx.files must point at the app assets before the bundled levels can be read.
        Gdx.files = AndroidFiles(context.assets, context)
        val service = LevelServiceProvider.getLevelService(context, repository)
        repository.addLevels(listOf(model("old", 7)))
        // Loading the bundled levels drops the stored level 7, leaving exactly levels 1 to 3.
        service.loadLevels()
        assertEquals(listOf(1, 2, 3), repository.loadLevels().map { it.levelNum }.sorted())
        // nextLevel(n) returns the level numbered after n. -1 gives the first level, and 3, the
        // last, gives null.
        assertEquals(listOf(1, 2, 3, null), listOf(-1, 1, 2, 3).map { service.nextLevel(it)?.levelNum })
        assertEquals(2, service.nextLevel(-1)!!.figures.size)
    }

    @Test
    fun cloudLevelsAreReadFromALevelNumberOn() = runBlocking {
        cloudLevel("b", 2); cloudLevel("c", 3); cloudLevel("a", 1); cloudLevel("pending", 0)
        // Reads from number 2 on, in number order whatever the write order, leaving out level 1
        // and the pending level 0.
        val levels = LevelService(context, repository).loadLevelsFromCloud(true, 2)
        assertEquals(listOf("b" to 2, "c" to 3), levels.map { it.key to it.levelNum })
        // scoreMin and scoreMax become the level's score range.
        assertEquals(1..9, levels.first().score)
    }

    @Test
    fun verificationServicesNumberAndRemovePendingLevels() = runBlocking {
        val service = LevelServiceDebug(context, repository)
        assertEquals(emptyList<LevelModel>(), service.loadLevelsFromCloud())
        cloudLevel("p1", 0); cloudLevel("p2", -1)
        val pending = service.loadLevelsFromCloud()
        assertEquals(setOf("p1", "p2"), pending.map { it.key }.toSet())
        repository.addLevels(pending)
        service.verifyLevel("p1")   // nothing verified yet: number 1
        cloudLevel("v5", 5)
        service.verifyLevel("p2")   // after the highest verified one: 6
        assertEquals(listOf("p1" to 1, "v5" to 5, "p2" to 6),
            LevelService(context, repository).loadLevelsFromCloud(true, 1).map { it.key to it.levelNum })
        // Verified levels are also gone from the local repository.
        assertEquals(emptyList<LevelModel>(), repository.loadLevels())

        repository.addLevels(listOf(model("p3", 0)))
        cloudLevel("p3", 0)
        // Removing deletes the pending level from both the cloud and the repository.
        service.removeLevel("p3")
        assertEquals(emptyList<LevelModel>(), service.loadLevelsFromCloud())
        assertEquals(emptyList<LevelModel>(), repository.loadLevels())
    }

    @Test
    fun debugLevelVerifiesOrRemovesItsLevelAndReloadsIt() {
        val calls = LinkedBlockingQueue<String>()
        val callback = object : Level.LevelCallback {
            override fun levelCompleted(nextLevel: LevelType) { calls.put("load ${(nextLevel as LevelType.LoadingLevel).currentLevel}") }
            override suspend fun removeLevel(key: String) { calls.put("remove $key") }
            override suspend fun verifyLevel(key: String) { calls.put("verify $key") }
            override fun updateHud(hudData: HudModel) {}
        }
        // Runs posted work at once, so whatever the level hands to the game thread happens inside
        // the test.
        Gdx.app = Proxy.newProxyInstance(Application::class.java.classLoader, arrayOf(Application::class.java)) { _, m, args ->
            if (m.name == "postRunnable") (args[0] as Runnable).run(); null } as Application
        // Int methods must return 0 rather than null, because null could not be unboxed to a
        // primitive.
        val platform = Proxy.newProxyInstance(PlatformCallback::class.java.classLoader, arrayOf(PlatformCallback::class.java)) { _, m, _ ->
            if (m.returnType == Int::class.javaPrimitiveType) 0 else null } as PlatformCallback
        val level = GameLevelDebug(model("k", 0), com.badlogic.gdx.graphics.OrthographicCamera(), 1f, 1f, callback,
            com.mirerix.game3edge.ui.UiController(), platform)
        level.verifyLevel()
        // Both actions report to the callback first and then ask to reload level 0, the debug
        // level's own number. The calls arrive from another thread, hence the timed polls.
        assertEquals(listOf("verify k", "load 0"), listOf(calls.poll(5, TimeUnit.SECONDS), calls.poll(5, TimeUnit.SECONDS)))
        level.deleteLevel()
        assertEquals(listOf("remove k", "load 0"), listOf(calls.poll(5, TimeUnit.SECONDS), calls.poll(5, TimeUnit.SECONDS)))
    }

    @Test
    fun levelListWithoutLevelsIsEmpty() {
        val gson = GsonBuilder().registerTypeAdapter(ArrayList<LevelDto>().javaClass, LevelListDtoDeserializer()).create()
        // Both a missing and an empty levels object give no levels.
        for (json in listOf("{}", "{\"levels\": {}}")) {
            assertEquals(0, gson.fromJson(json, ArrayList<LevelDto>().javaClass).size)
        }
        // Each entry's key comes from its name inside the levels object.
        assertEquals(listOf("x"), LevelListDtoDeserializer().deserialize(JsonParser.parseString("{\"levels\": {\"x\": {}}}"), null, null).map { it.key })
    }

    @Test
    fun analyticsGetEventsUserIdOnceAndTheLevelsCompleted() {
        val phone = Phone.launch()
        val level = phone.launchToGameLevel()
        level.platformCallback.logEvent("level_completed", "level" to 7)
        assertTrue(Firebase.analytics.events.any { it.first == "level_completed" && it.second.getInt("level") == 7 })
        // The user id is created and stored in the background, so the test waits for it before
        // comparing.
        phone.framesUntil { prefs().getString("game3edge_repo_user_uid", null) != null }
        val uid = prefs().getString("game3edge_repo_user_uid", null)
        phone.framesUntil { Firebase.analytics.userId == uid }
        assertEquals("0", Firebase.analytics.userProperties["levels_completed"])
        phone.close()
        Phone.launch().launchToGameLevel()
        phone.frames(10)
        // A second launch reuses the stored id rather than making a new one.
        assertEquals(uid, prefs().getString("game3edge_repo_user_uid", null))
        assertEquals(uid, Firebase.analytics.userId)
    }
}
