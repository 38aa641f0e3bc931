/*
 * Turns a per-item contentType function into a lookup by list index.
 */
package com.selvoria.app.ui.screens.aiconfig

/** 按下标取账号条目的 contentType。 */
class AccountItemContentType(private val contentType: (Any?) -> Any?,
 private val items: List<Any?>
) : (Int) -> Any? {
 override fun invoke(idx: Int): Any? = contentType(items[idx])
}
