/*
 * Runs speech-to-text and text-to-speech through failoverCoordinator over each purpose's model
 * queue.
 */
package com.selvoria.app.data.local

// 聊天的语音输入与朗读：按 stt / tts 用途的模型队列故障转移。

/** 语音转文字，语言为空时用模型行的 language。 */
suspend fun LocalRepository.transcribeViaQueue(audio: ByteArray, fileName: String, language: String): String =
    failoverCoordinator.execute(queueFor("stt"), "stt") { transcribeSpeechExec(it, audio, fileName, language) }.value.content

/** 文字转语音；[modelId] 是会话指定的模型时排在队首，[voice] 为空用模型行的音色。 */
suspend fun LocalRepository.synthesizeViaQueue(text: String, modelId: String? = null, voice: String? = null): ByteArray {
    // sortedBy on a Boolean puts false first and is stable. The model matching modelId moves to
    // the front and the rest keep queue order, so with no match the order is unchanged.
    val queue = queueFor("tts").sortedBy { it.id != modelId }
    return failoverCoordinator.execute(queue, "tts") { synthesizeSpeech(it, text, voice?.ifBlank { null }, null, null, null) }.value
}
