/*
 * Composable navigation entry that shows SkillsScreen, pops on back, and opens the detail route
 * for a chosen skill, keyed by the skill's name.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.extensions.SkillsScreen

internal class SkillsRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        SkillsScreen(
        onBack = {
                navController.popBackStack()
            },
        onViewSkill = { skill ->
                // Skills without a name have no detail route
                skill.name.takeIf(String::isNotBlank)?.let { name ->
                    navController.navigate(Routes.skillDetail(name))
                }
            }
        )
    }
}
