package com.selvoria.app.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoStories
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.DataUsage
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.People
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

/** 主 Tab 路由，顺序即底栏与主 pager 的页序。 */
val bottomRoutes = listOf("sessions", "characters", "world_books", "tokens", "more")

/** 底栏的一项。 */
data class BottomItem(val route: String, val label: String, val icon: ImageVector)

@Composable
fun bottomItems(): List<BottomItem> = listOf(
    BottomItem("sessions", stringResource(R.string.nav_sessions), Icons.Filled.Chat),
    BottomItem("characters", stringResource(R.string.nav_characters), Icons.Filled.People),
    BottomItem("world_books", stringResource(R.string.nav_world_books), Icons.Filled.AutoStories),
    BottomItem("tokens", stringResource(R.string.nav_tokens), Icons.Filled.DataUsage),
    BottomItem("more", stringResource(R.string.nav_more), Icons.Filled.MoreHoriz),
)
