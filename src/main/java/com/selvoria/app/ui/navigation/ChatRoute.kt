/*
 * Composable navigation entry for one chat session. It reads the sessionId argument, passes it to
 * ModernChatScreen, and turns each of the screen's callbacks into a navigate or pop on the shared
 * controller.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.selvoria.app.ui.screens.chat.ModernChatScreen

internal class ChatRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing arguments bundle and a missing sessionId both give an empty string, which is
        // passed on unchanged.
        val sessionId = backStackEntry.arguments?.getString("sessionId") ?: ""
        ModernChatScreen(
                sessionId = sessionId,
                onBack = { navController.popBackStack() },
                onSessionClick = { sid -> navController.navigate(Routes.chat(sid)) },
                onOpenSessionDetail = { sid -> navController.navigate(Routes.sessionDetail(sid)) },
                onOpenWorkspace = { sid -> navController.navigate(Routes.workspace(sid)) },
                onOpenCharacterMemory = { target ->
                    navController.navigate(Routes.storyGraph(target))
                },
                onOpenContext = {
                    // Reopen the current chat, replacing its existing back stack entry
                    navController.navigate(Routes.chat(sessionId)) {
                        // Being inclusive, popUpTo removes this chat's own entry as well, so the
                        // new copy replaces it instead of stacking. launchSingleTop reuses a
                        // matching entry already on top.
                        popUpTo(Routes.chat(sessionId)) { inclusive = true }
                        launchSingleTop = true
                    }
                }
            )
    }
}
