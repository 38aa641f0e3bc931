package com.selvoria.app.ui.screens.plot

import android.webkit.JavascriptInterface

/**
 * WebView 的 JS 接口：接收 PNG 的 data URL，去掉 `base64,` 之前的部分后交给 [onSave]。
 * [onSave] 在工作线程回调，内部应自行切回主线程。
 */
internal class MermaidDownloadBridge(
    private val onSave: (payloadBase64: String) -> Unit,
) {
    @JavascriptInterface
    fun savePng(base64: String) {
        // Input lacking "base64," passes through whole, since substringAfter then returns it
        // unchanged.
        val payload = base64.substringAfter("base64,")
        onSave(payload)
    }
}
