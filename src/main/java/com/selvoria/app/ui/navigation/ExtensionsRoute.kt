/*
 * Shows ExtensionsScreen as a navigation destination and turns its callbacks into
 * NavHostController calls: back pops the stack, and onNavigate forwards whatever route string the
 * screen supplies straight to navigate.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.extensions.ExtensionsScreen

internal class ExtensionsRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Kept stable by remember keyed on navController; the declared Unit type discards the
        // Boolean that popBackStack returns.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // route is the destination string passed by ExtensionsScreen. An unregistered string
        // makes navigate throw.
        val onNavigate = remember(navController) {
            { route: String ->
                navController.navigate(route)
            }
        }
        ExtensionsScreen(onBack = onBack, onNavigate = onNavigate)
    }
}
