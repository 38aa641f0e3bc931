/*
 * Shows the data maintenance screen as a navigation destination and sends its back action to the
 * shared controller.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.settings.DataMaintenanceScreen

internal class DataMaintenanceDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back pops the current entry off the stack, so the user lands on the screen that opened
        // this one.
        DataMaintenanceScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
