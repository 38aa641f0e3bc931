/*
 * Holds one character's Long token total, Int session count and nullable portrait URL.
 */
package com.selvoria.app.ui.screens.sessions

data class DashboardCharacterItem(
    val id: String,
    val name: String,
    val portraitUrl: String?,
    val chatTokens: Long,
    val sessionCount: Int
)
