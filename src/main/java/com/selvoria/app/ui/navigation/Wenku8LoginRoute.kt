/*
 * Shows Wenku8LoginScreen as a navigation destination; leaving it is done by popping the
 * NavHostController's stack.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.settings.Wenku8LoginScreen

internal class Wenku8LoginRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Remembered per controller so the callback stays stable; the declared Unit type drops
        // popBackStack's Boolean result.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        Wenku8LoginScreen(onBack = onBack)
    }
}
