/*
 * Shows the session detail screen for the session named in the entry's arguments, and pops the
 * back stack when back is pressed.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.sessions.SessionDetailScreen

internal class SessionDetailDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // If the entry has no arguments, or no "sessionId" string among them, an empty string is
        // passed instead of null.
        val sessionId = entry.arguments?.getString("sessionId") ?: ""
        SessionDetailScreen(
            sessionId = sessionId,
            onBack = { navController.popBackStack() }
        )
    }
}
