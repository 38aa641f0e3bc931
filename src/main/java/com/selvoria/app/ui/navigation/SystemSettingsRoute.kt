/*
 * Supplies destination content for the system settings screen, wiring only its back action.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.settings.SystemSettingsScreen

/**
 * The lambda type matches a composable destination's content, and the lambda ignores its entry.
 */
internal fun systemSettingsRoute(navController: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { _ ->
        SystemSettingsScreen(onBack = { navController.popBackStack() })
    }
