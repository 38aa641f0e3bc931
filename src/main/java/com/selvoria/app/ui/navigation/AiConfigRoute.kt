/*
 * Supplies destination content for the AI configuration screen, whose only exit is popping the
 * back stack.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.aiconfig.AiConfigScreen

/**
 * This lambda does not read any route arguments from the back stack entry.
 */
internal fun aiConfigRoute(navController: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { _ ->
        AiConfigScreen(onBack = { navController.popBackStack() })
    }
