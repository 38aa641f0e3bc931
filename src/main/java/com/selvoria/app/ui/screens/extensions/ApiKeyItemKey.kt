package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.data.model.ApiKey

class ApiKeyItemKey(
    private val key: (ApiKey) -> Any,
    private val items: List<ApiKey>,
) : (Int) -> Any {
    /**
     * index must lie within items, and key must give each item a distinct value.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
