/*
 * Builds the app's root navigation: a NavHost that holds the login page, the "sessions" main shell
 * and every secondary page, with a bottom bar and an achievement layer drawn over it in one Box.
 * Three ServiceContainer flows steer it: the login state forces redirects to or from "login", a
 * pending session id opens a chat page, and a pending share brings the user back to the first tab.
 * One pager state is shared by the "sessions" shell and the bottom bar, so when the shell is
 * showing, the selected tab is simply the pager's current page. Transition direction between main
 * tabs comes from tabDirection, which compares tab indexes.
 */
package com.selvoria.app.ui.navigation

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.selvoria.app.ServiceContainer
import com.selvoria.app.ui.components.AchievementUnlockHost
import kotlinx.coroutines.launch

// 动画时长：二级页切换 / 底栏 tab 切换。
private const val DETAIL_ANIM_MS = 220
/**
 * Both durations feed the tween specs in the NavHost transitions below, so tab switches run
 * slightly shorter than secondary-page pushes.
 */
private const val TAB_ANIM_MS = 200

/**
 * 显示底栏的主 Tab 路由。
 *
 * 底部导航由 [LiquidGlassBottomBar] 实现(液态玻璃),在主 Tab 路由间切换;
 * 二级页(如点击会话进入聊天)隐藏底栏。
 */
private val mainRoutes = setOf(
    "sessions",
    "characters",
    "world_books",
    "tokens",
    "more",
)

/** 底栏 tab 的固定顺序，与 [bottomRoutes] 一致，用于计算切换方向 */
private val tabOrder = bottomRoutes

/**
 * 根据「由」到「至」计算切换方向：目标在 [tabOrder] 中的索引大于源索引返回 1，小于返回 -1；
 * 任一不在 [tabOrder] 中或两者相同返回 0。
 * 用作 slideInHorizontally / slideOutHorizontally 偏移的方向系数(+1 从右进,-1 从左进)。
 */
private fun tabDirection(from: String?, to: String?): Int {
    // A route that is null or not a tab gives -1, since indexOf finds no match; for example
    // "chat/{sessionId}" → -1 → result 0.
    val fi = tabOrder.indexOf(from)
    val ti = tabOrder.indexOf(to)
    // A result of 0 sends the caller to the secondary-page animation branch. For example, going
    // from index 0 to index 2 returns 1, and going from 2 to 0 returns -1.
    if (fi == -1 || ti == -1 || fi == ti) return 0
    return if (ti > fi) 1 else -1
}

@Composable
fun SelvoriaNavGraph() {
    // These three objects are remembered above the NavHost, so they outlive destination changes;
    // the pager keeps its page while other routes are on top.
    val navController = rememberNavController()
    // The page count equals the number of bottom routes, so page N and bottomRoutes[N] always
    // refer to the same tab.
    val pagerState = rememberPagerState(initialPage = 0) { bottomRoutes.size }
    // Click callbacks are not suspend contexts, so pager scrolls from the bottom bar are launched
    // in this composition-bound scope.
    val scope = rememberCoroutineScope()

    // This state updates on every navigation, which recomposes the NavGraph and recomputes
    // showBottomBar and selectedTab.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // The route is the registered pattern, such as "chat/{sessionId}", not the filled-in path, so
    // plain equality checks against names like "sessions" work.
    val currentRoute = navBackStackEntry?.destination?.route
    // 只在主壳 tab 显示底栏;二级页(聊天/设置等)不显示。
    val showBottomBar = currentRoute in mainRoutes

    // 当前 tab:主壳内由 pager 驱动
    val selectedTab = bottomRoutes.getOrElse(pagerState.currentPage) { "sessions" }

    // 观察登录态：未登录强制回 login；登录后若停在 login 则跳首页。
    val isLoggedIn by ServiceContainer.loginStateFlow.collectAsState()
    // 外部会话深链：写入 ServiceContainer 后由此消费并跳聊天页。
    val pendingSessionId by ServiceContainer.pendingSessionId.collectAsState()
    // 待处理的分享：跳到会话列表，由 sessions 页消费。
    val pendingShare by ServiceContainer.pendingShare.collectAsState()

    // The effect is keyed only on isLoggedIn, so it runs on first composition and on each login
    // change. It reads currentRoute as it stands when it starts and does not rerun when only the
    // route changes.
    LaunchedEffect(isLoggedIn) {
        if (!isLoggedIn && currentRoute != "login") {
            navController.navigate("login") {
                popUpTo(0) { inclusive = true } // 彻底清空栈，防止物理返回键回退到主壳
            }
        } else if (isLoggedIn && currentRoute == "login") {
            pagerState.scrollToPage(0) // 登录成功后，底层的 HorizontalPager 重置回第一个 Tab
            navController.navigate("sessions") {
                popUpTo("login") { inclusive = true } // 移除 login，滑入首页
            }
        }
    }

    // 会话深链：先清掉待消费 id（防重复），已登录则导航到聊天页。
    LaunchedEffect(pendingSessionId) {
        // The id is cleared before navigating, so a later recomposition that sees the same value
        // cannot open the chat twice. When the user is not logged in, the id is still cleared and
        // no navigation happens.
        val sid = pendingSessionId ?: return@LaunchedEffect
        ServiceContainer.setPendingSessionId(null)
        if (isLoggedIn) navController.navigate(Routes.chat(sid))
    }

    // 分享/打开文件：有待处理分享且已登录 → 跳到底 Tab 0（会话列表）。
    LaunchedEffect(pendingShare?.id, isLoggedIn) {
        // The effect is keyed on the share id and the login flag. A share that arrives while
        // logged out is acted on once login flips to true. The share itself is left in
        // ServiceContainer for the sessions page.
        if (pendingShare != null && isLoggedIn) {
            pagerState.scrollToPage(0)
            // launchSingleTop keeps "sessions" from being stacked again if it is already at the
            // top.
            if (currentRoute != "sessions") {
                navController.navigate("sessions") { launchSingleTop = true }
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // startDestination is only used when the graph is first set up. Later login changes are
        // handled by the LaunchedEffect above, not by this expression.
        NavHost(
            navController = navController,
            // 根据登录态决定启动页
            startDestination = if (isLoggedIn) "sessions" else "login",
            modifier = Modifier.fillMaxSize(),
            // 进入动画:tab 间按方向滑动过渡,二级页右入式 slide+fade
            enterTransition = {
                val dir = tabDirection(initialState.destination.route, targetState.destination.route)
                if (dir != 0) {
                    // The offset is a sixth of the full width, multiplied by the direction. For a
                    // width of 1080 px and dir = 1, the new tab starts 180 px to the right; for
                    // dir = -1, it starts 180 px to the left.
                    slideInHorizontally(animationSpec = tween(TAB_ANIM_MS)) { it * dir / 6 } +
                        fadeIn(animationSpec = tween(TAB_ANIM_MS))
                } else {
                    // Secondary pages start one full width to the right, so they slide in
                    // completely from the edge.
                    slideInHorizontally(animationSpec = tween(DETAIL_ANIM_MS)) { it } +
                        fadeIn(animationSpec = tween(DETAIL_ANIM_MS))
                }
            },
            exitTransition = {
                val dir = tabDirection(initialState.destination.route, targetState.destination.route)
                if (dir != 0) {
                    // The outgoing tab moves the opposite way by the same sixth, so for dir = 1 it
                    // shifts 180 px to the left while the new tab comes from the right.
                    slideOutHorizontally(animationSpec = tween(TAB_ANIM_MS)) { -it * dir / 6 } +
                        fadeOut(animationSpec = tween(TAB_ANIM_MS))
                } else {
                    // When pushing a secondary page, the page underneath only fades while the new
                    // page slides over it.
                    fadeOut(animationSpec = tween(DETAIL_ANIM_MS))
                }
            },
            popEnterTransition = {
                fadeIn(animationSpec = tween(DETAIL_ANIM_MS))
            },
            popExitTransition = {
                slideOutHorizontally(animationSpec = tween(DETAIL_ANIM_MS)) { it } +
                    fadeOut(animationSpec = tween(DETAIL_ANIM_MS))
            },
        ) {
            // Back is a no-op here. Leaving this page after login is done by the login-state
            // effect, which pops "login".
            composable("login") {
                LoginScreen(
                    onNavigateBack = { /* 登录页通常不允许返回 */ },
                    // 登录成功走全局观察者跳转，不传 onLoginSuccess
                )
            }
            composable("sessions") {
                // The factory returns a content lambda, which is invoked with the
                // AnimatedContentScope receiver and the back stack entry. Every tab shown inside
                // the pager lives under this single route.
                MainPagerComposable(pagerState, navController)(this, it)
            }
            composable("more") { MoreComposable(navController)(this, it) }
            // 角色与世界书。
            composable("characters") { with(CharactersRoute(navController)) { Content(it) } }
            // The argument is declared as a string type, so the destination reads characterId as a
            // string from the entry's arguments. The same pattern is used for bookId, skillId and
            // sessionId below.
            composable("character_view/{characterId}", arguments = listOf(navArgument("characterId") { type = NavType.StringType })) {
                with(CharacterViewRoute(navController)) { Content(it) }
            }
            composable("character/{characterId}", arguments = listOf(navArgument("characterId") { type = NavType.StringType })) {
                CharacterDetailComposable(navController)(this, it)
            }
            composable("world_books") { WorldBooksComposable(navController)(this, it) }
            composable("worldbook/{bookId}", arguments = listOf(navArgument("bookId") { type = NavType.StringType })) {
                WorldBookDetailComposable(navController)(this, it)
            }
            // 设置与其下各页。
            composable(Routes.SETTINGS, content = settingsRoute(navController))
            // Some routes pass a ready-made content lambda through the named content parameter
            // instead of wrapping a call in a block.
            composable(Routes.SYSTEM_SETTINGS, content = systemSettingsRoute(navController))
            composable("style_settings") { StyleSettingsDestination(navController)(this, it) }
            composable(Routes.FEATURE_SWITCHES) { FeatureSwitchesDestination(navController)(this, it) }
            composable(Routes.DATA_MAINTENANCE) { DataMaintenanceDestination(navController)(this, it) }
            composable(Routes.CONFIG_TRANSFER) { ConfigTransferDestination(navController)(this, it) }
            composable(Routes.WEBDAV_BACKUP) { WebDavBackupDestination(navController)(this, it) }
            composable(Routes.ABOUT) { AboutRoute(navController)(this, it) }
            composable(Routes.LICENSE) { LicenseRoute(navController)(this, it) }
            composable(Routes.PRIVACY) { PrivacyRoute(navController)(this, it) }
            composable(Routes.WENKU_LOGIN) { Wenku8LoginRoute(navController)(this, it) }
            composable(Routes.DB_PROFILE) { with(DbProfileRoute(navController)) { Content(it) } }
            composable(Routes.LOGIN_TOKENS) { with(LoginTokensRoute(navController)) { Content(it) } }
            composable(Routes.API_KEYS) { with(ApiKeysRoute(navController)) { Content(it) } }
            // 记忆、状态历史、剧情图。
            composable(Routes.MEMORY) { MemoryDestination(navController)(this, it) }
            composable(Routes.STATE_HISTORY, content = stateHistoryRoute(navController))
            composable("story_graph/{sessionId}", arguments = listOf(navArgument("sessionId") { type = NavType.StringType })) {
                StoryGraphDestination(navController)(this, it)
            }
            // AI 配置：配置中心与它打开的各页。
            composable(Routes.AI_CONFIG_CENTER, content = aiConfigCenterRoute(navController))
            composable(Routes.AI_CONFIG, content = aiConfigRoute(navController))
            composable(Routes.AI_MODELS, content = aiModelsRoute(navController))
            composable(Routes.AI_FAILOVER, content = failoverQueueRoute(navController))
            composable(Routes.LOCAL_AI_MODELS, content = localAiModelsRoute(navController))
            composable(Routes.MODEL_PROXY, content = modelProxyRoute(navController))
            composable(Routes.OAUTH_ACCOUNTS) { OAuthAccountsDestination(navController)(this, it) }
            // 扩展中心与其下的成就、Hook、任务、工作流、知识库。
            composable(Routes.EXTENSIONS) { ExtensionsRoute(navController)(this, it) }
            composable(Routes.ACHIEVEMENTS) { AchievementsRoute(navController)(this, it) }
            composable(Routes.HOOKS) { HooksRoute(navController)(this, it) }
            composable(Routes.TASK_CENTER) { TaskCenterRoute(navController)(this, it) }
            composable(Routes.WORKFLOWS) { WorkflowsRoute(navController)(this, it) }
            composable(Routes.KNOWLEDGE) { KnowledgeRoute(navController)(this, it) }
            // 技能、工具、MCP、频道、消息过滤与试验台。
            composable(Routes.SKILLS) { SkillsRoute(navController)(this, it) }
            composable("skill_detail/{skillId}", arguments = listOf(navArgument("skillId") { type = NavType.StringType })) {
                SkillDetailRoute(navController)(this, it)
            }
            composable(Routes.TOOLS) { ToolsRoute(navController)(this, it) }
            composable(Routes.MCP_SERVERS) { McpServersRoute(navController)(this, it) }
            composable(Routes.CHANNELS) { ChannelsRoute(navController)(this, it) }
            composable(Routes.MESSAGE_FILTER) { with(MessageFilterRoute(navController)) { Content(it) } }
            composable(Routes.TTS_PLAYGROUND) { with(TtsPlaygroundRoute(navController)) { Content(it) } }
            composable(Routes.IMAGE_GENERATION_PLAYGROUND) { with(ImageGenerationPlaygroundRoute(navController)) { Content(it) } }
            // 聊天页。
            composable("chat/{sessionId}", arguments = listOf(navArgument("sessionId") { type = NavType.StringType })) {
                // The chat page opened by the deep-link effect resolves to this route pattern.
                ChatRoute(navController)(this, it)
            }
            // 会话详情。
            composable("session/{sessionId}", arguments = listOf(navArgument("sessionId") { type = NavType.StringType })) {
                SessionDetailDestination(navController)(this, it)
            }
            // 会话工作区。
            composable("workspace/{sessionId}", arguments = listOf(navArgument("sessionId") { type = NavType.StringType })) {
                WorkspaceDestination(navController)(this, it)
            }
        }

        // ===== 底部导航:仅主 Tab 显示 =====
        if (showBottomBar) {
            // 底部渐变遮罩:从透明到背景色，软化底栏边缘与内容的衔接
            val bgColor = MaterialTheme.colorScheme.background
            // The Spacer comes after NavHost in the Box, so it draws on top of the content. Its
            // 120 dp gradient goes from transparent at the top, to 45% background alpha at the
            // middle, to 85% at the bottom.
            Spacer(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(120.dp)
                    .background(
                        Brush.verticalGradient(
                            colorStops = arrayOf(
                                0f to Color.Transparent,
                                0.5f to bgColor.copy(alpha = 0.45f),
                                1f to bgColor.copy(alpha = 0.85f),
                            ),
                        ),
                    )
            )
            // On "sessions", the highlight follows the pager page; on any other main route, it
            // follows the route name.
            LiquidGlassBottomBar(
                items = bottomItems(),
                // 主壳内选中态跟随 pager,其余主 Tab 直接用当前路由
                selectedRoute = if (currentRoute == "sessions") selectedTab else currentRoute,
                onItemClick = { item ->
                    val tabIndex = bottomRoutes.indexOf(item.route)
                    if (tabIndex == -1) return@LiquidGlassBottomBar
                    if (currentRoute == "sessions") {
                        // 主壳 tab 间:直接滚到目标 page
                        if (tabIndex != pagerState.currentPage) {
                            // A tap on the tab that is already selected is skipped, so no scroll
                            // is launched.
                            scope.launch { scrollMainPager(pagerState, tabIndex) }
                        }
                    } else {
                        // 从其他主 Tab 点 tab:切到目标 page,再回到 sessions 主壳。
                        scope.launch { ScrollMainPagerToPage(pagerState, tabIndex)(this) }
                        // The pager scroll is launched first, and then "sessions" replaces any
                        // existing "sessions" entry. For example, tapping a tab at index 2 from
                        // another main route scrolls the shared pager to page 2, and the shell
                        // then opens on that page, with the bar following it.
                        navController.navigate("sessions") {
                            popUpTo("sessions") { inclusive = true }
                            launchSingleTop = true
                        }
                    }
                },
                modifier = Modifier.align(Alignment.BottomCenter),
            )
        }
        // Drawn last in the Box, the unlock layer sits above both the pages and the bottom bar.
        AchievementUnlockHost()
    }
}
