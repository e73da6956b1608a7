/*
 * Turns a JSON object whose "levels" member maps keys to level objects into a list of LevelDto,
 * one per entry, in the order the entries appear.
 */
package com.mirerix.game3edge.dto

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class LevelListDtoDeserializer : JsonDeserializer<List<LevelDto>> {
    private companion object {
        const val LEVELS = "levels"
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?,
    ): List<LevelDto> = json?.let {
        // A null json or a missing "levels" member yields an empty ArrayList.
        it.asJsonObject[LEVELS]?.asJsonObject?.entrySet()
            ?.map { entry ->
                val obj = Gson().fromJson(entry.value.toString(), LevelDto::class.java)
                // The key comes from the map entry, not the level body. For example,
                // {"levels":{"a":{"levelNum":1}}} gives levelNum 1 and key "a".
                obj.key = entry.key
                obj
            }
    } ?: ArrayList()

}
