/*
 * Opens the login page in an embedded WebView. After every page finishes loading, it tries to
 * store the site cookie and the WebView's User-Agent in the preferences. The check button runs the
 * same save by hand, shows a toast with the result, and leaves the screen only when something was
 * saved.
 */
package com.selvoria.app.ui.screens.settings

import android.annotation.SuppressLint
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.Wenku8Site

/**
 * wenku8 登录：内置浏览器打开登录页，每个页面加载完都把站点 Cookie 与浏览器 User-Agent 存起来，
 * 小说下载（readWenku8Cookie / readWenku8UserAgent）带上它们；右上角的勾也可手动保存后返回。
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun Wenku8LoginScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // remember keeps one WebView across recompositions, so the login page is loaded only once,
    // when it is created. JavaScript and DOM storage are turned on for the login page.
    val webView = remember {
        WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = object : WebViewClient() {
                // Runs on every finished page, including before login. When no cookie exists yet,
                // the save simply returns false and writes nothing.
                override fun onPageFinished(view: WebView, url: String) {
                    saveWenku8Login(view)
                }
            }
            loadUrl(Wenku8Site.loginUrl)
        }
    }
    SettingsScaffold(
        "wenku8 登录", onBack,
        actions = {
            IconButton(onClick = {
                val saved = saveWenku8Login(webView)
                Toast.makeText(context, if (saved) "已保存 Cookie 与 UA" else "尚未登录：没有 Cookie", Toast.LENGTH_SHORT).show()
                if (saved) onBack()
            }) { Icon(Icons.Filled.Check, "保存") }
        },
    ) { padding ->
        AndroidView(factory = { webView }, modifier = Modifier.fillMaxSize().padding(padding))
    }
}

/** 保存站点 Cookie 与 User-Agent；没有 Cookie 时不改动已存的值，返回 false。 */
private fun saveWenku8Login(view: WebView): Boolean {
    // A null or blank cookie returns false before anything is written, so previously stored values
    // are kept.
    val cookie = CookieManager.getInstance().getCookie(Wenku8Site.baseUrl)?.takeIf { it.isNotBlank() } ?: return false
    // flush writes the cookie store to persistent storage.
    CookieManager.getInstance().flush()
    ServiceContainer.prefs.wenku8Cookie = cookie
    // The User-Agent comes from this WebView, so later requests carry the same UA the cookie was
    // issued to.
    ServiceContainer.prefs.wenku8UserAgent = view.settings.userAgentString
    return true
}
