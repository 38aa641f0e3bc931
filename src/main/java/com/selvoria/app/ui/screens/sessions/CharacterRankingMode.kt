/*
 * Two ranking modes that can be parsed back from a stored name string.
 */
package com.selvoria.app.ui.screens.sessions

enum class CharacterRankingMode {
    SESSIONS,
    TOKENS;

    companion object {
        fun fromStorage(value: String): CharacterRankingMode {
            // Any string that is not an exact, case-sensitive entry name falls back to TOKENS.
            return entries.firstOrNull { it.name == value } ?: TOKENS
        }
    }
}
