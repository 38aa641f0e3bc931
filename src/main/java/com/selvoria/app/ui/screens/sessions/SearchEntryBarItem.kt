/*
 * Builds a lazy-list item lambda that draws SearchEntryBar from the current query, filter, channel
 * filter and channel list, and sets showSearchPanel to true when the bar asks to open the panel.
 * The companion invoke wraps the five state holders in one instance and returns a lambda that
 * calls the member extension invoke with that instance as receiver. Each state's value is read
 * inside the composable, so the bar recomposes when any of them changes.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/** Tapping the entry bar opens the search panel. */
private class SearchEntryBarItem(
    private val searchQuery: State<String>,
    private val filter: State<SessionFilter>,
    private val channelFilterValue: State<String?>,
    private val availableChannels: State<List<ChannelOption>>,
    private val showSearchPanel: MutableState<Boolean>,
) {
    companion object {
        operator fun invoke(
            searchQuery: State<String>,
            filter: State<SessionFilter>,
            channelFilterValue: State<String?>,
            availableChannels: State<List<ChannelOption>>,
            showSearchPanel: MutableState<Boolean>,
        ): @Composable LazyItemScope.() -> Unit {
            val content = SearchEntryBarItem(
                searchQuery,
                filter,
                channelFilterValue,
                availableChannels,
                showSearchPanel,
            )
            return { with(content) { invoke() } }
        }
    }

    @Composable
    fun LazyItemScope.invoke() {
        // remember with no keys keeps one callback instance across recompositions, so
        // SearchEntryBar gets an unchanged parameter.
        val onShowSearch: () -> Unit = remember { { showSearchPanel.value = true } }
        SearchEntryBar(
            query = searchQuery.value,
            filter = filter.value,
            channelFilter = channelFilterValue.value,
            availableChannels = availableChannels.value,
            onOpenSearchPanel = onShowSearch,
        )
    }
}
