/*
 * Renders the memory search box as a lazy-list item whose text comes only from searchQuery. Each
 * keystroke goes to viewModel.setSearchQuery, and the field shows the new text only once that
 * state changes, so the view model owns the query. The trailing slot hands the same view model and
 * state to ClearSearchButton.
 */
package com.selvoria.app.ui.screens.memory

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R

// Search box list item; every change is forwarded to the view model.
internal class MemorySearchField(
    private val viewModel: MemoryViewModel,
    private val searchQuery: State<String>,
) : @Composable (LazyItemScope) -> Unit { @Composable override fun invoke(scope: LazyItemScope) {

    // Every color comes from the MaterialTheme color scheme, so the field follows the active
    // theme. The container stays surfaceVariant whether focused or not, and only the border
    // switches from outline to primary on focus. singleLine keeps the query on one line, so Enter
    // adds no newline.
    OutlinedTextField(
        value = searchQuery.value,
        onValueChange = {
            viewModel.setSearchQuery(it) },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        placeholder = { Text(stringResource(R.string.memory_search_hint)) },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        trailingIcon = { ClearSearchButton(viewModel, searchQuery)() },
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = MaterialTheme.colorScheme.onSurface,
            unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
            focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
            unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
            focusedBorderColor = MaterialTheme.colorScheme.primary,
            unfocusedBorderColor = MaterialTheme.colorScheme.outline,
            cursorColor = MaterialTheme.colorScheme.primary
        )
    )
}
}
