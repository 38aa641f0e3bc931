/*
 * A one-way flag: once stop runs, isStopped stays true for this controller.
 */
package com.selvoria.app.data.local.ai

/** 一轮本地生成的停止开关：聊天页点“停止”时置位，流式读取、工具循环与群聊轮次都会查看它。 */
class LocalGenerationController {
    @Volatile
    private var stopped = false

    fun stop() {
        stopped = true
    }

    fun isStopped(): Boolean = stopped
}
