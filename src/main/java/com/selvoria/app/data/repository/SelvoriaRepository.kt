/*
 * Server-mode client that builds a Retrofit API over a copy of the given OkHttp client and turns
 * each call into a Resource. An interceptor reads the token from prefs at send time, so a login or
 * logoutLocal applies to the next request without rebuilding anything. The api property rebuilds
 * the Retrofit instance whenever the stored server address changes, and call reads api inside its
 * try block, so a bad address surfaces as an Error. Cancellation is rethrown, while HTTP and other
 * failures become Error values.
 */
package com.selvoria.app.data.repository

import com.google.gson.Gson
import com.selvoria.app.data.local.PrefsManager
import com.selvoria.app.data.remote.SelvoriaApi
import kotlinx.coroutines.CancellationException
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** 服务器模式的远端后端客户端：[api] 指向设置里的服务器地址，请求带上登录令牌。 */
class SelvoriaRepository(
    internal val prefs: PrefsManager,
    client: OkHttpClient,
    private val gson: Gson,
) {
    /**
     * newBuilder makes a copy, so the auth interceptor is added only here and the shared client
     * passed in keeps its own interceptors.
     */
    private val authed = client.newBuilder().addInterceptor { chain ->
        val token = prefs.token
        val req = chain.request()
        chain.proceed(if (token.isNullOrBlank()) req else req.newBuilder().header("Authorization", "Bearer $token").build())
    }.build()

    private var apiUrl: String? = null
    private var cachedApi: SelvoriaApi? = null

    /** 随服务器地址变化重建。 */
    val api: SelvoriaApi
        /**
         * Synchronized so apiUrl and cachedApi are checked and replaced together when callers on
         * different threads read api at the same time.
         */
        @Synchronized get() {
            val url = prefs.serverUrl.trimEnd('/') + "/"
            if (url != apiUrl || cachedApi == null) {
                cachedApi = Retrofit.Builder().baseUrl(url).client(authed)
                    .addConverterFactory(GsonConverterFactory.create(gson)).build()
                    .create(SelvoriaApi::class.java)
                apiUrl = url
            }
            // Never null here, because the branch above assigns it whenever it was null.
            return cachedApi!!
        }

    /** 调用远端接口，HTTP 与网络错误变为 [Resource.Error]。 */
    suspend fun <T> call(block: suspend SelvoriaApi.() -> T): Resource<T> = try {
        Resource.Success(api.block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: HttpException) {
        // The server's error body is preferred as the message; a 404 with an empty body gives
        // Error(status message of the response, 404).
        Resource.Error(e.response()?.errorBody()?.string()?.takeIf { it.isNotBlank() } ?: e.message(), e.code())
    } catch (e: Exception) {
        // Network failures and other exceptions carry no status code; an exception with no message
        // is reported by its class name.
        Resource.Error(e.message ?: e.javaClass.simpleName)
    }

    /** 清除本机保存的登录令牌（不通知服务器）。 */
    fun logoutLocal() {
        prefs.token = null
    }
}
