/*
 * Shows a character's detail screen for a navigation destination, passing it the entry's
 * "characterId" argument and a back callback that pops the back stack.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.characters.CharacterDetailScreen

internal class CharacterDetailComposable(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing argument bundle or key falls back to an empty id rather than throwing.
        val id = entry.arguments?.getString("characterId") ?: ""
        CharacterDetailScreen(
            characterId = id,
            onBack = { navController.popBackStack() },
        )
    }
}
