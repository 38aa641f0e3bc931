/*
 * Posts a notification for a finished chat reply only while no activity is started, and lets the
 * user open that session by tapping it. The object is also the lifecycle callback:
 * onActivityStarted and onActivityStopped keep the count that isInBackground reads.
 * onReplyFinished checks that count before it builds the channel, the tap intent and the
 * notification. The count is right only if the object is registered before the first activity
 * starts.
 */
package com.selvoria.app.notification

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer

/**
 * 聊天通知：应用在后台（没有可见的 Activity）时完成的回复在 chat 通知渠道上发一条通知，点开进入那个会话。
 * 前后台由 Activity 生命周期计数（应用启动时注册）。
 */
object ChatNotifier : Application.ActivityLifecycleCallbacks {
    /**
     * Used both to create the channel and to build each notification, so the two always match.
     */
    const val CHANNEL_ID = "chat_replies"
    /**
     * The number of activities between onStart and onStop; 0 means none is visible.
     */
    private var startedActivities = 0

    val isInBackground: Boolean get() = startedActivities == 0

    /** 回复完成：应用在后台、会话开着通知时发通知（每个会话一条，新的替换旧的）。 */
    fun onReplyFinished(context: Context, sessionId: String, title: String, reply: String) {
        // Three early exits: the app is in the foreground, the reply is empty or only whitespace,
        // or notifications are turned off for this session.
        if (!isInBackground || reply.isBlank() || !ServiceContainer.prefs.sessionNotificationEnabled(sessionId)) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating the channel on every call is allowed: creating a channel whose id already
        // exists does not reset the user's settings for it.
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, context.getString(R.string.chat_notification_channel), NotificationManager.IMPORTANCE_DEFAULT)
            .apply { description = context.getString(R.string.chat_notification_desc) })
        // The request code is the session id's hash, so each session gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the session extra, and SINGLE_TOP lets a MainActivity
        // already on top receive the intent.
        val open = PendingIntent.getActivity(context, sessionId.hashCode(),
            Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(MainActivity.EXTRA_SESSION_ID, sessionId),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // The collapsed text shows up to 200 characters and the expanded style up to 1000;
        // setAutoCancel removes the notification once it is tapped.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(reply.take(200))
            .setStyle(NotificationCompat.BigTextStyle().bigText(reply.take(1000)))
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        // 没有通知权限时（Android 13+ 用户拒绝）系统会丢弃它，不影响回复本身。
        runCatching { manager.notify(sessionId.hashCode(), notification) }
    }

    /**
     * When activity B starts before activity A stops, the count goes 1, 2, 1 and never reaches 0,
     * so switching screens does not count as background.
     */
    override fun onActivityStarted(activity: Activity) { startedActivities++ }
    override fun onActivityStopped(activity: Activity) { startedActivities-- }
    /**
     * The remaining callbacks are not needed to track visibility.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
