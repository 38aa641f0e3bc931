/*
 * Builds the voice list once at construction and runs speech previews through the shared
 * BaseViewModel helpers. Each successful preview replaces the single result flow.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.lifecycle.viewModelScope
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.LocalAudioResult
import com.selvoria.app.data.local.findActiveModel
import com.selvoria.app.data.model.TtsVoice
import com.selvoria.app.data.repository.previewSpeech
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** TTS 试听：音色列表（当前 TTS 模型的默认音色在前，再是 OpenAI 兼容的标准音色），合成结果写入缓存后播放。 */
class TtsPlaygroundViewModel : BaseViewModel() {
    private val _voices = MutableStateFlow<List<TtsVoice>>(emptyList())
    val voices: StateFlow<List<TtsVoice>> = _voices.asStateFlow()

    private val _result = MutableStateFlow<LocalAudioResult?>(null)
    val result: StateFlow<LocalAudioResult?> = _result.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Any failure while looking up the active TTS model becomes null, so the list then
            // holds only the standard voices.
            val own = runCatching { ServiceContainer.localRepository.findActiveModel("tts")?.ttsVoice }.getOrNull()
            // A non-blank own voice goes first, and distinct drops its duplicate. For example, own
            // voice "nova" gives nova, alloy, echo, fable, onyx, shimmer.
            _voices.value = (listOfNotNull(own?.takeIf { it.isNotBlank() }) + STANDARD_VOICES).distinct().map { TtsVoice(it) }
        }
    }

    fun preview(text: String, voiceId: String, speed: Float, pitch: Float, volume: Float) {
        // Clearing first hides the previous audio while the new request runs.
        _result.value = null
        launchResult(action = { unified.previewSpeech(text, voiceId, speed, pitch, volume) }, onSuccess = { _result.value = it })
    }

    private companion object {
        val STANDARD_VOICES = listOf("alloy", "echo", "fable", "onyx", "nova", "shimmer")
    }
}
