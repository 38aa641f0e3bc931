/*
 * One full-width rounded row in the error-container colors: a warning icon, the message taking the
 * remaining width, then optional retry and close buttons. A button appears only if the caller
 * passes its callback, so ErrorBanner(msg) is a plain notice.
 */
package com.selvoria.app.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.selvoria.app.R

/**
 * 错误横幅：错误色的一行，显示 [message]；给了 [onRetry] 就有“重试”按钮，给了 [onDismiss] 就有关闭按钮。
 * [onRetry] 在最后，调用处可写成尾随 lambda：`ErrorBanner(msg) { vm.load() }`。
 */
@Composable
fun ErrorBanner(
    message: String,
    onDismiss: (() -> Unit)? = null,
    onRetry: (() -> Unit)? = null,
) {
    // contentColor makes the icons and text inside use onErrorContainer without setting a color on
    // each.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.errorContainer,
        contentColor = MaterialTheme.colorScheme.onErrorContainer,
    ) {
        // The 12 dp start padding insets the icon, while the end padding is only 4 dp next to the
        // buttons.
        Row(
            modifier = Modifier.padding(start = 12.dp, top = 4.dp, bottom = 4.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative because the message text carries the meaning, so it has no
            // content description.
            Icon(Icons.Default.Warning, contentDescription = null)
            // weight(1f) gives the message all the width left after the icon and buttons, so a
            // long message wraps instead of pushing them out.
            Text(
                message,
                modifier = Modifier.weight(1f).padding(horizontal = 8.dp, vertical = 8.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
            // When both are given, retry comes before close.
            if (onRetry != null) {
                TextButton(onClick = onRetry) { Text(stringResource(R.string.common_retry)) }
            }
            // The close button is icon-only, so it carries its own content description.
            if (onDismiss != null) {
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Default.Close, contentDescription = stringResource(R.string.common_close))
                }
            }
        }
    }
}
