/*
 * Defines three fixed filter values: ALL, plus the UNLOCKED and IN_PROGRESS states.
 */
package com.selvoria.app.ui.screens.extensions

internal enum class AchievementStatusFilter {
    ALL,
    UNLOCKED,
    IN_PROGRESS
}
