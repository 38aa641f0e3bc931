/*
 * Shows AboutScreen as a navigation destination, building its back, license and privacy callbacks
 * from the shared NavHostController.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.settings.AboutScreen

internal class AboutRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The explicit () -> Unit type lets the lambda drop the Boolean that popBackStack returns,
        // and remember keyed on navController keeps each callback stable across recompositions.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val onLicense = remember(navController) {
            { navController.navigate("license") }
        }
        val onPrivacy = remember(navController) {
            { navController.navigate("privacy") }
        }
        AboutScreen(onBack = onBack, onLicense = onLicense, onPrivacy = onPrivacy)
    }
}
