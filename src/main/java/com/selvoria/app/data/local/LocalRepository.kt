/*
 * Wires up the local-mode engine: one Room database supplies the DAOs, and one OkHttp client is
 * shared by model, MCP, hook and site requests. Kotlin runs property initializers in declaration
 * order, so each component is built from objects declared above it. The health store feeds the
 * failover coordinator, which the AI client then wraps. Mutable state that several coroutines
 * touch uses volatile fields, an atomic flag and a concurrent map keyed by session id. The init
 * block runs last, once every property exists.
 */
package com.selvoria.app.data.local

import android.content.Context
import com.google.gson.Gson
import com.selvoria.app.data.local.ai.CharacterRuntime
import com.selvoria.app.data.local.ai.FailoverCoordinator
import com.selvoria.app.data.local.ai.FailoverHealthStore
import com.selvoria.app.data.local.ai.HookExecutor
import com.selvoria.app.data.local.ai.LocalAiClient
import com.selvoria.app.data.local.ai.LocalExecAuthorizationManager
import com.selvoria.app.data.local.ai.LocalGenerationController
import com.selvoria.app.data.local.ai.LocalMcpRuntime
import com.selvoria.app.data.local.ai.LocalSkillStorage
import com.selvoria.app.data.local.ai.LocalWorldBookStore
import com.selvoria.app.data.local.ai.SessionNameGenerator
import com.selvoria.app.data.local.ai.globalPlotGraphManager
import com.selvoria.app.data.local.db.SelvoriaDatabase
import com.selvoria.app.data.remote.ExecConfirmationRequest
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import okhttp3.OkHttpClient
import java.io.File
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

// 视觉识别失败标记前缀。
const val VISION_FAILURE_MARKER = "[视觉识别失败] "

// 番茄小说 API 与禁漫 API 的根地址设置项（selvoria_prefs）。
const val PREF_FANQIE_API_URL = "fanqie_api_url"
const val PREF_JM_API_URL = "jm_api_url"

/**
 * 本地模式的数据与能力中心：Room 数据库、应用文件与 AI 引擎。
 * 各功能以分文件的扩展函数实现（LocalRepositoryXxx.kt 等）。
 */
class LocalRepository(context: Context, val db: SelvoriaDatabase = SelvoriaDatabase.build(context)) {
    /**
     * Nullable because applicationContext may come back null; when it does, skill storage is null
     * and the plot graph manager is never attached.
     */
    val appContext: Context? = context.applicationContext
    /**
     * A single Gson instance shared by the extension functions in the other files.
     */
    val gson = Gson()

    /**
     * These are getters, so each access asks db for its DAO rather than storing one.
     */
    val sessionDao get() = db.sessionDao()
    val messageDao get() = db.messageDao()
    val characterDao get() = db.characterDao()
    val worldBookDao get() = db.worldBookDao()
    val aiModelDao get() = db.aiModelDao()

    /** 数据库里的时间都以 ISO-8601 文本保存。 */
    fun nowIso(): String = Instant.now().toString()

    // ---- AI 引擎 ----

    /** 模型、MCP 与 Hook 请求共用；流式回复可能很久才有下一个片段，读超时放宽。 */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(180, TimeUnit.SECONDS)
        .build()
    /**
     * Must stay above the coordinator and the AI client, because it is passed into them while they
     * are being built.
     */
    val failoverHealthStore = FailoverHealthStore(db.failoverHealthDao())
    val failoverCoordinator = FailoverCoordinator(failoverHealthStore)
    val aiClient = LocalAiClient(httpClient, failoverCoordinator)

    /** 正在本地对话的会话；未指明会话的次级调用（如识图）把用量记在它名下。 */
    @Volatile
    var currentSessionId: String = ""

    /**
     * Hooks, MCP and the AI client share the same httpClient, and with it the 180-second read
     * timeout.
     */
    val hookExecutor = HookExecutor(db, httpClient)
    val localMcpRuntime = LocalMcpRuntime(db.mcpServerDao(), httpClient)
    val sessionNameGenerator = SessionNameGenerator(this)
    val localSkillStorage: LocalSkillStorage? = appContext?.let { LocalSkillStorage(File(it.filesDir, "skills")) }
    val characterRuntime = CharacterRuntime(db, LocalWorldBookStore(characterDao, worldBookDao))
    val localExecAuthorizationManager = LocalExecAuthorizationManager()

    /** Agent 要执行命令、等待用户确认；聊天页收集 [execConfirmationEvents]。 */
    val _execConfirmationEvents = MutableSharedFlow<ExecConfirmationRequest>(extraBufferCapacity = 8)
    /**
     * There is no replay, so requests emitted while no page is collecting are lost. The extra
     * capacity of 8 lets emitters avoid suspending on a slow collector until the buffer fills.
     */
    val execConfirmationEvents = _execConfirmationEvents.asSharedFlow()

    /** 最近一次准备好的 MCP 工具定义（OpenAI tools 格式），自动连接失败时沿用。 */
    @Volatile
    var cachedMcpAgentTools: List<Map<String, Any>> = emptyList()
    /**
     * An atomic flag, so concurrent callers can test and change the auto-connect state without a
     * lock.
     */
    val mcpAutoConnectRunning = AtomicBoolean(false)

    /** 各会话正在进行的生成；[stopGeneration] 让它停下。 */
    val generationControllers = ConcurrentHashMap<String, LocalGenerationController>()

    /**
     * Does nothing when the session has no registered controller.
     */
    fun stopGeneration(sessionId: String) {
        generationControllers[sessionId]?.stop()
    }

    // ---- 小说与漫画站点（斜杠命令）：根地址来自设置，未设时为真实站点 ----
    private val sitePrefs = context.getSharedPreferences("selvoria_prefs", Context.MODE_PRIVATE)
    /**
     * The base URLs are passed as lambdas, so the preferences are read on every call and a changed
     * setting applies without rebuilding the client.
     */
    val localNovelClient = LocalNovelClient(httpClient, { Wenku8Site.baseUrl }, { sitePrefs.getString(PREF_FANQIE_API_URL, null) ?: "https://fanqienovel.com" })
    val localJmRankingClient = LocalJmRankingClient(httpClient) { sitePrefs.getString(PREF_JM_API_URL, null) ?: "https://www.cdnmhws.cc" }

    /**
     * Placed after every property, so everything it touches is already initialized. It runs on
     * each construction of a LocalRepository.
     */
    init {
        appContext?.filesDir?.let { globalPlotGraphManager.attach(it) }
        LocalDownloadCommands.register()
    }
}
