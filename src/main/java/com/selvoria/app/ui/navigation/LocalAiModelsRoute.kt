/*
 * Supplies destination content for the local AI models screen with a controller-bound back
 * callback.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.aiconfig.LocalAiModelsScreen

/**
 * The lambda captures the controller and does not read it from the entry.
 */
internal fun localAiModelsRoute(navController: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { _ ->
        LocalAiModelsScreen(onBack = { navController.popBackStack() })
    }
