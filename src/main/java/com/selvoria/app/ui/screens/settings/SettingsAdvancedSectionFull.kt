/*
 * Renders the full Advanced block of the settings screen inside a caller's Column. Like the basic
 * variant, it shows a header, a spacer and the same app-lock switch, but it lists four navigation
 * rows instead of two. The switch shows appLockEnabledState and hands every toggle, together with
 * appLockState, pendingAppLockState, the activity and the biometric prompt, to
 * requestAppLockChange. That call is the only place any lock change starts here. Each row sends a
 * fixed route string to onNavigate.
 */
package com.selvoria.app.ui.screens.settings

import android.content.Context
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.ImportExport
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.ui.components.SectionHeader

/**
 * It takes the same parameters in the same order as SettingsAdvancedSectionBasic, so a caller can
 * switch between the two without changing its arguments.
 */
@Composable
fun ColumnScope.SettingsAdvancedSectionFull(
    pendingAppLockState: MutableState<Boolean?>,
    activity: androidx.fragment.app.FragmentActivity?,
    context: Context,
    appLockPrompt: BiometricPrompt,
    onNavigate: (String) -> Unit,
    appLockEnabledState: MutableState<Boolean>,
    appLockState: MutableState<Boolean>
) {
    SectionHeader(title = stringResource(R.string.settings_advanced))
    Spacer(modifier = Modifier.height(12.dp))
    // checked shows appLockEnabledState, while the callback receives appLockState. The switch
    // stays disabled until pendingAppLockState is cleared back to null, which blocks overlapping
    // requests.
    SettingSwitchRow(
        icon = Icons.Filled.Fingerprint, iconTint = MaterialTheme.colorScheme.primary, title = stringResource(R.string.settings_app_lock), desc = stringResource(R.string.settings_app_lock_desc), checked = appLockEnabledState.value, enabled = pendingAppLockState.value == null,
        onCheckedChange = { checked -> requestAppLockChange(appLockState,pendingAppLockState, activity, context, appLockPrompt, checked) }
    )
    // The rows appear in this order: feature_switches, data_maintenance, config_transfer,
    // webdav_backup. Only the first and third are absent from the basic variant.
    SettingNavRow(icon = Icons.Filled.Tune, iconTint = MaterialTheme.colorScheme.primary, title = stringResource(R.string.settings_feature_switches), desc = stringResource(R.string.settings_feature_switches_desc), onClick = { onNavigate("feature_switches") })
    SettingNavRow(icon = Icons.Filled.Build, iconTint = MaterialTheme.colorScheme.tertiary, title = stringResource(R.string.settings_data_maintenance), desc = stringResource(R.string.settings_data_maintenance_desc), onClick = { onNavigate("data_maintenance") })
    // Tint colours alternate across the rows, giving this row secondary and data_maintenance
    // tertiary, while the others use primary. Editing a route string here without changing the
    // caller's navigation graph breaks that link.
    SettingNavRow(icon = Icons.Filled.ImportExport, iconTint = MaterialTheme.colorScheme.secondary, title = stringResource(R.string.settings_config_transfer), desc = stringResource(R.string.settings_config_transfer_desc), onClick = { onNavigate("config_transfer") })
    SettingNavRow(icon = Icons.Filled.CloudUpload, iconTint = MaterialTheme.colorScheme.primary, title = stringResource(R.string.settings_webdav_backup), desc = stringResource(R.string.settings_webdav_backup_desc), onClick = { onNavigate("webdav_backup") })
}
