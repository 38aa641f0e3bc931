/*
 * Shows the bundled license text in a scrollable settings page.
 */
package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R

/** 开源许可：显示 raw/license 的全文。 */
@Composable
fun LicenseScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // remember reads the raw resource once when the screen enters composition, not on every
    // recomposition, and use closes the reader.
    val text = remember { context.resources.openRawResource(R.raw.license).bufferedReader().use { it.readText() } }
    SettingsScaffold(stringResource(R.string.about_open_source_license), onBack) { padding ->
        Text(
            text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
        )
    }
}
