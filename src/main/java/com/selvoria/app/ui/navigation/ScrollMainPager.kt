package com.selvoria.app.ui.navigation

import androidx.compose.foundation.pager.PagerState

/** Animates the main pager to the given page. */
internal suspend fun scrollMainPager(
    mainPagerState: PagerState,
    targetPage: Int,
) {
    // Suspends until the animation ends; cancelling the caller's coroutine stops it.
    mainPagerState.animateScrollToPage(targetPage)
}
