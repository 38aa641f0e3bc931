package com.selvoria.app.ui.screens.aiconfig

/** 提供方条目的默认 contentType：恒为 null。 */

val ProviderNullContentType: (Any?) -> Any? = { null }
