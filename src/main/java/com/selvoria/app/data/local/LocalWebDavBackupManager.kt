/*
 * Copies the local database and the exportable settings to a WebDAV server and back, and syncs
 * single records against a shared remote manifest. Every network call goes through send. send
 * builds an authenticated request on the IO dispatcher and turns any unsuccessful response into
 * HttpStatusException, so callers can branch on its code. A full backup dumps every local_ table
 * as a list of column maps; restore empties those tables and reinserts the rows in one
 * transaction. Incremental sync compares SHA-256 hashes of record JSON across three sources: the
 * remote manifest, this device's copy of the last manifest, and the current rows.
 */
package com.selvoria.app.data.local

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Xml
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.selvoria.app.data.model.WebDavConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * 本地模式的 WebDAV 备份：整库备份（全部 local_* 表与设置，可用加密密码加密）的上传、列表与恢复，
 * 以及按记录的增量同步（会话、消息、角色、世界书及条目）。远端目录：
 * `Selvoria/backups/` 放整库备份，`Selvoria/sync/` 放清单 manifest.json 与各次的增量文件。
 */
class LocalWebDavBackupManager(
    private val repo: LocalRepository,
    private val prefs: PrefsManager,
    private val client: OkHttpClient,
) {
    /**
     * This is the repository's own Gson instance, so entity JSON and the hashes made from it
     * follow the repository's configuration.
     */
    val gson: Gson = repo.gson

    /**
     * name is the URL-decoded last segment of the PROPFIND href. lastModified is the server's
     * getlastmodified text, kept unchanged.
     */
    data class RemoteBackup(val name: String, val size: Long, val lastModified: String)
    data class SyncResult(val pushed: Int, val pulled: Int)

    /** PROPFIND 根目录；认证失败或地址不通时抛出带 HTTP 状态的异常。 */
    suspend fun testConnection(cfg: WebDavConfig) {
        /**
         * Depth 0 queries only the root collection itself, not its children.
         */
        send(cfg, "", "PROPFIND", depth = "0")
    }

    /** 上传一份整库备份，返回远端文件名。 */
    suspend fun backup(cfg: WebDavConfig): String {
        // Settings come from exportSettings, so only keys on its allow-list go into the backup.
        val json = gson.toJson(
            mapOf(
                "format" to FORMAT, "version" to 1, "created_at" to repo.nowIso(),
                "tables" to withContext(Dispatchers.IO) { dumpTables() }, "settings" to prefs.exportSettings(),
            )
        )
        val encrypt = cfg.encryptionPassword.isNotEmpty()
        // Whether to encrypt depends only on a password being set. The .enc suffix below records
        // that choice, so restore knows to decrypt.
        val bytes = json.toByteArray().let { if (encrypt) BackupCrypto.encrypt(it, cfg.encryptionPassword) else it }
        // The local time is formatted as yyyyMMdd-HHmmss, so the names sort chronologically as
        // strings, which listBackups relies on.
        val name = "selvoria-backup-" + LocalDateTime.now().format(STAMP) + if (encrypt) ".json.enc" else ".json"
        // Each collection level is created before the PUT, because a WebDAV PUT into a missing
        // collection fails.
        ensureDirs(cfg, BACKUPS)
        send(cfg, BACKUPS + name, "PUT", bytes)
        // This is recorded only after the upload succeeds; a failed PUT throws before reaching
        // this line.
        prefs.webDavLastBackupAt = System.currentTimeMillis()
        return name
    }

    /** 远端备份，新的在前；目录不存在时为空。 */
    suspend fun listBackups(cfg: WebDavConfig): List<RemoteBackup> {
        val xml = try {
            send(cfg, BACKUPS, "PROPFIND", depth = "1")
        } catch (e: HttpStatusException) {
            // A missing backups folder (404) means there are no backups yet, not an error.
            if (e.code == 404) return emptyList() else throw e
        }
        // parseListing already drops collections. The prefix filter removes unrelated files, and
        // sorting by name descending puts the newest first because of the timestamp format.
        return parseListing(String(xml)).filter { it.name.startsWith("selvoria-backup-") }.sortedByDescending { it.name }
    }

    /** 下载备份并整库替换本地数据（先清空各表）。 */
    suspend fun restore(cfg: WebDavConfig, name: String) {
        var bytes = send(cfg, BACKUPS + name, "GET")
        // Only the file name's suffix decides whether to decrypt.
        if (name.endsWith(".enc")) {
            if (cfg.encryptionPassword.isEmpty()) throw IOException("备份已加密，请先填写加密密码")
            bytes = BackupCrypto.decrypt(bytes, cfg.encryptionPassword)
        }
        val root = JsonParser.parseString(String(bytes)).asJsonObject
        // The format marker is checked before any table is cleared, so a wrong file leaves local
        // data untouched.
        if (root.get("format")?.asString != FORMAT) throw IOException("不是 Selvoria 备份文件")
        withContext(Dispatchers.IO) { restoreTables(root.getAsJsonObject("tables")) }
        root.getAsJsonObject("settings")?.let { prefs.importSettings(gson.fromJson(it, MAP_TYPE)) }
    }

    /**
     * 增量同步：先拉取远端清单里自上次同步后变过的记录并写入本地，再把本地新增、修改与删除的记录
     * 写成一个增量文件上传并更新清单。两端都改过的记录以远端为准。
     */
    suspend fun syncIncremental(cfg: WebDavConfig): SyncResult {
        ensureDirs(cfg, SYNC)
        // A missing remote manifest (404) means starting from an empty one.
        val remote = getOrNull(cfg, SYNC + MANIFEST)?.let { gson.fromJson(String(it), WebDavSyncManifest::class.java) }
            ?: WebDavSyncManifest()
        // This is the manifest as it stood after this device's last successful sync. It is the
        // baseline that separates remote changes from local deletions.
        val lastFile = File(repo.appContext!!.filesDir, "webdav_sync_manifest.json")
        val last = lastFile.takeIf { it.exists() }?.let { gson.fromJson(it.readText(), WebDavSyncManifest::class.java) }
            ?: WebDavSyncManifest()

        // 拉取：远端条目与上次同步时不同。
        val changed = remote.records.filter { (k, e) -> last.records[k]?.let { it.hash == e.hash && it.deleted == e.deleted } != true }
        // Changed keys are grouped by the delta file that last wrote them, so each delta file is
        // downloaded only once.
        val pulled = changed.entries.groupBy { it.value.delta }.flatMap { (delta, entries) ->
            val keys = entries.map { it.key }.toSet()
            val records: List<WebDavSyncRecord> = gson.fromJson(String(send(cfg, SYNC + delta, "GET")), RECORDS_TYPE)
            // Only records that the manifest lists as changed and whose hash equals the manifest's
            // are kept, so the applied copy is exactly the version the manifest names.
            records.filter { it.key in keys && it.hash == remote.records[it.key]?.hash }
        }
        // Pulled records are applied before the local snapshot below is taken, so the comparison
        // already includes them.
        applyIncrementalRecords(pulled, repo.db)

        // 推送：与远端不同的本地记录，以及上次同步过、本地已删除的记录。
        val local = localRecords()
        // A local record is pushed when the remote side has no entry for it, a different hash, or
        // a deletion marker.
        val pushed = local.values.filter { remote.records[it.key]?.let { e -> e.hash == it.hash && !e.deleted } != true }
            .toMutableList()
        // A live remote key that is missing locally counts as a local deletion only if the
        // baseline also had it live. Keys the baseline never saw are left alone.
        remote.records.filter { (k, e) -> !e.deleted && k !in local && last.records[k]?.deleted == false }.forEach { (k, e) ->
            val (type, id) = k.split(':', limit = 2)
            // The tombstone keeps the last known hash, but its deleted flag is flipped, which the
            // changed-key filter on other devices still detects.
            pushed += WebDavSyncRecord(key = k, type = type, id = id, updatedAt = repo.nowIso(), deleted = true, hash = e.hash)
        }
        // When nothing needs pushing, no delta or manifest is uploaded, but the baseline is still
        // refreshed below.
        if (pushed.isNotEmpty()) {
            remote.revision += 1
            // The file is named after the raised revision; for example, revision 4 becomes 5 and
            // gives delta-5.json.
            val delta = "delta-${remote.revision}.json"
            send(cfg, SYNC + delta, "PUT", gson.toJson(pushed).toByteArray())
            // Manifest entries now point at the new delta, which is where later pulls of these
            // keys will fetch from.
            pushed.forEach { remote.records[it.key] = WebDavSyncIndexEntry(it.hash, it.updatedAt, it.deleted, delta) }
            remote.updatedAt = repo.nowIso()
            // The manifest is uploaded after its delta, so a failed delta PUT throws before the
            // manifest can point at the missing file.
            send(cfg, SYNC + MANIFEST, "PUT", gson.toJson(remote).toByteArray())
        }
        // The baseline is written only after every remote write has succeeded. An exception
        // earlier leaves the old baseline for the next run.
        lastFile.writeText(gson.toJson(remote))
        prefs.webDavLastSyncAt = System.currentTimeMillis()
        return SyncResult(pushed.size, pulled.size)
    }

    /**
     * Takes a snapshot of sessions with their messages, characters, and world books with their
     * entries, keyed type:id. Each hash is SHA-256 over the entity's Gson JSON, so any change to a
     * field changes the hash. updatedAt falls back to createdAt, then to an empty string. An
     * entity without an id field throws.
     */
    private suspend fun localRecords(): Map<String, WebDavSyncRecord> {
        val rows = mutableListOf<Pair<String, Any>>()
        val sessions = repo.sessionDao.listAll()
        sessions.forEach { s -> rows += "session" to s; repo.messageDao.listBySession(s.id).forEach { rows += "message" to it } }
        repo.characterDao.listAll().forEach { rows += "character" to it }
        repo.worldBookDao.listAll().forEach { b -> rows += "world_book" to b; repo.worldBookDao.listEntries(b.id).forEach { rows += "world_book_entry" to it } }
        return rows.map { (type, entity) ->
            val value = gson.toJsonTree(entity).asJsonObject
            val id = value.get("id").asString
            val updatedAt = (value.get("updatedAt") ?: value.get("createdAt"))?.asString ?: ""
            WebDavSyncRecord("$type:$id", type, id, updatedAt, false, sha256(gson.toJson(value)), value)
        }.associateBy { it.key }
    }

    private fun dumpTables(): Map<String, List<Map<String, Any?>>> {
        // Reads the raw SQLite tables, so every local_ table is copied column by column without
        // using entity types.
        val sdb = repo.db.openHelper.readableDatabase
        return tableNames().associateWith { table ->
            sdb.query("SELECT * FROM `$table`").use { c ->
                buildList {
                    // Each row becomes a map from column name to value, keeping column order
                    // within the row.
                    while (c.moveToNext()) add((0 until c.columnCount).associate { i -> c.getColumnName(i) to c.value(i) })
                }
            }
        }
    }

    /**
     * Integers stay Long and reals stay Double, so the dump keeps SQLite's storage type.
     * restoreTables depends on that difference when it writes the values back.
     */
    private fun Cursor.value(i: Int): Any? = when (getType(i)) {
        Cursor.FIELD_TYPE_NULL -> null
        Cursor.FIELD_TYPE_INTEGER -> getLong(i)
        Cursor.FIELD_TYPE_FLOAT -> getDouble(i)
        else -> getString(i)
    }

    private fun restoreTables(tables: JsonObject) {
        val names = tableNames()
        repo.db.runInTransaction {
            val sdb = repo.db.openHelper.writableDatabase
            // 外键在提交时才检查，删除与插入的先后就不受父子表顺序约束。
            sdb.execSQL("PRAGMA defer_foreign_keys = ON")
            // Every local_ table is emptied, including any the backup doesn't contain; those stay
            // empty after the restore.
            names.forEach { sdb.delete(it, null, null) }
            // Backup tables that don't exist locally are skipped.
            tables.entrySet().filter { it.key in names }.forEach { (table, rows) ->
                rows.asJsonArray.forEach { row ->
                    val cv = ContentValues()
                    row.asJsonObject.entrySet().forEach { (col, v) ->
                        when {
                            v.isJsonNull -> cv.putNull(col)
                            // The number's text decides its type: a decimal point or an exponent
                            // means Double. For example, 3 stays a Long, while 3.0 and 1e3 become
                            // Doubles.
                            v.asJsonPrimitive.isNumber -> v.asString.let { n ->
                                if (n.any { it == '.' || it == 'e' || it == 'E' }) cv.put(col, n.toDouble()) else cv.put(col, n.toLong())
                            }
                            else -> cv.put(col, v.asString)
                        }
                    }
                    // With CONFLICT_REPLACE, a duplicate key in the backup replaces the earlier
                    // row instead of failing the transaction.
                    sdb.insert(table, SQLiteDatabase.CONFLICT_REPLACE, cv)
                }
            }
        }
    }

    /**
     * ESCAPE makes the underscore a literal, so only names starting with local_ match, not names
     * like localX.
     */
    private fun tableNames(): List<String> =
        repo.db.openHelper.readableDatabase.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'local!_%' ESCAPE '!'")
            .use { c -> buildList { while (c.moveToNext()) add(c.getString(0)) } }

    private fun parseListing(xml: String): List<RemoteBackup> {
        val parser = Xml.newPullParser()
        // With namespaces processed, parser.name is the local part, so DAV-prefixed tags compare
        // as plain response, href and so on.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
        parser.setInput(xml.reader())
        val out = mutableListOf<RemoteBackup>()
        // These values collect the parts of one response and are reset when the next response
        // starts.
        var href = ""; var size = 0L; var modified = ""; var collection = false; var tag = ""
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> {
                    tag = parser.name
                    if (tag == "response") { href = ""; size = 0; modified = ""; collection = false }
                    if (tag == "collection") collection = true
                }
                // Text counts only while the latest start tag is one of these three. END_TAG
                // clears tag, so whitespace between elements is ignored.
                XmlPullParser.TEXT -> when (tag) {
                    "href" -> href += parser.text.trim()
                    "getcontentlength" -> size = parser.text.trim().toLongOrNull() ?: 0
                    "getlastmodified" -> modified += parser.text.trim()
                }
                XmlPullParser.END_TAG -> {
                    // The listed folder and any subfolders are skipped. For example, an href
                    // ending in /backups/a%20b.json gives the name "a b.json".
                    if (parser.name == "response" && !collection) {
                        out += RemoteBackup(java.net.URLDecoder.decode(href.trimEnd('/').substringAfterLast('/'), "UTF-8"), size, modified)
                    }
                    tag = ""
                }
            }
        }
        return out
    }

    private suspend fun ensureDirs(cfg: WebDavConfig, dir: String) {
        var path = ""
        // Creates one level at a time. For example, Selvoria/backups/ sends MKCOL for Selvoria/
        // and then for Selvoria/backups/.
        dir.trim('/').split('/').forEach { part ->
            path += "$part/"
            try {
                send(cfg, path, "MKCOL")
            } catch (e: HttpStatusException) {
                if (e.code != 405) throw e // 405：目录已存在
            }
        }
    }

    private suspend fun getOrNull(cfg: WebDavConfig, path: String): ByteArray? = try {
        send(cfg, path, "GET")
    } catch (e: HttpStatusException) {
        if (e.code == 404) null else throw e
    }

    private suspend fun send(cfg: WebDavConfig, path: String, method: String, body: ByteArray? = null, depth: String? = null): ByteArray =
        withContext(Dispatchers.IO) {
            val req = Request.Builder()
                .url(cfg.url.trim().trimEnd('/') + "/" + path)
                .header("Authorization", Credentials.basic(cfg.username, cfg.password))
                .method(method, body?.toRequestBody() ?: if (method == "PROPFIND" || method == "PUT") ByteArray(0).toRequestBody() else null)
                .apply { depth?.let { header("Depth", it) } }
                .build()
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) throw HttpStatusException(resp.code, "HTTP ${resp.code} ${resp.message}".trim())
                // A successful response with no body gives an empty array.
                resp.body?.bytes() ?: ByteArray(0)
            }
        }

    /**
     * It extends IOException, so callers that catch IOException also catch HTTP failures, and the
     * status code is still available.
     */
    class HttpStatusException(val code: Int, message: String) : IOException(message)

    /**
     * Returns the digest of the text's UTF-8 bytes as lowercase hex, two characters per byte.
     */
    private fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
        .joinToString("") { "%02x".format(it) }

    companion object {
        private const val FORMAT = "selvoria-backup"
        private const val BACKUPS = "Selvoria/backups/"
        private const val SYNC = "Selvoria/sync/"
        private const val MANIFEST = "manifest.json"
        private val STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")
        /**
         * Settings JSON is read into a generic map, so every number arrives as a Double.
         * importSettings converts each one by key.
         */
        private val MAP_TYPE = object : TypeToken<Map<String, Any?>>() {}.type
        private val RECORDS_TYPE = object : TypeToken<List<WebDavSyncRecord>>() {}.type
    }
}
