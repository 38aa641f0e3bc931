/*
 * Turns a per-item key function into a key lookup by list index.
 */
package com.selvoria.app.ui.screens.extensions

class AchievementItemKey(private val key: (Any?) -> Any, val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
