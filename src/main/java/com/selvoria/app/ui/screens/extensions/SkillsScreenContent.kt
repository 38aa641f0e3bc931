/*
 * Builds the skills screen body as a lambda that the caller invokes with its inner padding. The
 * list holds an intro header, an optional error banner, then either an empty-state card or one
 * card per skill. A loading overlay is stacked over the list in the same Box. The three
 * MutableState holders are handed to each card's content, so card actions can change which skill
 * is edited, whether the form shows and which skill awaits deletion.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.data.model.Skill
import com.selvoria.app.ui.components.Badge
import com.selvoria.app.ui.components.LoadingOverlay
import com.selvoria.app.ui.components.NeoCard
import com.selvoria.app.ui.components.SectionCopy

/**
 * Nothing is composed here: the function only returns a composable lambda, and UI appears when the
 * caller invokes it with PaddingValues.
 */
@Composable
internal fun SkillsScreenContent(
    list: List<Skill>,
    loading: Boolean,
    error: String?,
    vm: SkillsViewModel,
    onOpenStorage: (Skill) -> Unit,
    editingItem: MutableState<Skill?>,
    showForm: MutableState<Boolean>,
    deleteTarget: MutableState<Skill?>
): (@Composable (PaddingValues) -> kotlin.Unit) {
    // The caller's padding is applied once on the Box, so the list and the overlay share the same
    // inset.
    return { padding ->
    Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
        // The 16dp content padding scrolls with the items, and the 12dp spacing is placed only
        // between items.
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The intro header is always the first item, even while loading or when an error is
            // shown.
            item { com.selvoria.app.ui.components.PageIntro(title = stringResource(R.string.skills_title), description = stringResource(R.string.skills_storage_standard_desc), badges = { Badge(text = stringResource(R.string.skills_storage_standard), backgroundColor = MaterialTheme.colorScheme.surfaceContainerHigh, contentColor = MaterialTheme.colorScheme.onSurfaceVariant) }) }
            val localError = error
            // The banner sits above the cards or the empty card rather than replacing them; its
            // builder returns a function of the item scope, which is invoked with this.
            if (localError != null) item { SkillsErrorBanner(localError, vm)(this) }
            // The empty state waits for loading to finish, so an empty list during a load shows
            // only the overlay. In a card, the edit action loads the skill's files into the form.
            if (list.isEmpty() && !loading) item { NeoCard { SectionCopy(eyebrow = stringResource(R.string.skills_title), title = stringResource(R.string.skills_empty_title), body = stringResource(R.string.skills_empty_hint)) } }
            // Skills without an id fall back to their name as the list key
            else items(list.size, key = SkillItemKey({ (it as Skill).let { s -> s.id ?: s.name } }, list)) { SkillItemContent(list, vm, onOpenStorage, editingItem, showForm, deleteTarget)(this, it) }
        }
        // Declared after the LazyColumn so it draws on top, covering existing cards while a load
        // runs.
        LoadingOverlay(isVisible = loading)
    }
}
}
