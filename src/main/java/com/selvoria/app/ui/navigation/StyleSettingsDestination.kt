/*
 * Shows the style settings screen as a navigation destination and sends its back action to the
 * shared controller.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.settings.StyleSettingsScreen

internal class StyleSettingsDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back pops the current entry, which returns to the destination below it on the stack.
        StyleSettingsScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
