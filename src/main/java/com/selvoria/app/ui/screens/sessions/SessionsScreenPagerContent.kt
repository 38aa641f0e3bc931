/*
 * Draws one page of the sessions screen pager: page 0 is the statistics dashboard and every other
 * page index is the session list. The class receives Compose state holders from its caller and
 * reads their values during composition, so changes to them recompose the page. Event lambdas
 * write back into the MutableState fields (create flag, layout flag, search panel flag, rename and
 * delete targets, random ideas, generating flag) or call the view model, so whoever reads those
 * holders sees the change. The list page chooses between a loading spinner, an empty state and a
 * lazy list, and overlays an error banner on any of them.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.model.RandomCharacterIdea
import com.selvoria.app.ui.components.EmptyState
import com.selvoria.app.ui.components.ErrorBanner

/**
 * Apart from the MutableState fields, which event lambdas write, every constructor value is only
 * read; the six strings arrive already resolved and are used as empty-state titles and hints.
 */
internal class SessionsScreenPagerContent(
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
    private val channelFilter: State<String?>,
    private val availableChannels: State<List<com.selvoria.app.ui.screens.sessions.ChannelOption>>,
    private val sessionRows: State<List<com.selvoria.app.ui.screens.sessions.SessionListRow>>,
    private val onOpenDetail: (String) -> Unit,
    private val onOpenStoryGraph: (String) -> Unit,
    private val loading: State<Boolean>,
    private val showSearchPanel: MutableState<Boolean>,
    private val renaming: MutableState<com.selvoria.app.ui.screens.sessions.SessionListRow?>,
    private val deleting: MutableState<com.selvoria.app.ui.screens.sessions.SessionListRow?>,
    private val error: State<String?>,
) {
    // Being an operator, an instance can be called like a composable function with a pager scope
    // and page index; only the page index drives what is drawn.
    @Composable
    operator fun invoke(pagerScope: PagerScope, page: Int) {
        // Only index 0 selects the dashboard; any other value, not just 1, falls through to the
        // session list.
        when (page) {
            0 -> {
                // The ranking mode callback updates the state and stores the enum's name through
                // prefs. For AI character generation, the generating flag is set true before the
                // call and reset to false in both onCreated and onError, so it clears on either
                // outcome; on success the new session id then opens the chat.
                SessionStatsDashboard(
                    data = dashboardData.value,
                    isLoading = dashboardLoading.value,
                    widgetOrder = dashboardWidgetOrder.value,
                    hiddenWidgetIds = dashboardHiddenWidgets.value,
                    characterRankingMode = characterRankingMode.value,
                    onCharacterRankingModeChange = { mode ->
                        characterRankingMode.value = mode
                        ServiceContainer.prefs.setStatsCharacterRankingMode(mode.name)
                    },
                    onShowLayout = { showDashboardLayout.value = true },
                    onOpenChat = onOpenChat,
                    onQuickAction = { action ->
                        when (action) {
                            // A new session only raises the create flag here; the other three
                            // actions navigate by route string.
                            DashboardQuickAction.NEW_SESSION -> showCreate.value = true
                            DashboardQuickAction.AI_CONFIG -> onNavigate("ai_config_center")
                            DashboardQuickAction.WORLD_BOOKS -> onNavigate("world_books")
                            DashboardQuickAction.SETTINGS -> onNavigate("settings")
                        }
                    },
                    onTodayCharacter = { character ->
                        viewModel.createSessionForCharacter(
                            characterId = character.id,
                            characterName = character.name,
                            onCreated = onOpenChat,
                        )
                    },
                    randomIdeas = randomCharacterIdeas.value,
                    onGenerateRandomIdeas = {
                        viewModel.generateRandomCharacterIdeas { ideas ->
                            randomCharacterIdeas.value = ideas
                        }
                    },
                    onGenerateRandomCharacter = { idea ->
                        showGeneratingCharacter.value = true
                        viewModel.aiGenerateCharacterAndCreateSession(
                            idea = idea.description,
                            onCreated = { sessionId ->
                                showGeneratingCharacter.value = false
                                onOpenChat(sessionId)
                            },
                            onError = {
                                showGeneratingCharacter.value = false
                            },
                        )
                    },
                )
            }

            else -> {
                // Each holder is read once so the filters, search bar and empty-state text in this
                // pass all use the same snapshot.
                val currentOverview = overview.value
                val currentFilter = filter.value
                val currentSearchQuery = searchQuery.value
                val currentChannelFilter = channelFilter.value
                val currentAvailableChannels = availableChannels.value
                val currentSessionRows = sessionRows.value
                Column(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // The overview may be null; choosing a filter goes to the view model, which is
                    // expected to update the filter and row states read here.
                    SessionStatFilters(
                        overview = currentOverview,
                        filter = currentFilter,
                        onFilterSelected = { viewModel.setFilter(it) },
                    )
                    // The Box stacks the list content and the error banner, so the banner drawn
                    // later sits on top of the content.
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                        // Branch order matters: the spinner shows only when loading and there are
                        // no rows. With loading true and three rows, the third branch runs and the
                        // existing rows stay visible.
                        when {
                            loading.value && currentSessionRows.isEmpty() -> {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(start = 12.dp, top = 8.dp, end = 12.dp),
                                    contentAlignment = Alignment.TopStart,
                                ) {
                                    // The search bar appears in every branch so the search panel
                                    // can still be opened while loading or empty; its callback
                                    // only sets the panel flag.
                                    SearchEntryBar(
                                        query = currentSearchQuery,
                                        filter = currentFilter,
                                        channelFilter = currentChannelFilter,
                                        availableChannels = currentAvailableChannels,
                                        onOpenSearchPanel = { showSearchPanel.value = true },
                                    )
                                }
                                // This column fills the whole Box and centres the spinner, drawing
                                // over the same area as the top-aligned search bar box.
                                Column(
                                    modifier = Modifier.fillMaxSize(),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.Center,
                                ) {
                                    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                                }
                            }

                            // Reached only when loading is false and there are no rows.
                            currentSessionRows.isEmpty() -> {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(start = 12.dp, top = 8.dp, end = 12.dp),
                                    contentAlignment = Alignment.TopStart,
                                ) {
                                    SearchEntryBar(
                                        query = currentSearchQuery,
                                        filter = currentFilter,
                                        channelFilter = currentChannelFilter,
                                        availableChannels = currentAvailableChannels,
                                        onOpenSearchPanel = { showSearchPanel.value = true },
                                    )
                                }
                                EmptyState(
                                    title = when {
                                        currentSearchQuery.isNotBlank() -> noMatchTitle
                                        currentFilter != SessionFilter.ALL -> filterEmptyTitle
                                        else -> emptyTitleText
                                    },
                                    subtitle = when {
                                        // The subtitle uses the same order as the title so each
                                        // title is paired with its matching hint.
                                        currentSearchQuery.isNotBlank() -> noMatchHint
                                        currentFilter != SessionFilter.ALL -> filterEmptyHint
                                        else -> emptyHintText
                                    },
                                ) {
                                    // The icon is decorative, so it has no content description.
                                    Icon(imageVector = Icons.Default.Email, contentDescription = null)
                                }
                            }

                            else -> {
                                // The extra bottom padding of 110.dp lets the last row scroll
                                // clear of the bottom edge.
                                LazyColumn(
                                    modifier = Modifier.fillMaxSize(),
                                    contentPadding = PaddingValues(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 110.dp),
                                    verticalArrangement = Arrangement.spacedBy(8.dp),
                                ) {
                                    // Fixed items have constant keys, so a row key equal to
                                    // "search-entry-bar" or "session-section-header" would
                                    // collide. These item lambdas read the holders directly rather
                                    // than the snapshot, which gives each item its own read of the
                                    // state.
                                    item(key = "search-entry-bar", contentType = "search-entry-bar") {
                                        SearchEntryBar(
                                            query = searchQuery.value,
                                            filter = filter.value,
                                            channelFilter = channelFilter.value,
                                            availableChannels = availableChannels.value,
                                            onOpenSearchPanel = { showSearchPanel.value = true },
                                        )
                                    }

                                    // The count comes from the size of the full row list passed in
                                    // as a format argument, so it matches the number of rows below
                                    // it.
                                    item(key = "session-section-header", contentType = "session-section-header") {
                                        Text(
                                            text = stringResource(R.string.session_section_count, sessionRows.value.size),
                                            style = MaterialTheme.typography.labelMedium,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
                                        )
                                    }

                                    // Rows are keyed by their own key so item state follows a row
                                    // when the list reorders. LazyColumn rejects duplicate keys,
                                    // so every row key must be unique. A new SessionRowItemContent
                                    // is built for each item and then invoked with the item scope
                                    // and index.
                                    items(
                                        count = currentSessionRows.size,
                                        key = { index -> currentSessionRows[index].key },
                                        contentType = { "session-row" },
                                    ) { index ->
                                        // The row actions (open, rename, delete, pin, favorite, detail, archive,
                                        // story graph; long click pins) come from the row item.
                                        SessionRowItemContent(
                                            currentSessionRows, onOpenChat, viewModel, onOpenDetail,
                                            onOpenStoryGraph, renaming, deleting,
                                        )(this, index)
                                    }
                                }
                            }
                        }
                        // The error is read after the content branches, so the banner is drawn
                        // above the spinner, empty state or list. Null, empty or blank messages
                        // show nothing.
                        val currentError = error.value
                        if (!currentError.isNullOrBlank()) {
                            Box(
                                modifier = Modifier
                                    .align(Alignment.BottomCenter)
                                    .padding(16.dp),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                // Dismissing the banner delegates to the view model's clearError,
                                // which is expected to reset the error state read here.
                                ErrorBanner(currentError, onDismiss = viewModel::clearError)
                            }
                        }
                    }
                }
            }
        }
    }
}
