/*
 * Shows one character's view screen for the id carried in the back stack entry. It turns the
 * screen's back, edit and chat callbacks into calls on the held navigation controller.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.selvoria.app.ui.screens.characters.CharacterViewScreen

/** Route composable for the Character View screen. */
internal class CharacterViewRoute(private val navController: NavHostController) {

    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // A missing characterId argument or missing arguments bundle falls back to an empty
        // string, so the screen never receives null.
        val characterId = entry.arguments?.getString("characterId") ?: ""
        // Edit and chat build their routes from the id the screen passes back, not from the
        // argument read above.
        CharacterViewScreen(
            characterId = characterId,
            onBack = { navController.popBackStack() },
            onEdit = { id -> navController.navigate(Routes.characterDetail(id)) },
            onChat = { id -> navController.navigate(Routes.chat(id)) },
        )
    }
}
