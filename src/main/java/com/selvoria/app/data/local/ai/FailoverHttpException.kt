package com.selvoria.app.data.local.ai

/** 模型接口以 HTTP 错误（或网络错误，code 0）作答：故障转移据此换下一个模型。 */
class FailoverHttpException(val code: Int, message: String) : Exception(message)
