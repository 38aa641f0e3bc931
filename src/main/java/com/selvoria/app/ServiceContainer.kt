/*
 * Holds the process-wide service graph: preferences, the local repository over the chosen database
 * profile, the remote repository, and the unified repository built on both, plus shared Gson, HTTP
 * and socket instances. init must run before any lateinit member is read. switchDatabase and
 * logout later rebuild or reset parts of this graph. Signals that cross screens travel as flows.
 * Login state, the pending session id and the pending share are StateFlows that keep their latest
 * value until a setter replaces it, and null clears it. Character edits go out as a buffered
 * SharedFlow of ids.
 */
package com.selvoria.app

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import com.selvoria.app.data.local.LocalRepository
import com.selvoria.app.data.local.PrefsManager
import com.selvoria.app.data.local.db.SelvoriaDatabase
import com.selvoria.app.data.remote.NetworkClient
import com.selvoria.app.data.remote.RealtimeSocket
import com.selvoria.app.data.repository.SelvoriaRepository
import com.selvoria.app.data.repository.UnifiedRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.UUID

/** 外部分享进来的文本或文件，由会话列表页消费；[id] 区分每次分享。 */
data class PendingShare(
    val id: String = UUID.randomUUID().toString(),
    val text: String? = null,
    val uri: Uri? = null,
)

/** 应用级服务容器，由 [SelvoriaApplication] 用应用 Context 初始化。 */
object ServiceContainer {
    lateinit var appContext: Context
        private set

    lateinit var prefs: PrefsManager
        private set
    lateinit var localRepository: LocalRepository
        private set
    lateinit var repository: SelvoriaRepository
        private set
    lateinit var unified: UnifiedRepository
        private set

    /**
     * These three are created when the object is first used, independent of init, so they need no
     * Context.
     */
    val gson = Gson()
    val network = NetworkClient()
    val socket = RealtimeSocket()

    private val _loginState = MutableStateFlow(false)
    /** 是否已登录：本地模式始终视为已登录，服务器模式需要令牌。 */
    val loginStateFlow: StateFlow<Boolean> = _loginState

    private val _pendingSessionId = MutableStateFlow<String?>(null)
    val pendingSessionId: StateFlow<String?> = _pendingSessionId

    private val _pendingShare = MutableStateFlow<PendingShare?>(null)
    val pendingShare: StateFlow<PendingShare?> = _pendingShare

    /**
     * The buffer lets tryEmit hand over up to 8 ids without suspending while collectors are slow.
     */
    private val _characterChanged = MutableSharedFlow<String>(extraBufferCapacity = 8)
    /** 角色被编辑后发出其 id，聊天页据此刷新。 */
    val characterChanged: SharedFlow<String> = _characterChanged

    fun init(context: Context) {
        appContext = context.applicationContext
        prefs = PrefsManager(appContext)
        localRepository = LocalRepository(appContext, SelvoriaDatabase.build(appContext, prefs.dbProfile))
        repository = SelvoriaRepository(prefs, network.client, gson)
        unified = UnifiedRepository(prefs, localRepository, repository)
        // Local mode counts as logged in even when no token is stored.
        _loginState.value = prefs.isLocalMode || prefs.token != null
    }

    /** 切换到另一个数据库档案（databases/ 下的文件）：关闭当前库，本地数据源改用新库。 */
    fun switchDatabase(name: String) {
        // The profile name is saved first, so the next init opens the same database.
        prefs.dbProfile = name
        // The old database is closed before the new one is built. unified is rebuilt because it
        // holds the previous localRepository, while the remote repository is kept.
        localRepository.db.close()
        localRepository = LocalRepository(appContext, SelvoriaDatabase.build(appContext, name))
        unified = UnifiedRepository(prefs, localRepository, repository)
    }

    /** 退出登录：断开连接、清掉本地登录数据，再通知登录状态。 */
    fun logout() {
        // The socket is disconnected before local login data is cleared, and only then do
        // observers see the logged-out state.
        socket.disconnect()
        repository.logoutLocal()
        notifyLoginState(false)
    }

    fun notifyLoginState(loggedIn: Boolean) {
        _loginState.value = loggedIn
    }

    fun notifyCharacterChanged(characterId: String) {
        // tryEmit never suspends; if all 8 buffer slots are full, this id is dropped.
        _characterChanged.tryEmit(characterId)
    }

    fun setPendingSessionId(id: String?) {
        _pendingSessionId.value = id
    }

    fun setPendingShare(share: PendingShare?) {
        _pendingShare.value = share
    }

    fun getString(resId: Int): String = appContext.getString(resId)
}
