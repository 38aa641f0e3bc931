/*
 * WebViewClient for the Mermaid view that reports load errors. Any error WebView passes to
 * onReceivedError calls onRenderFailed.
 */
package com.selvoria.app.ui.screens.plot

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * mermaid 渲染用 WebViewClient。
 *
 * 监听加载错误：捕获硬错误并立即 fallback。
 */
internal class MermaidWebViewClient(
    private val onRenderFailed: (Boolean) -> Unit,
) : WebViewClient() {
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        // Always passes true, and the base handler is not called.
        onRenderFailed(true)
    }
}
