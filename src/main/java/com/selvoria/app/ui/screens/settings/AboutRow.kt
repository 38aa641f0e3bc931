package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** 关于类的信息行：图标、标题、副标题，可点。 */
@Composable
internal fun AboutRow(icon: ImageVector, tint: Color, title: String, subtitle: String, onClick: () -> Unit) {
    SettingRowText(icon, tint, title, subtitle, Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp))
}
