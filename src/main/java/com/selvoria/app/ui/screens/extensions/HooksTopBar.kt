/*
 * Top app bar for the hooks screen. Every button either calls the caller's code or writes state it
 * was given. Back calls onBack, and refresh calls viewModel.load(). The grid button sets
 * showTemplates to true, and the add button opens the form. These MutableState objects are shared
 * with whoever created them, so those readers see each write.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R
import com.selvoria.app.data.model.Hook

internal class HooksTopBar(private val onBack: () -> Unit, private val viewModel: HooksViewModel, private val showTemplates: MutableState<Boolean>, private val editing: MutableState<Hook?>, private val showForm: MutableState<Boolean>) : @Composable () -> Unit {
    /**
     * TopAppBar is marked experimental in Material 3, so calling it needs this opt-in.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke() {
        androidx.compose.material3.TopAppBar(
            title = { Text(stringResource(R.string.hooks_title)) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.common_back))
                }
            },
            actions = {
                IconButton(onClick = { viewModel.load() }) {
                    Icon(Icons.Default.Refresh, stringResource(R.string.hooks_refresh))
                }
                IconButton(onClick = { showTemplates.value = true }) {
                    Icon(Icons.Default.GridView, stringResource(R.string.hooks_builtin_templates))
                }
                IconButton(onClick = { editing.value = null; showForm.value = true }) {
                    Icon(Icons.Default.Add, stringResource(R.string.hooks_new))
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.surface,
                titleContentColor = MaterialTheme.colorScheme.onSurface,
            ),
        )
    }
}
