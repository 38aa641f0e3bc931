/*
 * Lists, creates and revokes the server's login tokens through `unified.remote.call`. The token
 * list is kept in one flow and the freshly created raw token in another. Create and single revoke
 * reload the list on success. Revoking all instead shows a toast and logs the app out through
 * `ServiceContainer`.
 */
package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.model.LoginToken
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** 登录令牌（服务器模式的账号令牌）：列表、新建、吊销一个或全部。 */
class LoginTokensViewModel : BaseViewModel() {
    private val _tokens = MutableStateFlow<List<LoginToken>>(emptyList())
    val tokens: StateFlow<List<LoginToken>> = _tokens

    private val _createdToken = MutableStateFlow<String?>(null)
    /** 刚创建的令牌原文（只在此时可见），null 为无。 */
    val createdToken: StateFlow<String?> = _createdToken

    init {
        load()
    }

    fun load() = launchResult({ unified.remote.call { listLoginTokens() } }) { _tokens.value = it }

    fun create(username: String, days: Int) = launchResult({
        // The username is trimmed before sending, and `days` goes in as the chosen number of days.
        unified.remote.call { createLoginToken(mapOf("username" to username.trim(), "days" to days)) }
    }) { body ->
        _createdToken.value = body.get("token")?.takeIf { it.isJsonPrimitive }?.asString
        showToast(string(R.string.logintokens_saved))
        load()
    }

    fun closeCreatedToken() {
        _createdToken.value = null
    }

    /**
     * Tokens are identified to the server by `tokenHash`, not by prefix.
     */
    fun revoke(token: LoginToken) = launchResult({ unified.remote.call { revokeLoginToken(token.tokenHash) } }) { load() }

    fun revokeAll() = launchResult({ unified.remote.call { revokeAllLoginTokens() } }) {
        showToast(string(R.string.logintokens_revoked_all))
        // 本机的令牌也在其中：像「退出登录」一样登出，回到登录页。
        ServiceContainer.logout()
    }
}
