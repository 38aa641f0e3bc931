/*
 * Shows the configuration transfer screen as a navigation destination and sends its back action to
 * the shared controller.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.settings.ConfigTransferScreen

internal class ConfigTransferDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back pops the top back stack entry, which returns to whichever destination opened this
        // screen.
        ConfigTransferScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
