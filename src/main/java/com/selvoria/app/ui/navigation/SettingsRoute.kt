/*
 * Supplies destination content for the settings screen. It joins logout to the app-wide service
 * container and binds the back and navigate actions to the controller.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ServiceContainer
import com.selvoria.app.ui.screens.settings.SettingsScreen

/**
 * Logout only calls ServiceContainer.logout(), and this lambda performs no navigation.
 */
internal fun settingsRoute(navController: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { _ ->
        SettingsScreen(
            onLogout = { ServiceContainer.logout() },
            onNavigate = { route -> navController.navigate(route) },
            onBack = { navController.popBackStack() }
        )
    }
