/*
 * Top bar action that shows an add button. Pressing it opens the tool form for a new tool by
 * clearing the edited item and then setting the form flag.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R
import com.selvoria.app.data.model.Tool

internal class ToolsScreenActions(
    private val editingItem: MutableState<Tool?>,
    private val showForm: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: RowScope,
    ) {
        // Opens the form for a new tool
        val onAdd = remember {
            {
                // Clearing the edited item means the form does not receive a tool left over from
                // an earlier edit.
                editingItem.value = null
                showForm.value = true
            }
        }
        IconButton(onAdd) {
            Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.tools_new))
        }
    }
}
