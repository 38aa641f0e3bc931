/*
 * Single entry point for the pages, switching between on-device storage and the server on every
 * call. Feature files add extension functions that each pass a local lambda and a remote lambda to
 * either. Local work runs on the IO dispatcher with exceptions turned into Error values, while
 * remote lambdas produce their own Resource, usually through call.
 */
package com.selvoria.app.data.repository

import com.selvoria.app.data.local.LocalRepository
import com.selvoria.app.data.local.PrefsManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 页面调用的统一数据入口：本地模式由 [local] 作答，服务器模式由远端 [remote] 作答。
 * 各功能的方法是分文件的扩展函数（UnifiedXxx.kt），都经由 [either]。
 */
class UnifiedRepository(
    private val prefs: PrefsManager,
    val local: LocalRepository,
    val remote: SelvoriaRepository,
) {
    /**
     * Read from prefs on each access, so changing the mode applies from the next call.
     */
    val isLocal: Boolean get() = prefs.isLocalMode

    /** 本地模式在 IO 线程执行 [onLocal]，异常变为 [Resource.Error]；服务器模式交给 [onRemote]。 */
    suspend fun <T> either(
        onLocal: suspend LocalRepository.() -> T,
        onRemote: suspend SelvoriaRepository.() -> Resource<T>,
    ): Resource<T> =
        if (isLocal) localResult { local.onLocal() } else remote.onRemote()
}

/** 执行本地操作，异常变为 [Resource.Error]（取消照常抛出）。 */
suspend fun <T> localResult(block: suspend () -> T): Resource<T> = try {
    // Runs the block on Dispatchers.IO, so Room and file work never runs on the caller's thread.
    Resource.Success(withContext(Dispatchers.IO) { block() })
} catch (e: CancellationException) {
    // Rethrown so cancelling the caller still cancels the call; this catch must come before the
    // general Exception catch.
    throw e
} catch (e: Exception) {
    // A failure such as a missing row becomes an Error without a status code, and an exception
    // with no message is reported by its class name.
    Resource.Error(e.message ?: e.javaClass.simpleName)
}
