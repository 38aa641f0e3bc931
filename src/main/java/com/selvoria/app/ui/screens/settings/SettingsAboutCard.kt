/*
 * Wraps SettingsAboutEntry so the settings page can call it like the other cards, inside its
 * ColumnScope.
 */
package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import android.content.Context

/** 设置主页卡片：关于（版本号），点按进入关于页。 */
internal class SettingsAboutCard(private val context: Context, private val onNavigate: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: ColumnScope) = with(scope) {
        SettingsAboutEntry(context, onNavigate)
    }
}
