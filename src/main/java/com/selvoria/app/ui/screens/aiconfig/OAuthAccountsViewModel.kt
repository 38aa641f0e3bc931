package com.selvoria.app.ui.screens.aiconfig

import android.content.Intent
import android.net.Uri
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.OAuthLoginAttempt
import com.selvoria.app.data.local.addApiKeyAccount
import com.selvoria.app.data.local.beginLogin
import com.selvoria.app.data.local.completeOAuthLogin
import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.data.local.db.LocalOAuthAccountEntity
import com.selvoria.app.data.local.deleteOAuthAccount
import com.selvoria.app.data.local.importQwenCredentials
import com.selvoria.app.data.local.oauth.LocalOAuthProviders
import com.selvoria.app.data.local.oauth.OAuthLoginMode
import com.selvoria.app.data.local.oauth.OAuthProviderSpec
import com.selvoria.app.data.repository.localResult
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 服务商账号：浏览器登录（打开授权页，粘贴授权码）、API Key、Qwen 凭据导入；账号改名与启停其模型；
 * 删除账号连同其模型。失败写入 error，由页面的错误横幅显示。
 */
class OAuthAccountsViewModel : BaseViewModel() {
    private val repo get() = ServiceContainer.localRepository

    private val _accounts = MutableStateFlow<List<LocalOAuthAccountEntity>>(emptyList())
    val accounts: StateFlow<List<LocalOAuthAccountEntity>> = _accounts

    /** 已打开授权页、等待粘贴授权码的登录。 */
    val pendingLogin = MutableStateFlow<OAuthLoginAttempt?>(null)

    /** 正在编辑的账号与它的模型。 */
    val editing = MutableStateFlow<LocalOAuthAccountEntity?>(null)
    val editingModels = MutableStateFlow<List<LocalAiModelEntity>>(emptyList())

    init {
        load()
    }

    fun load() = launchResult({ localResult { repo.db.oauthAccountDao().listAll() } }) { _accounts.value = it }

    /** 在浏览器打开服务商的授权页。 */
    fun startLogin(provider: OAuthProviderSpec) {
        val attempt = provider.beginLogin()
        runCatching {
            ServiceContainer.appContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(attempt.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }.onSuccess { pendingLogin.value = attempt }.onFailure { _error.value = it.message ?: it.javaClass.simpleName }
    }

    fun completeLogin(code: String) {
        val attempt = pendingLogin.value ?: return
        pendingLogin.value = null
        launchResult({ localResult { repo.completeOAuthLogin(attempt, code) } }) { clearError(); load() }
    }

    fun cancelLogin() {
        pendingLogin.value = null
    }

    fun saveApiKey(provider: OAuthProviderSpec, key: String) =
        launchResult({ localResult { repo.addApiKeyAccount(provider, key.trim()) } }) { load() }

    /** 文件选择器选中的 Qwen Code 凭据文件。 */
    fun importQwen(uri: Uri) {
        val provider = LocalOAuthProviders.getAll().firstOrNull { it.loginMode == OAuthLoginMode.QWEN_CREDENTIAL_IMPORT } ?: return
        launchResult({
            localResult {
                val text = ServiceContainer.appContext.contentResolver.openInputStream(uri)?.use { it.readBytes().decodeToString() }
                repo.importQwenCredentials(provider, text ?: error("无法读取文件"))
            }
        }) { load() }
    }

    fun editModels(account: LocalOAuthAccountEntity) {
        editing.value = account
        launchResult({ localResult { repo.aiModelDao.listByOAuthAccount(account.id) } }) { editingModels.value = it }
    }

    fun setModelEnabled(model: LocalAiModelEntity, enabled: Boolean) = launchResult({
        localResult {
            repo.aiModelDao.upsert(model.copy(enabled = enabled))
            repo.aiModelDao.listByOAuthAccount(model.oauthAccountId.orEmpty())
        }
    }) { editingModels.value = it }

    fun saveLabel(account: LocalOAuthAccountEntity, label: String) = launchResult({
        localResult { repo.db.oauthAccountDao().upsert(account.copy(label = label.trim(), updatedAt = repo.nowIso())) }
    }) {
        editing.value = null
        load()
    }

    fun closeEdit() {
        editing.value = null
    }

    fun delete(account: LocalOAuthAccountEntity) = launchResult({ localResult { repo.deleteOAuthAccount(account.id) } }) { load() }
}
