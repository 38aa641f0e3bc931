/*
 * Helpers that change only the Success case of a Resource and pass Error and Loading through
 * untouched, so results can be reshaped without unwrapping. map keeps only the fact that the step
 * finished, and mapData keeps the transformed value.
 */
package com.selvoria.app.data.repository

// ============================
//  Resource 的便利轉換
// ============================

/**
 * 對 [Resource.Success] 的值執行 [transform]，成功時回傳 `Resource.Success(Unit)`；
 * [Resource.Error] 與 [Resource.Loading] 原樣回傳。
 */
inline fun <T> Resource<T>.map(transform: (T) -> Unit): Resource<Unit> = when (this) {
    is Resource.Success -> {
        // Runs only for side effects, and its result is dropped; an exception from transform
        // propagates instead of becoming Error.
        transform(data)
        // For example, Success(5).map { println(it) } prints 5 and yields Success(Unit).
        Resource.Success(Unit)
    }
    is Resource.Error -> this
    // Loading is an object, so it is matched by equality instead of a type check.
    Resource.Loading -> Resource.Loading
}

/**
 * 對 [Resource] 的 [Resource.Success] 值做轉換。
 */
inline fun <T, R> Resource<T>.mapData(transform: (T) -> R): Resource<R> = when (this) {
    is Resource.Success -> Resource.Success(transform(data))
    is Resource.Error -> this
    // Error and Loading are Resource<Nothing>, so they pass through as any Resource<R>.
    Resource.Loading -> Resource.Loading
}
