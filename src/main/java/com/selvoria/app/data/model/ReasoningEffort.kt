/*
 * Each constant carries its lowercase wire string, so renaming a constant never changes the value
 * sent.
 */
package com.selvoria.app.data.model

/** How much the model should reason; [wireValue] is the `reasoning_effort` sent to the API. */
enum class ReasoningEffort(val wireValue: String) {
    NONE("none"),
    LOW("low"),
    MEDIUM("medium"),
    HIGH("high"),
}
