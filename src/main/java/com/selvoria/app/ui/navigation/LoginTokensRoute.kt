/*
 * Hosts the login tokens screen as a navigation destination. Its back callback pops the current
 * entry off the held controller's back stack.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.selvoria.app.ui.screens.extensions.LoginTokensScreen

/** Route composable for the login tokens screen. */
internal class LoginTokensRoute(private val navController: NavHostController) {

    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // Nothing is read from the back stack entry.
        LoginTokensScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
