/*
 * Provides a content-type function that gives null for every timeline item.
 */
package com.selvoria.app.ui.screens.plot

/**
 * Returns null for every item, so no per-item key is derived.
 */
object StoryTimelineNullContentType : (Any?) -> Any? {
        override fun invoke(item: Any?): Any? = null
    }
