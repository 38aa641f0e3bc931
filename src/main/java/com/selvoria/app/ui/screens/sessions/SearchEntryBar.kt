/*
 * Renders the session list's search bar as a read-only summary: the active query, channel and
 * filter joined on one line, or the hint when none is set. A tap calls onOpenSearchPanel, and the
 * bar itself edits nothing.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selvoria.app.R

/**
 * 列表顶上的搜索入口：显示当前的搜索词、渠道与筛选（没有时显示提示），点按打开搜索面板。
 * [filter] 不是「全部」时附上它的名字，提醒列表已被筛选。
 */
@Composable
fun SearchEntryBar(
    query: String,
    filter: SessionFilter,
    channelFilter: String?,
    availableChannels: List<ChannelOption>,
    onOpenSearchPanel: () -> Unit,
) {
    // A channel value with no matching option is shown raw; null means no channel filter is
    // active.
    val channelLabel = channelFilter?.let { c -> availableChannels.firstOrNull { it.value == c }?.label ?: c }
    // The order is query, channel, filter. For example, query rain, channel label A and a non-ALL
    // filter give "rain · A · <filter label>". A whitespace-only query is dropped.
    val parts = listOfNotNull(
        query.takeIf { it.isNotBlank() },
        channelLabel,
        if (filter != SessionFilter.ALL) stringResource(filter.labelResId) else null,
    )
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onOpenSearchPanel),
        shape = RoundedCornerShape(24.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f),
    ) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            searchIcon()
            // The hint is dimmed to onSurfaceVariant. A summary longer than one line ends in an
            // ellipsis.
            Text(
                if (parts.isEmpty()) stringResource(R.string.sessions_search_hint) else parts.joinToString(" · "),
                modifier = Modifier.padding(start = 8.dp),
                color = if (parts.isEmpty()) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
