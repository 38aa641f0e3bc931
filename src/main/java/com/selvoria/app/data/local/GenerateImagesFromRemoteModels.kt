/*
 * Tries each configured image model in order and returns the first usable batch, saved as PNG
 * files under the app cache. Each image arrives as inline bytes or as a URL fetched with OkHttp.
 * Per-model failures are collected, and if no model succeeds they are reported together in one
 * exception.
 */
package com.selvoria.app.data.local

import android.net.Uri
import com.selvoria.app.data.model.AiModel
import java.io.File
import java.util.UUID
import okhttp3.OkHttpClient
import okhttp3.Request

suspend fun LocalRepository.generateImagesFromRemoteModels(
    models: List<AiModel>,
    prompt: String,
    size: String,
    n: Int,
): List<LocalImageResult> {
    if (models.isEmpty()) {
        throw IllegalStateException("未配置图片生成模型，请在 AI 配置中心启用 purpose=image_generation 的模型")
    }
    val file = appContext?.cacheDir ?: throw IllegalStateException("应用上下文未初始化，无法缓存生成图片")
    val errors = mutableListOf<String>()

    for (model in models) {
        // Models without a base URL or model id are skipped and add nothing to the error list.
        val baseUrl = model.baseUrl ?: continue
        val modelId = model.model ?: continue
        try {
            val images = aiClient.generateImage(
                baseUrl = baseUrl,
                apiKey = model.apiKey.orEmpty(),
                model = modelId,
                prompt = prompt,
                size = size,
                n = n,
            )
            // An empty result moves on to the next model without recording an error.
            if (images.isEmpty()) continue

            return images.mapNotNull { img ->
                val bytes = img.bytes ?: run {
                    // URL 回退：用简单 OkHttp 下载
                    val url = img.url ?: return@mapNotNull null
                    try {
                        val client = OkHttpClient()
                        // A failed request or non-success response yields null, which drops only
                        // that image.
                        client.newCall(Request.Builder().url(url).build()).execute().use { resp -> if (resp.isSuccessful) resp.body?.bytes() else null }
                    } catch (_: Exception) {
                        null
                    }
                } ?: return@mapNotNull null

                // Random UUID names keep batches from overwriting each other; the extension and
                // mime type are always PNG.
                val imageFile = File(file, "image_gen/${UUID.randomUUID()}.png")
                imageFile.parentFile?.mkdirs()
                imageFile.writeBytes(bytes)
                LocalImageResult(
                    uri = Uri.fromFile(imageFile).toString(),
                    mimeType = "image/png",
                    modelId = model.id.orEmpty(),
                    modelName = model.displayName,
                )
            }.ifEmpty { throw IllegalStateException("图片下载失败") }
        } catch (error: Exception) {
            // When every image in a batch is dropped, the ifEmpty exception also lands here, so
            // the next model is tried.
            errors += "${model.displayName}: ${error.message}"
        }
    }
    throw IllegalStateException("图片生成全部模型失败：\n${errors.joinToString("\n")}")
}
