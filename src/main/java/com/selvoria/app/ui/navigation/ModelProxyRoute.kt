/*
 * Supplies destination content for the model proxy screen, whose back callback pops the navigation
 * stack.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.aiconfig.ModelProxyScreen

/**
 * Nothing from the back stack entry is passed to the screen.
 */
internal fun modelProxyRoute(navController: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { _ ->
        ModelProxyScreen(onBack = { navController.popBackStack() })
    }
