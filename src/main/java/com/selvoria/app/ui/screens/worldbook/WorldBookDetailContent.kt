package com.selvoria.app.ui.screens.worldbook

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.model.WorldBook
import com.selvoria.app.data.model.WorldBookEntry
import com.selvoria.app.ui.components.LoadingOverlay

/**
 * Scaffold body of the world book detail screen: info header, entries header,
 * entry rows, empty placeholder and loading overlay.
 */
internal class WorldBookDetailContent(
    private val book: State<WorldBook?>,
    private val characters: State<List<CharacterPreset>>,
    private val vm: WorldBookViewModel,
    private val entries: State<List<WorldBookEntry>>,
    private val showBindCharacterDialog: MutableState<Boolean>,
    private val showAiEntriesDialog: MutableState<Boolean>,
    private val deleteEntryId: MutableState<String?>,
    private val loading: State<Boolean>,
) : @Composable (PaddingValues) -> Unit {

    /**
     * Reading each State's value during composition subscribes this body to it, so changes to the
     * book, entries or loading flag recompose the screen.
     */
    @Composable
    override fun invoke(padding: PaddingValues) {
        // Padding is applied before background, so the background fills only the area inside the
        // scaffold's insets.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopStart
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item {
                    with(WorldBookInfoItem(vm, book, characters, showBindCharacterDialog)) { Content() }
                }
                item {
                    with(EntriesSectionItem(entries, vm, showAiEntriesDialog)) { Content() }
                }
                // Keys let each row keep its remembered state when entries are added, removed or
                // reordered. Compose requires every key in the list to be unique: an entry without
                // an id is keyed by its identity, as two equal ones share a hash code.
                val list = entries.value
                items(
                    count = list.size,
                    key = EntryListItemKey({ e -> (e as WorldBookEntry).id ?: System.identityHashCode(e) }, list),
                    contentType = EntryListItemContentType(EntryListNullContentType, list),
                ) { index ->
                    with(EntryListItemContent(list, vm, deleteEntryId)) { Content(index) }
                }
                // The placeholder comes after both header items, so an empty book still shows its
                // info and entries headers above it.
                if (entries.value.isEmpty()) {
                    item { EmptyEntriesPlaceholder() }
                }
            }
            // Drawn after the list inside the same Box, so the overlay sits above the rows. Its
            // visibility follows the loading flag on each recomposition.
            LoadingOverlay(isVisible = loading.value)
        }
    }
}
