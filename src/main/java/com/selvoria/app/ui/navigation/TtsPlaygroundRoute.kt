/*
 * Hosts the TTS playground screen as a navigation destination. Its back callback pops the current
 * entry off the held controller's back stack.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.selvoria.app.ui.screens.extensions.TtsPlaygroundScreen

/** Route composable for the TTS playground screen. */
internal class TtsPlaygroundRoute(private val navController: NavHostController) {

    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // The screen takes no arguments, so the back stack entry goes unused.
        TtsPlaygroundScreen(
            onNavigateBack = { navController.popBackStack() },
        )
    }
}
