/*
 * Hosts the characters list and turns its two callbacks into navigation. Selecting goes to either
 * the view or the editor, depending on the id. Opening detail always goes to the editor.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.selvoria.app.ui.screens.characters.CharactersScreen

/** Route composable for the Characters list screen. */
internal class CharactersRoute(private val navController: NavHostController) {

    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        CharactersScreen(
            onSelectCharacter = { characterId ->
                // A new character opens the editor, an existing one its view
                if (characterId == "new") {
                    // For example, selecting "new" navigates to Routes.characterDetail("new").
                    navController.navigate(Routes.characterDetail(characterId))
                } else {
                    // Any other id, such as "42", navigates to Routes.characterView("42").
                    navController.navigate(Routes.characterView(characterId))
                }
            },
            onOpenDetail = { characterId ->
                navController.navigate(Routes.characterDetail(characterId))
            },
        )
    }
}
