/*
 * Lays out a settings row with the shared icon and text on the left and a Switch on the right.
 */
package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** 带开关的设置行；开关只报告新值，是否生效由 [onCheckedChange] 决定。 */
@Composable
internal fun SettingSwitchRow(
    icon: ImageVector,
    iconTint: Color,
    title: String,
    desc: String,
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        SettingRowText(icon, iconTint, title, desc, Modifier.weight(1f))
        // Only the Switch reacts to touch, not the row. With enabled set to false, it is greyed
        // out and does not call onCheckedChange.
        Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
    }
}
