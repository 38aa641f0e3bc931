/*
 * Hosts the sessions tab by wiring SessionsViewModel flows, a few remembered UI flags and app-wide
 * preferences into a Scaffold, then layering dialogs after it. The flags (create, rename, delete,
 * search, layout) are MutableState objects passed by reference into the top bar and content
 * helpers, which set them. The dialogs below read those flags and clear them on confirm or
 * dismiss. Dashboard order, hidden widgets and ranking mode are seeded from
 * ServiceContainer.prefs, and only the order and hidden widgets are written back, when the layout
 * dialog saves. Small composable lambdas at the top give other screens shared icons, a badge and a
 * sheet handle.
 */
package com.selvoria.app.ui.screens.sessions

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material.icons.filled.DashboardCustomize
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.model.RandomCharacterIdea
import com.selvoria.app.ui.components.LoadingOverlay

/**
 * Badge label in the primary color with 8dp horizontal and 3dp vertical padding, kept as a lambda
 * so it can be passed straight into slot parameters.
 */
internal val dashboardBadgeLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.stats_dashboard_badge),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall,
        )
}

/**
 * Unlike the other icons here, this one carries a content description, because it is the only
 * label of the customize-layout button.
 */
internal val customizeLayoutIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.DashboardCustomize,
            contentDescription = stringResource(R.string.stats_customize_layout),
            tint = MaterialTheme.colorScheme.primary,
        )
}

/**
 * Purely decorative, so contentDescription is null and screen readers skip it.
 */
internal val largeChatIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Outlined.Chat,
            contentDescription = null,
            modifier = Modifier.size(56.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
}

/**
 * The opt-in is needed because BottomSheetDefaults.DragHandle is experimental Material 3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal val sheetDragHandle: @Composable () -> Unit = { BottomSheetDefaults.DragHandle() }

/**
 * Decorative search glyph; the surrounding control is expected to supply any accessible label.
 */
internal val searchIcon: @Composable () -> Unit = {
            Icon(
                Icons.Filled.Search,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
}

/**
 * 底栏「会话」页：内层 pager 的第 0 页是数据看板，第 1 页是会话列表（打开时显示列表）。
 * 还负责对话框、导入会话的文件选择与外部分享的消费（NavGraph 把分享留给这一页）。
 * [onCreateSession] 打开一个路由（看板的快捷入口）。
 */
@Composable
fun SessionsScreen(
    onOpenChat: (String) -> Unit,
    onOpenSessionSettings: (String) -> Unit,
    onOpenStoryGraph: (String) -> Unit,
    onCreateSession: (String) -> Unit,
) {
    // viewModel() scopes the instance to the nearest ViewModelStoreOwner, so list, filter and
    // dashboard state survive recomposition and configuration changes.
    val viewModel: SessionsViewModel = viewModel()
    val context = LocalContext.current
    val prefs = ServiceContainer.prefs
    // The page-count lambda returns 2, so valid pages are 0 and 1.
    val pagerState = rememberPagerState(initialPage = 1) { 2 }
    // The State object, not its value, is handed down so the top bar and content read it
    // themselves and recompose on their own.
    val sessionRows = viewModel.sessionRows.collectAsState()
    // An empty stored order falls back to DEFAULT_DASHBOARD_WIDGETS. Because of remember, prefs
    // are read only on first composition, so other changes to them appear only after the screen
    // leaves composition and returns.
    val dashboardLayout = remember {
        mutableStateOf(prefs.statsDashboardWidgetOrder.ifEmpty { DEFAULT_DASHBOARD_WIDGETS })
    }
    val dashboardHidden = remember { mutableStateOf(prefs.statsDashboardHiddenWidgets) }
    val rankingMode = remember { mutableStateOf(CharacterRankingMode.fromStorage(prefs.statsCharacterRankingMode())) }
    val showDashboardLayout = remember { mutableStateOf(false) }
    val showCreate = remember { mutableStateOf(false) }
    val randomIdeas = remember { mutableStateOf(emptyList<RandomCharacterIdea>()) }
    val showGeneratingCharacter = remember { mutableStateOf(false) }
    val showSearchPanel = remember { mutableStateOf(false) }
    // renaming and deleting hold the row being acted on; a non-null value is what shows the
    // matching dialog further down.
    val renaming = remember { mutableStateOf<SessionListRow?>(null) }
    val deleting = remember { mutableStateOf<SessionListRow?>(null) }
    // GetContent yields null when the picker is cancelled, and in that case nothing is imported.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let { viewModel.importSessions(context, it) }
    }
    // 每次进入（首次，及从聊天、会话详情等会改名、删除或加消息的页返回）都重读列表。
    LaunchedEffect(Unit) { viewModel.load() }
    // Recomputed on every recomposition from the pager, so swiping changes the effect key below.
    val dashboardVisible = pagerState.currentPage == 0
    // 第一次翻到看板时读统计；之后由刷新按钮重读。
    LaunchedEffect(dashboardVisible) {
        // The effect restarts whenever dashboardVisible flips. Swiping to page 0 triggers a
        // refresh only while tokenStats is still null, so returning to the dashboard reuses data
        // already loaded; swiping away does nothing.
        if (dashboardVisible && viewModel.dashboardData.value?.tokenStats == null) viewModel.refreshDashboard()
    }
    // SessionsScreenContent(...) returns a function of the scaffold padding, which is applied
    // right away with (padding) at the end.
    Scaffold(
        topBar = {
            SessionsScreenTopBarContent(
                dashboardVisible = dashboardVisible,
                dashboardTitle = stringResource(R.string.stats_dashboard_title),
                titleText = stringResource(R.string.sessions_title),
                sessionRows = sessionRows,
                viewModel = viewModel,
                importFileLauncher = importLauncher,
                dashboardRefreshDesc = stringResource(R.string.stats_dashboard_refresh),
                showDashboardLayout = showDashboardLayout,
                refreshDesc = stringResource(R.string.sessions_refresh),
                importDesc = stringResource(R.string.sessions_import),
                showCreate = showCreate,
                newSessionDesc = stringResource(R.string.sessions_new),
            )
        },
    ) { padding ->
        SessionsScreenContent(
            pagerState = pagerState,
            onOpenChat = onOpenChat,
            onNavigate = onCreateSession,
            viewModel = viewModel,
            dashboardData = viewModel.dashboardData.collectAsState(),
            dashboardLoading = viewModel.dashboardLoading.collectAsState(),
            dashboardWidgetOrder = dashboardLayout,
            dashboardHiddenWidgets = dashboardHidden,
            characterRankingMode = rankingMode,
            showDashboardLayout = showDashboardLayout,
            showCreate = showCreate,
            randomCharacterIdeas = randomIdeas,
            showGeneratingCharacter = showGeneratingCharacter,
            overview = viewModel.overview.collectAsState(),
            filter = viewModel.filter.collectAsState(),
            noMatchTitle = stringResource(R.string.sessions_no_match),
            filterEmptyTitle = stringResource(R.string.sessions_filter_empty),
            emptyTitleText = stringResource(R.string.sessions_empty),
            noMatchHint = stringResource(R.string.sessions_no_match_hint),
            filterEmptyHint = stringResource(R.string.sessions_filter_empty_hint),
            emptyHintText = stringResource(R.string.sessions_empty_hint),
            searchQuery = viewModel.searchQuery.collectAsState(),
            channelFilterValue = viewModel.channelFilter.collectAsState(),
            availableChannels = viewModel.availableChannels.collectAsState(),
            sessionRows = sessionRows,
            onOpenDetail = onOpenSessionSettings,
            onOpenStoryGraph = onOpenStoryGraph,
            loading = viewModel.loading.collectAsState(),
            showSearchPanel = showSearchPanel,
            renaming = renaming,
            deleting = deleting,
            error = viewModel.error.collectAsState(),
        )(padding)
    }
    // Drawn after the Scaffold so it covers the whole screen while showGeneratingCharacter is
    // true.
    LoadingOverlay(isVisible = showGeneratingCharacter.value)
    // The sheet closes itself by clearing the flag through the callback.
    if (showSearchPanel.value) SessionSearchSheet(viewModel) { showSearchPanel.value = false }
    if (showCreate.value) {
        // Characters are collected only while the create dialog is open.
        val characters by viewModel.characters.collectAsState()
        // The flag is cleared before createSession runs, so the dialog closes even if creation
        // later fails.
        CreateSessionDialog(
            characters = characters,
            onCreate = { name, mode, chosen ->
                showCreate.value = false
                viewModel.createSession(name, mode, chosen)
            },
            onDismiss = { showCreate.value = false },
        )
    }
    // If row.id is null, confirming still closes the dialog but renames nothing.
    renaming.value?.let { row ->
        RenameSessionDialog(row, onRename = { name ->
            renaming.value = null
            row.id?.let { viewModel.renameSession(it, name) }
        }, onDismiss = { renaming.value = null })
    }
    // Same as rename: a row without an id closes the dialog and deletes nothing.
    deleting.value?.let { row ->
        DeleteSessionDialog(row, onDelete = {
            deleting.value = null
            row.id?.let { viewModel.deleteSession(it) }
        }, onDismiss = { deleting.value = null })
    }
    // onSave updates both the in-memory state and prefs, so the dashboard redraws at once and the
    // layout persists. Dismiss leaves both unchanged.
    if (showDashboardLayout.value) {
        DashboardLayoutDialog(
            order = dashboardLayout.value,
            hidden = dashboardHidden.value,
            onSave = { order, hidden ->
                dashboardLayout.value = order
                dashboardHidden.value = hidden
                prefs.statsDashboardWidgetOrder = order
                prefs.statsDashboardHiddenWidgets = hidden
                showDashboardLayout.value = false
            },
            onDismiss = { showDashboardLayout.value = false },
        )
    }
    // pendingShare is app-wide state in ServiceContainer, and the dialog stays up while it is
    // non-null. onPick passes the share and the chosen row to importShare, and only onDismiss
    // clears the share here.
    val pendingShare by ServiceContainer.pendingShare.collectAsState()
    pendingShare?.let { share ->
        PendingShareDialog(
            rows = sessionRows.value,
            onPick = { viewModel.importShare(context, share, it) },
            onDismiss = { ServiceContainer.setPendingShare(null) },
        )
    }
}
