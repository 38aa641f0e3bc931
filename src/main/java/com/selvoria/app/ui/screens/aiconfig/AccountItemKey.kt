/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.selvoria.app.ui.screens.aiconfig

/** 按下标取账号条目的 key。 */
class AccountItemKey(
 private val key: (Any?) -> Any,
 private val items: List<Any?>
) : (Int) -> Any {
 override fun invoke(idx: Int): Any = key(items[idx])
}
