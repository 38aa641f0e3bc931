/*
 * Hosts the API keys screen as a navigation destination, and its back callback pops the current
 * entry off the held controller's back stack.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.selvoria.app.ui.screens.extensions.ApiKeysScreen

/** Route composable for the API keys screen. */
internal class ApiKeysRoute(private val navController: NavHostController) {

    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // The screen takes no arguments, so the back stack entry goes unused.
        ApiKeysScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
