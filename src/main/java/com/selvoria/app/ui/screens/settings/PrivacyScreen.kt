/*
 * Shows the privacy statement string in a scrollable settings page.
 */
package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R

/** 隐私声明。 */
@Composable
fun PrivacyScreen(onBack: () -> Unit) {
    SettingsScaffold(stringResource(R.string.about_privacy_statement), onBack) { padding ->
        Text(
            stringResource(R.string.about_privacy_content), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
        )
    }
}
