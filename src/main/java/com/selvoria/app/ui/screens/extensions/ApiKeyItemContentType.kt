package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.data.model.ApiKey

class ApiKeyItemContentType(
    private val contentType: (ApiKey) -> Any?,
    private val items: List<ApiKey>,
) : (Int) -> Any? {
    /**
     * Same index range as ApiKeyItemKey; a null result is allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
