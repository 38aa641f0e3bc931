/*
 * Hosts the image generation playground screen as a navigation destination. Its back callback pops
 * the held controller's back stack.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.selvoria.app.ui.screens.extensions.ImageGenerationPlaygroundScreen

/** Route composable for the image generation playground screen. */
internal class ImageGenerationPlaygroundRoute(private val navController: NavHostController) {

    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // The screen takes no arguments, so the back stack entry goes unused here.
        ImageGenerationPlaygroundScreen(
            onNavigateBack = { navController.popBackStack() },
        )
    }
}
