/*
 * Shows WorkflowsScreen as a navigation destination whose back callback pops the shared
 * NavHostController's stack.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.extensions.WorkflowsScreen

internal class WorkflowsRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Keyed on navController, remember rebuilds this lambda only for a new controller, so a
        // recomposition of WorkflowsScreen sees an unchanged callback.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        WorkflowsScreen(onBack = onBack)
    }
}
