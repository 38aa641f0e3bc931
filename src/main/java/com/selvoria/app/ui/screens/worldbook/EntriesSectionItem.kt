/*
 * Renders the header item of the entries section in a lazy list. The subtitle is formatted with
 * the current entry count. The action row comes from a WorldBookEntriesHeaderActions built from
 * the same view model and dialog flag.
 */
package com.selvoria.app.ui.screens.worldbook

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R
import com.selvoria.app.data.model.WorldBookEntry
import com.selvoria.app.ui.components.SectionHeader

internal class EntriesSectionItem(
    private val entriesState: State<List<WorldBookEntry>>,
    private val vm: WorldBookViewModel,
    private val showAiEntriesDialog: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading entriesState.value here subscribes this composable, so the count in the subtitle
        // follows changes to the list.
        val entryList = entriesState.value
        SectionHeader(
            title = stringResource(R.string.worldbook_entries_title),
            subtitle = stringResource(R.string.worldbook_entries_subtitle, entryList.size),
            actions = {
                with(
                    WorldBookEntriesHeaderActions(
                        vm = vm,
                        showAiEntriesDialog = showAiEntriesDialog,
                    ),
                ) {
                    Actions()
                }
            },
        )
    }
}
