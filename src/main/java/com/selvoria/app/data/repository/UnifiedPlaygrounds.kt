/*
 * Speech preview and image generation, which always call the model endpoints from the phone.
 * Speech uses the local active tts model in any mode. For images, local mode takes the
 * image_generation models from Room, while server mode lists them from the server and sorts them
 * first. In both modes the list then goes to the local generator inside localResult.
 */
package com.selvoria.app.data.repository

import com.selvoria.app.data.local.LocalAudioResult
import com.selvoria.app.data.local.LocalImageResult
import com.selvoria.app.data.local.findActiveModel
import com.selvoria.app.data.local.generateImagesFromRemoteModels
import com.selvoria.app.data.local.synthesizeSpeech
import com.selvoria.app.data.model.AiModel
import android.net.Uri
import java.io.File
import java.util.UUID

// 试听与生图试验台：都在本机直接调模型端点。服务器模式的生图用远端的 image_generation 模型列表。

/** 用当前 tts 模型合成并写入缓存文件。 */
suspend fun UnifiedRepository.previewSpeech(text: String, voice: String, speed: Float, pitch: Float, volume: Float): Resource<LocalAudioResult> =
    localResult {
        // With no tts model this throws, and localResult returns the message as an Error.
        val model = local.findActiveModel("tts") ?: throw IllegalStateException("未配置 TTS 模型")
        val bytes = local.synthesizeSpeech(model, text, voice, speed, pitch, volume)
        // A blank ttsFormat falls back to mp3, giving for example cache/tts/<uuid>.mp3.
        val file = File(local.appContext!!.cacheDir, "tts/${UUID.randomUUID()}.${model.ttsFormat.ifBlank { "mp3" }}")
        // Creates the tts folder in the cache directory before writing the file.
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
        // Returns the audio as a file URI string together with the model's name.
        LocalAudioResult(model.name, Uri.fromFile(file).toString())
    }

/**
 * Error from the remote model list is returned as is; Loading gives an empty model list.
 */
suspend fun UnifiedRepository.generateImages(prompt: String, size: String, n: Int): Resource<List<LocalImageResult>> {
    val models = if (isLocal) {
        // Entities are mapped positionally into AiModel, keeping only id, name, baseUrl, model,
        // apiKey and priority, in the DAO's order.
        local.aiModelDao.listByPurpose("image_generation")
            .map { AiModel(it.id, it.name, it.baseUrl, it.model, it.apiKey, it.priority) }
    } else {
        when (val r = remote.call { listAiModels("image_generation") }) {
            is Resource.Success -> r.data.sortedWith(PriorityDescendingComparator())
            is Resource.Error -> return r
            // The Error branch returns from the function before this point, so only Success and
            // Loading reach the assignment.
            Resource.Loading -> emptyList()
        }
    }
    // Generation always runs on the phone, even when the model list came from the server.
    return localResult { local.generateImagesFromRemoteModels(models, prompt, size, n) }
}
