/*
 * Turns the periodic incremental WebDAV sync on or off through WorkManager, under one unique work
 * name. This means repeated calls replace or cancel the same job instead of stacking new ones.
 */
package com.selvoria.app.data.local

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object LocalWebDavSyncScheduler {
    private const val UNIQUE_WORK = "local_webdav_incremental_sync"

    fun configure(context: Context, enabled: Boolean) {
        val wm = WorkManager.getInstance(context.applicationContext)
        // When disabled, the named work is cancelled and nothing is scheduled.
        if (!enabled) {
            wm.cancelUniqueWork(UNIQUE_WORK)
            return
        }
        // Runs `LocalWebDavSyncWorker` every 6 hours, only while a network connection is
        // available.
        val request = PeriodicWorkRequestBuilder<LocalWebDavSyncWorker>(6, TimeUnit.HOURS)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()
        // `UPDATE` changes an already scheduled job in place instead of enqueuing a duplicate.
        wm.enqueueUniquePeriodicWork(UNIQUE_WORK, ExistingPeriodicWorkPolicy.UPDATE, request)
    }
}
