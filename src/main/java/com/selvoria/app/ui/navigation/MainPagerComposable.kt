/*
 * Hosts the main horizontal pager as a navigation destination's content. The PagerState is owned
 * by the caller, which therefore decides which bottom route is showing. Each page is drawn by a
 * HorizontalPagerContent bound to the same NavHostController.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

@OptIn(ExperimentalFoundationApi::class)
internal class MainPagerComposable(
    private val mainPagerState: PagerState,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Pages are keyed by route name rather than by index, so each page's state follows its
        // route. Setting beyondViewportPageCount to 1 also composes the page on each side ahead of
        // a swipe.
        HorizontalPager(
            state = mainPagerState,
            modifier = Modifier.fillMaxSize(),
            beyondViewportPageCount = 1,
            key = { bottomRoutes[it] },
            // Called directly: passed as a function value, a class that implements a composable
            // function type fails at run time (AbstractMethodError).
            pageContent = { HorizontalPagerContent(navController)(this, it) },
        )
    }
}
