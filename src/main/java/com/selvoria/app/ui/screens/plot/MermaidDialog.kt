/*
 * Shows a Mermaid diagram full screen inside a dialog. mermaidHtml escapes the diagram source into
 * a page that loads mermaid.js, renders the diagram in a WebView and defines a JavaScript
 * exportPng function. On the Compose side, a failed flag is set through the WebView client's
 * callback, and when it is true the WebView is swapped for an error message and the selectable
 * source. The created WebView is also kept so the download button can call exportPng. exportPng
 * returns a PNG data URL through the SelvoriaMermaid interface, and its callback is moved onto the
 * main thread before the PNG is saved.
 */
package com.selvoria.app.ui.screens.plot

import android.annotation.SuppressLint
import android.webkit.WebView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.selvoria.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** mermaid.js 从 CDN 加载；它加载不了时 [MermaidWebViewClient] 报错，页面改为显示源码。 */
private fun mermaidHtml(code: String): String = """
<!DOCTYPE html><html><head><meta name="viewport" content="width=device-width, initial-scale=1">
<script src="https://cdn.jsdelivr.net/npm/mermaid@10/dist/mermaid.min.js"></script></head>
<body><pre class="mermaid">${code.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")}</pre>
<script>
mermaid.initialize({ startOnLoad: true });
// SVG 画到 2 倍大小的白底 canvas 上，以 PNG 的 data URL 交给 SelvoriaMermaid.savePng。
function exportPng() {
  var svg = document.querySelector('.mermaid svg');
  if (!svg) return;
  var box = svg.getBoundingClientRect();
  var img = new Image();
  img.onload = function () {
    var c = document.createElement('canvas');
    c.width = box.width * 2; c.height = box.height * 2;
    var g = c.getContext('2d');
    g.fillStyle = '#fff'; g.fillRect(0, 0, c.width, c.height);
    g.drawImage(img, 0, 0, c.width, c.height);
    SelvoriaMermaid.savePng(c.toDataURL('image/png'));
  };
  img.src = 'data:image/svg+xml;base64,' + btoa(unescape(encodeURIComponent(new XMLSerializer().serializeToString(svg))));
}
</script></body></html>
"""

/** 全屏的 Mermaid 图：WebView 渲染，可下载 PNG（存到应用的 Pictures/Selvoria）。 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
internal fun MermaidDialog(code: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // failed is keyed on code, so opening the dialog with different source resets it to false and
    // the WebView is tried again.
    val failed = remember(code) { mutableStateOf(false) }
    // Holds the WebView made in the AndroidView factory below. It stays null until that factory
    // runs, and the safe call makes a download tap before then do nothing.
    val webView = remember { mutableStateOf<WebView?>(null) }
    // usePlatformDefaultWidth = false lets the Surface fill the whole screen instead of the
    // platform's default dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxSize()) {
            Column {
                Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.story_mermaid_graph), modifier = Modifier.weight(1f).padding(start = 8.dp),
                        style = MaterialTheme.typography.titleMedium)
                    // The download button is hidden once loading has failed, because there is then
                    // no rendered SVG for exportPng to read.
                    if (!failed.value) {
                        // The JavaScript result is discarded because the PNG arrives later through
                        // the SelvoriaMermaid bridge. exportPng returns early when no svg has been
                        // rendered yet.
                        TextButton(onClick = { webView.value?.evaluateJavascript("exportPng()", null) }) { Text(stringResource(R.string.story_download_png)) }
                    }
                    TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_close)) }
                }
                if (failed.value) {
                    Column(modifier = Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
                        Text(stringResource(R.string.story_mermaid_load_failed), color = MaterialTheme.colorScheme.error)
                        Text(stringResource(R.string.story_mermaid_code_title), style = MaterialTheme.typography.titleSmall)
                        SelectionContainer { Text(code, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall) }
                    }
                } else {
                    AndroidView(
                        factory = { ctx ->
                            WebView(ctx).apply {
                                settings.javaScriptEnabled = true
                                // The client reports failure through this callback. Setting failed
                                // to true recomposes into the source view above, which removes the
                                // WebView from the screen.
                                webViewClient = MermaidWebViewClient { failed.value = it }
                                // JS 线程交来的 PNG 回到主线程保存并提示（Toast 要在主线程）。
                                addJavascriptInterface(MermaidDownloadBridge { png -> scope.launch(Dispatchers.Main) { saveStoryAndToast(context, png) } }, "SelvoriaMermaid")
                                // mermaidHtml replaces &, < and > in the code first, so a line
                                // such as A --> B reaches mermaid as the text A --&gt; B inside
                                // the pre element rather than being parsed as markup.
                                loadDataWithBaseURL("https://cdn.jsdelivr.net/", mermaidHtml(code), "text/html", "utf-8", null)
                                // Stored only after setup is complete, so the header button
                                // targets a WebView that already has the bridge and the page.
                                webView.value = this
                            }
                        },
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
        }
    }
}
