/*
 * Holds the fixed composable pieces of the modern chat screen as lambdas built once inside an
 * object: dialog titles and icons, the close label, the delete icon, the list-end spacer and the
 * composer's action icon. Callers pass these same instances as slot parameters on every
 * recomposition. They read only string resources and theme colors.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R

/**
 * 新式聊天页里不读任何外部状态的可组合片段：只建一次，每次重组传同一个实例。
 */
internal object ModernChatScreenSlots {
    /** 输入区动作按钮的图标（与按钮的用途同步切换），各带说明文字。 */
    val composerActionIcon: @Composable (ModernComposerAction) -> Unit = { action ->
        when (action) {
            // Stop is drawn larger, at 24dp, with the fixed white from NekoAppColors. Voice
            // follows the theme's onSurfaceVariant, and send is plain white. Each has its own
            // localized description.
            ModernComposerAction.STOP -> Icon(Icons.Rounded.Stop, stringResource(R.string.chat_stop), Modifier.size(24.dp), tint = NekoAppColors.StopContent)
            ModernComposerAction.VOICE -> Icon(Icons.Rounded.Mic, stringResource(R.string.chat_voice_input), Modifier.size(22.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            ModernComposerAction.SEND -> Icon(Icons.AutoMirrored.Rounded.Send, stringResource(R.string.chat_send), Modifier.size(22.dp), tint = Color.White)
        }
    }

    /** 对话框的“关闭”按钮文字。 */
    val closeText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.common_close)) }

    /** 搜索对话框的标题与图标。 */
    val searchTitle: @Composable () -> Unit = { Text(stringResource(R.string.chat_search_conversation)) }
    /**
     * The dialog icons here and below have no content description, so accessibility services skip
     * them.
     */
    val searchIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Search, null) }

    /** 收藏对话框的标题与图标。 */
    val favoritesTitle: @Composable () -> Unit = { Text(stringResource(R.string.chat_favorites)) }
    val favoritesIcon: @Composable () -> Unit = { Icon(Icons.Outlined.BookmarkBorder, null) }

    /** “我的消息”对话框的标题与图标。 */
    val myMessagesTitle: @Composable () -> Unit = { Text(stringResource(R.string.chat_my_messages_title)) }
    val myMessagesIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Person, null) }

    /** 收藏集行尾的删除图标。 */
    val deleteCollectionIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Delete, stringResource(R.string.common_delete), tint = MaterialTheme.colorScheme.error) }

    /** 列表末尾留白，让最后一项不贴着对话框底边。 */
    val listEndSpacer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(4.dp)) }
}
