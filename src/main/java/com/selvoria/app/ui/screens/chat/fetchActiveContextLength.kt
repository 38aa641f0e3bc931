/*
 * Returns the active context length by delegating to the getActiveContextLength extension on
 * ServiceContainer.unified.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.repository.getActiveContextLength
import com.selvoria.app.ServiceContainer

internal suspend fun fetchActiveContextLength(): Int = ServiceContainer.unified.getActiveContextLength()
