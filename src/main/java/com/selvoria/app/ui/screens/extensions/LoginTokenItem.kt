/*
 * Renders one login token as a card. The left column shows the token's identifying prefix and
 * whichever optional details are present. The right side has a delete icon that only reports the
 * tap through `onDelete`, leaving confirmation to the caller. A second helper wraps the shared
 * error banner for the tokens screen.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R
import com.selvoria.app.data.model.LoginToken
import com.selvoria.app.ui.components.ErrorBanner
import com.selvoria.app.ui.components.GlassCard

/** 一个登录令牌：前缀、用户、创建与过期时间、IP，右侧吊销。 */
@Composable
internal fun LoginTokenItem(token: LoginToken, onDelete: () -> Unit) {
    GlassCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // Falls back to the first 8 characters of `tokenHash` when there is no prefix. For
                // example, a 64-character hash is shown as just its first 8 characters.
                Text(stringResource(R.string.logintokens_prefix_label, token.prefix ?: token.tokenHash.take(8)), style = MaterialTheme.typography.titleSmall)
                // Each optional detail is drawn only when non-null, so missing values leave no
                // empty line in the card.
                token.username?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                token.createdAt?.let { Text(stringResource(R.string.logintokens_created_label, it), style = MaterialTheme.typography.bodySmall) }
                token.expiresAt?.let { Text(stringResource(R.string.logintokens_expires_label, it), style = MaterialTheme.typography.bodySmall) }
                token.ip?.let { Text(stringResource(R.string.logintokens_ip_label, it), style = MaterialTheme.typography.bodySmall) }
            }
            // The icon is tinted with the error colour. Tapping it only calls `onDelete`; no
            // revoke happens here.
            IconButton(onClick = onDelete) { Icon(Icons.Filled.Delete, stringResource(R.string.common_delete), tint = MaterialTheme.colorScheme.error) }
        }
    }
}

@Composable
internal fun LoginTokensErrorBanner(message: String, onDismiss: () -> Unit) = ErrorBanner(message, onDismiss = onDismiss)
