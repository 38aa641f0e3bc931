/*
 * Describes an image through the vision describer and returns a failure notice when no describer
 * is set or it returns null.
 */
package com.selvoria.app.data.local.ai

internal suspend fun describeVision(callbacks: LocalPipelineCallbacks, url: String, question: String): String {
    return callbacks.visionDescriber?.invoke(url, question) ?: "[视觉识别失败] 视觉识别运行时不可用"
}
