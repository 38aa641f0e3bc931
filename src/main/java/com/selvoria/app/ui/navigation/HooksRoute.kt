/*
 * Shows HooksScreen as a navigation destination whose back callback pops the shared
 * NavHostController's stack.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.extensions.HooksScreen

internal class HooksRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // remember keyed on navController reuses this lambda across recompositions and rebuilds it
        // only when the controller changes.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        HooksScreen(onBack = onBack)
    }
}
