/*
 * Supplies destination content for the state history screen, with back popping the top entry.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.statehistory.StateHistoryScreen

/**
 * The entry parameter is discarded, so the screen gets no route arguments.
 */
internal fun stateHistoryRoute(navController: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { _ ->
        StateHistoryScreen(onBack = { navController.popBackStack() })
    }
