/*
 * Lays out the sessions screen as a horizontal pager that fills its parent inside the given
 * padding. Every page gets a SessionsScreenPagerContent built from the same screen state and
 * callbacks, and that content is invoked with the pager scope and the page index. Page position
 * and paging are driven by the supplied PagerState. This class reads no State or MutableState
 * values itself. It hands the holders on, so whatever reads them later sees current values, and
 * writes to the MutableState holders reach everyone sharing them.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.selvoria.app.data.model.RandomCharacterIdea

/**
 * Apart from pagerState, which drives the pager itself, every constructor argument is forwarded
 * unchanged and in the same order to SessionsScreenPagerContent. When a parameter is added here,
 * the same position must be updated in that call. The six title and hint strings are plain values
 * fixed when this object is built, so new text needs a new instance.
 */
internal class SessionsScreenContent(
    private val pagerState: PagerState,
    private val onOpenChat: (String) -> Unit,
    private val onNavigate: (String) -> Unit,
    private val viewModel: SessionsViewModel,
    private val dashboardData: State<SessionStatsDashboardData?>,
    private val dashboardLoading: State<Boolean>,
    private val dashboardWidgetOrder: MutableState<List<String>>,
    private val dashboardHiddenWidgets: MutableState<Set<String>>,
    private val characterRankingMode: MutableState<CharacterRankingMode>,
    private val showDashboardLayout: MutableState<Boolean>,
    private val showCreate: MutableState<Boolean>,
    private val randomCharacterIdeas: MutableState<List<RandomCharacterIdea>>,
    private val showGeneratingCharacter: MutableState<Boolean>,
    private val overview: State<SessionOverview?>,
    private val filter: State<SessionFilter>,
    private val noMatchTitle: String,
    private val filterEmptyTitle: String,
    private val emptyTitleText: String,
    private val noMatchHint: String,
    private val filterEmptyHint: String,
    private val emptyHintText: String,
    private val searchQuery: State<String>,
    private val channelFilterValue: State<String?>,
    private val availableChannels: State<List<ChannelOption>>,
    private val sessionRows: State<List<SessionListRow>>,
    private val onOpenDetail: (String) -> Unit,
    private val onOpenStoryGraph: (String) -> Unit,
    private val loading: State<Boolean>,
    private val showSearchPanel: MutableState<Boolean>,
    private val renaming: MutableState<SessionListRow?>,
    private val deleting: MutableState<SessionListRow?>,
    private val error: State<String?>,
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Padding is applied after fillMaxSize, so the pager takes the whole parent and its
        // content is inset by the given padding.
        val modifier: Modifier = Modifier.fillMaxSize().padding(padding)
        // The page index itself serves as the page key.
        val pageKey: (Int) -> Any = remember { { page -> page } }
        // The page lambda builds a new SessionsScreenPagerContent each time a page composes. It
        // then invokes it with the pager's scope as this and the page index, so no per-page object
        // outlives that composition.
        HorizontalPager(
            pagerState,
            modifier,
            key = pageKey,
        ) { page ->
            SessionsScreenPagerContent(
                onOpenChat,
                onNavigate,
                viewModel,
                dashboardData,
                dashboardLoading,
                dashboardWidgetOrder,
                dashboardHiddenWidgets,
                characterRankingMode,
                showDashboardLayout,
                showCreate,
                randomCharacterIdeas,
                showGeneratingCharacter,
                overview,
                filter,
                noMatchTitle,
                filterEmptyTitle,
                emptyTitleText,
                noMatchHint,
                filterEmptyHint,
                emptyHintText,
                searchQuery,
                channelFilterValue,
                availableChannels,
                sessionRows,
                onOpenDetail,
                onOpenStoryGraph,
                loading,
                showSearchPanel,
                renaming,
                deleting,
                error,
            )(this, page)
        }
    }
}
