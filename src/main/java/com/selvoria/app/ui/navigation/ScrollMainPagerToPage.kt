/*
 * Jumps a held pager state to a fixed page when invoked as a suspend function.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

class ScrollMainPagerToPage(
    private val mainPagerState: PagerState,
    private val targetPage: Int,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Snaps straight to the page without animation, unlike animateScrollToPage.
        mainPagerState.scrollToPage(targetPage)
    }
}
