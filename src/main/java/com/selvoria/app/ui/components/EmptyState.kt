/*
 * Fills the available space with a centered column for an empty list or screen: an optional icon,
 * the title, then an optional subtitle in a muted color.
 */
package com.selvoria.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** 居中的空状态：可选图标 [icon]（尾随 lambda）、标题和可选副标题。 */
@Composable
fun EmptyState(
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
    icon: (@Composable () -> Unit)? = null,
) {
    // fillMaxSize together with spacedBy and CenterVertically centers the whole group vertically,
    // with 8 dp between items inside 32 dp of padding.
    Column(
        modifier = modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null icon adds nothing, so the title becomes the first item.
        icon?.invoke()
        Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        // Without a subtitle only the icon and title are shown; the text is centered so wrapped
        // lines stay aligned.
        if (subtitle != null) {
            Text(
                subtitle,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
    }
}
