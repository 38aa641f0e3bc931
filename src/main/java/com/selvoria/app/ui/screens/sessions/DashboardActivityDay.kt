/*
 * Holds one date's activity and token counts, both as Long.
 */
package com.selvoria.app.ui.screens.sessions

import java.time.LocalDate

data class DashboardActivityDay(
    val date: LocalDate,
    val activity: Long,
    val tokens: Long
)
