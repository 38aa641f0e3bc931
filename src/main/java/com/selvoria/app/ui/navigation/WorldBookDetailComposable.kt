/*
 * Shows one world book's detail screen for a navigation destination, reading its "bookId" argument
 * and popping the back stack when the screen asks to go back.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.worldbook.WorldBookDetailScreen

internal class WorldBookDetailComposable(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing argument becomes an empty id.
        val id = entry.arguments?.getString("bookId") ?: ""
        WorldBookDetailScreen(
            bookId = id,
            onBack = { navController.popBackStack() },
        )
    }
}
