/*
 * Renders the basic Advanced block of the settings screen inside a caller's Column. It shows a
 * header and a spacer, then an app-lock switch, then two rows that navigate elsewhere. The switch
 * reads the lock flags from state the caller owns and passes any toggle on to
 * requestAppLockChange; it does not change that state itself.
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.ui.components.SectionHeader

/**
 * Being a ColumnScope extension, it can only be called from inside a Column, and its children
 * stack in the order they are written. activity is nullable and is handed unchanged to
 * requestAppLockChange.
 */
@Composable
fun ColumnScope.SettingsAdvancedSectionBasic(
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
    // The switch is disabled whenever pendingAppLockState holds a value, so a second toggle cannot
    // start while one is outstanding: null enables it, and true or false disables it.
    SettingSwitchRow(
        icon = Icons.Filled.Fingerprint, iconTint = MaterialTheme.colorScheme.primary, title = stringResource(R.string.settings_app_lock), desc = stringResource(R.string.settings_app_lock_desc), checked = appLockEnabledState.value, enabled = pendingAppLockState.value == null,
        onCheckedChange = { checked -> requestAppLockChange(appLockState,pendingAppLockState, activity, context, appLockPrompt, checked) }
    )
    // Each nav row only passes its route string to onNavigate, so these strings must match the
    // routes the caller handles.
    SettingNavRow(icon = Icons.Filled.Build, iconTint = MaterialTheme.colorScheme.tertiary, title = stringResource(R.string.settings_data_maintenance), desc = stringResource(R.string.settings_data_maintenance_desc), onClick = { onNavigate("data_maintenance") })
    SettingNavRow(icon = Icons.Filled.CloudUpload, iconTint = MaterialTheme.colorScheme.primary, title = stringResource(R.string.settings_webdav_backup), desc = stringResource(R.string.settings_webdav_backup_desc), onClick = { onNavigate("webdav_backup") })
}
