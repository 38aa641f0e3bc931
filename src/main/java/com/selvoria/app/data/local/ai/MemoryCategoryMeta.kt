/*
 * Holds a memory category's key, label, sort order and prompt-injection flag.
 */
package com.selvoria.app.data.local.ai

data class MemoryCategoryMeta(
  val key: String,
  val label: String,
  val order: Int,
  val injectsToPrompt: Boolean,
)
