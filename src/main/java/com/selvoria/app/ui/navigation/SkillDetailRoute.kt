/*
 * Composable navigation entry that URL-decodes the skillId argument, opens SkillStorageScreen for
 * that id, and pops back when asked.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.extensions.SkillStorageScreen
import java.net.URLDecoder

internal class SkillDetailRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Decoding turns percent-escapes and '+' into characters, so "my%20skill" becomes "my
        // skill". A missing argument gives an empty id.
        val skillId = backStackEntry.arguments?.getString("skillId")?.let { URLDecoder.decode(it, "UTF-8") } ?: ""
        SkillStorageScreen(
        skillId = skillId,
        onBack = {
                navController.popBackStack()
            }
        )
    }
}
