/*
 * Shows PrivacyScreen as a navigation destination; its back callback pops the shared
 * NavHostController's stack.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.settings.PrivacyScreen

internal class PrivacyRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // popBackStack returns false when nothing can be popped; the () -> Unit type discards that
        // result, and remember keeps the lambda stable.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        PrivacyScreen(onBack = onBack)
    }
}
