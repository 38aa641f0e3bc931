/*
 * Supplies the top bar's action buttons as a composable function over a RowScope. It places a
 * refresh button that calls load on the view model and an add button that opens the key form. Both
 * buttons are laid out in the caller's row.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R
import com.selvoria.app.data.model.ApiKey

internal class TopBarActions(
    private val vm: ApiKeysViewModel,
    private val editingKey: MutableState<ApiKey?>,
    private val showForm: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope): Unit = with(scope) {
        IconButton(onClick = { vm.load() }) { Icon(Icons.Default.Refresh, stringResource(R.string.apikeys_refresh)) }
        // editingKey is cleared before showForm is set, so the form opens with no key selected for
        // editing.
        IconButton(onClick = { editingKey.value = null; showForm.value = true }) {
            Icon(Icons.Default.Add, stringResource(R.string.apikeys_new_key))
        }
    }
}
