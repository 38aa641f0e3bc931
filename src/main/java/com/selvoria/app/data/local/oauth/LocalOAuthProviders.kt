/*
 * Holds the provider list that getAll and get read on every call. Because providers is a var,
 * assigning a new list changes what both return from then on. Only the first entry fills in the
 * browser-login fields; the others take the empty-string defaults and the default protocol.
 */
package com.selvoria.app.data.local.oauth

import androidx.annotation.VisibleForTesting

/** 账号页列出的服务商。 */
object LocalOAuthProviders {
    /** 测试把它换成指向本机登录替身的服务商。 */
    @VisibleForTesting
    var providers: List<OAuthProviderSpec> = listOf(
        OAuthProviderSpec(
            id = "claude", name = "Claude", loginMode = OAuthLoginMode.BROWSER,
            apiBaseUrl = "https://api.anthropic.com/v1", models = listOf("claude-sonnet-4-5"), protocol = "anthropic",
            authorizeUrl = "https://claude.ai/oauth/authorize", tokenUrl = "https://console.anthropic.com/v1/oauth/token",
            clientId = "9d1c250a-e61b-44d9-88ed-5944d1962f5e", redirectUri = "https://console.anthropic.com/oauth/code/callback",
            scope = "org:create_api_key user:profile user:inference",
        ),
        OAuthProviderSpec("qwen", "通义千问（Qwen Code）", OAuthLoginMode.QWEN_CREDENTIAL_IMPORT, "https://portal.qwen.ai/v1", listOf("qwen3-coder-plus")),
        OAuthProviderSpec("openai", "OpenAI", OAuthLoginMode.API_KEY, "https://api.openai.com/v1", listOf("gpt-4o-mini")),
        OAuthProviderSpec("deepseek", "DeepSeek", OAuthLoginMode.API_KEY, "https://api.deepseek.com/v1", listOf("deepseek-chat")),
    )

    /**
     * Returns the list object currently assigned, not a copy.
     */
    fun getAll(): List<OAuthProviderSpec> = providers

    /**
     * Returns null for an unknown id. If two entries share an id, the earlier one wins.
     */
    fun get(id: String): OAuthProviderSpec? = providers.firstOrNull { it.id == id }
}
