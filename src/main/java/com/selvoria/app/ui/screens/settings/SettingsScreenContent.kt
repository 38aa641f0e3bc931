/*
 * Draws the settings screen as a scrolling column of glass cards, with an optional error banner at
 * the top and a loading overlay above everything. The current app mode decides which cards appear.
 * The class only keeps the state holders, callbacks and biometric prompt its caller passes in. On
 * every composition it builds each card object with its share of those and invokes it with the
 * card's content scope. Because the state values are read during composition, the layout follows
 * changes in mode, error, loading and update state.
 */
package com.selvoria.app.ui.screens.settings

import android.content.Context
import androidx.biometric.BiometricPrompt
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.selvoria.app.R
import com.selvoria.app.data.local.AppMode
import com.selvoria.app.ui.components.ErrorBanner
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.LoadingOverlay

internal class SettingsScreenContent(private val errorState: State<String?>, private val viewModel: SettingsViewModel, private val onNavigate: (String) -> Unit, private val appModeState: State<AppMode>, private val serverUrlInputState: MutableState<String>, private val pendingAppLockState: MutableState<Boolean?>, private val activity: FragmentActivity, private val context: Context, private val appLockPrompt: BiometricPrompt, private val appLockEnabledState: MutableState<Boolean>, private val appLockState: MutableState<Boolean>, private val showLanguagePickerState: MutableState<Boolean>, private val loadingState: State<Boolean>, private val updateState: State<UpdateUiState>) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        Box(
            modifier = Modifier.fillMaxSize().padding(paddingValues),
            contentAlignment = Alignment.TopStart
        ) {
            // Padding comes after verticalScroll, so the 16 dp margin scrolls with the cards
            // instead of framing a fixed viewport.
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The value is read once into a local so Kotlin can smart-cast it to a non-null
                // String. A null error hides the banner, and dismissing the banner asks the view
                // model to clear the error.
                val effectiveError = errorState.value
                if(effectiveError != null) {
                    ErrorBanner(effectiveError, { viewModel.clearError() })
                }
                // Each card object gets the GlassCard content scope through (this). The run mode,
                // account, language and about cards appear in every mode.
                GlassCard(modifier = Modifier.fillMaxWidth()) { SettingsRunModeCard(
                    onNavigate, viewModel, appModeState
                )(this) }
                // The server URL, server entries, system actions and system logs cards appear only
                // when the mode is not LOCAL.
                if(appModeState.value != AppMode.LOCAL) {
                    GlassCard(modifier = Modifier.fillMaxWidth()) { SettingsServerUrlCard(
                        serverUrlInputState, viewModel
                    )(this) }
                }
                if(appModeState.value != AppMode.LOCAL) {
                    GlassCard(modifier = Modifier.fillMaxWidth()) { SettingsServerEntriesCard(
                        onNavigate
                    )(this) }
                }
                if(appModeState.value != AppMode.LOCAL) {
                    GlassCard(modifier = Modifier.fillMaxWidth()) { SettingsSystemActionsCard(
                        viewModel
                    )(this) }
                }
                // Exactly one advanced card is drawn, and both variants get the same app-lock
                // state holders, biometric prompt, activity, context and navigation callback.
                if(appModeState.value != AppMode.LOCAL) {
                    GlassCard(modifier = Modifier.fillMaxWidth()) { SettingsServerAdvancedCard(
                        pendingAppLockState, activity, context, appLockPrompt, onNavigate, appLockEnabledState, appLockState
                    )(this) }
                } else {
                    GlassCard(modifier = Modifier.fillMaxWidth()) { SettingsLocalAdvancedCard(
                        pendingAppLockState, activity, context, appLockPrompt, onNavigate, appLockEnabledState, appLockState
                    )(this) }
                }
                GlassCard(modifier = Modifier.fillMaxWidth()) { SettingsAccountCard(
                    appModeState, viewModel
                )(this) }
                if(appModeState.value != AppMode.LOCAL) {
                    GlassCard(modifier = Modifier.fillMaxWidth()) { SettingsSystemLogsCard(viewModel)(this) }
                }
                GlassCard(modifier = Modifier.fillMaxWidth()) { SettingsLanguageCard(
                    showLanguagePickerState
                )(this) }
                // In LOCAL mode the local entries card takes the place of the server entries card
                // and sits after the language card.
                if(appModeState.value == AppMode.LOCAL) {
                    GlassCard(modifier = Modifier.fillMaxWidth()) { SettingsLocalEntriesCard(onNavigate)(this) }
                }
                GlassCard(modifier = Modifier.fillMaxWidth()) { SettingsAboutCard(
                    context, onNavigate
                )(this) }
            }
            // The overlay is drawn after the Column inside the same Box, so it sits over the
            // cards. It shows while loading or while an update check runs, and the check decides
            // the message: loading true with Checking gives update_checking, while loading true
            // alone gives common_loading.
            LoadingOverlay(
                isVisible = loadingState.value || updateState.value is UpdateUiState.Checking,
                message = stringResource(if (updateState.value is UpdateUiState.Checking) R.string.update_checking else R.string.common_loading)
            )
        }
    }
}
