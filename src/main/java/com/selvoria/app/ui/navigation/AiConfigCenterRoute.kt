/*
 * Supplies destination content for the AI configuration center, mapping its back and navigate
 * callbacks onto the controller.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.aiconfig.AiConfigCenterScreen

/**
 * Any route string the screen emits is pushed unchanged, and the back stack entry is ignored.
 */
internal fun aiConfigCenterRoute(navController: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { _ ->
        AiConfigCenterScreen(
            onBack = { navController.popBackStack() },
            onNavigate = { route -> navController.navigate(route) }
        )
    }
