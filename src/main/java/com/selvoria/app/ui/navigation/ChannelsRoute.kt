/*
 * Composable navigation entry that shows ChannelsScreen and goes back to the previous destination
 * when that screen asks to leave.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.extensions.ChannelsScreen

internal class ChannelsRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Neither scope nor backStackEntry is read here, and going back only pops the top entry.
        ChannelsScreen(
        onBack = {
                navController.popBackStack()
            }
        )
    }
}
