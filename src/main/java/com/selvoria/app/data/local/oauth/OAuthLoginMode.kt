package com.selvoria.app.data.local.oauth

/** 服务商账号的接入方式。 */
enum class OAuthLoginMode {
    /** 浏览器登录（授权码 + PKCE）：服务商页面给出授权码，粘贴回应用换取令牌。 */
    BROWSER,

    /** 直接填写 API Key。 */
    API_KEY,

    /** 导入 Qwen Code 的凭据文件（oauth_creds.json）。 */
    QWEN_CREDENTIAL_IMPORT,
}
