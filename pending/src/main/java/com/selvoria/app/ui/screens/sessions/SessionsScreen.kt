package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material.icons.filled.DashboardCustomize
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.selvoria.app.R

/**
 * Held in a top-level val, so this lambda is created once and the same instance is reused wherever
 * it is passed. The 8 by 3 dp padding keeps the label text off the badge edges.
 */
internal val lambda1: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.stats_dashboard_badge),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall,
        )
}

/**
 * This icon has a description, so screen readers announce it.
 */
internal val lambda2: @Composable () -> Unit = {
        Icon(
            Icons.Filled.DashboardCustomize,
            contentDescription = stringResource(R.string.stats_customize_layout),
            tint = MaterialTheme.colorScheme.primary,
        )
}

/**
 * A null contentDescription makes accessibility services skip this 56 dp icon as decorative.
 */
internal val lambda3: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Outlined.Chat,
            contentDescription = null,
            modifier = Modifier.size(56.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
}

internal val lambda4: @Composable () -> Unit = { BottomSheetDefaults.DragHandle() }

/**
 * With no description, screen readers ignore this search icon.
 */
internal val lambda5: @Composable () -> Unit = {
            Icon(
                Icons.Filled.Search,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
}
