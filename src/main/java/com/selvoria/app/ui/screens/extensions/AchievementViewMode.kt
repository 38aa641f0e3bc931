/*
 * Defines the two view modes, STANDARD and GRID_2X2, as fixed enum constants.
 */
package com.selvoria.app.ui.screens.extensions

internal enum class AchievementViewMode {
    STANDARD,
    GRID_2X2
}
