/*
 * Holds one OkHttp client with a 30-second connect timeout and a 120-second read timeout.
 */
package com.selvoria.app.data.remote

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** 全局共用的 HTTP 客户端。 */
class NetworkClient {
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .build()
}
