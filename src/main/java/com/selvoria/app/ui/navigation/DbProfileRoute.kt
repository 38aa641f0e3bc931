/*
 * Hosts the DB profile screen as a navigation destination. Its only callback, going back, pops the
 * current entry off the held controller's back stack.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.selvoria.app.ui.screens.settings.DbProfileScreen

/** Route composable for the DB Profile screen. */
internal class DbProfileRoute(private val navController: NavHostController) {

    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // No arguments are read from the back stack entry.
        DbProfileScreen(
            onNavigateBack = { navController.popBackStack() },
        )
    }
}
