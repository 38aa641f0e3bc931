package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ServiceContainer
import com.selvoria.app.ui.screens.more.MoreScreen

internal class MoreComposable(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Same callbacks as the pager's "more" page. The Surface gives the theme's content colour, as a Scaffold would.
        Surface(color = MaterialTheme.colorScheme.background) { MoreScreen(
            onNavigate = { navController.navigate(it) },
            onLogout = { ServiceContainer.logout() },
        ) }
    }
}
