/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.selvoria.app.ui.screens.aiconfig

/** 按下标取提供方条目的 key。 */
class ProviderItemKey(
 private val key: (Any?) -> Any,
 private val items: List<Any?>
) : (Int) -> Any {
 override fun invoke(idx: Int): Any = key(items[idx])
}
