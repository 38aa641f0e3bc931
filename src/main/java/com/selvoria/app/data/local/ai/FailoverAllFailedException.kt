package com.selvoria.app.data.local.ai

/** 队列里每个模型都失败了；[attempts] 是依次尝试的模型名，[failures] 是各自的错误。 */
class FailoverAllFailedException(
    message: String,
    val attempts: List<String>,
    val failures: List<Throwable>,
) : Exception(message)
