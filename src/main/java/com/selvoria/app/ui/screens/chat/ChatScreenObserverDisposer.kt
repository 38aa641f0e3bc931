/*
 * Serves as the result of a Compose DisposableEffect: when the effect leaves composition or
 * restarts, it detaches the given observer from its lifecycle owner, so the observer stops
 * receiving lifecycle events.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ChatScreenObserverDisposer(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
