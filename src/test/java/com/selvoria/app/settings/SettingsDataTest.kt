/*
 * Exercises settings data flows end to end: a WebDAV full backup and restore, incremental sync
 * between simulated devices, password-protected config export and import, and the update check and
 * download against an UpdateServer. View models are created directly and their state flows are
 * polled with awaitUntil until a message, error or final state appears. seed() writes one
 * character, one session and one message. contents() reads these back as three lists (session
 * names, character names and message texts), so emptied and restored databases can be compared in
 * one assertion.
 */
package com.selvoria.app.settings

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.LocalWebDavBackupManager
import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.model.CreateSessionRequest
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.model.WebDavConfig
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.appendMessage
import com.selvoria.app.data.repository.createCharacter
import com.selvoria.app.data.repository.createSession
import com.selvoria.app.data.repository.deleteMessage
import com.selvoria.app.data.repository.listCharacters
import com.selvoria.app.data.repository.listMessages
import com.selvoria.app.data.repository.listSessions
import com.selvoria.app.ui.screens.settings.ConfigTransferViewModel
import com.selvoria.app.ui.screens.settings.DownloadUiState
import com.selvoria.app.ui.screens.settings.SettingsViewModel
import com.selvoria.app.ui.screens.settings.UpdateUiState
import com.selvoria.app.ui.screens.settings.WebDavBackupViewModel
import com.selvoria.app.update.UpdateChecker
import com.selvoria.stubs.UpdateServer
import com.selvoria.stubs.WebDavServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** WebDAV backup and sync against the WebDAV stand-in, config transfer, and the update check against the update stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsDataTest {
    /**
     * Its root is the storage directory of each test's WebDavServer and is removed after the test.
     */
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * Getters read ServiceContainer on each use instead of capturing the objects once.
     */
    private val unified get() = ServiceContainer.unified
    private val db get() = ServiceContainer.localRepository.db

    @After
    fun close() = db.close()

    /**
     * Any non-Success Resource, or a Success with null data, fails the test with the resource's
     * text.
     */
    private fun <T> Resource<T>.ok(): T = (this as? Resource.Success)?.data ?: throw AssertionError("$this")

    /** The view models run on the main looper and Dispatchers.IO: idle the looper until [cond] holds. */
    private fun awaitUntil(cond: () -> Boolean) {
        // A 15-second deadline: once it passes with cond still false, check throws
        // IllegalStateException("timed out").
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            // Runs every task queued on the main looper, where the view models publish their
            // results.
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            // Short sleep so background work can progress between polls.
            Thread.sleep(10)
        }
    }

    /**
     * Room refuses clearAllTables on the main thread, so it is run on Dispatchers.IO.
     */
    private fun clearDatabase() = runBlocking(Dispatchers.IO) { db.clearAllTables() }

    /**
     * Returns the new session's id; its one message has the fixed timestamp 1000.
     */
    private fun seed(): String = runBlocking {
        val c = unified.createCharacter(ServiceContainer.gson.toJsonTree(CharacterPreset(name = "艾拉"))).ok()
        val s = unified.createSession(CreateSessionRequest("与艾拉", "character", "旅人", c.id)).ok()
        unified.appendMessage(s.id, Message(role = "user", content = "你好", timestamp = 1_000)).ok()
        s.id
    }

    /**
     * Lists come in a fixed order: session display names, character names, then message texts of
     * session sid.
     */
    private fun contents(sid: String) = runBlocking {
        listOf(unified.listSessions().ok().map { it.displayName }, unified.listCharacters().ok().map { it.name },
            unified.listMessages(sid).ok().map { it.content })
    }

    @Test
    fun backupToWebDavRestoresIntoAnEmptiedDatabase() = WebDavServer(0, tmp.root.toPath(), "u", "pw").use { dav ->
        val sid = seed()
        val vm = WebDavBackupViewModel()
        // Enabled with an encryption password, which the backup below uses.
        vm.saveConfig(enabled = true, url = dav.davUrl(), username = "u", password = "pw", encryptionPassword = "暗号")
        // Enabled: the periodic incremental sync is scheduled.
        val work = WorkManager.getInstance(ServiceContainer.appContext).getWorkInfosForUniqueWork("local_webdav_incremental_sync").get()
        // Exactly one unique work entry exists under that name, waiting in state ENQUEUED.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), work.map { it.state })
        vm.backup()
        // Either outcome ends the wait; a failed backup then surfaces as the single() below
        // failing.
        awaitUntil { vm.message.value != null || vm.error.value != null }
        vm.refreshBackups()
        awaitUntil { vm.backups.value.isNotEmpty() || vm.error.value != null }
        val name = vm.backups.value.single().name
        // With an encryption password set, the stored backup's name ends in ".json.enc".
        assertTrue(name, name.endsWith(".json.enc"))

        clearDatabase()
        // All three lists are empty before restoring.
        assertEquals(listOf(emptyList<String>(), emptyList(), emptyList()), contents(sid))
        vm.restore(name)
        // Waits for the success text itself, because message may still hold the text left by the
        // backup.
        awaitUntil { vm.message.value == ServiceContainer.getString(R.string.webdav_sync_success) || vm.error.value != null }
        assertEquals(null, vm.error.value)
        // Session, character and message are all restored from the backup.
        assertEquals(listOf(listOf("与艾拉"), listOf("艾拉"), listOf("你好")), contents(sid))
    }

    @Test
    fun incrementalSyncCarriesChangesAndDeletionsToAnotherDevice() = WebDavServer(0, tmp.root.toPath(), "u", "pw").use { dav ->
        val sid = seed()
        val cfg = WebDavConfig(true, dav.davUrl(), "u", "pw")
        // Built from ServiceContainer's repository, prefs and network client, so sync runs without
        // the view model or WorkManager.
        val manager = LocalWebDavBackupManager(ServiceContainer.localRepository, ServiceContainer.prefs, ServiceContainer.network.client)
        runBlocking {
            // The first sync pushes the three seeded records (one character, one session, one
            // message) and pulls none.
            assertEquals(LocalWebDavBackupManager.SyncResult(pushed = 3, pulled = 0), manager.syncIncremental(cfg))
            // With nothing changed since, a second sync moves nothing either way.
            assertEquals(LocalWebDavBackupManager.SyncResult(0, 0), manager.syncIncremental(cfg))

            // Another device: an empty database and no sync history pulls every record.
            clearDatabase()
            // Deleting the manifest along with the tables makes this client behave like a device
            // that never synced.
            File(ServiceContainer.appContext.filesDir, "webdav_sync_manifest.json").delete()
            // The new device pulls all three records and pushes none.
            assertEquals(LocalWebDavBackupManager.SyncResult(0, 3), manager.syncIncremental(cfg))
            assertEquals(listOf(listOf("与艾拉"), listOf("艾拉"), listOf("你好")), contents(sid))

            // A local deletion travels as a deleted record: a third device does not get the message.
            val mid = unified.listMessages(sid).ok().single().id!!
            unified.deleteMessage(sid, mid).ok()
            // At least one record goes out for the deletion; the exact count is not checked.
            assertTrue(manager.syncIncremental(cfg).pushed >= 1)
            clearDatabase()
            File(ServiceContainer.appContext.filesDir, "webdav_sync_manifest.json").delete()
            // Its result is ignored; only the state pulled in is checked.
            manager.syncIncremental(cfg)
            // Session and character arrive on the third device, but the deleted message does not.
            assertEquals(listOf(listOf("与艾拉"), listOf("艾拉"), emptyList()), contents(sid))
        }
    }

    @Test
    fun configExportsToAFileAndImportsBack() {
        val prefs = ServiceContainer.prefs
        // Non-default values, so the import's effect can be told apart from the defaults restored
        // below.
        prefs.setFontScale(1.3f)
        prefs.setFeatureEnabled("tts", false)
        val model = LocalAiModelEntity(id = "m1", name = "本地模型", protocol = "openai", model = "gpt-x", baseUrl = "http://127.0.0.1:1/v1", createdAt = "2025-01-01T00:00:00Z")
        runBlocking { ServiceContainer.localRepository.aiModelDao.upsert(model) }
        val vm = ConfigTransferViewModel()
        // Exported with password "pw"; exportedFile is set when writing succeeds.
        vm.export("pw")
        awaitUntil { vm.exportedFile.value != null || vm.error.value != null }
        val file = vm.exportedFile.value!!

        // Settings and model are reset, so only a successful import can bring them back.
        prefs.setFontScale(1f)
        prefs.setFeatureEnabled("tts", true)
        runBlocking { ServiceContainer.localRepository.aiModelDao.deleteById("m1") }
        vm.selectFile(Uri.fromFile(file))
        // The wrong password must set an error.
        vm.import("wrong", overwrite = false)
        awaitUntil { vm.error.value != null }
        // The next import's result replaces the failure.
        vm.import("pw", overwrite = false)
        // Success is recognised by a fixed completion text inside message.
        awaitUntil { vm.message.value?.contains("导入完成") == true || vm.error.value != null }

        assertEquals(null, vm.error.value)
        assertEquals(1.3f, prefs.fontScale.value)
        assertEquals(false, prefs.isFeatureEnabled("tts"))
        // The model comes back equal in every field, base URL included.
        assertEquals(model, runBlocking { ServiceContainer.localRepository.aiModelDao.getById("m1") })
    }

    @Test
    fun updateCheckFindsTheNewerVersionDownloadsItAndPromptsTheInstall() = UpdateServer(0, "9.1.0").use { server ->
        UpdateChecker.feedUrl = server.feedUrl()
        val vm = SettingsViewModel()
        // Same version as the feed, so the result is UpToDate.
        vm.checkUpdate("9.1.0")
        awaitUntil { vm.updateState.value !is UpdateUiState.Checking }
        assertEquals(UpdateUiState.UpToDate, vm.updateState.value)

        // "1.0" is older than "9.1.0", so the result is Available with the feed's version.
        vm.checkUpdate("1.0")
        awaitUntil { vm.updateState.value !is UpdateUiState.Checking }
        val info = (vm.updateState.value as UpdateUiState.Available).info
        assertEquals("9.1.0", info.version)
        val progress = mutableListOf<Int>()
        // Downloads directly, collecting every progress value passed to the callback.
        val file = runBlocking { UpdateChecker.download(ServiceContainer.appContext, info) { progress += it } }
        // The served payload is 256 KiB, i.e. 262144 bytes.
        assertEquals(256 * 1024L, file.length())
        // More than two progress updates, the last one at 100.
        assertTrue(progress.size > 2 && progress.last() == 100)
        // The same download through the view model must end in Done holding the file.
        vm.downloadUpdate(ServiceContainer.appContext, info)
        awaitUntil { vm.downloadState.value is DownloadUiState.Done }

        val intent = UpdateChecker.installIntent(ServiceContainer.appContext, (vm.downloadState.value as DownloadUiState.Done).file)
        // The install intent views the file with the package-archive MIME type.
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
    }
}
