/*
 * Supplies the trailing buttons of the skills top bar. Each button only writes to MutableState
 * holders owned by the caller, which decides what those flags show.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R
import com.selvoria.app.data.model.Skill

// Trailing actions of the skills top app bar: open the installer, or open the form with no item.
internal class SkillsTopBarActions(
    private val showInstaller: MutableState<Boolean>,
    private val editingItem: MutableState<Skill?>,
    private val showForm: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: RowScope,
    ) {
        // Only sets the flag to true; nothing here clears it again.
        IconButton(
            onClick = {
                showInstaller.value = true
            },
        ) { Icon(Icons.Filled.Download, contentDescription = stringResource(R.string.skills_install)) }
        // Clearing editingItem first stops the form from opening with the last skill a card
        // loaded, so it starts as a new skill.
        IconButton(
            onClick = {
                editingItem.value = null
                showForm.value = true
            },
        ) { Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.skills_new)) }
    }
}
