/*
 * Sends the prompt, size and count to `generateImages` and publishes the returned local images.
 * Each successful generation replaces the previous results.
 */
package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.R
import com.selvoria.app.data.local.LocalImageResult
import com.selvoria.app.data.repository.generateImages
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** 生图试验台：用 image_generation 模型生成，结果是缓存里的图片。 */
class ImageGenerationPlaygroundViewModel : BaseViewModel() {
    private val _results = MutableStateFlow<List<LocalImageResult>>(emptyList())
    val results: StateFlow<List<LocalImageResult>> = _results.asStateFlow()

    /** 空提示词不发请求，只提示。 */
    fun generate(prompt: String, size: ImageSizeOption, n: Int) {
        // A blank prompt only shows a toast and sends no request. Otherwise the prompt is trimmed
        // before sending, and `n` is passed through unchanged.
        if (prompt.isBlank()) return showToast(string(R.string.imggen_prompt_required))
        launchResult(action = { unified.generateImages(prompt.trim(), size.size, n) }, onSuccess = { _results.value = it })
    }
}
