package com.selvoria.app.ui.screens.aiconfig

/** 账号条目的默认 contentType：恒为 null。 */

val AccountNullContentType: (Any?) -> Any? = { null }
