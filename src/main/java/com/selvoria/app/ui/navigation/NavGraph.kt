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
    // A null route or one outside tabOrder gives -1, which yields 0 and selects the detail
    // animation.
    val fi = tabOrder.indexOf(from)
    val ti = tabOrder.indexOf(to)
    if (fi == -1 || ti == -1 || fi == ti) return 0
    return if (ti > fi) 1 else -1
}

@Composable
fun SelvoriaNavGraph() {
    val navController = rememberNavController()
    // The page count equals bottomRoutes.size, so a page index is also an index into bottomRoutes.
    // The pager is created here, above the NavHost, so its page survives destination changes.
    val pagerState = rememberPagerState(initialPage = 0) { bottomRoutes.size }
    val scope = rememberCoroutineScope()

    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // This is the registered route pattern, such as "chat/{sessionId}", not the filled-in path.
    // That is why plain strings in mainRoutes can match it. It is null until the graph has a
    // current entry.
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

    // This effect is keyed only on isLoggedIn, so currentRoute is read as it stands when the login
    // state changes. A later route change alone does not re-run it.
    LaunchedEffect(isLoggedIn) {
        if (!isLoggedIn && currentRoute != "login") {
            navController.navigate("login") {
                // Popping up to graph id 0 with inclusive removes every entry, so the system back
                // button cannot return to the main shell.
                popUpTo(0) { inclusive = true } // 彻底清空栈，防止物理返回键回退到主壳
            }
        } else if (isLoggedIn && currentRoute == "login") {
            // The pager is reset before leaving login so the shell opens on page 0, not on the tab
            // that was active before logout.
            pagerState.scrollToPage(0) // 登录成功后，底层的 HorizontalPager 重置回第一个 Tab
            navController.navigate("sessions") {
                // Login is removed from the stack, so back from sessions exits instead of
                // returning to login.
                popUpTo("login") { inclusive = true } // 移除 login，滑入首页
            }
        }
    }

    // 会话深链：先清掉待消费 id（防重复），已登录则导航到聊天页。
    LaunchedEffect(pendingSessionId) {
        // The id is cleared before navigating so that a recomposition or a repeated emission
        // cannot open the same chat twice. If the user is logged out, the id is dropped rather
        // than kept for later.
        val sid = pendingSessionId ?: return@LaunchedEffect
        ServiceContainer.setPendingSessionId(null)
        if (isLoggedIn) navController.navigate(Routes.chat(sid))
    }

    // 分享/打开文件：有待处理分享且已登录 → 跳到底 Tab 0（会话列表）。
    LaunchedEffect(pendingShare?.id, isLoggedIn) {
        // The share itself is not consumed here; the sessions page reads it. Because isLoggedIn is
        // an effect key, a share that arrives while logged out is acted on once login completes.
        if (pendingShare != null && isLoggedIn) {
            pagerState.scrollToPage(0)
            if (currentRoute != "sessions") {
                // launchSingleTop stops a second sessions entry from being stacked when the
                // destination changes in the meantime.
                navController.navigate("sessions") { launchSingleTop = true }
            }
        }
    }

    // Children are drawn in order: NavHost, then gradient, then bottom bar, then the achievement
    // host on top of everything.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        NavHost(
            navController = navController,
            // 根据登录态决定启动页
            startDestination = if (isLoggedIn) "sessions" else "login",
            modifier = Modifier.fillMaxSize(),
            // 进入动画:tab 间按方向滑动过渡,二级页右入式 slide+fade
            enterTransition = {
                val dir = tabDirection(initialState.destination.route, targetState.destination.route)
                if (dir != 0) {
                    // The tab slide covers one sixth of the width. For example, with a 1080 px
                    // width and dir = 1, the new page starts 180 px to the right.
                    slideInHorizontally(animationSpec = tween(TAB_ANIM_MS)) { it * dir / 6 } +
                        fadeIn(animationSpec = tween(TAB_ANIM_MS))
                } else {
                    // A detail page enters from a full width to the right.
                    slideInHorizontally(animationSpec = tween(DETAIL_ANIM_MS)) { it } +
                        fadeIn(animationSpec = tween(DETAIL_ANIM_MS))
                }
            },
            exitTransition = {
                val dir = tabDirection(initialState.destination.route, targetState.destination.route)
                if (dir != 0) {
                    // The exit offset has the opposite sign, so with dir = 1 the old page moves
                    // 180 px to the left while the new one arrives from the right.
                    slideOutHorizontally(animationSpec = tween(TAB_ANIM_MS)) { -it * dir / 6 } +
                        fadeOut(animationSpec = tween(TAB_ANIM_MS))
                } else {
                    // The page underneath only fades, so the incoming detail page slides over it.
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
            // Login success is not passed as a callback. The isLoggedIn effect above is the only
            // path from login to sessions.
            composable("login") {
                LoginScreen(
                    onNavigateBack = { /* 登录页通常不允许返回 */ },
                    // 登录成功走全局观察者跳转，不传 onLoginSuccess
                )
            }
            composable("sessions") {
                // The sessions destination hosts the pager that shows the tab pages. Passing the
                // hoisted pagerState keeps the bottom bar and the pager on the same page.
                SessionsScreen(
                    sharedState = pagerState,
                    onNavigateToChat = { id ->
                        navController.navigate(Routes.chat(id))
                    }
                )
            }
            composable(
                route = "session/{sessionId}",
                arguments = listOf(navArgument("sessionId") {
                    type = NavType.StringType
                })
            ) {
                SessionDetailScreen(
                    onNavigateBack = { navController.popBackStack() },
                    onNavigateToEdit = {}
                )
            }
            // Every route built by Routes must match one of these patterns, or navigate throws
            // IllegalArgumentException.
            composable(
                route = "chat/{sessionId}",
                arguments = listOf(navArgument("sessionId") {
                    type = NavType.StringType
                })
            ) {
                ChatScreen(
                    onNavigateBack = { navController.popBackStack() },
                    onNavigateToState = {},
                    onNavigateToSession = { sid -> navController.navigate(Routes.chat(sid)) },
                )
            }
            composable("characters") {
                CharactersScreen(
                    onOpenCharacterView = { id ->
                        navController.navigate(Routes.characterView(id))
                    },
                    onOpenCharacterEditor = { id ->
                        navController.navigate(Routes.character(id))
                    },
                )
            }
            composable(
                route = "character_view/{characterId}",
                arguments = listOf(navArgument("characterId") {
                    type = NavType.StringType
                }),
            ) {
                CharacterViewScreen(
                    onNavigateBack = { navController.popBackStack() },
                    onOpenEditor = { id -> navController.navigate(Routes.character(id)) },
                )
            }
            composable(
                route = "character/{characterId}",
                arguments = listOf(navArgument("characterId") {
                    type = NavType.StringType
                })
            ) {
                CharacterScreen(
                    onNavigateBack = { navController.popBackStack() },
                    onOpenView = { id -> navController.navigate(Routes.characterView(id)) },
                )
            }
            composable("world_books") {
                WorldBooksScreen(
                    onOpenWorldBook = { id -> navController.navigate(Routes.worldBook(id)) },
                )
            }
            composable(
                route = "worldbook/{bookId}",
                arguments = listOf(navArgument("bookId") {
                    type = NavType.StringType
                })
            ) {
                WorldBookScreen(
                    onNavigateBack = { navController.popBackStack() },
                )
            }
            composable("tokens") {
                TokensScreen()
            }
            composable("more") {
                MoreToolsScreen(
                    onOpenSettings = { navController.navigate(Routes.SETTINGS) },
                    onOpenStateHistory = { navController.navigate(Routes.STATE_HISTORY) },
                    onOpenSystemSettings = { navController.navigate(Routes.SYSTEM_SETTINGS) },
                    onOpenAiConfigCenter = { navController.navigate(Routes.AI_CONFIG_CENTER) },
                    onOpenFeatureSwitches = { navController.navigate(Routes.FEATURE_SWITCHES) },
                    onOpenTools = { navController.navigate(Routes.TOOLS) },
                    onOpenMcpServers = { navController.navigate(Routes.MCP_SERVERS) },
                    onOpenChannels = { navController.navigate(Routes.CHANNELS) },
                    onOpenMessageFilter = { navController.navigate(Routes.MESSAGE_FILTER) },
                    onOpenTtsPlayground = { navController.navigate(Routes.TTS_PLAYGROUND) },
                    onOpenImageGenerationPlayground = { navController.navigate(Routes.IMAGE_GENERATION_PLAYGROUND) },
                    onOpenDbProfile = { navController.navigate(Routes.DB_PROFILE) },
                    onOpenHooks = { navController.navigate(Routes.HOOKS) },
                    onOpenTaskCenter = { navController.navigate(Routes.TASK_CENTER) },
                    onOpenWorkflows = { navController.navigate(Routes.WORKFLOWS) },
                    onOpenKnowledge = { navController.navigate(Routes.KNOWLEDGE) },
                    onOpenDataMaintenance = { navController.navigate(Routes.DATA_MAINTENANCE) },
                    onOpenConfigTransfer = { navController.navigate(Routes.CONFIG_TRANSFER) },
                    onOpenWebdavBackup = { navController.navigate(Routes.WEBDAV_BACKUP) },
                    onOpenAbout = { navController.navigate(Routes.ABOUT) },
                    onOpenOauthAccounts = { navController.navigate(Routes.OAUTH_ACCOUNTS) },
                    onOpenWenkuLogin = { navController.navigate(Routes.WENKU_LOGIN) },
                    onOpenLicense = { navController.navigate(Routes.LICENSE) },
                    onOpenPrivacy = { navController.navigate(Routes.PRIVACY) },
                    onOpenMemory = { navController.navigate(Routes.MEMORY) },
                    onOpenExtensions = { navController.navigate(Routes.EXTENSIONS) },
                    onOpenAchievements = { navController.navigate(Routes.ACHIEVEMENTS) },
                )
            }
            composable("settings") {
                SettingsScreen(
                    onOpenLoginTokens = { navController.navigate(Routes.LOGIN_TOKENS) },
                    onOpenApiKeys = { navController.navigate(Routes.API_KEYS) },
                    onOpenMemory = { navController.navigate(Routes.MEMORY) },
                    onOpenAiConfigCenter = { navController.navigate(Routes.AI_CONFIG_CENTER) },
                )
            }
            composable("state_history") {
                StateHistoryScreen(
                    onNavigateBack = { navController.popBackStack() }
                )
            }
            composable("system_settings") {
                SystemSettingsScreen(
                    onNavigateBack = { navController.popBackStack() },
                    onOpenAiConfigCenter = { navController.navigate(Routes.AI_CONFIG_CENTER) },
                )
            }
            composable("ai_config_center") {
                AiConfigCenterScreen(
                    onNavigateBack = { navController.popBackStack() },
                    onOpenAiConfig = { navController.navigate(Routes.AI_CONFIG) },
                    onOpenAiModels = { navController.navigate(Routes.AI_MODELS) },
                    onOpenAiFailover = { navController.navigate(Routes.AI_FAILOVER) },
                    onOpenLocalAiModels = { navController.navigate(Routes.LOCAL_AI_MODELS) },
                )
            }
            composable("ai_config") {
                AiConfigScreen(
                    onNavigateBack = { navController.popBackStack() },
                    onOpenAiModels = { navController.navigate(Routes.AI_MODELS) },
                    onOpenAiFailover = { navController.navigate(Routes.AI_FAILOVER) },
                    onOpenModelProxy = { navController.navigate(Routes.MODEL_PROXY) },
                )
            }
            composable("ai_models") {
                AiModelsScreen(
                    onNavigateBack = { navController.popBackStack() },
                )
            }
            composable("ai_failover") {
                AiFailoverScreen(
                    onNavigateBack = { navController.popBackStack() },
                )
            }
            composable("local_ai_models") {
                LocalAiModelsScreen(
                    onNavigateBack = { navController.popBackStack() },
                )
            }
            composable("model_proxy") {
                ModelProxyScreen(
                    onNavigateBack = { navController.popBackStack() },
                )
            }
            composable("oauth_accounts") {
                OAuthAccountsScreen(
                    onNavigateBack = { navController.popBackStack() },
                )
            }
            composable("memory") {
                MemoryScreen(
                    onNavigateBack = { navController.popBackStack() },
                )
            }
            composable("style_settings") {
                StyleSettingsScreen(
                    onNavigateBack = { navController.popBackStack() },
                )
            }
            composable(
                route = "workspace/{sessionId}",
                arguments = listOf(navArgument("sessionId") { type = NavType.StringType }),
            ) {
                WorkspaceScreen(
                    onNavigateBack = { navController.popBackStack() },
                )
            }
            composable(
                route = "story_graph/{sessionId}",
                arguments = listOf(navArgument("sessionId") { type = NavType.StringType }),
            ) {
                StoryGraphScreen(
                    onNavigateBack = { navController.popBackStack() },
                )
            }
            composable("feature_switches") {
                FeatureSwitchesScreen(
                    onNavigateBack = { navController.popBackStack() },
                )
            }
            composable("data_maintenance") {
                DataMaintenanceScreen(
                    onNavigateBack = { navController.popBackStack() },
                )
            }
            composable("config_transfer") {
                ConfigTransferScreen(
                    onNavigateBack = { navController.popBackStack() },
                )
            }
            composable("webdav_backup") {
                WebDavBackupScreen(
                    onNavigateBack = { navController.popBackStack() },
                    onNavigateToApiProfiles = { navController.navigate(Routes.DB_PROFILE) },
                )
            }
            composable("about") {
                AboutScreen(
                    onNavigateBack = { navController.popBackStack() },
                    onOpenLicense = { navController.navigate(Routes.LICENSE) },
                    onOpenPrivacy = { navController.navigate(Routes.PRIVACY) },
                )
            }
            composable("wenku_login") {
                WenkuLoginScreen(
                    onNavigateBack = { navController.popBackStack() },
                )
            }
            composable("license") {
                LicenseScreen(
                    onNavigateBack = { navController.popBackStack() },
                )
            }
            composable("privacy") {
                PrivacyScreen(
                    onNavigateBack = { navController.popBackStack() },
                )
            }
            // 扩展功能管理页。
            composable("extensions") {
                ExtensionsScreen(
                    onNavigateBack = { navController.popBackStack() },
                    onOpenSkills = { navController.navigate(Routes.SKILLS) },
                    onOpenAchievements = { navController.navigate(Routes.ACHIEVEMENTS) },
                )
            }
            // 成就主页。
            composable("achievements") {
                AchievementsScreen(
                    onNavigateBack = { navController.popBackStack() },
                )
            }
            composable("hooks") {
                HooksScreen(onNavigateBack = { navController.popBackStack() })
            }
            // 任务中心。
            composable("task_center") {
                TaskCenterScreen(onNavigateBack = { navController.popBackStack() })
            }
            // 工作流编辑器。
            composable("workflows") {
                WorkflowsScreen(onNavigateBack = { navController.popBackStack() })
            }
            // 知识库。
            composable("knowledge") {
                KnowledgeScreen(
                    onNavigateBack = { navController.popBackStack() },
                    onOpenWorkflows = { navController.navigate(Routes.WORKFLOWS) },
                )
            }
            // 技能仓库主页 + 技能详情。
            composable("skills") {
                SkillsScreen(
                    onNavigateBack = { navController.popBackStack() },
                    onOpenSkillDetail = { slug -> navController.navigate(Routes.skillDetail(slug)) },
                )
            }
            composable(
                route = "skill_detail/{skillId}",
                arguments = listOf(navArgument("skillId") { type = NavType.StringType }),
            ) {
                SkillDetailScreen(
                    onNavigateBack = { navController.popBackStack() },
                )
            }
            composable("tools") {
                ToolsScreen(onNavigateBack = { navController.popBackStack() })
            }
            // MCP 服务器接入。
            composable("mcp_servers") {
                McpServersScreen(onNavigateBack = { navController.popBackStack() })
            }
            composable("channels") {
                ChannelsScreen(onNavigateBack = { navController.popBackStack() })
            }
            composable("message_filter") {
                MessageFilterScreen(onNavigateBack = { navController.popBackStack() })
            }
            composable("tts_playground") {
                TtsPlaygroundScreen(onNavigateBack = { navController.popBackStack() })
            }
            composable("image_generation_playground") {
                ImageGenerationPlaygroundScreen(onNavigateBack = { navController.popBackStack() })
            }
            // 登录密钥管理。
            composable("login_tokens") {
                LoginTokensScreen(
                    onNavigateBack = { navController.popBackStack() },
                )
            }
            // API Key 管理页。
            composable("api_keys") {
                ApiKeysScreen(
                    onNavigateBack = { navController.popBackStack() },
                )
            }
            // 数据库档案管理页。
            composable("db_profile") {
                DbProfileScreen(
                    onNavigateBack = { navController.popBackStack() },
                )
            }
        }

        // ===== 底部导航:仅主 Tab 显示 =====
        if (showBottomBar) {
            // 底部渐变遮罩:从透明到背景色，软化底栏边缘与内容的衔接
            val bgColor = MaterialTheme.colorScheme.background
            // The gradient sits under the bar because it is drawn first. Its alpha goes from 0 at
            // the top edge of the 120 dp band to 0.45 halfway down and 0.85 at the bottom.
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
            // Inside the sessions shell the highlight follows the pager page, because the route
            // stays "sessions" while tabs change. On the other main routes it follows
            // currentRoute.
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
                            // Within the shell, switching a tab only moves the pager and adds no
                            // back stack entry. Tapping the tab already shown does nothing.
                            scope.launch { pagerState.scrollToPage(tabIndex) }
                        }
                    } else {
                        // 从其他主 Tab 点 tab:切到目标 page,再回到 sessions 主壳。
                        scope.launch { pagerState.scrollToPage(tabIndex) }
                        // The page change is launched before this navigation, so sessions opens on
                        // the tapped tab. The pager state lives outside the NavHost, so it is kept
                        // across the switch.
                        navController.navigate("sessions") {
                            // Popping sessions inclusive together with launchSingleTop removes any
                            // existing sessions entry and everything above it. This leaves exactly
                            // one sessions entry on the stack.
                            popUpTo("sessions") { inclusive = true }
                            launchSingleTop = true
                        }
                    }
                },
                modifier = Modifier.align(Alignment.BottomCenter),
            )
        }
        // This host is placed last in the Box so achievement popups draw above every screen and
        // the bottom bar.
        AchievementUnlockHost()
    }
}
