/*
 * Hosts the message filter screen as a navigation destination. Going back pops the current entry
 * off the held controller's back stack.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.selvoria.app.ui.screens.extensions.MessageFilterScreen

/** Route composable for the message filter screen. */
internal class MessageFilterRoute(private val navController: NavHostController) {

    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // The screen needs no arguments, so the back stack entry is ignored.
        MessageFilterScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
