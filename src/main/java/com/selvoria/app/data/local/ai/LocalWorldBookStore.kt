/*
 * Finds world-book entries to recall for a character's reply. It loads the character's enabled
 * books and their enabled entries, and stops early with an empty list if none exist. It builds a
 * scene map from the character state, the relationship values, the current local time and the
 * latest plot node for the scope. It passes that recall context to WorldBookMatcher.matchEntriesV2
 * and reduces each match to content, comment and priority.
 */
package com.selvoria.app.data.local.ai

import com.selvoria.app.data.local.db.CharacterDao
import com.selvoria.app.data.local.db.WorldBookDao
import java.time.ZonedDateTime

class LocalWorldBookStore(
  private val characterDao: CharacterDao,
  private val worldBookDao: WorldBookDao,
) : CharacterRuntime.WorldBookStore {
  override suspend fun match(
    characterId: String,
    userMessage: String,
    state: CharacterState?,
    relationship: RelationshipState?,
    scopeId: String,
    recentMessages: List<String>,
  ): List<CharacterRuntime.WorldBookMatch> {
    val books = worldBookDao.listByCharacter(characterId).filter { it.enabled }
    if (books.isEmpty()) return emptyList()
    // Books whose entries are all disabled are left out, so the map holds only books that can
    // match anything.
    val entriesByBook = books.mapNotNull { book ->
      val rows = worldBookDao.listEntries(book.id).filter { it.enabled }
      if (rows.isEmpty()) null else book.id to rows
    }.toMap()
    if (entriesByBook.isEmpty()) return emptyList()
    val context = WorldBookRecallContext(
      lastUserMessage = userMessage,
      recentMessages = recentMessages.mapIndexed { index, content -> mapOf("role" to if (index % 2 == 0) "user" else "assistant", "content" to content) },
      scene = buildMap {
        val now = ZonedDateTime.now()
        putAll(state?.scene.orEmpty())
        // current_location is copied to location only when the state scene has no location key of
        // its own.
        state?.scene?.let { scene ->
          scene["current_location"]?.let { if (!containsKey("location")) put("location", it) }
        }
        // These puts come after the scene copy, so mood, energy and the relationship values
        // overwrite scene keys of the same name.
        state?.let {
          put("mood", it.mood)
          put("mood_intensity", it.moodIntensity)
          put("energy", it.energy)
        }
        relationship?.let {
          put("affection", it.affection)
          put("trust", it.trust)
          put("familiarity", it.familiarity)
          put("dependency", it.dependency)
          put("security", it.security)
          put("jealousy", it.jealousy)
        }
        put("hour", now.hour)
        // For example, hour 13 gives noon, while hour 23 or hour 4 gives night.
        put("time_of_day", when (now.hour) {
          in 5..10 -> "morning"
          in 11..13 -> "noon"
          in 14..17 -> "afternoon"
          in 18..22 -> "evening"
          else -> "night"
        })
        put("weekday", now.dayOfWeek.name.lowercase())
        put("date", now.toLocalDate().toString())
        // A blank scopeId skips the plot lookup, so no plot keys are added.
        val sid = scopeId.ifBlank { null }
        val latestNode = sid?.let { globalPlotGraphManager.getLatestNode(it) }
        if (latestNode != null) {
          // Plot scene values only fill keys not already set, so state values win.
          for ((k, v) in latestNode.scene) {
            if (k !in this) put(k, v)
          }
          put("plot_node", latestNode.id)
          put("plot_node_id", latestNode.id)
          put("plot_node_title", latestNode.title)
          put("plot_level", latestNode.level)
          put("plot_activity_type", latestNode.activityType)
          if (latestNode.location.isNotBlank()) {
            put("plot_location", latestNode.location)
            if (!containsKey("location")) put("location", latestNode.location)
          }
          put("plot_scene", latestNode.scene)
        }
      },
      characterId = characterId,
      sessionId = scopeId,
    )
    // Null content or a null comment becomes an empty string.
    return WorldBookMatcher.matchEntriesV2(context, books, entriesByBook, ownerCharacterId = characterId).map { match ->
      CharacterRuntime.WorldBookMatch(
        content = match.entry.content ?: "",
        comment = match.entry.comment ?: "",
        priority = match.entry.priority,
      )
    }
  }


 }
