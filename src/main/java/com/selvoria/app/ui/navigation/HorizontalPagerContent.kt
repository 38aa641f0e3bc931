/*
 * Draws one page of the main pager and wires that page's callbacks to the shared
 * NavHostController. The page index is turned into a route name through bottomRoutes, and each
 * branch maps the screen's chosen ids onto Routes destinations. The sessions and more pages
 * instead hand raw route strings straight to navigate.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.selvoria.app.ServiceContainer
import com.selvoria.app.ui.screens.characters.CharactersScreen
import com.selvoria.app.ui.screens.more.MoreScreen
import com.selvoria.app.ui.screens.sessions.SessionsScreen
import com.selvoria.app.ui.screens.tokens.TokensScreen
import com.selvoria.app.ui.screens.worldbook.WorldBooksScreen

@OptIn(ExperimentalFoundationApi::class)
internal class HorizontalPagerContent(
    private val navController: NavHostController,
) : @Composable (PagerScope, Int) -> Unit {
    /**
     * The class holds nothing but the controller, so a new instance built for every page call
     * behaves the same as a reused one.
     */
    @Composable
    override fun invoke(scope: PagerScope, page: Int) {
        with(scope) {
            // The page index has to lie within bottomRoutes or the lookup throws. A route name
            // that matches none of these branches draws an empty page, because the when has no
            // else branch.
            when (bottomRoutes[page]) {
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
                "sessions" -> SessionsScreen(
                    onOpenChat = { navController.navigate(Routes.chat(it)) },
                    onOpenSessionSettings = { navController.navigate(Routes.sessionDetail(it)) },
                    onOpenStoryGraph = { navController.navigate(Routes.storyGraph(it)) },
                    onCreateSession = { navController.navigate(it) },
                )
                // These two pages have no Scaffold: the Surface gives them the theme's content colour.
                "tokens" -> Surface(color = MaterialTheme.colorScheme.background) { TokensScreen() }
                "more" -> Surface(color = MaterialTheme.colorScheme.background) { MoreScreen(
                    onNavigate = { navController.navigate(it) },
                    onLogout = { ServiceContainer.logout() },
                ) }
            }
        }
    }
}
