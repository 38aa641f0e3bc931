package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.selvoria.app.ui.components.Badge

/** 标题：看板页为看板标题加「看板」徽标，列表页为会话标题加当前行数。 */
@Composable
fun SessionsScreenTopBarTitle(
    dashboardVisible: Boolean,
    dashboardTitle: String,
    titleText: String,
    sessionRows: State<List<SessionListRow>>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(if (dashboardVisible) dashboardTitle else titleText, fontWeight = FontWeight.Bold)
        if (dashboardVisible) {
            Surface(
                modifier = Modifier.padding(start = 8.dp),
                shape = RoundedCornerShape(50),
                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.15f),
                content = dashboardBadgeLabel,
            )
        } else {
            Badge(sessionRows.value.size.toString(), Modifier.padding(start = 8.dp))
        }
    }
}
