/*
 * Checks two outputs that need no activity on screen: the widget's RemoteViews, inflated into a
 * plain FrameLayout and read view by view, and the notification that a finished chat reply posts.
 * Both tests build their data through AiFixture's repository. Each ends by reading Robolectric
 * shadows to see which activity and session a tap would open.
 */
package com.selvoria.app.novel

import android.app.NotificationManager
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.ai.AiFixture
import com.selvoria.app.data.local.appendTokenUsageRecord
import com.selvoria.app.widget.SelvoriaWidgetProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home-screen widget's views, and the notification of a reply that finishes in the background. */
@RunWith(RobolectricTestRunner::class)
class WidgetNotificationTest {
    private val f = AiFixture()
    private val context: Context = ServiceContainer.appContext

    @After
    fun close() = f.close()

    @Test
    fun widgetShowsTheLatestSessionAndTodaysTokensAndOpensThatChat() = runBlocking {
        f.session("old")
        // The new session is upserted again with a fixed updatedAt, and the widget is expected to
        // show it rather than old.
        f.repo.sessionDao.upsert(f.session("new").copy(updatedAt = "2025-06-01T00:00:00Z"))
        // 100 + 23 = 123 tokens today, which is the widget's figure.
        f.repo.appendTokenUsageRecord("new", "m1", "模型m1", 100, 23)
        // An old createdAt keeps this record out of today's total.
        f.repo.appendTokenUsageRecord("new", "m1", "模型m1", 1000, 1, createdAt = "2020-01-01T00:00:00Z")
        // apply inflates the RemoteViews under a throwaway FrameLayout parent so that its views
        // can be queried.
        val root = SelvoriaWidgetProvider.buildViews(context).apply(context, FrameLayout(context))
        assertEquals("会话new", root.findViewById<TextView>(R.id.widget_recent_session)!!.text.toString())
        assertEquals(context.getString(R.string.widget_today_tokens, 123), root.findViewById<TextView>(R.id.widget_token_usage)!!.text.toString())
        root.findViewById<TextView>(R.id.widget_open_chat)!!.performClick()
        // The click's intent is recorded on the application's shadow rather than starting an
        // activity.
        val started = shadowOf(ServiceContainer.appContext as android.app.Application).nextStartedActivity
        // Comparing pairs checks the activity class and the session extra in one assertion.
        assertEquals(MainActivity::class.java.name to "new", started.component!!.className to started.getStringExtra(MainActivity.EXTRA_SESSION_ID))
    }

    @Test
    fun replyFinishedInTheBackgroundPostsAChatNotificationThatOpensTheChat() = runBlocking {
        f.model("m1", "gpt-test")
        f.session("s1")
        f.chat("s1", "你好")
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() requires exactly one notification from the reply.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals(context.getString(R.string.chat_notification_channel), manager.getNotificationChannel(notification.channelId).name.toString())
        assertEquals("会话s1", notification.extras.getString("android.title"))
        // savedIntent is the intent wrapped inside the notification's PendingIntent.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals("s1", intent.getStringExtra(MainActivity.EXTRA_SESSION_ID))
    }
}
