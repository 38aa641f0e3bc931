package com.selvoria.app.data.local

import com.selvoria.app.ServiceContainer

/** wenku8 登录页（设置 → wenku8 登录）保存的 Cookie；未登录为空串。 */
fun LocalRepository.readWenku8Cookie(): String = ServiceContainer.prefs.wenku8Cookie

/** 登录时 WebView 的 User-Agent，下载时与 Cookie 一起带上。 */
fun LocalRepository.readWenku8UserAgent(): String = ServiceContainer.prefs.wenku8UserAgent
