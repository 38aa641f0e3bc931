/*
 * Shows the WebDAV backup screen as a navigation destination and sends its back action to the
 * shared controller.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.settings.WebDavBackupScreen

internal class WebDavBackupDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back pops the current entry off the controller's stack instead of navigating to a fixed
        // route.
        WebDavBackupScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
