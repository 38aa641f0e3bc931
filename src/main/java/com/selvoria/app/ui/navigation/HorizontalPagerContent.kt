package com.selvoria.app.ui.navigation

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.selvoria.app.ServiceContainer
import com.selvoria.app.ui.screens.characters.CharactersScreen
import com.selvoria.app.ui.screens.more.MoreScreen
<<<<<<< HEAD
// 待接入：import com.selvoria.app.ui.screens.sessions.SessionsScreen
import com.selvoria.app.ui.screens.tokens.TokensScreen
import com.selvoria.app.ui.screens.worldbook.WorldBooksScreen
=======
import com.selvoria.app.ui.screens.sessions.SessionsScreen
// 待接入：import com.selvoria.app.ui.screens.tokens.TokensScreen
// 待接入：import com.selvoria.app.ui.screens.worldbook.WorldBooksScreen
>>>>>>> wt-nav

/**
 * Page content for the main pager; each page index is mapped to its screen through bottomRoutes.
 */
@OptIn(ExperimentalFoundationApi::class)
internal class HorizontalPagerContent(
    private val navController: NavHostController,
) : @Composable (PagerScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: PagerScope, page: Int) {
        with(scope) {
            // Page must be a valid index into bottomRoutes. A route with no branch here renders an
            // empty page.
            when (bottomRoutes[page]) {
<<<<<<< HEAD
                "characters" -> CharactersScreen(
                    onSelectCharacter = {
                        // "new" goes straight to the editor, existing characters open the viewer
                        if (it == "new") navController.navigate(Routes.characterDetail(it))
                        else navController.navigate(Routes.characterView(it))
                    },
                    onOpenDetail = { navController.navigate(Routes.characterDetail(it)) },
                )
                "world_books" -> WorldBooksScreen(
                    onOpenDetail = { navController.navigate(Routes.worldBookDetail(it)) },
                )
                // 待接入："sessions" -> SessionsScreen(
                // 待接入：    onOpenChat = { navController.navigate(Routes.chat(it)) },
                // 待接入：    onOpenSessionSettings = { navController.navigate(Routes.sessionDetail(it)) },
                // 待接入：    onOpenStoryGraph = { navController.navigate(Routes.storyGraph(it)) },
                // 待接入：    onCreateSession = { navController.navigate(it) },
                // 待接入：)
                "tokens" -> TokensScreen()
=======
                // 待接入："characters" -> CharactersScreen(
                // 待接入：    onSelectCharacter = {
                // 待接入：        // "new" goes straight to the editor, existing characters open the viewer
                // 待接入：        if (it == "new") navController.navigate(Routes.characterDetail(it))
                // 待接入：        else navController.navigate(Routes.characterView(it))
                // 待接入：    },
                // 待接入：    onOpenDetail = { navController.navigate(Routes.characterDetail(it)) },
                // 待接入：)
                // 待接入："world_books" -> WorldBooksScreen(
                // 待接入：    onOpenDetail = { navController.navigate(Routes.worldBookDetail(it)) },
                // 待接入：)
                "sessions" -> SessionsScreen(
                    onOpenChat = { navController.navigate(Routes.chat(it)) },
                    onOpenSessionSettings = { navController.navigate(Routes.sessionDetail(it)) },
                    onOpenStoryGraph = { navController.navigate(Routes.storyGraph(it)) },
                    onCreateSession = { navController.navigate(it) },
                )
                // 待接入："tokens" -> TokensScreen()
>>>>>>> wt-nav
                "more" -> MoreScreen(
                    onNavigate = { navController.navigate(it) },
                    onLogout = {
                        ServiceContainer.socket.disconnect()
                        ServiceContainer.repository.logoutLocal()
                        ServiceContainer.notifyLoginState(false)
                    },
                )
            }
        }
    }
}
