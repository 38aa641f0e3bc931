/*
 * Declares the Room database: its entity classes, schema version 29 with no exported schema files,
 * and one abstract accessor per DAO, which Room's generated implementation supplies. Callers open
 * it through build and reach every table through these DAOs.
 */
package com.selvoria.app.data.local.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The app's Room database (schema v29, 23 local_* tables). SelvoriaDatabase_Impl.java is the
 * committed implementation: it turns foreign keys on at every open, so deleting a session, world
 * book or knowledge document deletes its messages, entries or chunks.
 */
@Database(
    entities = [
        LocalSessionEntity::class,
        LocalMessageEntity::class,
        LocalCharacterEntity::class,
        LocalWorldBookEntity::class,
        LocalWorldBookEntryEntity::class,
        LocalAiModelEntity::class,
        LocalFailoverHealthEntity::class,
        LocalCharacterStateEntity::class,
        LocalRelationshipStateEntity::class,
        LocalCharacterMemoryEntity::class,
        LocalStateSnapshotEntity::class,
        LocalHookEntity::class,
        LocalHookLogEntity::class,
        LocalTaskEntity::class,
        LocalWorkflowEntity::class,
        LocalSkillEntity::class,
        LocalToolEntity::class,
        LocalMcpServerEntity::class,
        LocalApiKeyEntity::class,
        LocalMessageFavoriteEntity::class,
        LocalOAuthAccountEntity::class,
        LocalKnowledgeDocumentEntity::class,
        LocalKnowledgeChunkEntity::class,
    ],
    version = 29,
    exportSchema = false,
)
/**
 * Abstract because Room generates the subclass at build time; a new table needs its entity added
 * to the entities list and, if it has a DAO, an abstract accessor here.
 */
abstract class SelvoriaDatabase : RoomDatabase() {
    abstract fun sessionDao(): SessionDao
    abstract fun messageDao(): MessageDao
    abstract fun characterDao(): CharacterDao
    abstract fun worldBookDao(): WorldBookDao
    abstract fun aiModelDao(): AiModelDao
    abstract fun failoverHealthDao(): FailoverHealthDao
    abstract fun characterStateDao(): CharacterStateDao
    abstract fun relationshipDao(): RelationshipDao
    abstract fun memoryDao(): MemoryDao
    abstract fun stateSnapshotDao(): StateSnapshotDao
    abstract fun hookDao(): HookDao
    abstract fun hookLogDao(): HookLogDao
    abstract fun taskDao(): TaskDao
    abstract fun workflowDao(): WorkflowDao
    abstract fun skillDao(): SkillDao
    abstract fun toolDao(): ToolDao
    abstract fun mcpServerDao(): McpServerDao
    abstract fun apiKeyDao(): ApiKeyDao
    abstract fun oauthAccountDao(): OAuthAccountDao
    abstract fun messageFavoriteDao(): MessageFavoriteDao
    abstract fun knowledgeDao(): KnowledgeDao

    /**
     * build creates a new instance on every call, so callers should keep one per file name. The
     * application context keeps the database from holding on to an Activity. The builder is given
     * no migrations, so after a version change an existing file at the older version will not open
     * until a migration is added here.
     */
    companion object {
        /** Opens (or creates) the app's database file, "selvoria.db" unless another DB profile is named. */
        fun build(context: Context, name: String = "selvoria.db"): SelvoriaDatabase =
            Room.databaseBuilder(context.applicationContext, SelvoriaDatabase::class.java, name).build()
    }
}
