/*
 * Shows the current interface language and opens the picker by setting the shared
 * showLanguagePicker flag.
 */
package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.ui.components.SectionHeader

/** 设置主页卡片：界面语言，点按打开语言选择（对话框由 SettingsScreen 显示）。 */
internal class SettingsLanguageCard(private val showLanguagePicker: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: ColumnScope) = with(scope) {
        SectionHeader(stringResource(R.string.settings_language))
        Spacer(Modifier.height(8.dp))
        // The stored language is matched against the first element of each LANGUAGES pair, and an
        // unknown value falls back to the first entry. The second element is the label resource.
        val current = LANGUAGES.firstOrNull { it.first == ServiceContainer.prefs.language } ?: LANGUAGES.first()
        AboutRow(Icons.Filled.Language, MaterialTheme.colorScheme.primary, stringResource(R.string.settings_language), stringResource(current.second)) {
            // The flag is shared MutableState, so whoever owns it sees the change on its next
            // recomposition.
            showLanguagePicker.value = true
        }
    }
}
