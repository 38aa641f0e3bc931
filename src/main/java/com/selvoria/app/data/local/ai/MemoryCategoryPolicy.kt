/*
 * Returns true only for the "user_persona" and "recent_digest" memory categories.
 */
package com.selvoria.app.data.local.ai

fun isSingleSlotMemoryCategory(category: String): Boolean =
  category == "user_persona" || category == "recent_digest"
