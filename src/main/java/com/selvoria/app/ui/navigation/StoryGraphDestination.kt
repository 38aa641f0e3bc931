/*
 * Shows the story graph screen for the session whose id the back stack entry carries, and pops the
 * stack on back.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.plot.StoryGraphScreen

internal class StoryGraphDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing arguments bundle or a missing "sessionId" key both fall back to an empty
        // string, so the screen always gets a non-null id.
        val sessionId = entry.arguments?.getString("sessionId") ?: ""
        StoryGraphScreen(
            sessionId = sessionId,
            onBack = { navController.popBackStack() }
        )
    }
}
