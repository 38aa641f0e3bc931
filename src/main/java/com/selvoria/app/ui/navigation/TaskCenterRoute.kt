/*
 * Shows TaskCenterScreen as a navigation destination wired only to a back callback on the
 * NavHostController.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.extensions.TaskCenterScreen

internal class TaskCenterRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // remember keyed on navController hands TaskCenterScreen the same lambda on each
        // recomposition until the controller instance changes.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        TaskCenterScreen(onBack = onBack)
    }
}
