/*
 * Renders the data maintenance screen as a scrollable column of glass cards, picking one of two
 * card sets based on the current app mode. State holders are captured at construction and read
 * inside invoke, so each recomposition uses their latest values. Both modes show the error banner
 * and the loading overlay. The view model and context go to the action cards, and the two
 * MutableState flags are passed down so the cards can toggle them.
 */
package com.selvoria.app.ui.screens.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvoria.app.data.local.AppMode
import com.selvoria.app.ui.components.ErrorBanner
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.LoadingOverlay

/**
 * Implements a composable function type that takes PaddingValues, so an instance can be used
 * wherever such a content lambda is expected, and the padding it receives is applied to the outer
 * Box.
 */
internal class DataMaintenanceScreenBody(
    private val appMode: State<AppMode>,
    private val error: State<String?>,
    private val model: DataMaintenanceViewModel,
    private val storageInfo: State<StorageInfo?>,
    private val context: Context,
    private val showClearDataDialog: MutableState<Boolean>,
    private val showCacheFiles: MutableState<Boolean>,
    private val exportResult: State<String?>,
    private val loading: State<Boolean>,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(padding: PaddingValues) = Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        contentAlignment = Alignment.TopStart,
    ) {
        // Only LOCAL mode gets the local card set; every other AppMode value falls through to the
        // remote set below.
        if (appMode.value == AppMode.LOCAL) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // A null error hides the banner; dismissing it only calls clearError on the model,
                // so the banner stays until the error state itself becomes null.
                error.value?.let { msg ->
                    ErrorBanner(
                        message = msg,
                        onDismiss = { model.clearError() },
                    )
                }

                // Storage info card
                GlassCard(modifier = Modifier.fillMaxWidth()) {
                    // The State object is passed down instead of its value, so the read happens
                    // inside the card, and a storage update recomposes from there.
                    StorageInfoCard(storageInfo)
                }

                GlassCard(modifier = Modifier.fillMaxWidth()) {
                    DataActionsCard(model, context)
                }

                // Clear All Data zone
                GlassCard(modifier = Modifier.fillMaxWidth()) {
                    ClearDataCard(showClearDataDialog)
                }

                // Cache files
                GlassCard(modifier = Modifier.fillMaxWidth()) {
                    CacheFilesCard(showCacheFiles)
                }
            }
        } else {
            // The remote set mirrors the local one but adds an export card fed by exportResult,
            // which the local branch never reads.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                error.value?.let { msg ->
                    ErrorBanner(
                        message = msg,
                        onDismiss = { model.clearError() },
                    )
                }

                GlassCard(modifier = Modifier.fillMaxWidth()) {
                    RemoteStorageInfoCard(storageInfo)
                }

                GlassCard(modifier = Modifier.fillMaxWidth()) {
                    RemoteDataActionsCard(model, context)
                }

                GlassCard(modifier = Modifier.fillMaxWidth()) {
                    RemoteClearDataCard(showClearDataDialog)
                }

                GlassCard(modifier = Modifier.fillMaxWidth()) {
                    RemoteExportCard(model, context, exportResult)
                }

                GlassCard(modifier = Modifier.fillMaxWidth()) {
                    RemoteCacheFilesCard(showCacheFiles)
                }
            }
        }
        // Placed last in the Box, so it draws over whichever column is shown; its visibility
        // follows the loading state in either mode.
        LoadingOverlay(isVisible = loading.value)
    }
}
