/*
 * Adds an About section to a settings column: a header, an 8 dp gap, then one row showing the app
 * version prefixed with "v" that navigates to the "about" route when clicked.
 */
package com.selvoria.app.ui.screens.settings

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.selvoria.app.R
import com.selvoria.app.ui.components.SectionHeader

@Composable
fun ColumnScope.SettingsAboutEntry(context: Context, onNavigate: (String) -> Unit) {
    SectionHeader(stringResource(R.string.settings_about))
    Spacer(Modifier.height(8.dp))
    // The click lambda is remembered keyed on onNavigate, so recompositions pass the same instance
    // until the callback changes.
    AboutRow(
        Icons.Filled.Info, MaterialTheme.colorScheme.primary,
        stringResource(R.string.settings_about), "v${getAppVersion(context)}",
        onClick = remember(onNavigate) { { onNavigate("about") } }
    )
}
