package com.selvoria.app.ui.screens.extensions

// Returns null for every item
object AchievementNullContentType : (Any?) -> Nothing? {
    /**
     * The return type Nothing? means the result can only be null.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
