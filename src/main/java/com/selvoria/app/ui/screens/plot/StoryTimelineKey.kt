/*
 * Maps a list index to its item's key through the key lambda.
 */
package com.selvoria.app.ui.screens.plot

class StoryTimelineKey(
        private val key: (Any?) -> Any,
        private val items: List<Any?>,
    ) : (Int) -> Any {
        override fun invoke(index: Int): Any = key(items[index])
    }
