/*
 * Draws the Material 3 app bar for the local AI models screen, and changes no state of its own: it
 * writes into MutableState holders that the caller owns and passes to the constructor. Tapping the
 * logs button first loads the records from LocalLogger into logRecords and then sets showLogs.
 * Tapping the add button sets editingModel to null before it sets showEditDialog, so any reader of
 * those flags sees the editor opened with no existing model. The back button only calls onBack.
 */
package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

import com.selvoria.app.data.local.LocalLogger
import com.selvoria.app.data.local.db.LocalAiModelEntity

/**
 * Top bar for local AI models: back navigation, pricing catalog refresh,
 * logs, and add action.
 */
internal class LocalAiModelsTopBar(
    private val onBack: () -> Unit,
    private val logRecords: MutableState<List<LocalLogger.Record>>,
    private val showLogs: MutableState<Boolean>,
    private val editingModel: MutableState<LocalAiModelEntity?>,
    private val showEditDialog: MutableState<Boolean>,
) {

    /**
     * The opt-in is needed because TopAppBar is marked experimental in Material 3.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // The container takes the background color instead of the default app bar color, and the
        // title uses onSurface.
        TopAppBar(
            title = { Text(stringResource(R.string.aiconfig_local_ai_models)) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    // The AutoMirrored arrow flips direction in right-to-left layouts.
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
                }
            },
            actions = {
                ModelPricingCatalogRefreshAction()
                // Show the local logs.
                IconButton(
                    onClick = {
                        logRecords.value = LocalLogger.listLogs()
                        showLogs.value = true
                    },
                    content = { Icon(Icons.AutoMirrored.Filled.List, contentDescription = stringResource(R.string.localai_local_logs)) },
                )
                // Open the editor for a new model.
                IconButton(
                    onClick = {
                        editingModel.value = null
                        showEditDialog.value = true
                    },
                    content = { Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.localai_new_model)) },
                )
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.background,
                titleContentColor = MaterialTheme.colorScheme.onSurface,
            ),
        )
    }
}
