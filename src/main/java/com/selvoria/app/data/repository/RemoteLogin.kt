/*
 * Logs in through call with the credentials as a map body; only a Success stores the token and
 * username in prefs, where the request interceptor picks the token up for later calls.
 */
package com.selvoria.app.data.repository

import com.selvoria.app.data.model.LoginResponse

/** 服务器模式登录：成功后保存令牌与用户名，之后的请求带上令牌。 */
suspend fun SelvoriaRepository.login(username: String, password: String): Resource<LoginResponse> {
    val r = call { login(mapOf("username" to username, "password" to password)) }
    if (r is Resource.Success) {
        prefs.token = r.data.token
        // If the reply carries no username, the name the user typed is stored instead.
        prefs.username = r.data.username ?: username
    }
    return r
}
