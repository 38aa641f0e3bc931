/*
 * Shows LicenseScreen as a navigation destination with one action, back, which pops the
 * NavHostController's stack.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.settings.LicenseScreen

internal class LicenseRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Cached by remember per controller so LicenseScreen gets one stable callback; the Unit
        // type drops the Boolean that popBackStack returns.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        LicenseScreen(onBack = onBack)
    }
}
