/*
 * Shows the workspace screen for the session id carried in the back stack entry's arguments, and
 * pops the stack when back is pressed.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.chat.WorkspaceScreen

internal class WorkspaceDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // With no arguments bundle or no "sessionId" string, the id becomes an empty string rather
        // than null before it reaches the screen.
        val sessionId = entry.arguments?.getString("sessionId") ?: ""
        WorkspaceScreen(
            sessionId = sessionId,
            onBack = { navController.popBackStack() }
        )
    }
}
