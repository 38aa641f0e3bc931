package com.selvoria.app.data.repository

// ============================
//  回傳狀態密封類別
// ============================

/**
 * 非串流 API 呼叫的泛型結果包裝。
 *
 * 用法範例：
 * ```
 * when (val r = result) {
 *     is Resource.Success -> updateUi(r.data)
 *     is Resource.Error -> showError(r.message)
 *     Resource.Loading -> showLoading()
 * }
 * ```
 */
sealed class Resource<out T> {
    /** 成功，[data] 為回應主體。 */
    data class Success<out T>(val data: T) : Resource<T>()

    /** 失敗，[message] 為錯誤訊息，[code] 為可選的錯誤碼。 */
    data class Error(val message: String, val code: Int? = null) : Resource<Nothing>()

    /** 載入中。 */
    data object Loading : Resource<Nothing>()
}
