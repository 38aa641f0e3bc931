package com.selvoria.app.ui.screens.chat

import com.selvoria.app.ServiceContainer

/**
 * A suspend wrapper so callers read the active context length from a coroutine.
 */
private suspend fun fetchActiveContextLength(): Int = ServiceContainer.unified.getActiveContextLength()
