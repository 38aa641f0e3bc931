/*
 * Runs one incremental WebDAV sync in the background. The config and dependencies are read from
 * ServiceContainer each time it runs.
 */
package com.selvoria.app.data.local

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.selvoria.app.ServiceContainer

/** [LocalWebDavSyncScheduler] 定期运行的增量同步；WebDAV 未启用或处于服务器模式时什么也不做。 */
class LocalWebDavSyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val prefs = ServiceContainer.prefs
        val cfg = prefs.webDavConfig
        // A skipped run reports success, so WorkManager doesn't schedule a retry.
        if (!cfg.enabled || cfg.url.isBlank() || !prefs.isLocalMode) return Result.success()
        return try {
            // Each run builds a new manager. Everything that carries over between runs is stored
            // in prefs and in the cached manifest file.
            LocalWebDavBackupManager(ServiceContainer.localRepository, prefs, ServiceContainer.network.client).syncIncremental(cfg)
            Result.success()
        } catch (e: Exception) {
            // 网络或服务器的临时错误：交给 WorkManager 退避重试。
            Result.retry()
        }
    }
}
