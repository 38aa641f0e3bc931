/*
 * Shows the memory screen as a navigation destination and sends its back action to the shared
 * controller.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.memory.MemoryScreen

internal class MemoryDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back pops the current entry, so this screen returns to whichever destination pushed it.
        MemoryScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
