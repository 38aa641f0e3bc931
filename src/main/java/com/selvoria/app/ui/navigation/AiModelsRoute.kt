/*
 * Supplies destination content for the AI models screen, with back popping the current entry.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.aiconfig.AiModelsScreen

/**
 * The entry argument goes unused, so no route arguments reach the screen.
 */
internal fun aiModelsRoute(navController: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { _ ->
        AiModelsScreen(onBack = { navController.popBackStack() })
    }
