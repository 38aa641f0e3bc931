package com.selvoria.app.data.local.oauth

/**
 * 一个服务商：[loginMode] 决定接入方式；接入后按 [models] 为账号建模型行（[apiBaseUrl]、[protocol]、
 * 账号的令牌或 Key）。授权相关字段只有 [OAuthLoginMode.BROWSER] 用到。
 */
data class OAuthProviderSpec(
    val id: String,
    val name: String,
    val loginMode: OAuthLoginMode,
    val apiBaseUrl: String,
    val models: List<String>,
    val protocol: String = "openai",
    val authorizeUrl: String = "",
    val tokenUrl: String = "",
    val clientId: String = "",
    val redirectUri: String = "",
    val scope: String = "",
)
