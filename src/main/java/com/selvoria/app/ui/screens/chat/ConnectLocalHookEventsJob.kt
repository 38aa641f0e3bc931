/*
 * Routes hook notifications and exec confirmation requests for one chat session into that
 * session's state. Events from both flows are merged, and events tagged with another session are
 * dropped. Notifications go into a list that keeps at most five, and each one is removed five
 * seconds later by a coroutine launched on the given scope. A confirmation request replaces the
 * single pending confirmation. Because a SharedFlow never completes, collection runs until the
 * calling coroutine is cancelled.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.remote.RealtimeEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch

internal suspend fun connectLocalHookEventsJob(scope: CoroutineScope, hookEvents: SharedFlow<RealtimeEvent>, confirmationEvents: Flow<RealtimeEvent.ExecConfirmationRequired>, targetSessionId: String, target: ChatSessionState) {
        merge(hookEvents, confirmationEvents).collect { event ->
            when (event) {
                is RealtimeEvent.HookNotificationEvent -> {
                    val n = event.notification
                    val evSession = n.conversationId
                    // A null or blank conversation ID means the notification is shown for any
                    // session.
                    if (evSession.isNullOrBlank() || n.conversationId == targetSessionId) {
                        // With five shown, a sixth arrival drops the oldest, so the list stays at
                        // five.
                        target.hookNotifications.value = (target.hookNotifications.value + n).takeLast(5)
                        scope.launch {
                            delay(5000)
                            // The identity check removes only this instance, so an equal
                            // notification that arrived later stays.
                            target.hookNotifications.value = target.hookNotifications.value.filter { it !== n }
                        }
                    }
                }
                is RealtimeEvent.ExecConfirmationRequired -> {
                    val req = event.request
                    val evSession = req.sessionId
                    if (evSession.isBlank() || req.sessionId == targetSessionId) {
                        // 请求未带会话 ID 时回填为目标会话 ID
                        target.execConfirmation.value = req.copy(sessionId = evSession.ifBlank { targetSessionId })
                    }
                }
                else -> { /* ignore other events */ }
            }
        }
    }
