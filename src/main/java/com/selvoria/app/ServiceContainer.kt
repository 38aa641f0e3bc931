package com.selvoria.app

import android.content.Context
import android.net.Uri
import com.selvoria.app.data.local.PrefsManager
import kotlinx.coroutines.flow.MutableStateFlow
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
    private lateinit var appContext: Context

    lateinit var prefs: PrefsManager
        private set

    private val _loginState = MutableStateFlow(false)
    /** 是否已登录：本地模式始终视为已登录，服务器模式需要令牌。 */
    val loginStateFlow: StateFlow<Boolean> = _loginState

    private val _pendingSessionId = MutableStateFlow<String?>(null)
    val pendingSessionId: StateFlow<String?> = _pendingSessionId

    private val _pendingShare = MutableStateFlow<PendingShare?>(null)
    val pendingShare: StateFlow<PendingShare?> = _pendingShare

    fun init(context: Context) {
        appContext = context.applicationContext
        prefs = PrefsManager(appContext)
        _loginState.value = prefs.isLocalMode || prefs.token != null
    }

    fun notifyLoginState(loggedIn: Boolean) {
        _loginState.value = loggedIn
    }

    fun setPendingSessionId(id: String?) {
        _pendingSessionId.value = id
    }

    fun setPendingShare(share: PendingShare?) {
        _pendingShare.value = share
    }

    fun getString(resId: Int): String = appContext.getString(resId)
}
