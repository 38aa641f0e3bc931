/*
 * Shows AchievementsScreen as a navigation destination whose only action, back, pops the
 * NavHostController's back stack.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.extensions.AchievementsScreen

internal class AchievementsRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Remembered per controller, so recomposition passes the same lambda; the declared Unit
        // type discards popBackStack's Boolean result.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        AchievementsScreen(onBack = onBack)
    }
}
