/*
 * Shows the world-book list as a standalone destination, using the same callback as the pager's
 * world_books page: a chosen id becomes Routes.worldBookDetail and is pushed onto the
 * NavHostController.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.worldbook.WorldBooksScreen

internal class WorldBooksComposable(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        WorldBooksScreen(
            onOpenDetail = { navController.navigate(Routes.worldBookDetail(it)) },
        )
    }
}
