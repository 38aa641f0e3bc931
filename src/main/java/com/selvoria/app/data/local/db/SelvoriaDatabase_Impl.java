/*
 * Builds the local SQLite schema behind SelvoriaDatabase, checks an opened file against the layout
 * the entities expect, and hands out one lazily created data-access object per entity group.
 * createOpenHelper wraps a RoomOpenHelper delegate whose callbacks create, drop, validate and open
 * the database. onOpen turns on foreign-key enforcement and starts the invalidation tracker, which
 * watches the table names listed in createInvalidationTracker. The CREATE statements, the
 * expectations in onValidateSchema, the DROP and DELETE lists and the tracker list name the same
 * tables, so a schema change must touch each of them together with the version number and the
 * identity hash. The DAO getters pass this instance to their DAOs and use double-checked locking
 * on it, so concurrent callers receive the same object.
 */
package com.selvoria.app.data.local.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete SelvoriaDatabase that supplies the open helper, the invalidation tracker, the converter
 * map and the DAO instances the base class declares. Being final, none of this wiring can be
 * overridden by a further subclass.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SelvoriaDatabase_Impl extends SelvoriaDatabase {
  // Stays null until the first sessionDao() call builds it, then is reused for the life of this
  // database. Being volatile lets the getter's unlocked null check see an instance fully published
  // by another thread. The DAO fields below follow the same rule, each with its own getter.
  private volatile SessionDao _sessionDao;

  // Cached by messageDao(); the rows it serves depend on local_sessions through a cascading
  // foreign key.
  private volatile MessageDao _messageDao;

  private volatile CharacterDao _characterDao;

  private volatile WorldBookDao _worldBookDao;

  private volatile AiModelDao _aiModelDao;

  private volatile FailoverHealthDao _failoverHealthDao;

  private volatile CharacterStateDao _characterStateDao;

  private volatile RelationshipDao _relationshipDao;

  // Cached by memoryDao(); the table behind it carries six indices, so its writes cost more index
  // updates than most tables here.
  private volatile MemoryDao _memoryDao;

  private volatile StateSnapshotDao _stateSnapshotDao;

  private volatile HookDao _hookDao;

  private volatile HookLogDao _hookLogDao;

  private volatile TaskDao _taskDao;

  private volatile WorkflowDao _workflowDao;

  private volatile SkillDao _skillDao;

  private volatile ToolDao _toolDao;

  private volatile McpServerDao _mcpServerDao;

  private volatile ApiKeyDao _apiKeyDao;

  private volatile OAuthAccountDao _oAuthAccountDao;

  private volatile MessageFavoriteDao _messageFavoriteDao;

  // Cached by knowledgeDao(), which covers both knowledge tables, parent documents and their
  // cascading chunks.
  private volatile KnowledgeDao _knowledgeDao;

  // Creates the SQLite helper for this database by wrapping the schema delegate below in a
  // RoomOpenHelper callback and handing it to the helper factory from the builder configuration.
  // Room calls this while initialising the database, before any DAO can run a query, and the
  // returned helper opens the file lazily on first use.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The delegate carries schema version 29. When the file on disk reports a lower version,
    // RoomOpenHelper looks for migrations registered on the builder; if none fit and destructive
    // fallback is allowed, it calls dropAllTables and then createAllTables, otherwise opening
    // fails. The number has to rise whenever a CREATE statement or validation entry below changes.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(29) {
      // Builds the schema on a new file and again after a destructive drop. Every CREATE statement
      // uses IF NOT EXISTS, so a table or index that already exists is left as it is instead of
      // raising an error; such a table keeps its old columns, and onValidateSchema is what catches
      // a mismatch.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Sessions are keyed by a text id. session_mode defaults to 'character' and
        // group_turn_count to 0 at the SQL level, so an insert that omits those columns still
        // satisfies NOT NULL. onValidateSchema expects exactly these two defaults, so changing
        // either here needs the same change there. character_id carries no foreign key, so
        // removing a character does not touch its sessions.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_sessions` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `character_id` TEXT, `system_prompt` TEXT, `first_message` TEXT, `scenario` TEXT, `sender_name` TEXT, `sender_avatar` TEXT, `character_name` TEXT, `character_avatar` TEXT, `portrait` TEXT, `tags` TEXT, `favorite` INTEGER NOT NULL, `pinned` INTEGER NOT NULL, `archived` INTEGER NOT NULL, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, `last_message` TEXT, `message_count` INTEGER NOT NULL, `plot_mode` INTEGER NOT NULL, `plot_realtime_sync` INTEGER NOT NULL, `plot_choice_style` TEXT, `plot_outline` TEXT, `user_persona` TEXT, `auto_state_interval` INTEGER NOT NULL, `disabled_prompt_keys` TEXT, `custom_prompts` TEXT, `prompt_stack_debug` TEXT, `composed_system_prompt` TEXT, `is_public` INTEGER NOT NULL, `proactive_chat` TEXT, `tts_config` TEXT, `share_config` TEXT, `archive_session_id` TEXT, `session_mode` TEXT NOT NULL DEFAULT 'character', `group_id` TEXT, `character_ids` TEXT, `group_config` TEXT, `group_active_speaker` TEXT, `group_turn_count` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
        // Messages point at local_sessions through session_id with ON DELETE CASCADE: deleting a
        // session also deletes its messages, and a message whose session_id matches no session
        // cannot be inserted, both only while foreign-key enforcement is on, which onOpen sets.
        // input_tokens and output_tokens are nullable INTEGERs, so an unknown count is stored as
        // NULL rather than 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_messages` (`id` TEXT NOT NULL, `session_id` TEXT NOT NULL, `role` TEXT NOT NULL, `content` TEXT NOT NULL, `reasoning_content` TEXT, `sender` TEXT, `timestamp` TEXT NOT NULL, `model` TEXT, `input_tokens` INTEGER, `output_tokens` INTEGER, `audio_url` TEXT, `created_at` TEXT NOT NULL, `thinking_cards` TEXT, `tool_call_history` TEXT, `source` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`session_id`) REFERENCES `local_sessions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The session_id index serves per-session message lookups and lets the cascade find a
        // session's child rows without scanning the whole table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_local_messages_session_id` ON `local_messages` (`session_id`)");
        // Characters have no foreign keys and no secondary indices. Sessions, world books, states,
        // snapshots and memories store character_id values, yet nothing in this schema removes
        // those rows when a character row is deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_characters` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `avatar` TEXT, `portrait` TEXT, `tags` TEXT, `basic_info` TEXT, `personality` TEXT, `scenario` TEXT, `first_message` TEXT, `alternate_greetings` TEXT, `example_dialogues` TEXT, `response_format` TEXT, `rules` TEXT, `state` TEXT, `system_prompt` TEXT, `greeting` TEXT, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // A world book points at a character only through a nullable, unconstrained character_id,
        // so a book can exist with no character at all or with one that no longer exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_world_books` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `character_id` TEXT, `enabled` INTEGER NOT NULL, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Entries belong to a book through book_id with ON DELETE CASCADE, so deleting a book
        // removes its entries. match_mode and entry_type are NOT NULL with no default, so an
        // insert has to supply them, while keys, content, comment and position may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_world_book_entries` (`id` TEXT NOT NULL, `book_id` TEXT NOT NULL, `keys` TEXT, `content` TEXT, `comment` TEXT, `enabled` INTEGER NOT NULL, `constant` INTEGER NOT NULL, `selective` INTEGER NOT NULL, `insertion_order` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `position` TEXT, `case_sensitive` INTEGER NOT NULL, `display_index` INTEGER NOT NULL, `trigger_sources_json` TEXT, `state_triggers_json` TEXT, `match_mode` TEXT NOT NULL, `entry_type` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`book_id`) REFERENCES `local_world_books`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index on book_id for loading a book's entries and for the cascade's lookup of child rows
        // when a book is deleted.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_local_world_book_entries_book_id` ON `local_world_book_entries` (`book_id`)");
        // One row holds a model's connection, sampling, speech and pricing settings. The tts_ and
        // stt_ columns are NOT NULL without defaults, so each row must carry a value for every one
        // of them. temperature, max_tokens, max_context_length, top_p and the two prices are
        // nullable. oauth_account_id refers to local_oauth_accounts by value only, with no foreign
        // key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_ai_models` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `protocol` TEXT NOT NULL, `provider` TEXT, `api_key` TEXT NOT NULL, `proxy_url` TEXT NOT NULL, `base_url` TEXT NOT NULL, `model` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `purpose` TEXT NOT NULL, `priority` INTEGER NOT NULL, `active` INTEGER NOT NULL, `temperature` REAL, `max_tokens` INTEGER, `max_context_length` INTEGER, `top_p` REAL, `append_base_url_path` INTEGER NOT NULL, `supports_tools` INTEGER NOT NULL, `supports_reasoning` INTEGER NOT NULL, `supports_stream` INTEGER NOT NULL, `tts_provider` TEXT NOT NULL, `tts_url` TEXT NOT NULL, `tts_model` TEXT NOT NULL, `tts_voice` TEXT NOT NULL, `tts_speed` REAL NOT NULL, `tts_pitch` REAL NOT NULL, `tts_volume` REAL NOT NULL, `tts_format` TEXT NOT NULL, `tts_upload_url` TEXT NOT NULL, `tts_headers` TEXT NOT NULL, `tts_body_template` TEXT NOT NULL, `tts_resource_id` TEXT NOT NULL, `tts_ref_audio` TEXT NOT NULL, `tts_user` TEXT NOT NULL, `language` TEXT NOT NULL, `stt_provider` TEXT NOT NULL, `stt_url` TEXT NOT NULL, `stt_model` TEXT NOT NULL, `stt_headers` TEXT NOT NULL, `dimensions` INTEGER NOT NULL, `size` TEXT NOT NULL, `prompt_template` TEXT NOT NULL, `created_at` TEXT NOT NULL, `token_limit_daily` INTEGER NOT NULL, `token_limit_weekly` INTEGER NOT NULL, `failover_timeout` INTEGER NOT NULL, `input_price` REAL, `output_price` REAL, `oauth_account_id` TEXT, PRIMARY KEY(`id`))");
        // Non-unique index on oauth_account_id: several models may share one account, and lookups
        // by account avoid a full scan.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_local_ai_models_oauth_account_id` ON `local_ai_models` (`oauth_account_id`)");
        // Health rows are keyed by model_id itself, so there is at most one row per model. Every
        // column is NOT NULL without a default, so a row for a model that has not failed still
        // needs numeric values and a date string. No foreign key ties it to local_ai_models, so
        // deleting a model leaves its health row behind.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_failover_health` (`model_id` TEXT NOT NULL, `consecutive_failures` INTEGER NOT NULL, `last_failure_code` INTEGER NOT NULL, `last_failure_at_ms` INTEGER NOT NULL, `cooldown_until_ms` INTEGER NOT NULL, `daily_failures` INTEGER NOT NULL, `daily_failures_date` TEXT NOT NULL, PRIMARY KEY(`model_id`))");
        // Character-state rows have their own text id, while the unique index below allows only
        // one row per (character_id, scope_id) pair.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_character_states` (`id` TEXT NOT NULL, `character_id` TEXT NOT NULL, `scope_id` TEXT NOT NULL, `data_json` TEXT NOT NULL, `updated_at` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // A second row with an existing (character_id, scope_id) pair violates this index; whether
        // that aborts the write or replaces the old row depends on the conflict strategy of the
        // DAO method doing the insert.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_local_character_states_character_id_scope_id` ON `local_character_states` (`character_id`, `scope_id`)");
        // Relationship rows share the character-state layout, with target_id in place of scope_id;
        // data_json is NOT NULL, so a row always stores some JSON text.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_relationship_states` (`id` TEXT NOT NULL, `character_id` TEXT NOT NULL, `target_id` TEXT NOT NULL, `data_json` TEXT NOT NULL, `updated_at` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // One row per ordered (character_id, target_id) pair. The index compares the columns in
        // order, so (B, A) and (A, B) are different keys and both can exist.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_local_relationship_states_character_id_target_id` ON `local_relationship_states` (`character_id`, `target_id`)");
        // Memories require type, category, title, summary, content, an INTEGER importance and an
        // INTEGER version, while expires_at, memory_path, updated_at, emotion_impact,
        // source_turn_id and conversation_id may be NULL. No foreign key ties a memory to a
        // character, target or conversation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_character_memories` (`id` TEXT NOT NULL, `character_id` TEXT NOT NULL, `target_id` TEXT NOT NULL, `type` TEXT NOT NULL, `category` TEXT NOT NULL, `title` TEXT NOT NULL, `summary` TEXT NOT NULL, `content` TEXT NOT NULL, `importance` INTEGER NOT NULL, `emotion_impact` TEXT, `source_turn_id` TEXT, `created_at` TEXT NOT NULL, `expires_at` TEXT, `memory_path` TEXT, `version` INTEGER NOT NULL, `updated_at` TEXT, `conversation_id` TEXT, PRIMARY KEY(`id`))");
        // SQLite can use a multi-column index for a filter on its leading columns, so a lookup by
        // character_id alone can draw on this index or on the composite ones below that start with
        // character_id; the query planner picks one.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_local_character_memories_character_id` ON `local_character_memories` (`character_id`)");
        // target_id does not lead any other index on this table, so this is the index that serves
        // a filter on target_id without character_id.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_local_character_memories_target_id` ON `local_character_memories` (`target_id`)");
        // Serves equality on character_id and target_id together; the three-column index below
        // starts with the same two columns.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_local_character_memories_character_id_target_id` ON `local_character_memories` (`character_id`, `target_id`)");
        // Serves a character's memories in one category when target_id is not part of the filter,
        // because category is not the second column of the other composite indices.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_local_character_memories_character_id_category` ON `local_character_memories` (`character_id`, `category`)");
        // Covers filters on character, target and category at once. Each index here is updated on
        // inserts and on updates of its columns, so this table pays more per write than the
        // others.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_local_character_memories_character_id_target_id_category` ON `local_character_memories` (`character_id`, `target_id`, `category`)");
        // Non-unique index on the nullable memory_path, so several memories may share a path and
        // rows with a NULL path are also kept in the index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_local_character_memories_memory_path` ON `local_character_memories` (`memory_path`)");
        // Snapshots store state values as NOT NULL INTEGER columns plus a REAL mood_intensity.
        // session_id is NOT NULL but has no foreign key, so deleting a session leaves its
        // snapshots in place.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_state_snapshots` (`id` TEXT NOT NULL, `session_id` TEXT NOT NULL, `character_id` TEXT NOT NULL, `target_id` TEXT NOT NULL, `timestamp` TEXT NOT NULL, `mood` TEXT NOT NULL, `mood_intensity` REAL NOT NULL, `energy` INTEGER NOT NULL, `affection` INTEGER NOT NULL, `trust` INTEGER NOT NULL, `familiarity` INTEGER NOT NULL, `dependency` INTEGER NOT NULL, `security` INTEGER NOT NULL, `jealousy` INTEGER NOT NULL, `quality_scores_json` TEXT, `trigger_type` TEXT NOT NULL, `user_message` TEXT, `assistant_message` TEXT, PRIMARY KEY(`id`))");
        // Index for fetching the snapshots of one session.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_local_state_snapshots_session_id` ON `local_state_snapshots` (`session_id`)");
        // Index for fetching snapshots of one character toward one target, and through its leading
        // column of one character alone.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_local_state_snapshots_character_id_target_id` ON `local_state_snapshots` (`character_id`, `target_id`)");
        // Hooks require actions_json, trigger_mode and condition_logic without defaults, while
        // conditions_json and permissions_json may be NULL. character_id, conversation_id and
        // user_id are nullable and unconstrained, so a hook need not be bound to any of them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_hooks` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `event` TEXT NOT NULL, `description` TEXT, `enabled` INTEGER NOT NULL, `scope` TEXT NOT NULL, `priority` INTEGER NOT NULL, `actions_json` TEXT NOT NULL, `conditions_json` TEXT, `permissions_json` TEXT, `timeout_ms` INTEGER NOT NULL, `max_retries` INTEGER NOT NULL, `trigger_mode` TEXT NOT NULL, `condition_logic` TEXT NOT NULL, `character_id` TEXT, `conversation_id` TEXT, `user_id` TEXT, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Log rows name their hook through hook_id without a foreign key, so deleting a hook
        // leaves its logs. The two indices below serve lookups by hook and by creation time.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_hook_logs` (`id` TEXT NOT NULL, `hook_id` TEXT NOT NULL, `event_id` TEXT, `status` TEXT NOT NULL, `actions_executed` INTEGER NOT NULL, `error` TEXT, `duration_ms` INTEGER NOT NULL, `conversation_id` TEXT, `event_type` TEXT, `created_at` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Index on hook_id for reading one hook's log rows.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_local_hook_logs_hook_id` ON `local_hook_logs` (`hook_id`)");
        // Index on created_at, a TEXT column, so its order is text order; reads or deletions that
        // filter or sort on this column can use it.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_local_hook_logs_created_at` ON `local_hook_logs` (`created_at`)");
        // Tasks keep last_run, next_run, last_error and the optional prompt and target session as
        // nullable columns next to a NOT NULL status. The column called trigger is quoted with
        // backticks like every name here, which lets a name that is also an SQL keyword be used as
        // a column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_tasks` (`id` TEXT NOT NULL, `kind` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `enabled` INTEGER NOT NULL, `trigger` TEXT NOT NULL, `config_json` TEXT, `target_session_id` TEXT, `prompt` TEXT, `created_at` TEXT NOT NULL, `last_run` TEXT, `next_run` TEXT, `status` TEXT NOT NULL, `last_error` TEXT, PRIMARY KEY(`id`))");
        // Workflows use the task layout without kind, target_session_id and prompt, and add a
        // nullable session_id that has no foreign key to local_sessions.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_workflows` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `enabled` INTEGER NOT NULL, `trigger` TEXT NOT NULL, `config_json` TEXT, `created_at` TEXT NOT NULL, `session_id` TEXT, `last_run` TEXT, `next_run` TEXT, `status` TEXT NOT NULL, `last_error` TEXT, PRIMARY KEY(`id`))");
        // aliases_json is NOT NULL, so a skill with no aliases still needs a stored value, while
        // parameters_json may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_skills` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `aliases_json` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `parameters_json` TEXT, `created_at` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Tools carry a NOT NULL builtin flag next to optional parameter and implementation JSON.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_tools` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `enabled` INTEGER NOT NULL, `parameters_json` TEXT, `implementation_json` TEXT, `builtin` INTEGER NOT NULL, `created_at` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Server rows hold both url and headers_json and command, args_json and env_json as
        // nullable columns; no CHECK constraint ties the NOT NULL transport value to which of them
        // are filled. connected and tool_count are NOT NULL INTEGERs stored alongside the
        // configuration.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_mcp_servers` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `transport` TEXT NOT NULL, `description` TEXT, `enabled` INTEGER NOT NULL, `auto_connect` INTEGER NOT NULL, `connected` INTEGER NOT NULL, `tool_count` INTEGER NOT NULL, `url` TEXT, `headers_json` TEXT, `command` TEXT, `args_json` TEXT, `env_json` TEXT, `builtin` INTEGER NOT NULL, `created_at` TEXT NOT NULL, `last_connected_at` TEXT, PRIMARY KEY(`id`))");
        // The column named key is quoted because KEY is an SQL keyword; name and key are both
        // required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_api_keys` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `key` TEXT NOT NULL, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // A favorite stores its message ids as JSON text in message_ids_json rather than as rows
        // pointing at local_messages, so deleting messages or their session does not remove the
        // favorite.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_message_favorites` (`id` TEXT NOT NULL, `session_id` TEXT NOT NULL, `title` TEXT NOT NULL, `message_ids_json` TEXT NOT NULL, `created_at` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Index on session_id for listing the favorites of one session.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_local_message_favorites_session_id` ON `local_message_favorites` (`session_id`)");
        // Accounts store a NOT NULL TEXT encrypted_credentials and NOT NULL metadata_json and
        // status; expires_at is a nullable INTEGER, unlike the TEXT created_at and updated_at
        // beside it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_oauth_accounts` (`id` TEXT NOT NULL, `provider` TEXT NOT NULL, `label` TEXT NOT NULL, `encrypted_credentials` TEXT NOT NULL, `metadata_json` TEXT NOT NULL, `status` TEXT NOT NULL, `expires_at` INTEGER, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Non-unique index on provider, so several accounts for one provider are allowed and can
        // be listed without a scan.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_local_oauth_accounts_provider` ON `local_oauth_accounts` (`provider`)");
        // Documents are the parent rows of local_knowledge_chunks. indexed is a NOT NULL INTEGER,
        // tags_json is NOT NULL, and source and metadata_json may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_knowledge_documents` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `content` TEXT NOT NULL, `source` TEXT, `tags_json` TEXT NOT NULL, `metadata_json` TEXT, `indexed` INTEGER NOT NULL, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Chunks reference their document with ON DELETE CASCADE, so deleting a document removes
        // its chunks while foreign keys are on. embedding_json is nullable, so a chunk can be
        // stored before any embedding exists for it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_knowledge_chunks` (`id` TEXT NOT NULL, `document_id` TEXT NOT NULL, `chunk_index` INTEGER NOT NULL, `content` TEXT NOT NULL, `embedding_json` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`document_id`) REFERENCES `local_knowledge_documents`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Single-column index on document_id; the unique index below also leads with document_id.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_local_knowledge_chunks_document_id` ON `local_knowledge_chunks` (`document_id`)");
        // At most one chunk per position within a document: chunk_index 3 twice for document D
        // violates this index, while chunk_index 3 for documents D and E is allowed.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_local_knowledge_chunks_document_id_chunk_index` ON `local_knowledge_chunks` (`document_id`, `chunk_index`)");
        // Room's bookkeeping table for the schema identity, created with the entity tables so a
        // new file carries its identity from the start.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under the fixed id and overwrites an earlier value.
        // The literal must stay equal to the first hash passed to RoomOpenHelper at the end of
        // this delegate, or a later open rejects the file as a different schema.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '272cb53ac7c49e02abf9b6375a1a7612')");
      }

      // Called when a version change has no matching migration and destructive fallback is
      // enabled. It drops the entity tables, and RoomOpenHelper then rebuilds them with
      // createAllTables, so their rows are lost. room_master_table is not dropped here; the INSERT
      // OR REPLACE in createAllTables overwrites its row.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `local_sessions`");
        db.execSQL("DROP TABLE IF EXISTS `local_messages`");
        db.execSQL("DROP TABLE IF EXISTS `local_characters`");
        db.execSQL("DROP TABLE IF EXISTS `local_world_books`");
        db.execSQL("DROP TABLE IF EXISTS `local_world_book_entries`");
        db.execSQL("DROP TABLE IF EXISTS `local_ai_models`");
        db.execSQL("DROP TABLE IF EXISTS `local_failover_health`");
        db.execSQL("DROP TABLE IF EXISTS `local_character_states`");
        db.execSQL("DROP TABLE IF EXISTS `local_relationship_states`");
        db.execSQL("DROP TABLE IF EXISTS `local_character_memories`");
        db.execSQL("DROP TABLE IF EXISTS `local_state_snapshots`");
        db.execSQL("DROP TABLE IF EXISTS `local_hooks`");
        db.execSQL("DROP TABLE IF EXISTS `local_hook_logs`");
        db.execSQL("DROP TABLE IF EXISTS `local_tasks`");
        db.execSQL("DROP TABLE IF EXISTS `local_workflows`");
        db.execSQL("DROP TABLE IF EXISTS `local_skills`");
        db.execSQL("DROP TABLE IF EXISTS `local_tools`");
        db.execSQL("DROP TABLE IF EXISTS `local_mcp_servers`");
        db.execSQL("DROP TABLE IF EXISTS `local_api_keys`");
        db.execSQL("DROP TABLE IF EXISTS `local_message_favorites`");
        db.execSQL("DROP TABLE IF EXISTS `local_oauth_accounts`");
        db.execSQL("DROP TABLE IF EXISTS `local_knowledge_documents`");
        db.execSQL("DROP TABLE IF EXISTS `local_knowledge_chunks`");
        // mCallbacks is read once into a local, and the loop works on that list; it may be null
        // when the builder registered no callbacks, hence the check.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            // Callbacks hear about the drop after the DROP statements ran and before
            // createAllTables runs again, so at this point the entity tables do not exist.
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Called after createAllTables has built the schema on a new file, so builder callbacks can
      // seed rows into tables that now exist.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs each time the database is opened, after creation or migration and after
      // RoomOpenHelper has checked the stored identity.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the open database in the base class first, so it is set before the tracker and
        // user callbacks run.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the invalidation tracker's bookkeeping in this database so writes to the tracked
        // tables can be detected; query observers depend on it.
        internalInitInvalidationTracker(db);
        // User onOpen callbacks run last, after foreign keys are on and the tracker is ready.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Drops Room's FTS content-sync triggers before migration SQL runs, so that SQL is not
      // affected by them; createAllTables declares no FTS tables.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing to restore after a migration, because this schema declares no FTS tables and so no
      // sync triggers to recreate.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Compares the live schema with the expected layout, table by table in a fixed order, and
      // returns at the first mismatch with a result carrying both layouts; RoomOpenHelper reports
      // that as an error and the open fails. A valid result is returned only after all tables
      // matched. RoomOpenHelper calls this after running migrations.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Expected columns of local_sessions keyed by name; the map is sized for the 40 columns
        // put below. Column arguments are the name, declared type, NOT NULL flag, position in the
        // primary key, default value, and a marker saying the expectation comes from the entity.
        final HashMap<String, TableInfo.Column> _columnsLocalSessions = new HashMap<String, TableInfo.Column>(40);
        // id is the only primary-key column, so its position is 1 and every other column has 0; a
        // composite key would number its columns 1, 2 and so on.
        _columnsLocalSessions.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("character_id", new TableInfo.Column("character_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("system_prompt", new TableInfo.Column("system_prompt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("first_message", new TableInfo.Column("first_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("scenario", new TableInfo.Column("scenario", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("sender_name", new TableInfo.Column("sender_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("sender_avatar", new TableInfo.Column("sender_avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("character_name", new TableInfo.Column("character_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("character_avatar", new TableInfo.Column("character_avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("portrait", new TableInfo.Column("portrait", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Flags such as favorite, pinned and archived are expected as INTEGER NOT NULL; a file
        // where one of them is nullable fails the comparison.
        _columnsLocalSessions.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("pinned", new TableInfo.Column("pinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("archived", new TableInfo.Column("archived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("last_message", new TableInfo.Column("last_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("message_count", new TableInfo.Column("message_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("plot_mode", new TableInfo.Column("plot_mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("plot_realtime_sync", new TableInfo.Column("plot_realtime_sync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("plot_choice_style", new TableInfo.Column("plot_choice_style", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("plot_outline", new TableInfo.Column("plot_outline", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("user_persona", new TableInfo.Column("user_persona", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("auto_state_interval", new TableInfo.Column("auto_state_interval", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("disabled_prompt_keys", new TableInfo.Column("disabled_prompt_keys", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("custom_prompts", new TableInfo.Column("custom_prompts", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("prompt_stack_debug", new TableInfo.Column("prompt_stack_debug", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("composed_system_prompt", new TableInfo.Column("composed_system_prompt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("is_public", new TableInfo.Column("is_public", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("proactive_chat", new TableInfo.Column("proactive_chat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("tts_config", new TableInfo.Column("tts_config", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("share_config", new TableInfo.Column("share_config", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("archive_session_id", new TableInfo.Column("archive_session_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected default is the SQL text 'character' including its quotes, matching the
        // DEFAULT clause in createAllTables; a file whose column lacks that default fails
        // validation.
        _columnsLocalSessions.put("session_mode", new TableInfo.Column("session_mode", "TEXT", true, 0, "'character'", TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("group_id", new TableInfo.Column("group_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("character_ids", new TableInfo.Column("character_ids", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("group_config", new TableInfo.Column("group_config", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSessions.put("group_active_speaker", new TableInfo.Column("group_active_speaker", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Likewise group_turn_count must carry the default 0 in the file for validation to pass.
        _columnsLocalSessions.put("group_turn_count", new TableInfo.Column("group_turn_count", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys and no secondary indices are expected on local_sessions, so an extra
        // index added to the file by a migration makes the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalSessions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalSessions = new HashSet<TableInfo.Index>(0);
        // Bundles the expected name, columns, foreign keys and indices into one TableInfo for
        // comparison.
        final TableInfo _infoLocalSessions = new TableInfo("local_sessions", _columnsLocalSessions, _foreignKeysLocalSessions, _indicesLocalSessions);
        final TableInfo _existingLocalSessions = TableInfo.read(db, "local_sessions");
        // TableInfo.equals compares columns, foreign keys and indices; a missing table reads back
        // with no columns and fails here as well.
        if (!_infoLocalSessions.equals(_existingLocalSessions)) {
          // The message names the table and its entity class and prints expected and found
          // layouts, the first place to look when a migration leaves a type, nullability or
          // default different.
          return new RoomOpenHelper.ValidationResult(false, "local_sessions(com.selvoria.app.data.local.db.LocalSessionEntity).\n"
                  + " Expected:\n" + _infoLocalSessions + "\n"
                  + " Found:\n" + _existingLocalSessions);
        }
        // Expected layout of local_messages: 15 columns plus the cascading foreign key and the
        // session_id index, so a migration that drops either key or index fails validation.
        final HashMap<String, TableInfo.Column> _columnsLocalMessages = new HashMap<String, TableInfo.Column>(15);
        _columnsLocalMessages.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("role", new TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("reasoning_content", new TableInfo.Column("reasoning_content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("sender", new TableInfo.Column("sender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("input_tokens", new TableInfo.Column("input_tokens", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("output_tokens", new TableInfo.Column("output_tokens", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("audio_url", new TableInfo.Column("audio_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("thinking_cards", new TableInfo.Column("thinking_cards", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("tool_call_history", new TableInfo.Column("tool_call_history", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalMessages = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are the referenced table, the ON DELETE action, the ON UPDATE
        // action, then the local and referenced columns; deleting a session cascades, while
        // changing its id does nothing to messages.
        _foreignKeysLocalMessages.add(new TableInfo.ForeignKey("local_sessions", "CASCADE", "NO ACTION", Arrays.asList("session_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesLocalMessages = new HashSet<TableInfo.Index>(1);
        // Index arguments are the name, a uniqueness flag, the columns and their sort orders; the
        // name and columns must match what CREATE INDEX produced.
        _indicesLocalMessages.add(new TableInfo.Index("index_local_messages_session_id", false, Arrays.asList("session_id"), Arrays.asList("ASC")));
        final TableInfo _infoLocalMessages = new TableInfo("local_messages", _columnsLocalMessages, _foreignKeysLocalMessages, _indicesLocalMessages);
        final TableInfo _existingLocalMessages = TableInfo.read(db, "local_messages");
        if (!_infoLocalMessages.equals(_existingLocalMessages)) {
          return new RoomOpenHelper.ValidationResult(false, "local_messages(com.selvoria.app.data.local.db.LocalMessageEntity).\n"
                  + " Expected:\n" + _infoLocalMessages + "\n"
                  + " Found:\n" + _existingLocalMessages);
        }
        // Expected layout of local_characters: 19 columns, only id as primary key, and no foreign
        // keys or indices.
        final HashMap<String, TableInfo.Column> _columnsLocalCharacters = new HashMap<String, TableInfo.Column>(19);
        _columnsLocalCharacters.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacters.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacters.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacters.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacters.put("portrait", new TableInfo.Column("portrait", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacters.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacters.put("basic_info", new TableInfo.Column("basic_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacters.put("personality", new TableInfo.Column("personality", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacters.put("scenario", new TableInfo.Column("scenario", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacters.put("first_message", new TableInfo.Column("first_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacters.put("alternate_greetings", new TableInfo.Column("alternate_greetings", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacters.put("example_dialogues", new TableInfo.Column("example_dialogues", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacters.put("response_format", new TableInfo.Column("response_format", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacters.put("rules", new TableInfo.Column("rules", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacters.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacters.put("system_prompt", new TableInfo.Column("system_prompt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacters.put("greeting", new TableInfo.Column("greeting", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacters.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacters.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalCharacters = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalCharacters = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalCharacters = new TableInfo("local_characters", _columnsLocalCharacters, _foreignKeysLocalCharacters, _indicesLocalCharacters);
        final TableInfo _existingLocalCharacters = TableInfo.read(db, "local_characters");
        if (!_infoLocalCharacters.equals(_existingLocalCharacters)) {
          return new RoomOpenHelper.ValidationResult(false, "local_characters(com.selvoria.app.data.local.db.LocalCharacterEntity).\n"
                  + " Expected:\n" + _infoLocalCharacters + "\n"
                  + " Found:\n" + _existingLocalCharacters);
        }
        // Expected layout of local_world_books: character_id nullable, enabled required, no keys
        // or indices beyond the primary key.
        final HashMap<String, TableInfo.Column> _columnsLocalWorldBooks = new HashMap<String, TableInfo.Column>(7);
        _columnsLocalWorldBooks.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorldBooks.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorldBooks.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorldBooks.put("character_id", new TableInfo.Column("character_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorldBooks.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorldBooks.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorldBooks.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalWorldBooks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalWorldBooks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalWorldBooks = new TableInfo("local_world_books", _columnsLocalWorldBooks, _foreignKeysLocalWorldBooks, _indicesLocalWorldBooks);
        final TableInfo _existingLocalWorldBooks = TableInfo.read(db, "local_world_books");
        if (!_infoLocalWorldBooks.equals(_existingLocalWorldBooks)) {
          return new RoomOpenHelper.ValidationResult(false, "local_world_books(com.selvoria.app.data.local.db.LocalWorldBookEntity).\n"
                  + " Expected:\n" + _infoLocalWorldBooks + "\n"
                  + " Found:\n" + _existingLocalWorldBooks);
        }
        // Expected layout of local_world_book_entries; match_mode and entry_type must be NOT NULL
        // without defaults, as created.
        final HashMap<String, TableInfo.Column> _columnsLocalWorldBookEntries = new HashMap<String, TableInfo.Column>(17);
        _columnsLocalWorldBookEntries.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorldBookEntries.put("book_id", new TableInfo.Column("book_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorldBookEntries.put("keys", new TableInfo.Column("keys", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorldBookEntries.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorldBookEntries.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorldBookEntries.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorldBookEntries.put("constant", new TableInfo.Column("constant", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorldBookEntries.put("selective", new TableInfo.Column("selective", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorldBookEntries.put("insertion_order", new TableInfo.Column("insertion_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorldBookEntries.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorldBookEntries.put("position", new TableInfo.Column("position", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorldBookEntries.put("case_sensitive", new TableInfo.Column("case_sensitive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorldBookEntries.put("display_index", new TableInfo.Column("display_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorldBookEntries.put("trigger_sources_json", new TableInfo.Column("trigger_sources_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorldBookEntries.put("state_triggers_json", new TableInfo.Column("state_triggers_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorldBookEntries.put("match_mode", new TableInfo.Column("match_mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorldBookEntries.put("entry_type", new TableInfo.Column("entry_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalWorldBookEntries = new HashSet<TableInfo.ForeignKey>(1);
        // Same cascade rule as messages, here from local_world_books to entries through book_id.
        _foreignKeysLocalWorldBookEntries.add(new TableInfo.ForeignKey("local_world_books", "CASCADE", "NO ACTION", Arrays.asList("book_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesLocalWorldBookEntries = new HashSet<TableInfo.Index>(1);
        _indicesLocalWorldBookEntries.add(new TableInfo.Index("index_local_world_book_entries_book_id", false, Arrays.asList("book_id"), Arrays.asList("ASC")));
        final TableInfo _infoLocalWorldBookEntries = new TableInfo("local_world_book_entries", _columnsLocalWorldBookEntries, _foreignKeysLocalWorldBookEntries, _indicesLocalWorldBookEntries);
        final TableInfo _existingLocalWorldBookEntries = TableInfo.read(db, "local_world_book_entries");
        if (!_infoLocalWorldBookEntries.equals(_existingLocalWorldBookEntries)) {
          return new RoomOpenHelper.ValidationResult(false, "local_world_book_entries(com.selvoria.app.data.local.db.LocalWorldBookEntryEntity).\n"
                  + " Expected:\n" + _infoLocalWorldBookEntries + "\n"
                  + " Found:\n" + _existingLocalWorldBookEntries);
        }
        // Expected layout of local_ai_models, sized for its 49 columns; a migration that adds a
        // model setting must add the matching entry here, to the CREATE statement and to the
        // version number.
        final HashMap<String, TableInfo.Column> _columnsLocalAiModels = new HashMap<String, TableInfo.Column>(49);
        _columnsLocalAiModels.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("protocol", new TableInfo.Column("protocol", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("provider", new TableInfo.Column("provider", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("api_key", new TableInfo.Column("api_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("proxy_url", new TableInfo.Column("proxy_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("base_url", new TableInfo.Column("base_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("model", new TableInfo.Column("model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("purpose", new TableInfo.Column("purpose", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // temperature and the other optional sampling values are expected nullable (false); a
        // migration that made one NOT NULL would fail here.
        _columnsLocalAiModels.put("temperature", new TableInfo.Column("temperature", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("max_tokens", new TableInfo.Column("max_tokens", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("max_context_length", new TableInfo.Column("max_context_length", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("top_p", new TableInfo.Column("top_p", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("append_base_url_path", new TableInfo.Column("append_base_url_path", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("supports_tools", new TableInfo.Column("supports_tools", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("supports_reasoning", new TableInfo.Column("supports_reasoning", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("supports_stream", new TableInfo.Column("supports_stream", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("tts_provider", new TableInfo.Column("tts_provider", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("tts_url", new TableInfo.Column("tts_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("tts_model", new TableInfo.Column("tts_model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("tts_voice", new TableInfo.Column("tts_voice", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("tts_speed", new TableInfo.Column("tts_speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("tts_pitch", new TableInfo.Column("tts_pitch", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("tts_volume", new TableInfo.Column("tts_volume", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("tts_format", new TableInfo.Column("tts_format", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("tts_upload_url", new TableInfo.Column("tts_upload_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("tts_headers", new TableInfo.Column("tts_headers", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("tts_body_template", new TableInfo.Column("tts_body_template", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("tts_resource_id", new TableInfo.Column("tts_resource_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("tts_ref_audio", new TableInfo.Column("tts_ref_audio", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("tts_user", new TableInfo.Column("tts_user", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("stt_provider", new TableInfo.Column("stt_provider", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("stt_url", new TableInfo.Column("stt_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("stt_model", new TableInfo.Column("stt_model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("stt_headers", new TableInfo.Column("stt_headers", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("dimensions", new TableInfo.Column("dimensions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("size", new TableInfo.Column("size", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("prompt_template", new TableInfo.Column("prompt_template", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("token_limit_daily", new TableInfo.Column("token_limit_daily", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("token_limit_weekly", new TableInfo.Column("token_limit_weekly", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("failover_timeout", new TableInfo.Column("failover_timeout", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("input_price", new TableInfo.Column("input_price", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("output_price", new TableInfo.Column("output_price", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalAiModels.put("oauth_account_id", new TableInfo.Column("oauth_account_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalAiModels = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalAiModels = new HashSet<TableInfo.Index>(1);
        // The only expected index is non-unique (false), so two models with the same
        // oauth_account_id pass both SQLite and this check.
        _indicesLocalAiModels.add(new TableInfo.Index("index_local_ai_models_oauth_account_id", false, Arrays.asList("oauth_account_id"), Arrays.asList("ASC")));
        final TableInfo _infoLocalAiModels = new TableInfo("local_ai_models", _columnsLocalAiModels, _foreignKeysLocalAiModels, _indicesLocalAiModels);
        final TableInfo _existingLocalAiModels = TableInfo.read(db, "local_ai_models");
        if (!_infoLocalAiModels.equals(_existingLocalAiModels)) {
          return new RoomOpenHelper.ValidationResult(false, "local_ai_models(com.selvoria.app.data.local.db.LocalAiModelEntity).\n"
                  + " Expected:\n" + _infoLocalAiModels + "\n"
                  + " Found:\n" + _existingLocalAiModels);
        }
        // Expected layout of local_failover_health, where model_id holds primary-key position 1
        // instead of an id column.
        final HashMap<String, TableInfo.Column> _columnsLocalFailoverHealth = new HashMap<String, TableInfo.Column>(7);
        _columnsLocalFailoverHealth.put("model_id", new TableInfo.Column("model_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalFailoverHealth.put("consecutive_failures", new TableInfo.Column("consecutive_failures", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalFailoverHealth.put("last_failure_code", new TableInfo.Column("last_failure_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalFailoverHealth.put("last_failure_at_ms", new TableInfo.Column("last_failure_at_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalFailoverHealth.put("cooldown_until_ms", new TableInfo.Column("cooldown_until_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalFailoverHealth.put("daily_failures", new TableInfo.Column("daily_failures", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalFailoverHealth.put("daily_failures_date", new TableInfo.Column("daily_failures_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalFailoverHealth = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalFailoverHealth = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalFailoverHealth = new TableInfo("local_failover_health", _columnsLocalFailoverHealth, _foreignKeysLocalFailoverHealth, _indicesLocalFailoverHealth);
        final TableInfo _existingLocalFailoverHealth = TableInfo.read(db, "local_failover_health");
        if (!_infoLocalFailoverHealth.equals(_existingLocalFailoverHealth)) {
          return new RoomOpenHelper.ValidationResult(false, "local_failover_health(com.selvoria.app.data.local.db.LocalFailoverHealthEntity).\n"
                  + " Expected:\n" + _infoLocalFailoverHealth + "\n"
                  + " Found:\n" + _existingLocalFailoverHealth);
        }
        // Expected layout of local_character_states, including its unique two-column index.
        final HashMap<String, TableInfo.Column> _columnsLocalCharacterStates = new HashMap<String, TableInfo.Column>(5);
        _columnsLocalCharacterStates.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacterStates.put("character_id", new TableInfo.Column("character_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacterStates.put("scope_id", new TableInfo.Column("scope_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacterStates.put("data_json", new TableInfo.Column("data_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacterStates.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalCharacterStates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalCharacterStates = new HashSet<TableInfo.Index>(1);
        // true marks the index unique; a file holding a non-unique index with the same name and
        // columns fails validation.
        _indicesLocalCharacterStates.add(new TableInfo.Index("index_local_character_states_character_id_scope_id", true, Arrays.asList("character_id", "scope_id"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoLocalCharacterStates = new TableInfo("local_character_states", _columnsLocalCharacterStates, _foreignKeysLocalCharacterStates, _indicesLocalCharacterStates);
        final TableInfo _existingLocalCharacterStates = TableInfo.read(db, "local_character_states");
        if (!_infoLocalCharacterStates.equals(_existingLocalCharacterStates)) {
          return new RoomOpenHelper.ValidationResult(false, "local_character_states(com.selvoria.app.data.local.db.LocalCharacterStateEntity).\n"
                  + " Expected:\n" + _infoLocalCharacterStates + "\n"
                  + " Found:\n" + _existingLocalCharacterStates);
        }
        // Expected layout of local_relationship_states, mirroring the character-state check with
        // target_id.
        final HashMap<String, TableInfo.Column> _columnsLocalRelationshipStates = new HashMap<String, TableInfo.Column>(5);
        _columnsLocalRelationshipStates.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRelationshipStates.put("character_id", new TableInfo.Column("character_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRelationshipStates.put("target_id", new TableInfo.Column("target_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRelationshipStates.put("data_json", new TableInfo.Column("data_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalRelationshipStates.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalRelationshipStates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalRelationshipStates = new HashSet<TableInfo.Index>(1);
        // The column order character_id then target_id is part of the comparison; an index with
        // the columns reversed counts as different.
        _indicesLocalRelationshipStates.add(new TableInfo.Index("index_local_relationship_states_character_id_target_id", true, Arrays.asList("character_id", "target_id"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoLocalRelationshipStates = new TableInfo("local_relationship_states", _columnsLocalRelationshipStates, _foreignKeysLocalRelationshipStates, _indicesLocalRelationshipStates);
        final TableInfo _existingLocalRelationshipStates = TableInfo.read(db, "local_relationship_states");
        if (!_infoLocalRelationshipStates.equals(_existingLocalRelationshipStates)) {
          return new RoomOpenHelper.ValidationResult(false, "local_relationship_states(com.selvoria.app.data.local.db.LocalRelationshipStateEntity).\n"
                  + " Expected:\n" + _infoLocalRelationshipStates + "\n"
                  + " Found:\n" + _existingLocalRelationshipStates);
        }
        // Expected layout of local_character_memories with 17 columns; version is required while
        // updated_at is nullable.
        final HashMap<String, TableInfo.Column> _columnsLocalCharacterMemories = new HashMap<String, TableInfo.Column>(17);
        _columnsLocalCharacterMemories.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacterMemories.put("character_id", new TableInfo.Column("character_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacterMemories.put("target_id", new TableInfo.Column("target_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacterMemories.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacterMemories.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacterMemories.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacterMemories.put("summary", new TableInfo.Column("summary", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacterMemories.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacterMemories.put("importance", new TableInfo.Column("importance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacterMemories.put("emotion_impact", new TableInfo.Column("emotion_impact", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacterMemories.put("source_turn_id", new TableInfo.Column("source_turn_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacterMemories.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacterMemories.put("expires_at", new TableInfo.Column("expires_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacterMemories.put("memory_path", new TableInfo.Column("memory_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacterMemories.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacterMemories.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalCharacterMemories.put("conversation_id", new TableInfo.Column("conversation_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalCharacterMemories = new HashSet<TableInfo.ForeignKey>(0);
        // The six expected indices must match the file exactly, so adding or removing an index in
        // a migration means changing this set and the CREATE INDEX statements together.
        final HashSet<TableInfo.Index> _indicesLocalCharacterMemories = new HashSet<TableInfo.Index>(6);
        _indicesLocalCharacterMemories.add(new TableInfo.Index("index_local_character_memories_character_id", false, Arrays.asList("character_id"), Arrays.asList("ASC")));
        _indicesLocalCharacterMemories.add(new TableInfo.Index("index_local_character_memories_target_id", false, Arrays.asList("target_id"), Arrays.asList("ASC")));
        _indicesLocalCharacterMemories.add(new TableInfo.Index("index_local_character_memories_character_id_target_id", false, Arrays.asList("character_id", "target_id"), Arrays.asList("ASC", "ASC")));
        _indicesLocalCharacterMemories.add(new TableInfo.Index("index_local_character_memories_character_id_category", false, Arrays.asList("character_id", "category"), Arrays.asList("ASC", "ASC")));
        _indicesLocalCharacterMemories.add(new TableInfo.Index("index_local_character_memories_character_id_target_id_category", false, Arrays.asList("character_id", "target_id", "category"), Arrays.asList("ASC", "ASC", "ASC")));
        _indicesLocalCharacterMemories.add(new TableInfo.Index("index_local_character_memories_memory_path", false, Arrays.asList("memory_path"), Arrays.asList("ASC")));
        final TableInfo _infoLocalCharacterMemories = new TableInfo("local_character_memories", _columnsLocalCharacterMemories, _foreignKeysLocalCharacterMemories, _indicesLocalCharacterMemories);
        final TableInfo _existingLocalCharacterMemories = TableInfo.read(db, "local_character_memories");
        if (!_infoLocalCharacterMemories.equals(_existingLocalCharacterMemories)) {
          return new RoomOpenHelper.ValidationResult(false, "local_character_memories(com.selvoria.app.data.local.db.LocalCharacterMemoryEntity).\n"
                  + " Expected:\n" + _infoLocalCharacterMemories + "\n"
                  + " Found:\n" + _existingLocalCharacterMemories);
        }
        // Expected layout of local_state_snapshots with 18 columns; mood_intensity is the one REAL
        // column.
        final HashMap<String, TableInfo.Column> _columnsLocalStateSnapshots = new HashMap<String, TableInfo.Column>(18);
        _columnsLocalStateSnapshots.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalStateSnapshots.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalStateSnapshots.put("character_id", new TableInfo.Column("character_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalStateSnapshots.put("target_id", new TableInfo.Column("target_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalStateSnapshots.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalStateSnapshots.put("mood", new TableInfo.Column("mood", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalStateSnapshots.put("mood_intensity", new TableInfo.Column("mood_intensity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalStateSnapshots.put("energy", new TableInfo.Column("energy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalStateSnapshots.put("affection", new TableInfo.Column("affection", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalStateSnapshots.put("trust", new TableInfo.Column("trust", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalStateSnapshots.put("familiarity", new TableInfo.Column("familiarity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalStateSnapshots.put("dependency", new TableInfo.Column("dependency", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalStateSnapshots.put("security", new TableInfo.Column("security", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalStateSnapshots.put("jealousy", new TableInfo.Column("jealousy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalStateSnapshots.put("quality_scores_json", new TableInfo.Column("quality_scores_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalStateSnapshots.put("trigger_type", new TableInfo.Column("trigger_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalStateSnapshots.put("user_message", new TableInfo.Column("user_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalStateSnapshots.put("assistant_message", new TableInfo.Column("assistant_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalStateSnapshots = new HashSet<TableInfo.ForeignKey>(0);
        // Two expected indices: one on session_id and one on (character_id, target_id).
        final HashSet<TableInfo.Index> _indicesLocalStateSnapshots = new HashSet<TableInfo.Index>(2);
        _indicesLocalStateSnapshots.add(new TableInfo.Index("index_local_state_snapshots_session_id", false, Arrays.asList("session_id"), Arrays.asList("ASC")));
        _indicesLocalStateSnapshots.add(new TableInfo.Index("index_local_state_snapshots_character_id_target_id", false, Arrays.asList("character_id", "target_id"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoLocalStateSnapshots = new TableInfo("local_state_snapshots", _columnsLocalStateSnapshots, _foreignKeysLocalStateSnapshots, _indicesLocalStateSnapshots);
        final TableInfo _existingLocalStateSnapshots = TableInfo.read(db, "local_state_snapshots");
        if (!_infoLocalStateSnapshots.equals(_existingLocalStateSnapshots)) {
          return new RoomOpenHelper.ValidationResult(false, "local_state_snapshots(com.selvoria.app.data.local.db.LocalStateSnapshotEntity).\n"
                  + " Expected:\n" + _infoLocalStateSnapshots + "\n"
                  + " Found:\n" + _existingLocalStateSnapshots);
        }
        // Expected layout of local_hooks with 19 columns and no secondary indices.
        final HashMap<String, TableInfo.Column> _columnsLocalHooks = new HashMap<String, TableInfo.Column>(19);
        _columnsLocalHooks.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHooks.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHooks.put("event", new TableInfo.Column("event", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHooks.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHooks.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHooks.put("scope", new TableInfo.Column("scope", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHooks.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHooks.put("actions_json", new TableInfo.Column("actions_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHooks.put("conditions_json", new TableInfo.Column("conditions_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHooks.put("permissions_json", new TableInfo.Column("permissions_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHooks.put("timeout_ms", new TableInfo.Column("timeout_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHooks.put("max_retries", new TableInfo.Column("max_retries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHooks.put("trigger_mode", new TableInfo.Column("trigger_mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHooks.put("condition_logic", new TableInfo.Column("condition_logic", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHooks.put("character_id", new TableInfo.Column("character_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHooks.put("conversation_id", new TableInfo.Column("conversation_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHooks.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHooks.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHooks.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalHooks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalHooks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalHooks = new TableInfo("local_hooks", _columnsLocalHooks, _foreignKeysLocalHooks, _indicesLocalHooks);
        final TableInfo _existingLocalHooks = TableInfo.read(db, "local_hooks");
        if (!_infoLocalHooks.equals(_existingLocalHooks)) {
          return new RoomOpenHelper.ValidationResult(false, "local_hooks(com.selvoria.app.data.local.db.LocalHookEntity).\n"
                  + " Expected:\n" + _infoLocalHooks + "\n"
                  + " Found:\n" + _existingLocalHooks);
        }
        // Expected layout of local_hook_logs with its two single-column indices on hook_id and
        // created_at.
        final HashMap<String, TableInfo.Column> _columnsLocalHookLogs = new HashMap<String, TableInfo.Column>(10);
        _columnsLocalHookLogs.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHookLogs.put("hook_id", new TableInfo.Column("hook_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHookLogs.put("event_id", new TableInfo.Column("event_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHookLogs.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHookLogs.put("actions_executed", new TableInfo.Column("actions_executed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHookLogs.put("error", new TableInfo.Column("error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHookLogs.put("duration_ms", new TableInfo.Column("duration_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHookLogs.put("conversation_id", new TableInfo.Column("conversation_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHookLogs.put("event_type", new TableInfo.Column("event_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalHookLogs.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalHookLogs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalHookLogs = new HashSet<TableInfo.Index>(2);
        _indicesLocalHookLogs.add(new TableInfo.Index("index_local_hook_logs_hook_id", false, Arrays.asList("hook_id"), Arrays.asList("ASC")));
        _indicesLocalHookLogs.add(new TableInfo.Index("index_local_hook_logs_created_at", false, Arrays.asList("created_at"), Arrays.asList("ASC")));
        final TableInfo _infoLocalHookLogs = new TableInfo("local_hook_logs", _columnsLocalHookLogs, _foreignKeysLocalHookLogs, _indicesLocalHookLogs);
        final TableInfo _existingLocalHookLogs = TableInfo.read(db, "local_hook_logs");
        if (!_infoLocalHookLogs.equals(_existingLocalHookLogs)) {
          return new RoomOpenHelper.ValidationResult(false, "local_hook_logs(com.selvoria.app.data.local.db.LocalHookLogEntity).\n"
                  + " Expected:\n" + _infoLocalHookLogs + "\n"
                  + " Found:\n" + _existingLocalHookLogs);
        }
        // Expected layout of local_tasks with 14 columns and no secondary indices.
        final HashMap<String, TableInfo.Column> _columnsLocalTasks = new HashMap<String, TableInfo.Column>(14);
        _columnsLocalTasks.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalTasks.put("kind", new TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalTasks.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalTasks.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalTasks.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalTasks.put("trigger", new TableInfo.Column("trigger", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalTasks.put("config_json", new TableInfo.Column("config_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalTasks.put("target_session_id", new TableInfo.Column("target_session_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalTasks.put("prompt", new TableInfo.Column("prompt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalTasks.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalTasks.put("last_run", new TableInfo.Column("last_run", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalTasks.put("next_run", new TableInfo.Column("next_run", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalTasks.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalTasks.put("last_error", new TableInfo.Column("last_error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalTasks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalTasks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalTasks = new TableInfo("local_tasks", _columnsLocalTasks, _foreignKeysLocalTasks, _indicesLocalTasks);
        final TableInfo _existingLocalTasks = TableInfo.read(db, "local_tasks");
        if (!_infoLocalTasks.equals(_existingLocalTasks)) {
          return new RoomOpenHelper.ValidationResult(false, "local_tasks(com.selvoria.app.data.local.db.LocalTaskEntity).\n"
                  + " Expected:\n" + _infoLocalTasks + "\n"
                  + " Found:\n" + _existingLocalTasks);
        }
        // Expected layout of local_workflows, including the nullable session_id.
        final HashMap<String, TableInfo.Column> _columnsLocalWorkflows = new HashMap<String, TableInfo.Column>(12);
        _columnsLocalWorkflows.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorkflows.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorkflows.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorkflows.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorkflows.put("trigger", new TableInfo.Column("trigger", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorkflows.put("config_json", new TableInfo.Column("config_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorkflows.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorkflows.put("session_id", new TableInfo.Column("session_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorkflows.put("last_run", new TableInfo.Column("last_run", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorkflows.put("next_run", new TableInfo.Column("next_run", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorkflows.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalWorkflows.put("last_error", new TableInfo.Column("last_error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalWorkflows = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalWorkflows = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalWorkflows = new TableInfo("local_workflows", _columnsLocalWorkflows, _foreignKeysLocalWorkflows, _indicesLocalWorkflows);
        final TableInfo _existingLocalWorkflows = TableInfo.read(db, "local_workflows");
        if (!_infoLocalWorkflows.equals(_existingLocalWorkflows)) {
          return new RoomOpenHelper.ValidationResult(false, "local_workflows(com.selvoria.app.data.local.db.LocalWorkflowEntity).\n"
                  + " Expected:\n" + _infoLocalWorkflows + "\n"
                  + " Found:\n" + _existingLocalWorkflows);
        }
        // Expected layout of local_skills; aliases_json must be NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsLocalSkills = new HashMap<String, TableInfo.Column>(7);
        _columnsLocalSkills.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSkills.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSkills.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSkills.put("aliases_json", new TableInfo.Column("aliases_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSkills.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSkills.put("parameters_json", new TableInfo.Column("parameters_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalSkills.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalSkills = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalSkills = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalSkills = new TableInfo("local_skills", _columnsLocalSkills, _foreignKeysLocalSkills, _indicesLocalSkills);
        final TableInfo _existingLocalSkills = TableInfo.read(db, "local_skills");
        if (!_infoLocalSkills.equals(_existingLocalSkills)) {
          return new RoomOpenHelper.ValidationResult(false, "local_skills(com.selvoria.app.data.local.db.LocalSkillEntity).\n"
                  + " Expected:\n" + _infoLocalSkills + "\n"
                  + " Found:\n" + _existingLocalSkills);
        }
        // Expected layout of local_tools with the required builtin flag.
        final HashMap<String, TableInfo.Column> _columnsLocalTools = new HashMap<String, TableInfo.Column>(8);
        _columnsLocalTools.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalTools.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalTools.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalTools.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalTools.put("parameters_json", new TableInfo.Column("parameters_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalTools.put("implementation_json", new TableInfo.Column("implementation_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalTools.put("builtin", new TableInfo.Column("builtin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalTools.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalTools = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalTools = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalTools = new TableInfo("local_tools", _columnsLocalTools, _foreignKeysLocalTools, _indicesLocalTools);
        final TableInfo _existingLocalTools = TableInfo.read(db, "local_tools");
        if (!_infoLocalTools.equals(_existingLocalTools)) {
          return new RoomOpenHelper.ValidationResult(false, "local_tools(com.selvoria.app.data.local.db.LocalToolEntity).\n"
                  + " Expected:\n" + _infoLocalTools + "\n"
                  + " Found:\n" + _existingLocalTools);
        }
        // Expected layout of local_mcp_servers with 16 columns.
        final HashMap<String, TableInfo.Column> _columnsLocalMcpServers = new HashMap<String, TableInfo.Column>(16);
        _columnsLocalMcpServers.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMcpServers.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMcpServers.put("transport", new TableInfo.Column("transport", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMcpServers.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMcpServers.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMcpServers.put("auto_connect", new TableInfo.Column("auto_connect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMcpServers.put("connected", new TableInfo.Column("connected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMcpServers.put("tool_count", new TableInfo.Column("tool_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMcpServers.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMcpServers.put("headers_json", new TableInfo.Column("headers_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMcpServers.put("command", new TableInfo.Column("command", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMcpServers.put("args_json", new TableInfo.Column("args_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMcpServers.put("env_json", new TableInfo.Column("env_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMcpServers.put("builtin", new TableInfo.Column("builtin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMcpServers.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMcpServers.put("last_connected_at", new TableInfo.Column("last_connected_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalMcpServers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalMcpServers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalMcpServers = new TableInfo("local_mcp_servers", _columnsLocalMcpServers, _foreignKeysLocalMcpServers, _indicesLocalMcpServers);
        final TableInfo _existingLocalMcpServers = TableInfo.read(db, "local_mcp_servers");
        if (!_infoLocalMcpServers.equals(_existingLocalMcpServers)) {
          return new RoomOpenHelper.ValidationResult(false, "local_mcp_servers(com.selvoria.app.data.local.db.LocalMcpServerEntity).\n"
                  + " Expected:\n" + _infoLocalMcpServers + "\n"
                  + " Found:\n" + _existingLocalMcpServers);
        }
        // Expected layout of local_api_keys; its five columns are all NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsLocalApiKeys = new HashMap<String, TableInfo.Column>(5);
        _columnsLocalApiKeys.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalApiKeys.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalApiKeys.put("key", new TableInfo.Column("key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalApiKeys.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalApiKeys.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalApiKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalApiKeys = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalApiKeys = new TableInfo("local_api_keys", _columnsLocalApiKeys, _foreignKeysLocalApiKeys, _indicesLocalApiKeys);
        final TableInfo _existingLocalApiKeys = TableInfo.read(db, "local_api_keys");
        if (!_infoLocalApiKeys.equals(_existingLocalApiKeys)) {
          return new RoomOpenHelper.ValidationResult(false, "local_api_keys(com.selvoria.app.data.local.db.LocalApiKeyEntity).\n"
                  + " Expected:\n" + _infoLocalApiKeys + "\n"
                  + " Found:\n" + _existingLocalApiKeys);
        }
        // Expected layout of local_message_favorites with its session_id index and no foreign key.
        final HashMap<String, TableInfo.Column> _columnsLocalMessageFavorites = new HashMap<String, TableInfo.Column>(5);
        _columnsLocalMessageFavorites.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessageFavorites.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessageFavorites.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessageFavorites.put("message_ids_json", new TableInfo.Column("message_ids_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessageFavorites.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalMessageFavorites = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalMessageFavorites = new HashSet<TableInfo.Index>(1);
        _indicesLocalMessageFavorites.add(new TableInfo.Index("index_local_message_favorites_session_id", false, Arrays.asList("session_id"), Arrays.asList("ASC")));
        final TableInfo _infoLocalMessageFavorites = new TableInfo("local_message_favorites", _columnsLocalMessageFavorites, _foreignKeysLocalMessageFavorites, _indicesLocalMessageFavorites);
        final TableInfo _existingLocalMessageFavorites = TableInfo.read(db, "local_message_favorites");
        if (!_infoLocalMessageFavorites.equals(_existingLocalMessageFavorites)) {
          return new RoomOpenHelper.ValidationResult(false, "local_message_favorites(com.selvoria.app.data.local.db.LocalMessageFavoriteEntity).\n"
                  + " Expected:\n" + _infoLocalMessageFavorites + "\n"
                  + " Found:\n" + _existingLocalMessageFavorites);
        }
        // Expected layout of local_oauth_accounts; expires_at is the only nullable column and the
        // only INTEGER besides the primary key being TEXT.
        final HashMap<String, TableInfo.Column> _columnsLocalOauthAccounts = new HashMap<String, TableInfo.Column>(9);
        _columnsLocalOauthAccounts.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalOauthAccounts.put("provider", new TableInfo.Column("provider", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalOauthAccounts.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalOauthAccounts.put("encrypted_credentials", new TableInfo.Column("encrypted_credentials", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalOauthAccounts.put("metadata_json", new TableInfo.Column("metadata_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalOauthAccounts.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalOauthAccounts.put("expires_at", new TableInfo.Column("expires_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalOauthAccounts.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalOauthAccounts.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalOauthAccounts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalOauthAccounts = new HashSet<TableInfo.Index>(1);
        _indicesLocalOauthAccounts.add(new TableInfo.Index("index_local_oauth_accounts_provider", false, Arrays.asList("provider"), Arrays.asList("ASC")));
        final TableInfo _infoLocalOauthAccounts = new TableInfo("local_oauth_accounts", _columnsLocalOauthAccounts, _foreignKeysLocalOauthAccounts, _indicesLocalOauthAccounts);
        final TableInfo _existingLocalOauthAccounts = TableInfo.read(db, "local_oauth_accounts");
        if (!_infoLocalOauthAccounts.equals(_existingLocalOauthAccounts)) {
          return new RoomOpenHelper.ValidationResult(false, "local_oauth_accounts(com.selvoria.app.data.local.db.LocalOAuthAccountEntity).\n"
                  + " Expected:\n" + _infoLocalOauthAccounts + "\n"
                  + " Found:\n" + _existingLocalOauthAccounts);
        }
        // Expected layout of local_knowledge_documents with no indices beyond the primary key.
        final HashMap<String, TableInfo.Column> _columnsLocalKnowledgeDocuments = new HashMap<String, TableInfo.Column>(9);
        _columnsLocalKnowledgeDocuments.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalKnowledgeDocuments.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalKnowledgeDocuments.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalKnowledgeDocuments.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalKnowledgeDocuments.put("tags_json", new TableInfo.Column("tags_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalKnowledgeDocuments.put("metadata_json", new TableInfo.Column("metadata_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalKnowledgeDocuments.put("indexed", new TableInfo.Column("indexed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalKnowledgeDocuments.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalKnowledgeDocuments.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalKnowledgeDocuments = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalKnowledgeDocuments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalKnowledgeDocuments = new TableInfo("local_knowledge_documents", _columnsLocalKnowledgeDocuments, _foreignKeysLocalKnowledgeDocuments, _indicesLocalKnowledgeDocuments);
        final TableInfo _existingLocalKnowledgeDocuments = TableInfo.read(db, "local_knowledge_documents");
        if (!_infoLocalKnowledgeDocuments.equals(_existingLocalKnowledgeDocuments)) {
          return new RoomOpenHelper.ValidationResult(false, "local_knowledge_documents(com.selvoria.app.data.local.db.LocalKnowledgeDocumentEntity).\n"
                  + " Expected:\n" + _infoLocalKnowledgeDocuments + "\n"
                  + " Found:\n" + _existingLocalKnowledgeDocuments);
        }
        // Expected layout of local_knowledge_chunks: five columns, a cascading foreign key and two
        // indices.
        final HashMap<String, TableInfo.Column> _columnsLocalKnowledgeChunks = new HashMap<String, TableInfo.Column>(5);
        _columnsLocalKnowledgeChunks.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalKnowledgeChunks.put("document_id", new TableInfo.Column("document_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalKnowledgeChunks.put("chunk_index", new TableInfo.Column("chunk_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalKnowledgeChunks.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalKnowledgeChunks.put("embedding_json", new TableInfo.Column("embedding_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalKnowledgeChunks = new HashSet<TableInfo.ForeignKey>(1);
        // Deleting a document cascades to its chunks through document_id; changing a document's id
        // does nothing to them.
        _foreignKeysLocalKnowledgeChunks.add(new TableInfo.ForeignKey("local_knowledge_documents", "CASCADE", "NO ACTION", Arrays.asList("document_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesLocalKnowledgeChunks = new HashSet<TableInfo.Index>(2);
        _indicesLocalKnowledgeChunks.add(new TableInfo.Index("index_local_knowledge_chunks_document_id", false, Arrays.asList("document_id"), Arrays.asList("ASC")));
        // The composite index is unique while the single-column one is not, and both have to be
        // present for the check to pass.
        _indicesLocalKnowledgeChunks.add(new TableInfo.Index("index_local_knowledge_chunks_document_id_chunk_index", true, Arrays.asList("document_id", "chunk_index"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoLocalKnowledgeChunks = new TableInfo("local_knowledge_chunks", _columnsLocalKnowledgeChunks, _foreignKeysLocalKnowledgeChunks, _indicesLocalKnowledgeChunks);
        final TableInfo _existingLocalKnowledgeChunks = TableInfo.read(db, "local_knowledge_chunks");
        if (!_infoLocalKnowledgeChunks.equals(_existingLocalKnowledgeChunks)) {
          return new RoomOpenHelper.ValidationResult(false, "local_knowledge_chunks(com.selvoria.app.data.local.db.LocalKnowledgeChunkEntity).\n"
                  + " Expected:\n" + _infoLocalKnowledgeChunks + "\n"
                  + " Found:\n" + _existingLocalKnowledgeChunks);
        }
        // Reached only when no table returned early; the valid result lets the open continue.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "272cb53ac7c49e02abf9b6375a1a7612", "441a73d6ff6494d8302e3731146beee8");
    // The helper configuration takes the context and file name from the builder configuration and
    // uses the RoomOpenHelper above as its callback; for the framework helper a null name means an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory from the builder creates the actual helper; the schema callbacks above run
    // later, when that helper first opens the file.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the tables whose writes notify query observers; a table left out could still be written,
  // but observers of queries on it would receive no change notice.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because this schema has no FTS tables whose writes would need mapping to a content
    // table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty because no database views are declared, so no view has to be mapped to its underlying
    // tables.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Each table created in createAllTables appears here, so observers of queries on any of them
    // are notified of writes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "local_sessions","local_messages","local_characters","local_world_books","local_world_book_entries","local_ai_models","local_failover_health","local_character_states","local_relationship_states","local_character_memories","local_state_snapshots","local_hooks","local_hook_logs","local_tasks","local_workflows","local_skills","local_tools","local_mcp_servers","local_api_keys","local_message_favorites","local_oauth_accounts","local_knowledge_documents","local_knowledge_chunks");
  }

  // Deletes the rows of the entity tables in one transaction and then compacts the file; the
  // schema and the identity row stay in place.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    // Gets the writable database, which can trigger creation or migration if the file has not been
    // opened yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The base class transaction start also syncs the invalidation tracker, so observers learn
      // of the deletions once the transaction ends.
      super.beginTransaction();
      // Parents are deleted before children here, local_sessions before local_messages for
      // example; deferring the foreign-key check to commit keeps an intermediate state from
      // failing, and at commit the child tables are empty too, so the check passes.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // With foreign keys on, this delete's cascade already removes the session messages, so the
      // next statement finds fewer or no rows.
      _db.execSQL("DELETE FROM `local_sessions`");
      _db.execSQL("DELETE FROM `local_messages`");
      _db.execSQL("DELETE FROM `local_characters`");
      _db.execSQL("DELETE FROM `local_world_books`");
      _db.execSQL("DELETE FROM `local_world_book_entries`");
      _db.execSQL("DELETE FROM `local_ai_models`");
      _db.execSQL("DELETE FROM `local_failover_health`");
      _db.execSQL("DELETE FROM `local_character_states`");
      _db.execSQL("DELETE FROM `local_relationship_states`");
      _db.execSQL("DELETE FROM `local_character_memories`");
      _db.execSQL("DELETE FROM `local_state_snapshots`");
      _db.execSQL("DELETE FROM `local_hooks`");
      _db.execSQL("DELETE FROM `local_hook_logs`");
      _db.execSQL("DELETE FROM `local_tasks`");
      _db.execSQL("DELETE FROM `local_workflows`");
      _db.execSQL("DELETE FROM `local_skills`");
      _db.execSQL("DELETE FROM `local_tools`");
      _db.execSQL("DELETE FROM `local_mcp_servers`");
      _db.execSQL("DELETE FROM `local_api_keys`");
      _db.execSQL("DELETE FROM `local_message_favorites`");
      _db.execSQL("DELETE FROM `local_oauth_accounts`");
      _db.execSQL("DELETE FROM `local_knowledge_documents`");
      _db.execSQL("DELETE FROM `local_knowledge_chunks`");
      // Marks the deletions for commit; if any DELETE throws, this is skipped and endTransaction
      // rolls them back.
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction ends and the connection is released even when a
      // statement failed.
      super.endTransaction();
      // A full WAL checkpoint writes committed pages into the main file before VACUUM; the
      // returned cursor is closed at once because only the side effect matters. This also runs
      // after a rollback.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while a caller still holds an
      // outer one, and the file keeps its size until a later vacuum.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation needs; when the database
  // is built, Room checks that the builder supplied an instance of each listed converter and fails
  // otherwise.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // The map is filled with one entry per DAO getter below; a new DAO needs its entry here as
    // well as a field and getter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each list comes from the DAO implementation's static getRequiredConverters, so the set of
    // converters is decided there.
    _typeConvertersMap.put(SessionDao.class, SessionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MessageDao.class, MessageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CharacterDao.class, CharacterDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WorldBookDao.class, WorldBookDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AiModelDao.class, AiModelDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FailoverHealthDao.class, FailoverHealthDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CharacterStateDao.class, CharacterStateDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RelationshipDao.class, RelationshipDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MemoryDao.class, MemoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StateSnapshotDao.class, StateSnapshotDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HookDao.class, HookDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HookLogDao.class, HookLogDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TaskDao.class, TaskDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WorkflowDao.class, WorkflowDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SkillDao.class, SkillDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ToolDao.class, ToolDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(McpServerDao.class, McpServerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ApiKeyDao.class, ApiKeyDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OAuthAccountDao.class, OAuthAccountDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MessageFavoriteDao.class, MessageFavoriteDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(KnowledgeDao.class, KnowledgeDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs are needed, so the builder does not have to provide any.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Returned empty; Room compares it with the specs handed in and has nothing to match.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // No automatic migrations are declared, so bringing an older file to version 29 depends on
  // migrations added through the builder or on destructive fallback.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Returned empty, so Room adds no migrations of its own to those from the builder.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked locking: the unlocked read skips the lock once the DAO exists, and the second
  // check under the lock stops two threads that both saw null from building two DAOs. The DAO is
  // bound to this database and reused for its life.
  @Override
  public SessionDao sessionDao() {
    if (_sessionDao != null) {
      return _sessionDao;
    } else {
      // Locks on the database object itself, which every DAO getter here shares, so building one
      // DAO briefly blocks the first creation of the others.
      synchronized(this) {
        // Re-read under the lock, because another thread may have stored an instance after the
        // unlocked check saw null.
        if(_sessionDao == null) {
          _sessionDao = new SessionDao_Impl(this);
        }
        // Returns inside the lock, so the caller gets whichever instance was stored first.
        return _sessionDao;
      }
    }
  }

  // Same lazy pattern. Inserts through this DAO need a session row with the referenced id while
  // foreign keys are on, and its rows disappear when their session is deleted.
  @Override
  public MessageDao messageDao() {
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
        return _messageDao;
      }
    }
  }

  // Same lazy pattern. Deleting characters through this DAO leaves their sessions, world books,
  // states, snapshots and memories in place, since none of those tables declares a foreign key to
  // local_characters.
  @Override
  public CharacterDao characterDao() {
    if (_characterDao != null) {
      return _characterDao;
    } else {
      synchronized(this) {
        if(_characterDao == null) {
          _characterDao = new CharacterDao_Impl(this);
        }
        return _characterDao;
      }
    }
  }

  // Same lazy pattern. Deleting a book cascades to local_world_book_entries, and new entries need
  // an existing book id.
  @Override
  public WorldBookDao worldBookDao() {
    if (_worldBookDao != null) {
      return _worldBookDao;
    } else {
      synchronized(this) {
        if(_worldBookDao == null) {
          _worldBookDao = new WorldBookDao_Impl(this);
        }
        return _worldBookDao;
      }
    }
  }

  // Same lazy pattern. Rows written through it must fill every NOT NULL speech, limit and timeout
  // column, because local_ai_models declares no defaults for them.
  @Override
  public AiModelDao aiModelDao() {
    if (_aiModelDao != null) {
      return _aiModelDao;
    } else {
      synchronized(this) {
        if(_aiModelDao == null) {
          _aiModelDao = new AiModelDao_Impl(this);
        }
        return _aiModelDao;
      }
    }
  }

  // Same lazy pattern. local_failover_health uses model_id as its primary key, so it holds at most
  // one health row per model.
  @Override
  public FailoverHealthDao failoverHealthDao() {
    if (_failoverHealthDao != null) {
      return _failoverHealthDao;
    } else {
      synchronized(this) {
        if(_failoverHealthDao == null) {
          _failoverHealthDao = new FailoverHealthDao_Impl(this);
        }
        return _failoverHealthDao;
      }
    }
  }

  // Same lazy pattern. Writes face the unique (character_id, scope_id) index on
  // local_character_states.
  @Override
  public CharacterStateDao characterStateDao() {
    if (_characterStateDao != null) {
      return _characterStateDao;
    } else {
      synchronized(this) {
        if(_characterStateDao == null) {
          _characterStateDao = new CharacterStateDao_Impl(this);
        }
        return _characterStateDao;
      }
    }
  }

  // Same lazy pattern. Writes face the unique (character_id, target_id) index on
  // local_relationship_states.
  @Override
  public RelationshipDao relationshipDao() {
    if (_relationshipDao != null) {
      return _relationshipDao;
    } else {
      synchronized(this) {
        if(_relationshipDao == null) {
          _relationshipDao = new RelationshipDao_Impl(this);
        }
        return _relationshipDao;
      }
    }
  }

  // Same lazy pattern. Queries on local_character_memories can draw on its six indices, and writes
  // pay to update them.
  @Override
  public MemoryDao memoryDao() {
    if (_memoryDao != null) {
      return _memoryDao;
    } else {
      synchronized(this) {
        if(_memoryDao == null) {
          _memoryDao = new MemoryDao_Impl(this);
        }
        return _memoryDao;
      }
    }
  }

  // Same lazy pattern. local_state_snapshots is indexed by session and by character-target pair,
  // and its rows outlive a deleted session.
  @Override
  public StateSnapshotDao stateSnapshotDao() {
    if (_stateSnapshotDao != null) {
      return _stateSnapshotDao;
    } else {
      synchronized(this) {
        if(_stateSnapshotDao == null) {
          _stateSnapshotDao = new StateSnapshotDao_Impl(this);
        }
        return _stateSnapshotDao;
      }
    }
  }

  // Same lazy pattern. Deleting a hook through it does not remove the hook's rows in
  // local_hook_logs, which have no foreign key.
  @Override
  public HookDao hookDao() {
    if (_hookDao != null) {
      return _hookDao;
    } else {
      synchronized(this) {
        if(_hookDao == null) {
          _hookDao = new HookDao_Impl(this);
        }
        return _hookDao;
      }
    }
  }

  // Same lazy pattern. local_hook_logs is indexed by hook_id and by the text created_at.
  @Override
  public HookLogDao hookLogDao() {
    if (_hookLogDao != null) {
      return _hookLogDao;
    } else {
      synchronized(this) {
        if(_hookLogDao == null) {
          _hookLogDao = new HookLogDao_Impl(this);
        }
        return _hookLogDao;
      }
    }
  }

  // Same lazy pattern. Rows in local_tasks need kind, name, trigger, created_at and status.
  @Override
  public TaskDao taskDao() {
    if (_taskDao != null) {
      return _taskDao;
    } else {
      synchronized(this) {
        if(_taskDao == null) {
          _taskDao = new TaskDao_Impl(this);
        }
        return _taskDao;
      }
    }
  }

  // Same lazy pattern. local_workflows keeps an optional session_id with no foreign key to
  // local_sessions.
  @Override
  public WorkflowDao workflowDao() {
    if (_workflowDao != null) {
      return _workflowDao;
    } else {
      synchronized(this) {
        if(_workflowDao == null) {
          _workflowDao = new WorkflowDao_Impl(this);
        }
        return _workflowDao;
      }
    }
  }

  // Same lazy pattern. local_skills requires aliases_json on every row.
  @Override
  public SkillDao skillDao() {
    if (_skillDao != null) {
      return _skillDao;
    } else {
      synchronized(this) {
        if(_skillDao == null) {
          _skillDao = new SkillDao_Impl(this);
        }
        return _skillDao;
      }
    }
  }

  // Same lazy pattern. local_tools requires the builtin flag on every row.
  @Override
  public ToolDao toolDao() {
    if (_toolDao != null) {
      return _toolDao;
    } else {
      synchronized(this) {
        if(_toolDao == null) {
          _toolDao = new ToolDao_Impl(this);
        }
        return _toolDao;
      }
    }
  }

  // Same lazy pattern. local_mcp_servers keeps remote and command settings side by side as
  // nullable columns.
  @Override
  public McpServerDao mcpServerDao() {
    if (_mcpServerDao != null) {
      return _mcpServerDao;
    } else {
      synchronized(this) {
        if(_mcpServerDao == null) {
          _mcpServerDao = new McpServerDao_Impl(this);
        }
        return _mcpServerDao;
      }
    }
  }

  // Same lazy pattern. local_api_keys requires name, key and both timestamps.
  @Override
  public ApiKeyDao apiKeyDao() {
    if (_apiKeyDao != null) {
      return _apiKeyDao;
    } else {
      synchronized(this) {
        if(_apiKeyDao == null) {
          _apiKeyDao = new ApiKeyDao_Impl(this);
        }
        return _apiKeyDao;
      }
    }
  }

  // Same lazy pattern. Models in local_ai_models point at these accounts through oauth_account_id
  // without a foreign key, so deleting an account leaves those references in place.
  @Override
  public OAuthAccountDao oauthAccountDao() {
    if (_oAuthAccountDao != null) {
      return _oAuthAccountDao;
    } else {
      synchronized(this) {
        if(_oAuthAccountDao == null) {
          _oAuthAccountDao = new OAuthAccountDao_Impl(this);
        }
        return _oAuthAccountDao;
      }
    }
  }

  // Same lazy pattern. Favorites keep message ids as JSON text, so they are not removed with their
  // messages or session.
  @Override
  public MessageFavoriteDao messageFavoriteDao() {
    if (_messageFavoriteDao != null) {
      return _messageFavoriteDao;
    } else {
      synchronized(this) {
        if(_messageFavoriteDao == null) {
          _messageFavoriteDao = new MessageFavoriteDao_Impl(this);
        }
        return _messageFavoriteDao;
      }
    }
  }

  // Same lazy pattern. Deleting a document cascades to its chunks, and chunk positions are unique
  // within a document.
  @Override
  public KnowledgeDao knowledgeDao() {
    if (_knowledgeDao != null) {
      return _knowledgeDao;
    } else {
      synchronized(this) {
        if(_knowledgeDao == null) {
          _knowledgeDao = new KnowledgeDao_Impl(this);
        }
        return _knowledgeDao;
      }
    }
  }
}
