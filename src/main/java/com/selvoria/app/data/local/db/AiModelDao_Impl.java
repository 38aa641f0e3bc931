/*
 * Maps the local_ai_models table to LocalAiModelEntity objects and back, giving coroutine and Flow
 * access to stored model configurations. Each write runs one prepared statement inside its own
 * transaction through CoroutinesRoom.execute. Each read binds a pooled query, walks a cursor
 * column by column and builds entities, then returns one row, a list, or a Flow that queries again
 * when the table changes. The RoomDatabase and the reusable statements built in the constructor
 * are shared by every method, and a statement must be acquired before binding and released after
 * use. The active flag ties the methods together: setActive clears it across the whole table,
 * setActiveForPurpose only within one purpose, upsert writes it as given, and getActive,
 * observeActive and getActiveByPurpose read it back.
 */
package com.selvoria.app.data.local.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Turns off unchecked and deprecation warnings for the whole class. The class spells out all 49
 * columns in every read and write. Adding, renaming or retyping a column therefore means updating
 * four things together: the insert SQL, the bind indices, every getColumnIndexOrThrow block and
 * every LocalAiModelEntity constructor call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AiModelDao_Impl implements AiModelDao {
  // Every query, transaction and statement in this class runs against this database. It also
  // tracks table changes, which lets the Flow methods query again after a write.
  private final RoomDatabase __db;

  // Writes a whole LocalAiModelEntity with one INSERT OR REPLACE. Only upsert uses it, and upsert
  // wraps it in a transaction.
  private final EntityInsertionAdapter<LocalAiModelEntity> __insertionAdapterOfLocalAiModelEntity;

  // Reusable UPDATE that sets the active flag on every row of the table. setActive acquires it on
  // each call and releases it afterwards.
  private final SharedSQLiteStatement __preparedStmtOfSetActive;

  // Reusable UPDATE that sets the active flag only among rows that share one purpose. Its first
  // parameter is the id and its second is the purpose.
  private final SharedSQLiteStatement __preparedStmtOfSetActiveForPurpose;

  // Reusable DELETE of the row whose id equals the bound value. Used only by deleteById.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Reusable DELETE of every row whose oauth_account_id equals the bound value. Rows with NULL in
  // that column never match, because NULL = ? is never true in SQL.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByOAuthAccount;

  // Builds the insertion adapter and four shared statements once, against the given database. Each
  // statement supplies its SQL through createQuery, which is called when a statement is first
  // needed, so the SQL is compiled on demand rather than here.
  public AiModelDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Binds entity getters to the positional parameters of the insert. The column list and the
    // bind indices 1 to 49 are matched only by position, so the order in createQuery and the
    // numbers in bind must change together.
    this.__insertionAdapterOfLocalAiModelEntity = new EntityInsertionAdapter<LocalAiModelEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE makes this an upsert. When the new row conflicts with a unique
        // constraint, SQLite deletes the old row and inserts this one, so every column, active
        // included, takes the entity's value. Nothing is kept from the old row. The column list
        // and the placeholder list both have 49 entries.
        return "INSERT OR REPLACE INTO `local_ai_models` (`id`,`name`,`protocol`,`provider`,`api_key`,`proxy_url`,`base_url`,`model`,`enabled`,`purpose`,`priority`,`active`,`temperature`,`max_tokens`,`max_context_length`,`top_p`,`append_base_url_path`,`supports_tools`,`supports_reasoning`,`supports_stream`,`tts_provider`,`tts_url`,`tts_model`,`tts_voice`,`tts_speed`,`tts_pitch`,`tts_volume`,`tts_format`,`tts_upload_url`,`tts_headers`,`tts_body_template`,`tts_resource_id`,`tts_ref_audio`,`tts_user`,`language`,`stt_provider`,`stt_url`,`stt_model`,`stt_headers`,`dimensions`,`size`,`prompt_template`,`created_at`,`token_limit_daily`,`token_limit_weekly`,`failover_timeout`,`input_price`,`output_price`,`oauth_account_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called once per inserted entity. All 49 indices are set on every call, so no value bound
      // for an earlier entity can carry over into this one.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LocalAiModelEntity entity) {
        // id, name and protocol are bound with no null check, unlike provider below. Only the
        // eight columns guarded by an explicit null check (provider, temperature, max_tokens,
        // max_context_length, top_p, input_price, output_price, oauth_account_id) can be stored as
        // NULL through this adapter.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getProtocol());
        // provider is the first nullable column. A null getter result is stored as SQL NULL, and
        // the readers turn it back into null through isNull.
        if (entity.getProvider() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getProvider());
        }
        // The API key, proxy URL, base URL and model name are stored as plain text, exactly as the
        // entity holds them. Nothing here trims or transforms them.
        statement.bindString(5, entity.getApiKey());
        statement.bindString(6, entity.getProxyUrl());
        statement.bindString(7, entity.getBaseUrl());
        statement.bindString(8, entity.getModel());
        // SQLite has no boolean type, so enabled is stored as 1 for true and 0 for false. The
        // readers treat any nonzero integer as true.
        final int _tmp = entity.getEnabled() ? 1 : 0;
        statement.bindLong(9, _tmp);
        // purpose is the key that setActiveForPurpose, getActiveByPurpose and listByPurpose
        // compare with a bound value. getActive and observeActive compare it with the literal
        // 'chat'.
        statement.bindString(10, entity.getPurpose());
        // priority is the first sort key of the list queries, in ascending order, so a smaller
        // number comes first. Priorities 0, 5 and 2 list as 0, 2, 5.
        statement.bindLong(11, entity.getPriority());
        // active, like enabled, is stored as 1 or 0 and written exactly as the entity gives it. An
        // upsert with active true does not clear other rows, so more than one row can be flagged
        // until setActive or setActiveForPurpose runs.
        final int _tmp_1 = entity.getActive() ? 1 : 0;
        statement.bindLong(12, _tmp_1);
        // temperature is a nullable Float, widened to double for binding. The readers narrow it
        // back with getFloat, so a stored value returns as the same Float, and null stays NULL.
        if (entity.getTemperature() == null) {
          statement.bindNull(13);
        } else {
          statement.bindDouble(13, entity.getTemperature());
        }
        // max_tokens is a nullable Integer bound as a long. Null stays NULL instead of becoming 0.
        // max_context_length below follows the same pattern.
        if (entity.getMaxTokens() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getMaxTokens());
        }
        if (entity.getMaxContextLength() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.getMaxContextLength());
        }
        // top_p takes the same nullable Float path as temperature: widened to double here, read
        // back with getFloat.
        if (entity.getTopP() == null) {
          statement.bindNull(16);
        } else {
          statement.bindDouble(16, entity.getTopP());
        }
        // The four capability flags, append_base_url_path through supports_stream, are each stored
        // as 1 or 0 at bind indices 17 to 20, in the same order as the column list.
        final int _tmp_2 = entity.getAppendBaseUrlPath() ? 1 : 0;
        statement.bindLong(17, _tmp_2);
        final int _tmp_3 = entity.getSupportsTools() ? 1 : 0;
        statement.bindLong(18, _tmp_3);
        final int _tmp_4 = entity.getSupportsReasoning() ? 1 : 0;
        statement.bindLong(19, _tmp_4);
        final int _tmp_5 = entity.getSupportsStream() ? 1 : 0;
        statement.bindLong(20, _tmp_5);
        // The TTS text columns at indices 21 to 24 are non-null strings bound directly, with no
        // null check.
        statement.bindString(21, entity.getTtsProvider());
        statement.bindString(22, entity.getTtsUrl());
        statement.bindString(23, entity.getTtsModel());
        statement.bindString(24, entity.getTtsVoice());
        // Speed, pitch and volume are primitive floats, so they are always bound as numbers and
        // never as NULL. A zero in the entity is stored as 0.0, not as a missing value.
        statement.bindDouble(25, entity.getTtsSpeed());
        statement.bindDouble(26, entity.getTtsPitch());
        statement.bindDouble(27, entity.getTtsVolume());
        // The remaining TTS strings, indices 28 to 34, include the headers and the body template.
        // Each is stored as a single text value; nothing here parses what is inside.
        statement.bindString(28, entity.getTtsFormat());
        statement.bindString(29, entity.getTtsUploadUrl());
        statement.bindString(30, entity.getTtsHeaders());
        statement.bindString(31, entity.getTtsBodyTemplate());
        statement.bindString(32, entity.getTtsResourceId());
        statement.bindString(33, entity.getTtsRefAudio());
        statement.bindString(34, entity.getTtsUser());
        // language and the four STT strings at indices 35 to 39 are non-null text bound directly.
        statement.bindString(35, entity.getLanguage());
        statement.bindString(36, entity.getSttProvider());
        statement.bindString(37, entity.getSttUrl());
        statement.bindString(38, entity.getSttModel());
        statement.bindString(39, entity.getSttHeaders());
        // dimensions is a primitive int, bound as a long at index 40, so it always holds a number.
        statement.bindLong(40, entity.getDimensions());
        statement.bindString(41, entity.getSize());
        statement.bindString(42, entity.getPromptTemplate());
        // created_at is stored as text and is the second sort key of the list queries. Ties on
        // priority are broken by comparing these strings as text, so the result follows creation
        // order only if the stored text sorts chronologically.
        statement.bindString(43, entity.getCreatedAt());
        // The daily and weekly token limits are longs, and failover_timeout is an int. All three
        // are bound with bindLong at indices 44 to 46, and none of them can be NULL.
        statement.bindLong(44, entity.getTokenLimitDaily());
        statement.bindLong(45, entity.getTokenLimitWeekly());
        statement.bindLong(46, entity.getFailoverTimeout());
        // input_price and output_price are nullable Doubles. An unknown price stays NULL and reads
        // back as null, not as 0.0.
        if (entity.getInputPrice() == null) {
          statement.bindNull(47);
        } else {
          statement.bindDouble(47, entity.getInputPrice());
        }
        if (entity.getOutputPrice() == null) {
          statement.bindNull(48);
        } else {
          statement.bindDouble(48, entity.getOutputPrice());
        }
        // oauth_account_id is nullable. A row stored with NULL here is never reached by
        // deleteByOAuthAccount or listByOAuthAccount, because their equality test never matches
        // NULL.
        if (entity.getOauthAccountId() == null) {
          statement.bindNull(49);
        } else {
          statement.bindString(49, entity.getOauthAccountId());
        }
      }
    };
    // This UPDATE has no WHERE clause, so it rewrites every row regardless of purpose. Example:
    // rows a and b have purpose X and row c has purpose Y; setActive of b leaves only b active and
    // clears c as well. An id that matches no row leaves every row inactive.
    this.__preparedStmtOfSetActive = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Marks only the row with the given id active; every other row becomes inactive.
        final String _query = "UPDATE local_ai_models SET active = (id = ?)";
        return _query;
      }
    };
    // Scoped form of the statement above. Only rows of the bound purpose are updated, so the flags
    // of rows with other purposes are left as they were.
    this.__preparedStmtOfSetActiveForPurpose = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // For rows of the given purpose, the CASE yields 1 for the matching id and 0 for the rest.
        // Example: x and y have purpose chat, z has another purpose; binding y and chat sets x to
        // 0 and y to 1 and leaves z unchanged. If the id belongs to a row of another purpose, the
        // WHERE excludes that row and every row of this purpose ends up 0.
        final String _query = "UPDATE local_ai_models SET active = CASE WHEN id = ? THEN 1 ELSE 0 END WHERE purpose = ?";
        return _query;
      }
    };
    // Statement behind deleteById. An id with no row deletes nothing and raises no error.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM local_ai_models WHERE id = ?";
        return _query;
      }
    };
    // Statement behind deleteByOAuthAccount. A single execution can remove several rows.
    this.__preparedStmtOfDeleteByOAuthAccount = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every row tied to one account in a single statement. How many rows were removed
        // is not reported back to the caller.
        final String _query = "DELETE FROM local_ai_models WHERE oauth_account_id = ?";
        return _query;
      }
    };
  }

  // Inserts one row or fully replaces the row it conflicts with. Passing true to
  // CoroutinesRoom.execute runs the callable on the database's transaction dispatcher. The
  // callable also opens its own transaction, so the insert either commits whole or not at all.
  @Override
  public Object upsert(final LocalAiModelEntity model, final Continuation<? super Unit> $completion) {
    // The Continuation parameter makes this the Java face of a Kotlin suspend function. The
    // returned Object is either the result or a suspension marker, and CoroutinesRoom handles
    // that.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // beginTransaction must come before the insert, and endTransaction must run in finally.
        // Otherwise an insert that throws would leave the transaction open on the connection.
        __db.beginTransaction();
        try {
          // The adapter acquires its shared statement, binds the entity through bind above, runs
          // it and releases the statement again.
          __insertionAdapterOfLocalAiModelEntity.insert(model);
          // Marked successful only after the insert returns. If insert throws, this line is
          // skipped and endTransaction rolls the change back.
          __db.setTransactionSuccessful();
          // The suspend function returns Unit, so the callable hands back Unit.INSTANCE as its
          // result.
          return Unit.INSTANCE;
        } finally {
          // Commits if setTransactionSuccessful ran and rolls back otherwise. Because it sits in
          // finally, it runs on both paths.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Makes one row the only active row in the whole table, whatever the purposes of the other rows.
  @Override
  public Object setActive(final String id, final Continuation<? super Unit> $completion) {
    // Runs on the transaction dispatcher, so this update does not interleave with other
    // transactional writes from this class.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands out the shared compiled statement, or a fresh one if the shared one is in
        // use. It must be paired with the release in the outer finally.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetActive.acquire();
        int _argIndex = 1;
        // The id is bound before the transaction opens, and the statement keeps that binding until
        // it is executed.
        _stmt.bindString(_argIndex, id);
        // The two nested try blocks split the cleanup: the inner one ends the transaction and the
        // outer one returns the statement. Both therefore happen even when the update throws.
        try {
          __db.beginTransaction();
          try {
            // The number of changed rows returned by executeUpdateDelete is discarded, so callers
            // cannot tell whether the id existed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Releasing lets the next call reuse the cached statement instead of compiling a new
          // one.
          __preparedStmtOfSetActive.release(_stmt);
        }
      }
    }, $completion);
  }

  // Makes one row the only active row among rows that share the given purpose. Rows of other
  // purposes keep their flags.
  @Override
  public Object setActiveForPurpose(final String id, final String purpose,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Takes the shared CASE statement. Its two placeholders are bound below in SQL order.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetActiveForPurpose.acquire();
        int _argIndex = 1;
        // Index 1 is the id used in the CASE and index 2 is the purpose in the WHERE, matching the
        // order of the placeholders. Swapping them would compare the id against purpose and the
        // purpose against id.
        _stmt.bindString(_argIndex, id);
        _argIndex = 2;
        _stmt.bindString(_argIndex, purpose);
        try {
          __db.beginTransaction();
          try {
            // One UPDATE both clears the other rows of the purpose and sets the chosen row, so no
            // reader sees a state between the two.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returned in the outer finally, after endTransaction has already run in the inner one.
          __preparedStmtOfSetActiveForPurpose.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes one row by id inside its own transaction. An unknown id is not an error.
  @Override
  public Object deleteById(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        // The single placeholder takes the id as text.
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // Deletion commits together with setTransactionSuccessful below. If this call throws,
            // nothing is removed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes every row linked to the given account id inside one transaction, so either all
  // matching rows go or none do.
  @Override
  public Object deleteByOAuthAccount(final String accountId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByOAuthAccount.acquire();
        int _argIndex = 1;
        // accountId is bound as text. A row whose oauth_account_id is NULL is never matched.
        _stmt.bindString(_argIndex, accountId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Frees the shared delete statement for the next call, even when the delete failed.
          __preparedStmtOfDeleteByOAuthAccount.release(_stmt);
        }
      }
    }, $completion);
  }

  // Emits the full table in sort order, then emits again after each change to local_ai_models.
  // Observers therefore see upserts, activations and deletions without polling.
  @Override
  public Flow<List<LocalAiModelEntity>> observeAll() {
    // Ordering example: rows with (priority, created_at) of (2, t1), (1, t3) and (1, t2) come out
    // as (1, t2), (1, t3), (2, t1), provided t2 sorts before t3 as text.
    final String _sql = "SELECT * FROM local_ai_models ORDER BY priority ASC, created_at ASC";
    // The query has no parameters, so it is acquired with a count of 0. It is kept for the life of
    // the Flow and released only in finalize below, because every later run of call() reuses it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createFlow watches the tables named in the array, and any write to local_ai_models triggers
    // call() again. false means the read is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"local_ai_models"}, new Callable<List<LocalAiModelEntity>>() {
      @Override
      @NonNull
      public List<LocalAiModelEntity> call() throws Exception {
        // Each run opens a fresh cursor. false asks DBUtil not to copy the cursor into memory
        // first, and null passes no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, not once per row.
          // getColumnIndexOrThrow throws if a name is absent, so a schema missing any of these
          // columns fails at once instead of reading the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
          final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
          final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "api_key");
          final int _cursorIndexOfProxyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "proxy_url");
          final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "base_url");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfMaxTokens = CursorUtil.getColumnIndexOrThrow(_cursor, "max_tokens");
          final int _cursorIndexOfMaxContextLength = CursorUtil.getColumnIndexOrThrow(_cursor, "max_context_length");
          final int _cursorIndexOfTopP = CursorUtil.getColumnIndexOrThrow(_cursor, "top_p");
          final int _cursorIndexOfAppendBaseUrlPath = CursorUtil.getColumnIndexOrThrow(_cursor, "append_base_url_path");
          final int _cursorIndexOfSupportsTools = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_tools");
          final int _cursorIndexOfSupportsReasoning = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_reasoning");
          final int _cursorIndexOfSupportsStream = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_stream");
          final int _cursorIndexOfTtsProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_provider");
          final int _cursorIndexOfTtsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_url");
          final int _cursorIndexOfTtsModel = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_model");
          final int _cursorIndexOfTtsVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_voice");
          final int _cursorIndexOfTtsSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_speed");
          final int _cursorIndexOfTtsPitch = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_pitch");
          final int _cursorIndexOfTtsVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_volume");
          final int _cursorIndexOfTtsFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_format");
          final int _cursorIndexOfTtsUploadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_upload_url");
          final int _cursorIndexOfTtsHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_headers");
          final int _cursorIndexOfTtsBodyTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_body_template");
          final int _cursorIndexOfTtsResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_resource_id");
          final int _cursorIndexOfTtsRefAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_ref_audio");
          final int _cursorIndexOfTtsUser = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_user");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfSttProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_provider");
          final int _cursorIndexOfSttUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_url");
          final int _cursorIndexOfSttModel = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_model");
          final int _cursorIndexOfSttHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_headers");
          final int _cursorIndexOfDimensions = CursorUtil.getColumnIndexOrThrow(_cursor, "dimensions");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfPromptTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt_template");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfTokenLimitDaily = CursorUtil.getColumnIndexOrThrow(_cursor, "token_limit_daily");
          final int _cursorIndexOfTokenLimitWeekly = CursorUtil.getColumnIndexOrThrow(_cursor, "token_limit_weekly");
          final int _cursorIndexOfFailoverTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "failover_timeout");
          final int _cursorIndexOfInputPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "input_price");
          final int _cursorIndexOfOutputPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "output_price");
          final int _cursorIndexOfOauthAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "oauth_account_id");
          // The list is sized to the row count up front, so it does not grow while rows are added.
          // An empty table yields an empty list, never null.
          final List<LocalAiModelEntity> _result = new ArrayList<LocalAiModelEntity>(_cursor.getCount());
          // moveToNext starts before the first row, so the loop visits each row once and does not
          // run at all for an empty cursor.
          while (_cursor.moveToNext()) {
            final LocalAiModelEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpProtocol;
            _tmpProtocol = _cursor.getString(_cursorIndexOfProtocol);
            final String _tmpProvider;
            // Nullable text columns check isNull first so that NULL maps to null. provider is the
            // first of these.
            if (_cursor.isNull(_cursorIndexOfProvider)) {
              _tmpProvider = null;
            } else {
              _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
            }
            final String _tmpApiKey;
            _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
            final String _tmpProxyUrl;
            _tmpProxyUrl = _cursor.getString(_cursorIndexOfProxyUrl);
            final String _tmpBaseUrl;
            _tmpBaseUrl = _cursor.getString(_cursorIndexOfBaseUrl);
            final String _tmpModel;
            _tmpModel = _cursor.getString(_cursorIndexOfModel);
            final boolean _tmpEnabled;
            final int _tmp;
            // Any nonzero stored value reads as true and only 0 reads as false. Rows written
            // through bind hold exactly 1 or 0.
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp != 0;
            final String _tmpPurpose;
            _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
            final int _tmpPriority;
            // priority is read as a primitive int. The bind side always writes a number here.
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final boolean _tmpActive;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
            _tmpActive = _tmp_1 != 0;
            final Float _tmpTemperature;
            if (_cursor.isNull(_cursorIndexOfTemperature)) {
              _tmpTemperature = null;
            } else {
              // temperature becomes a boxed Float only when the column is not NULL. Otherwise it
              // stays null.
              _tmpTemperature = _cursor.getFloat(_cursorIndexOfTemperature);
            }
            final Integer _tmpMaxTokens;
            if (_cursor.isNull(_cursorIndexOfMaxTokens)) {
              _tmpMaxTokens = null;
            } else {
              _tmpMaxTokens = _cursor.getInt(_cursorIndexOfMaxTokens);
            }
            final Integer _tmpMaxContextLength;
            if (_cursor.isNull(_cursorIndexOfMaxContextLength)) {
              _tmpMaxContextLength = null;
            } else {
              _tmpMaxContextLength = _cursor.getInt(_cursorIndexOfMaxContextLength);
            }
            final Float _tmpTopP;
            if (_cursor.isNull(_cursorIndexOfTopP)) {
              _tmpTopP = null;
            } else {
              _tmpTopP = _cursor.getFloat(_cursorIndexOfTopP);
            }
            final boolean _tmpAppendBaseUrlPath;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAppendBaseUrlPath);
            _tmpAppendBaseUrlPath = _tmp_2 != 0;
            final boolean _tmpSupportsTools;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSupportsTools);
            _tmpSupportsTools = _tmp_3 != 0;
            final boolean _tmpSupportsReasoning;
            final int _tmp_4;
            // Like the other flags, supports_reasoning is rebuilt from its integer with a != 0
            // test.
            _tmp_4 = _cursor.getInt(_cursorIndexOfSupportsReasoning);
            _tmpSupportsReasoning = _tmp_4 != 0;
            final boolean _tmpSupportsStream;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfSupportsStream);
            _tmpSupportsStream = _tmp_5 != 0;
            final String _tmpTtsProvider;
            _tmpTtsProvider = _cursor.getString(_cursorIndexOfTtsProvider);
            final String _tmpTtsUrl;
            _tmpTtsUrl = _cursor.getString(_cursorIndexOfTtsUrl);
            final String _tmpTtsModel;
            _tmpTtsModel = _cursor.getString(_cursorIndexOfTtsModel);
            final String _tmpTtsVoice;
            _tmpTtsVoice = _cursor.getString(_cursorIndexOfTtsVoice);
            final float _tmpTtsSpeed;
            // tts_speed is read directly with getFloat and no null check, matching the primitive
            // float that bind always writes.
            _tmpTtsSpeed = _cursor.getFloat(_cursorIndexOfTtsSpeed);
            final float _tmpTtsPitch;
            _tmpTtsPitch = _cursor.getFloat(_cursorIndexOfTtsPitch);
            final float _tmpTtsVolume;
            _tmpTtsVolume = _cursor.getFloat(_cursorIndexOfTtsVolume);
            final String _tmpTtsFormat;
            _tmpTtsFormat = _cursor.getString(_cursorIndexOfTtsFormat);
            final String _tmpTtsUploadUrl;
            _tmpTtsUploadUrl = _cursor.getString(_cursorIndexOfTtsUploadUrl);
            final String _tmpTtsHeaders;
            _tmpTtsHeaders = _cursor.getString(_cursorIndexOfTtsHeaders);
            final String _tmpTtsBodyTemplate;
            _tmpTtsBodyTemplate = _cursor.getString(_cursorIndexOfTtsBodyTemplate);
            final String _tmpTtsResourceId;
            _tmpTtsResourceId = _cursor.getString(_cursorIndexOfTtsResourceId);
            final String _tmpTtsRefAudio;
            _tmpTtsRefAudio = _cursor.getString(_cursorIndexOfTtsRefAudio);
            final String _tmpTtsUser;
            _tmpTtsUser = _cursor.getString(_cursorIndexOfTtsUser);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            final String _tmpSttProvider;
            _tmpSttProvider = _cursor.getString(_cursorIndexOfSttProvider);
            final String _tmpSttUrl;
            _tmpSttUrl = _cursor.getString(_cursorIndexOfSttUrl);
            final String _tmpSttModel;
            _tmpSttModel = _cursor.getString(_cursorIndexOfSttModel);
            final String _tmpSttHeaders;
            _tmpSttHeaders = _cursor.getString(_cursorIndexOfSttHeaders);
            final int _tmpDimensions;
            _tmpDimensions = _cursor.getInt(_cursorIndexOfDimensions);
            final String _tmpSize;
            _tmpSize = _cursor.getString(_cursorIndexOfSize);
            final String _tmpPromptTemplate;
            _tmpPromptTemplate = _cursor.getString(_cursorIndexOfPromptTemplate);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final long _tmpTokenLimitDaily;
            // Token limits are read as long, keeping the full range that the bind side stores with
            // bindLong.
            _tmpTokenLimitDaily = _cursor.getLong(_cursorIndexOfTokenLimitDaily);
            final long _tmpTokenLimitWeekly;
            _tmpTokenLimitWeekly = _cursor.getLong(_cursorIndexOfTokenLimitWeekly);
            final int _tmpFailoverTimeout;
            _tmpFailoverTimeout = _cursor.getInt(_cursorIndexOfFailoverTimeout);
            final Double _tmpInputPrice;
            if (_cursor.isNull(_cursorIndexOfInputPrice)) {
              _tmpInputPrice = null;
            } else {
              // input_price becomes a boxed Double only when the column holds a value.
              _tmpInputPrice = _cursor.getDouble(_cursorIndexOfInputPrice);
            }
            final Double _tmpOutputPrice;
            if (_cursor.isNull(_cursorIndexOfOutputPrice)) {
              _tmpOutputPrice = null;
            } else {
              _tmpOutputPrice = _cursor.getDouble(_cursorIndexOfOutputPrice);
            }
            final String _tmpOauthAccountId;
            if (_cursor.isNull(_cursorIndexOfOauthAccountId)) {
              _tmpOauthAccountId = null;
            } else {
              _tmpOauthAccountId = _cursor.getString(_cursorIndexOfOauthAccountId);
            }
            // The constructor is called positionally with 49 values, and many neighbouring
            // arguments are Strings. If the entity's parameter order changed without this call
            // changing too, the code would still compile but would put values into the wrong
            // fields.
            _item = new LocalAiModelEntity(_tmpId,_tmpName,_tmpProtocol,_tmpProvider,_tmpApiKey,_tmpProxyUrl,_tmpBaseUrl,_tmpModel,_tmpEnabled,_tmpPurpose,_tmpPriority,_tmpActive,_tmpTemperature,_tmpMaxTokens,_tmpMaxContextLength,_tmpTopP,_tmpAppendBaseUrlPath,_tmpSupportsTools,_tmpSupportsReasoning,_tmpSupportsStream,_tmpTtsProvider,_tmpTtsUrl,_tmpTtsModel,_tmpTtsVoice,_tmpTtsSpeed,_tmpTtsPitch,_tmpTtsVolume,_tmpTtsFormat,_tmpTtsUploadUrl,_tmpTtsHeaders,_tmpTtsBodyTemplate,_tmpTtsResourceId,_tmpTtsRefAudio,_tmpTtsUser,_tmpLanguage,_tmpSttProvider,_tmpSttUrl,_tmpSttModel,_tmpSttHeaders,_tmpDimensions,_tmpSize,_tmpPromptTemplate,_tmpCreatedAt,_tmpTokenLimitDaily,_tmpTokenLimitWeekly,_tmpFailoverTimeout,_tmpInputPrice,_tmpOutputPrice,_tmpOauthAccountId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every run, even if mapping throws. The query object stays
          // alive for the next emission.
          _cursor.close();
        }
      }

      // The pooled query is returned only when this callable is garbage collected, because the
      // Flow may call call() many times. Releasing it after one run would leave later runs with a
      // statement already handed back to the pool.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot form of observeAll: the same query and ordering, returned once from a suspend call
  // instead of as a stream.
  @Override
  public Object listAll(final Continuation<? super List<LocalAiModelEntity>> $completion) {
    final String _sql = "SELECT * FROM local_ai_models ORDER BY priority ASC, created_at ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets cancellation of the caller's coroutine stop a query that is still running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction is opened for this read.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LocalAiModelEntity>>() {
      @Override
      @NonNull
      public List<LocalAiModelEntity> call() throws Exception {
        // Unlike the Flow path, this query runs once and is released in this callable's own
        // finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Every column is resolved by name, so the code does not depend on the column order that
          // SELECT * returns.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
          final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
          final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "api_key");
          final int _cursorIndexOfProxyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "proxy_url");
          final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "base_url");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfMaxTokens = CursorUtil.getColumnIndexOrThrow(_cursor, "max_tokens");
          final int _cursorIndexOfMaxContextLength = CursorUtil.getColumnIndexOrThrow(_cursor, "max_context_length");
          final int _cursorIndexOfTopP = CursorUtil.getColumnIndexOrThrow(_cursor, "top_p");
          final int _cursorIndexOfAppendBaseUrlPath = CursorUtil.getColumnIndexOrThrow(_cursor, "append_base_url_path");
          final int _cursorIndexOfSupportsTools = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_tools");
          final int _cursorIndexOfSupportsReasoning = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_reasoning");
          final int _cursorIndexOfSupportsStream = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_stream");
          final int _cursorIndexOfTtsProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_provider");
          final int _cursorIndexOfTtsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_url");
          final int _cursorIndexOfTtsModel = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_model");
          final int _cursorIndexOfTtsVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_voice");
          final int _cursorIndexOfTtsSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_speed");
          final int _cursorIndexOfTtsPitch = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_pitch");
          final int _cursorIndexOfTtsVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_volume");
          final int _cursorIndexOfTtsFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_format");
          final int _cursorIndexOfTtsUploadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_upload_url");
          final int _cursorIndexOfTtsHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_headers");
          final int _cursorIndexOfTtsBodyTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_body_template");
          final int _cursorIndexOfTtsResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_resource_id");
          final int _cursorIndexOfTtsRefAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_ref_audio");
          final int _cursorIndexOfTtsUser = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_user");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfSttProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_provider");
          final int _cursorIndexOfSttUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_url");
          final int _cursorIndexOfSttModel = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_model");
          final int _cursorIndexOfSttHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_headers");
          final int _cursorIndexOfDimensions = CursorUtil.getColumnIndexOrThrow(_cursor, "dimensions");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfPromptTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt_template");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfTokenLimitDaily = CursorUtil.getColumnIndexOrThrow(_cursor, "token_limit_daily");
          final int _cursorIndexOfTokenLimitWeekly = CursorUtil.getColumnIndexOrThrow(_cursor, "token_limit_weekly");
          final int _cursorIndexOfFailoverTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "failover_timeout");
          final int _cursorIndexOfInputPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "input_price");
          final int _cursorIndexOfOutputPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "output_price");
          final int _cursorIndexOfOauthAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "oauth_account_id");
          // Sized to the row count; the list is empty, not null, when the table has no rows.
          final List<LocalAiModelEntity> _result = new ArrayList<LocalAiModelEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LocalAiModelEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpProtocol;
            _tmpProtocol = _cursor.getString(_cursorIndexOfProtocol);
            final String _tmpProvider;
            if (_cursor.isNull(_cursorIndexOfProvider)) {
              _tmpProvider = null;
            } else {
              // provider keeps its NULL as null, the same as in every other reader here.
              _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
            }
            final String _tmpApiKey;
            _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
            final String _tmpProxyUrl;
            _tmpProxyUrl = _cursor.getString(_cursorIndexOfProxyUrl);
            final String _tmpBaseUrl;
            _tmpBaseUrl = _cursor.getString(_cursorIndexOfBaseUrl);
            final String _tmpModel;
            _tmpModel = _cursor.getString(_cursorIndexOfModel);
            final boolean _tmpEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp != 0;
            final String _tmpPurpose;
            _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final boolean _tmpActive;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
            // The active flag is read for every row, so a caller can pick out the active one or
            // more from the list.
            _tmpActive = _tmp_1 != 0;
            final Float _tmpTemperature;
            if (_cursor.isNull(_cursorIndexOfTemperature)) {
              _tmpTemperature = null;
            } else {
              _tmpTemperature = _cursor.getFloat(_cursorIndexOfTemperature);
            }
            final Integer _tmpMaxTokens;
            if (_cursor.isNull(_cursorIndexOfMaxTokens)) {
              _tmpMaxTokens = null;
            } else {
              // max_tokens is boxed into an Integer, so a NULL column stays null instead of
              // becoming 0.
              _tmpMaxTokens = _cursor.getInt(_cursorIndexOfMaxTokens);
            }
            final Integer _tmpMaxContextLength;
            if (_cursor.isNull(_cursorIndexOfMaxContextLength)) {
              _tmpMaxContextLength = null;
            } else {
              _tmpMaxContextLength = _cursor.getInt(_cursorIndexOfMaxContextLength);
            }
            final Float _tmpTopP;
            if (_cursor.isNull(_cursorIndexOfTopP)) {
              _tmpTopP = null;
            } else {
              // top_p uses the same nullable Float pattern as temperature.
              _tmpTopP = _cursor.getFloat(_cursorIndexOfTopP);
            }
            final boolean _tmpAppendBaseUrlPath;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAppendBaseUrlPath);
            _tmpAppendBaseUrlPath = _tmp_2 != 0;
            final boolean _tmpSupportsTools;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSupportsTools);
            _tmpSupportsTools = _tmp_3 != 0;
            final boolean _tmpSupportsReasoning;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSupportsReasoning);
            _tmpSupportsReasoning = _tmp_4 != 0;
            final boolean _tmpSupportsStream;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfSupportsStream);
            _tmpSupportsStream = _tmp_5 != 0;
            final String _tmpTtsProvider;
            _tmpTtsProvider = _cursor.getString(_cursorIndexOfTtsProvider);
            final String _tmpTtsUrl;
            _tmpTtsUrl = _cursor.getString(_cursorIndexOfTtsUrl);
            final String _tmpTtsModel;
            _tmpTtsModel = _cursor.getString(_cursorIndexOfTtsModel);
            final String _tmpTtsVoice;
            _tmpTtsVoice = _cursor.getString(_cursorIndexOfTtsVoice);
            final float _tmpTtsSpeed;
            _tmpTtsSpeed = _cursor.getFloat(_cursorIndexOfTtsSpeed);
            final float _tmpTtsPitch;
            _tmpTtsPitch = _cursor.getFloat(_cursorIndexOfTtsPitch);
            final float _tmpTtsVolume;
            _tmpTtsVolume = _cursor.getFloat(_cursorIndexOfTtsVolume);
            final String _tmpTtsFormat;
            _tmpTtsFormat = _cursor.getString(_cursorIndexOfTtsFormat);
            final String _tmpTtsUploadUrl;
            _tmpTtsUploadUrl = _cursor.getString(_cursorIndexOfTtsUploadUrl);
            final String _tmpTtsHeaders;
            _tmpTtsHeaders = _cursor.getString(_cursorIndexOfTtsHeaders);
            final String _tmpTtsBodyTemplate;
            _tmpTtsBodyTemplate = _cursor.getString(_cursorIndexOfTtsBodyTemplate);
            final String _tmpTtsResourceId;
            _tmpTtsResourceId = _cursor.getString(_cursorIndexOfTtsResourceId);
            final String _tmpTtsRefAudio;
            _tmpTtsRefAudio = _cursor.getString(_cursorIndexOfTtsRefAudio);
            final String _tmpTtsUser;
            _tmpTtsUser = _cursor.getString(_cursorIndexOfTtsUser);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            final String _tmpSttProvider;
            _tmpSttProvider = _cursor.getString(_cursorIndexOfSttProvider);
            final String _tmpSttUrl;
            _tmpSttUrl = _cursor.getString(_cursorIndexOfSttUrl);
            final String _tmpSttModel;
            _tmpSttModel = _cursor.getString(_cursorIndexOfSttModel);
            final String _tmpSttHeaders;
            _tmpSttHeaders = _cursor.getString(_cursorIndexOfSttHeaders);
            final int _tmpDimensions;
            _tmpDimensions = _cursor.getInt(_cursorIndexOfDimensions);
            final String _tmpSize;
            _tmpSize = _cursor.getString(_cursorIndexOfSize);
            final String _tmpPromptTemplate;
            _tmpPromptTemplate = _cursor.getString(_cursorIndexOfPromptTemplate);
            final String _tmpCreatedAt;
            // created_at stays text. This class does no date parsing.
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final long _tmpTokenLimitDaily;
            _tmpTokenLimitDaily = _cursor.getLong(_cursorIndexOfTokenLimitDaily);
            final long _tmpTokenLimitWeekly;
            _tmpTokenLimitWeekly = _cursor.getLong(_cursorIndexOfTokenLimitWeekly);
            final int _tmpFailoverTimeout;
            _tmpFailoverTimeout = _cursor.getInt(_cursorIndexOfFailoverTimeout);
            final Double _tmpInputPrice;
            if (_cursor.isNull(_cursorIndexOfInputPrice)) {
              _tmpInputPrice = null;
            } else {
              _tmpInputPrice = _cursor.getDouble(_cursorIndexOfInputPrice);
            }
            final Double _tmpOutputPrice;
            if (_cursor.isNull(_cursorIndexOfOutputPrice)) {
              _tmpOutputPrice = null;
            } else {
              _tmpOutputPrice = _cursor.getDouble(_cursorIndexOfOutputPrice);
            }
            final String _tmpOauthAccountId;
            if (_cursor.isNull(_cursorIndexOfOauthAccountId)) {
              _tmpOauthAccountId = null;
            } else {
              _tmpOauthAccountId = _cursor.getString(_cursorIndexOfOauthAccountId);
            }
            // A new entity is built for each row. No object is reused across rows or runs.
            _item = new LocalAiModelEntity(_tmpId,_tmpName,_tmpProtocol,_tmpProvider,_tmpApiKey,_tmpProxyUrl,_tmpBaseUrl,_tmpModel,_tmpEnabled,_tmpPurpose,_tmpPriority,_tmpActive,_tmpTemperature,_tmpMaxTokens,_tmpMaxContextLength,_tmpTopP,_tmpAppendBaseUrlPath,_tmpSupportsTools,_tmpSupportsReasoning,_tmpSupportsStream,_tmpTtsProvider,_tmpTtsUrl,_tmpTtsModel,_tmpTtsVoice,_tmpTtsSpeed,_tmpTtsPitch,_tmpTtsVolume,_tmpTtsFormat,_tmpTtsUploadUrl,_tmpTtsHeaders,_tmpTtsBodyTemplate,_tmpTtsResourceId,_tmpTtsRefAudio,_tmpTtsUser,_tmpLanguage,_tmpSttProvider,_tmpSttUrl,_tmpSttModel,_tmpSttHeaders,_tmpDimensions,_tmpSize,_tmpPromptTemplate,_tmpCreatedAt,_tmpTokenLimitDaily,_tmpTokenLimitWeekly,_tmpFailoverTimeout,_tmpInputPrice,_tmpOutputPrice,_tmpOauthAccountId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the query is released, and both happen in finally so that
          // a failing row still frees them. Unlike the Flow methods, the query is released here
          // because it runs only once.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up one row by id and returns null when no row has that id.
  @Override
  public Object getById(final String id,
      final Continuation<? super LocalAiModelEntity> $completion) {
    final String _sql = "SELECT * FROM local_ai_models WHERE id = ?";
    // Acquiring with a count of 1 reserves one bind slot for the id placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding happens on the calling thread before the callable is scheduled. The callable only
    // runs the already bound query.
    _statement.bindString(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<LocalAiModelEntity>() {
      @Override
      @Nullable
      public LocalAiModelEntity call() throws Exception {
        // The bound query is run once, and its cursor holds zero or one matching row.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
          final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
          final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "api_key");
          final int _cursorIndexOfProxyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "proxy_url");
          final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "base_url");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfMaxTokens = CursorUtil.getColumnIndexOrThrow(_cursor, "max_tokens");
          final int _cursorIndexOfMaxContextLength = CursorUtil.getColumnIndexOrThrow(_cursor, "max_context_length");
          final int _cursorIndexOfTopP = CursorUtil.getColumnIndexOrThrow(_cursor, "top_p");
          final int _cursorIndexOfAppendBaseUrlPath = CursorUtil.getColumnIndexOrThrow(_cursor, "append_base_url_path");
          final int _cursorIndexOfSupportsTools = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_tools");
          final int _cursorIndexOfSupportsReasoning = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_reasoning");
          final int _cursorIndexOfSupportsStream = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_stream");
          final int _cursorIndexOfTtsProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_provider");
          final int _cursorIndexOfTtsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_url");
          final int _cursorIndexOfTtsModel = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_model");
          final int _cursorIndexOfTtsVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_voice");
          final int _cursorIndexOfTtsSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_speed");
          final int _cursorIndexOfTtsPitch = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_pitch");
          final int _cursorIndexOfTtsVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_volume");
          final int _cursorIndexOfTtsFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_format");
          final int _cursorIndexOfTtsUploadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_upload_url");
          final int _cursorIndexOfTtsHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_headers");
          final int _cursorIndexOfTtsBodyTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_body_template");
          final int _cursorIndexOfTtsResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_resource_id");
          final int _cursorIndexOfTtsRefAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_ref_audio");
          final int _cursorIndexOfTtsUser = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_user");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfSttProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_provider");
          final int _cursorIndexOfSttUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_url");
          final int _cursorIndexOfSttModel = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_model");
          final int _cursorIndexOfSttHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_headers");
          final int _cursorIndexOfDimensions = CursorUtil.getColumnIndexOrThrow(_cursor, "dimensions");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfPromptTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt_template");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfTokenLimitDaily = CursorUtil.getColumnIndexOrThrow(_cursor, "token_limit_daily");
          final int _cursorIndexOfTokenLimitWeekly = CursorUtil.getColumnIndexOrThrow(_cursor, "token_limit_weekly");
          final int _cursorIndexOfFailoverTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "failover_timeout");
          final int _cursorIndexOfInputPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "input_price");
          final int _cursorIndexOfOutputPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "output_price");
          final int _cursorIndexOfOauthAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "oauth_account_id");
          final LocalAiModelEntity _result;
          // moveToFirst returns false for an empty result, which sends control to the null branch.
          // If several rows matched, only the first would be mapped.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpProtocol;
            _tmpProtocol = _cursor.getString(_cursorIndexOfProtocol);
            final String _tmpProvider;
            if (_cursor.isNull(_cursorIndexOfProvider)) {
              _tmpProvider = null;
            } else {
              _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
            }
            final String _tmpApiKey;
            _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
            final String _tmpProxyUrl;
            _tmpProxyUrl = _cursor.getString(_cursorIndexOfProxyUrl);
            final String _tmpBaseUrl;
            _tmpBaseUrl = _cursor.getString(_cursorIndexOfBaseUrl);
            final String _tmpModel;
            _tmpModel = _cursor.getString(_cursorIndexOfModel);
            final boolean _tmpEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp != 0;
            final String _tmpPurpose;
            _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final boolean _tmpActive;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
            _tmpActive = _tmp_1 != 0;
            final Float _tmpTemperature;
            if (_cursor.isNull(_cursorIndexOfTemperature)) {
              _tmpTemperature = null;
            } else {
              _tmpTemperature = _cursor.getFloat(_cursorIndexOfTemperature);
            }
            final Integer _tmpMaxTokens;
            if (_cursor.isNull(_cursorIndexOfMaxTokens)) {
              _tmpMaxTokens = null;
            } else {
              _tmpMaxTokens = _cursor.getInt(_cursorIndexOfMaxTokens);
            }
            final Integer _tmpMaxContextLength;
            if (_cursor.isNull(_cursorIndexOfMaxContextLength)) {
              _tmpMaxContextLength = null;
            } else {
              _tmpMaxContextLength = _cursor.getInt(_cursorIndexOfMaxContextLength);
            }
            final Float _tmpTopP;
            if (_cursor.isNull(_cursorIndexOfTopP)) {
              _tmpTopP = null;
            } else {
              _tmpTopP = _cursor.getFloat(_cursorIndexOfTopP);
            }
            final boolean _tmpAppendBaseUrlPath;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAppendBaseUrlPath);
            _tmpAppendBaseUrlPath = _tmp_2 != 0;
            final boolean _tmpSupportsTools;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSupportsTools);
            _tmpSupportsTools = _tmp_3 != 0;
            final boolean _tmpSupportsReasoning;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSupportsReasoning);
            _tmpSupportsReasoning = _tmp_4 != 0;
            final boolean _tmpSupportsStream;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfSupportsStream);
            _tmpSupportsStream = _tmp_5 != 0;
            final String _tmpTtsProvider;
            _tmpTtsProvider = _cursor.getString(_cursorIndexOfTtsProvider);
            final String _tmpTtsUrl;
            _tmpTtsUrl = _cursor.getString(_cursorIndexOfTtsUrl);
            final String _tmpTtsModel;
            _tmpTtsModel = _cursor.getString(_cursorIndexOfTtsModel);
            final String _tmpTtsVoice;
            _tmpTtsVoice = _cursor.getString(_cursorIndexOfTtsVoice);
            final float _tmpTtsSpeed;
            // tts_pitch, like speed and volume, is a non-null float read directly.
            _tmpTtsSpeed = _cursor.getFloat(_cursorIndexOfTtsSpeed);
            final float _tmpTtsPitch;
            _tmpTtsPitch = _cursor.getFloat(_cursorIndexOfTtsPitch);
            final float _tmpTtsVolume;
            _tmpTtsVolume = _cursor.getFloat(_cursorIndexOfTtsVolume);
            final String _tmpTtsFormat;
            _tmpTtsFormat = _cursor.getString(_cursorIndexOfTtsFormat);
            final String _tmpTtsUploadUrl;
            _tmpTtsUploadUrl = _cursor.getString(_cursorIndexOfTtsUploadUrl);
            final String _tmpTtsHeaders;
            _tmpTtsHeaders = _cursor.getString(_cursorIndexOfTtsHeaders);
            final String _tmpTtsBodyTemplate;
            _tmpTtsBodyTemplate = _cursor.getString(_cursorIndexOfTtsBodyTemplate);
            final String _tmpTtsResourceId;
            _tmpTtsResourceId = _cursor.getString(_cursorIndexOfTtsResourceId);
            final String _tmpTtsRefAudio;
            _tmpTtsRefAudio = _cursor.getString(_cursorIndexOfTtsRefAudio);
            final String _tmpTtsUser;
            _tmpTtsUser = _cursor.getString(_cursorIndexOfTtsUser);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            final String _tmpSttProvider;
            _tmpSttProvider = _cursor.getString(_cursorIndexOfSttProvider);
            final String _tmpSttUrl;
            _tmpSttUrl = _cursor.getString(_cursorIndexOfSttUrl);
            final String _tmpSttModel;
            _tmpSttModel = _cursor.getString(_cursorIndexOfSttModel);
            final String _tmpSttHeaders;
            _tmpSttHeaders = _cursor.getString(_cursorIndexOfSttHeaders);
            final int _tmpDimensions;
            _tmpDimensions = _cursor.getInt(_cursorIndexOfDimensions);
            final String _tmpSize;
            _tmpSize = _cursor.getString(_cursorIndexOfSize);
            final String _tmpPromptTemplate;
            _tmpPromptTemplate = _cursor.getString(_cursorIndexOfPromptTemplate);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final long _tmpTokenLimitDaily;
            // Daily and weekly token limits come back as primitive longs.
            _tmpTokenLimitDaily = _cursor.getLong(_cursorIndexOfTokenLimitDaily);
            final long _tmpTokenLimitWeekly;
            _tmpTokenLimitWeekly = _cursor.getLong(_cursorIndexOfTokenLimitWeekly);
            final int _tmpFailoverTimeout;
            _tmpFailoverTimeout = _cursor.getInt(_cursorIndexOfFailoverTimeout);
            final Double _tmpInputPrice;
            if (_cursor.isNull(_cursorIndexOfInputPrice)) {
              _tmpInputPrice = null;
            } else {
              _tmpInputPrice = _cursor.getDouble(_cursorIndexOfInputPrice);
            }
            final Double _tmpOutputPrice;
            if (_cursor.isNull(_cursorIndexOfOutputPrice)) {
              _tmpOutputPrice = null;
            } else {
              _tmpOutputPrice = _cursor.getDouble(_cursorIndexOfOutputPrice);
            }
            final String _tmpOauthAccountId;
            if (_cursor.isNull(_cursorIndexOfOauthAccountId)) {
              _tmpOauthAccountId = null;
            } else {
              _tmpOauthAccountId = _cursor.getString(_cursorIndexOfOauthAccountId);
            }
            _result = new LocalAiModelEntity(_tmpId,_tmpName,_tmpProtocol,_tmpProvider,_tmpApiKey,_tmpProxyUrl,_tmpBaseUrl,_tmpModel,_tmpEnabled,_tmpPurpose,_tmpPriority,_tmpActive,_tmpTemperature,_tmpMaxTokens,_tmpMaxContextLength,_tmpTopP,_tmpAppendBaseUrlPath,_tmpSupportsTools,_tmpSupportsReasoning,_tmpSupportsStream,_tmpTtsProvider,_tmpTtsUrl,_tmpTtsModel,_tmpTtsVoice,_tmpTtsSpeed,_tmpTtsPitch,_tmpTtsVolume,_tmpTtsFormat,_tmpTtsUploadUrl,_tmpTtsHeaders,_tmpTtsBodyTemplate,_tmpTtsResourceId,_tmpTtsRefAudio,_tmpTtsUser,_tmpLanguage,_tmpSttProvider,_tmpSttUrl,_tmpSttModel,_tmpSttHeaders,_tmpDimensions,_tmpSize,_tmpPromptTemplate,_tmpCreatedAt,_tmpTokenLimitDaily,_tmpTokenLimitWeekly,_tmpFailoverTimeout,_tmpInputPrice,_tmpOutputPrice,_tmpOauthAccountId);
          } else {
            // No matching row: the suspend call returns null instead of throwing.
            _result = null;
          }
          return _result;
        } finally {
          // Both the cursor and the pooled query are freed whichever branch ran.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the active row whose purpose is the literal 'chat', or null when none is flagged. An
  // active row of any other purpose is ignored.
  @Override
  public Object getActive(final Continuation<? super LocalAiModelEntity> $completion) {
    // LIMIT 1 has no ORDER BY. If more than one chat row has active = 1, which upserts with active
    // true can cause, the query does not define which of them is returned.
    final String _sql = "SELECT * FROM local_ai_models WHERE purpose = 'chat' AND active = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<LocalAiModelEntity>() {
      @Override
      @Nullable
      public LocalAiModelEntity call() throws Exception {
        // A read outside a transaction, cancelled through the signal created above if the caller's
        // coroutine is cancelled.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
          final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
          final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "api_key");
          final int _cursorIndexOfProxyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "proxy_url");
          final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "base_url");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfMaxTokens = CursorUtil.getColumnIndexOrThrow(_cursor, "max_tokens");
          final int _cursorIndexOfMaxContextLength = CursorUtil.getColumnIndexOrThrow(_cursor, "max_context_length");
          final int _cursorIndexOfTopP = CursorUtil.getColumnIndexOrThrow(_cursor, "top_p");
          final int _cursorIndexOfAppendBaseUrlPath = CursorUtil.getColumnIndexOrThrow(_cursor, "append_base_url_path");
          final int _cursorIndexOfSupportsTools = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_tools");
          final int _cursorIndexOfSupportsReasoning = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_reasoning");
          final int _cursorIndexOfSupportsStream = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_stream");
          final int _cursorIndexOfTtsProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_provider");
          final int _cursorIndexOfTtsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_url");
          final int _cursorIndexOfTtsModel = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_model");
          final int _cursorIndexOfTtsVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_voice");
          final int _cursorIndexOfTtsSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_speed");
          final int _cursorIndexOfTtsPitch = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_pitch");
          final int _cursorIndexOfTtsVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_volume");
          final int _cursorIndexOfTtsFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_format");
          final int _cursorIndexOfTtsUploadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_upload_url");
          final int _cursorIndexOfTtsHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_headers");
          final int _cursorIndexOfTtsBodyTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_body_template");
          final int _cursorIndexOfTtsResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_resource_id");
          final int _cursorIndexOfTtsRefAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_ref_audio");
          final int _cursorIndexOfTtsUser = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_user");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfSttProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_provider");
          final int _cursorIndexOfSttUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_url");
          final int _cursorIndexOfSttModel = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_model");
          final int _cursorIndexOfSttHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_headers");
          final int _cursorIndexOfDimensions = CursorUtil.getColumnIndexOrThrow(_cursor, "dimensions");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfPromptTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt_template");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfTokenLimitDaily = CursorUtil.getColumnIndexOrThrow(_cursor, "token_limit_daily");
          final int _cursorIndexOfTokenLimitWeekly = CursorUtil.getColumnIndexOrThrow(_cursor, "token_limit_weekly");
          final int _cursorIndexOfFailoverTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "failover_timeout");
          final int _cursorIndexOfInputPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "input_price");
          final int _cursorIndexOfOutputPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "output_price");
          final int _cursorIndexOfOauthAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "oauth_account_id");
          final LocalAiModelEntity _result;
          // Only the first cursor row is mapped; an empty result gives null.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpProtocol;
            _tmpProtocol = _cursor.getString(_cursorIndexOfProtocol);
            final String _tmpProvider;
            if (_cursor.isNull(_cursorIndexOfProvider)) {
              _tmpProvider = null;
            } else {
              _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
            }
            final String _tmpApiKey;
            _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
            final String _tmpProxyUrl;
            _tmpProxyUrl = _cursor.getString(_cursorIndexOfProxyUrl);
            final String _tmpBaseUrl;
            _tmpBaseUrl = _cursor.getString(_cursorIndexOfBaseUrl);
            final String _tmpModel;
            _tmpModel = _cursor.getString(_cursorIndexOfModel);
            final boolean _tmpEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp != 0;
            final String _tmpPurpose;
            _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final boolean _tmpActive;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
            // The returned row's active flag reads true, because the WHERE clause requires active
            // = 1.
            _tmpActive = _tmp_1 != 0;
            final Float _tmpTemperature;
            if (_cursor.isNull(_cursorIndexOfTemperature)) {
              _tmpTemperature = null;
            } else {
              _tmpTemperature = _cursor.getFloat(_cursorIndexOfTemperature);
            }
            final Integer _tmpMaxTokens;
            if (_cursor.isNull(_cursorIndexOfMaxTokens)) {
              _tmpMaxTokens = null;
            } else {
              _tmpMaxTokens = _cursor.getInt(_cursorIndexOfMaxTokens);
            }
            final Integer _tmpMaxContextLength;
            if (_cursor.isNull(_cursorIndexOfMaxContextLength)) {
              _tmpMaxContextLength = null;
            } else {
              _tmpMaxContextLength = _cursor.getInt(_cursorIndexOfMaxContextLength);
            }
            final Float _tmpTopP;
            if (_cursor.isNull(_cursorIndexOfTopP)) {
              _tmpTopP = null;
            } else {
              _tmpTopP = _cursor.getFloat(_cursorIndexOfTopP);
            }
            final boolean _tmpAppendBaseUrlPath;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAppendBaseUrlPath);
            _tmpAppendBaseUrlPath = _tmp_2 != 0;
            final boolean _tmpSupportsTools;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSupportsTools);
            _tmpSupportsTools = _tmp_3 != 0;
            final boolean _tmpSupportsReasoning;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSupportsReasoning);
            _tmpSupportsReasoning = _tmp_4 != 0;
            final boolean _tmpSupportsStream;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfSupportsStream);
            _tmpSupportsStream = _tmp_5 != 0;
            final String _tmpTtsProvider;
            _tmpTtsProvider = _cursor.getString(_cursorIndexOfTtsProvider);
            final String _tmpTtsUrl;
            _tmpTtsUrl = _cursor.getString(_cursorIndexOfTtsUrl);
            final String _tmpTtsModel;
            _tmpTtsModel = _cursor.getString(_cursorIndexOfTtsModel);
            final String _tmpTtsVoice;
            _tmpTtsVoice = _cursor.getString(_cursorIndexOfTtsVoice);
            final float _tmpTtsSpeed;
            _tmpTtsSpeed = _cursor.getFloat(_cursorIndexOfTtsSpeed);
            final float _tmpTtsPitch;
            _tmpTtsPitch = _cursor.getFloat(_cursorIndexOfTtsPitch);
            final float _tmpTtsVolume;
            _tmpTtsVolume = _cursor.getFloat(_cursorIndexOfTtsVolume);
            final String _tmpTtsFormat;
            _tmpTtsFormat = _cursor.getString(_cursorIndexOfTtsFormat);
            final String _tmpTtsUploadUrl;
            _tmpTtsUploadUrl = _cursor.getString(_cursorIndexOfTtsUploadUrl);
            final String _tmpTtsHeaders;
            _tmpTtsHeaders = _cursor.getString(_cursorIndexOfTtsHeaders);
            final String _tmpTtsBodyTemplate;
            _tmpTtsBodyTemplate = _cursor.getString(_cursorIndexOfTtsBodyTemplate);
            final String _tmpTtsResourceId;
            _tmpTtsResourceId = _cursor.getString(_cursorIndexOfTtsResourceId);
            final String _tmpTtsRefAudio;
            _tmpTtsRefAudio = _cursor.getString(_cursorIndexOfTtsRefAudio);
            final String _tmpTtsUser;
            _tmpTtsUser = _cursor.getString(_cursorIndexOfTtsUser);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            final String _tmpSttProvider;
            _tmpSttProvider = _cursor.getString(_cursorIndexOfSttProvider);
            final String _tmpSttUrl;
            _tmpSttUrl = _cursor.getString(_cursorIndexOfSttUrl);
            final String _tmpSttModel;
            _tmpSttModel = _cursor.getString(_cursorIndexOfSttModel);
            final String _tmpSttHeaders;
            _tmpSttHeaders = _cursor.getString(_cursorIndexOfSttHeaders);
            final int _tmpDimensions;
            _tmpDimensions = _cursor.getInt(_cursorIndexOfDimensions);
            final String _tmpSize;
            _tmpSize = _cursor.getString(_cursorIndexOfSize);
            final String _tmpPromptTemplate;
            _tmpPromptTemplate = _cursor.getString(_cursorIndexOfPromptTemplate);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final long _tmpTokenLimitDaily;
            _tmpTokenLimitDaily = _cursor.getLong(_cursorIndexOfTokenLimitDaily);
            final long _tmpTokenLimitWeekly;
            _tmpTokenLimitWeekly = _cursor.getLong(_cursorIndexOfTokenLimitWeekly);
            final int _tmpFailoverTimeout;
            _tmpFailoverTimeout = _cursor.getInt(_cursorIndexOfFailoverTimeout);
            final Double _tmpInputPrice;
            if (_cursor.isNull(_cursorIndexOfInputPrice)) {
              _tmpInputPrice = null;
            } else {
              // input_price is null when the column is NULL and a boxed Double otherwise.
              _tmpInputPrice = _cursor.getDouble(_cursorIndexOfInputPrice);
            }
            final Double _tmpOutputPrice;
            if (_cursor.isNull(_cursorIndexOfOutputPrice)) {
              _tmpOutputPrice = null;
            } else {
              _tmpOutputPrice = _cursor.getDouble(_cursorIndexOfOutputPrice);
            }
            final String _tmpOauthAccountId;
            if (_cursor.isNull(_cursorIndexOfOauthAccountId)) {
              _tmpOauthAccountId = null;
            } else {
              _tmpOauthAccountId = _cursor.getString(_cursorIndexOfOauthAccountId);
            }
            _result = new LocalAiModelEntity(_tmpId,_tmpName,_tmpProtocol,_tmpProvider,_tmpApiKey,_tmpProxyUrl,_tmpBaseUrl,_tmpModel,_tmpEnabled,_tmpPurpose,_tmpPriority,_tmpActive,_tmpTemperature,_tmpMaxTokens,_tmpMaxContextLength,_tmpTopP,_tmpAppendBaseUrlPath,_tmpSupportsTools,_tmpSupportsReasoning,_tmpSupportsStream,_tmpTtsProvider,_tmpTtsUrl,_tmpTtsModel,_tmpTtsVoice,_tmpTtsSpeed,_tmpTtsPitch,_tmpTtsVolume,_tmpTtsFormat,_tmpTtsUploadUrl,_tmpTtsHeaders,_tmpTtsBodyTemplate,_tmpTtsResourceId,_tmpTtsRefAudio,_tmpTtsUser,_tmpLanguage,_tmpSttProvider,_tmpSttUrl,_tmpSttModel,_tmpSttHeaders,_tmpDimensions,_tmpSize,_tmpPromptTemplate,_tmpCreatedAt,_tmpTokenLimitDaily,_tmpTokenLimitWeekly,_tmpFailoverTimeout,_tmpInputPrice,_tmpOutputPrice,_tmpOauthAccountId);
          } else {
            // With no active chat row, the suspend call completes with null.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Flow form of getActive. It emits the active chat row, or null when there is none, and queries
  // again after every change to local_ai_models, including changes to unrelated rows.
  @Override
  public Flow<LocalAiModelEntity> observeActive() {
    // Same filter and LIMIT as getActive, so the same rule holds: with several active chat rows,
    // which one is emitted is not defined.
    final String _sql = "SELECT * FROM local_ai_models WHERE purpose = 'chat' AND active = 1 LIMIT 1";
    // Acquired once and held for the life of the Flow, then released in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Each invalidation of local_ai_models runs the callable again and emits its result.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"local_ai_models"}, new Callable<LocalAiModelEntity>() {
      @Override
      @Nullable
      public LocalAiModelEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
          final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
          final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "api_key");
          final int _cursorIndexOfProxyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "proxy_url");
          final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "base_url");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfMaxTokens = CursorUtil.getColumnIndexOrThrow(_cursor, "max_tokens");
          final int _cursorIndexOfMaxContextLength = CursorUtil.getColumnIndexOrThrow(_cursor, "max_context_length");
          final int _cursorIndexOfTopP = CursorUtil.getColumnIndexOrThrow(_cursor, "top_p");
          final int _cursorIndexOfAppendBaseUrlPath = CursorUtil.getColumnIndexOrThrow(_cursor, "append_base_url_path");
          final int _cursorIndexOfSupportsTools = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_tools");
          final int _cursorIndexOfSupportsReasoning = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_reasoning");
          final int _cursorIndexOfSupportsStream = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_stream");
          final int _cursorIndexOfTtsProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_provider");
          final int _cursorIndexOfTtsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_url");
          final int _cursorIndexOfTtsModel = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_model");
          final int _cursorIndexOfTtsVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_voice");
          final int _cursorIndexOfTtsSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_speed");
          final int _cursorIndexOfTtsPitch = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_pitch");
          final int _cursorIndexOfTtsVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_volume");
          final int _cursorIndexOfTtsFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_format");
          final int _cursorIndexOfTtsUploadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_upload_url");
          final int _cursorIndexOfTtsHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_headers");
          final int _cursorIndexOfTtsBodyTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_body_template");
          final int _cursorIndexOfTtsResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_resource_id");
          final int _cursorIndexOfTtsRefAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_ref_audio");
          final int _cursorIndexOfTtsUser = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_user");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfSttProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_provider");
          final int _cursorIndexOfSttUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_url");
          final int _cursorIndexOfSttModel = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_model");
          final int _cursorIndexOfSttHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_headers");
          final int _cursorIndexOfDimensions = CursorUtil.getColumnIndexOrThrow(_cursor, "dimensions");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfPromptTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt_template");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfTokenLimitDaily = CursorUtil.getColumnIndexOrThrow(_cursor, "token_limit_daily");
          final int _cursorIndexOfTokenLimitWeekly = CursorUtil.getColumnIndexOrThrow(_cursor, "token_limit_weekly");
          final int _cursorIndexOfFailoverTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "failover_timeout");
          final int _cursorIndexOfInputPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "input_price");
          final int _cursorIndexOfOutputPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "output_price");
          final int _cursorIndexOfOauthAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "oauth_account_id");
          final LocalAiModelEntity _result;
          // An empty result becomes a null emission, so collectors must handle null.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpProtocol;
            _tmpProtocol = _cursor.getString(_cursorIndexOfProtocol);
            final String _tmpProvider;
            if (_cursor.isNull(_cursorIndexOfProvider)) {
              _tmpProvider = null;
            } else {
              _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
            }
            final String _tmpApiKey;
            _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
            final String _tmpProxyUrl;
            _tmpProxyUrl = _cursor.getString(_cursorIndexOfProxyUrl);
            final String _tmpBaseUrl;
            _tmpBaseUrl = _cursor.getString(_cursorIndexOfBaseUrl);
            final String _tmpModel;
            _tmpModel = _cursor.getString(_cursorIndexOfModel);
            final boolean _tmpEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp != 0;
            final String _tmpPurpose;
            _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final boolean _tmpActive;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
            _tmpActive = _tmp_1 != 0;
            final Float _tmpTemperature;
            if (_cursor.isNull(_cursorIndexOfTemperature)) {
              _tmpTemperature = null;
            } else {
              _tmpTemperature = _cursor.getFloat(_cursorIndexOfTemperature);
            }
            final Integer _tmpMaxTokens;
            if (_cursor.isNull(_cursorIndexOfMaxTokens)) {
              _tmpMaxTokens = null;
            } else {
              _tmpMaxTokens = _cursor.getInt(_cursorIndexOfMaxTokens);
            }
            final Integer _tmpMaxContextLength;
            if (_cursor.isNull(_cursorIndexOfMaxContextLength)) {
              _tmpMaxContextLength = null;
            } else {
              _tmpMaxContextLength = _cursor.getInt(_cursorIndexOfMaxContextLength);
            }
            final Float _tmpTopP;
            if (_cursor.isNull(_cursorIndexOfTopP)) {
              _tmpTopP = null;
            } else {
              _tmpTopP = _cursor.getFloat(_cursorIndexOfTopP);
            }
            final boolean _tmpAppendBaseUrlPath;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAppendBaseUrlPath);
            _tmpAppendBaseUrlPath = _tmp_2 != 0;
            final boolean _tmpSupportsTools;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSupportsTools);
            _tmpSupportsTools = _tmp_3 != 0;
            final boolean _tmpSupportsReasoning;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSupportsReasoning);
            _tmpSupportsReasoning = _tmp_4 != 0;
            final boolean _tmpSupportsStream;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfSupportsStream);
            _tmpSupportsStream = _tmp_5 != 0;
            final String _tmpTtsProvider;
            _tmpTtsProvider = _cursor.getString(_cursorIndexOfTtsProvider);
            final String _tmpTtsUrl;
            _tmpTtsUrl = _cursor.getString(_cursorIndexOfTtsUrl);
            final String _tmpTtsModel;
            _tmpTtsModel = _cursor.getString(_cursorIndexOfTtsModel);
            final String _tmpTtsVoice;
            _tmpTtsVoice = _cursor.getString(_cursorIndexOfTtsVoice);
            final float _tmpTtsSpeed;
            _tmpTtsSpeed = _cursor.getFloat(_cursorIndexOfTtsSpeed);
            final float _tmpTtsPitch;
            _tmpTtsPitch = _cursor.getFloat(_cursorIndexOfTtsPitch);
            final float _tmpTtsVolume;
            _tmpTtsVolume = _cursor.getFloat(_cursorIndexOfTtsVolume);
            final String _tmpTtsFormat;
            _tmpTtsFormat = _cursor.getString(_cursorIndexOfTtsFormat);
            final String _tmpTtsUploadUrl;
            _tmpTtsUploadUrl = _cursor.getString(_cursorIndexOfTtsUploadUrl);
            final String _tmpTtsHeaders;
            _tmpTtsHeaders = _cursor.getString(_cursorIndexOfTtsHeaders);
            final String _tmpTtsBodyTemplate;
            _tmpTtsBodyTemplate = _cursor.getString(_cursorIndexOfTtsBodyTemplate);
            final String _tmpTtsResourceId;
            _tmpTtsResourceId = _cursor.getString(_cursorIndexOfTtsResourceId);
            final String _tmpTtsRefAudio;
            _tmpTtsRefAudio = _cursor.getString(_cursorIndexOfTtsRefAudio);
            final String _tmpTtsUser;
            _tmpTtsUser = _cursor.getString(_cursorIndexOfTtsUser);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            final String _tmpSttProvider;
            _tmpSttProvider = _cursor.getString(_cursorIndexOfSttProvider);
            final String _tmpSttUrl;
            _tmpSttUrl = _cursor.getString(_cursorIndexOfSttUrl);
            final String _tmpSttModel;
            _tmpSttModel = _cursor.getString(_cursorIndexOfSttModel);
            final String _tmpSttHeaders;
            _tmpSttHeaders = _cursor.getString(_cursorIndexOfSttHeaders);
            final int _tmpDimensions;
            _tmpDimensions = _cursor.getInt(_cursorIndexOfDimensions);
            final String _tmpSize;
            _tmpSize = _cursor.getString(_cursorIndexOfSize);
            final String _tmpPromptTemplate;
            _tmpPromptTemplate = _cursor.getString(_cursorIndexOfPromptTemplate);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final long _tmpTokenLimitDaily;
            _tmpTokenLimitDaily = _cursor.getLong(_cursorIndexOfTokenLimitDaily);
            final long _tmpTokenLimitWeekly;
            _tmpTokenLimitWeekly = _cursor.getLong(_cursorIndexOfTokenLimitWeekly);
            final int _tmpFailoverTimeout;
            _tmpFailoverTimeout = _cursor.getInt(_cursorIndexOfFailoverTimeout);
            final Double _tmpInputPrice;
            if (_cursor.isNull(_cursorIndexOfInputPrice)) {
              _tmpInputPrice = null;
            } else {
              _tmpInputPrice = _cursor.getDouble(_cursorIndexOfInputPrice);
            }
            final Double _tmpOutputPrice;
            if (_cursor.isNull(_cursorIndexOfOutputPrice)) {
              _tmpOutputPrice = null;
            } else {
              _tmpOutputPrice = _cursor.getDouble(_cursorIndexOfOutputPrice);
            }
            final String _tmpOauthAccountId;
            if (_cursor.isNull(_cursorIndexOfOauthAccountId)) {
              _tmpOauthAccountId = null;
            } else {
              // oauth_account_id is read with the same NULL check as in the other readers.
              _tmpOauthAccountId = _cursor.getString(_cursorIndexOfOauthAccountId);
            }
            _result = new LocalAiModelEntity(_tmpId,_tmpName,_tmpProtocol,_tmpProvider,_tmpApiKey,_tmpProxyUrl,_tmpBaseUrl,_tmpModel,_tmpEnabled,_tmpPurpose,_tmpPriority,_tmpActive,_tmpTemperature,_tmpMaxTokens,_tmpMaxContextLength,_tmpTopP,_tmpAppendBaseUrlPath,_tmpSupportsTools,_tmpSupportsReasoning,_tmpSupportsStream,_tmpTtsProvider,_tmpTtsUrl,_tmpTtsModel,_tmpTtsVoice,_tmpTtsSpeed,_tmpTtsPitch,_tmpTtsVolume,_tmpTtsFormat,_tmpTtsUploadUrl,_tmpTtsHeaders,_tmpTtsBodyTemplate,_tmpTtsResourceId,_tmpTtsRefAudio,_tmpTtsUser,_tmpLanguage,_tmpSttProvider,_tmpSttUrl,_tmpSttModel,_tmpSttHeaders,_tmpDimensions,_tmpSize,_tmpPromptTemplate,_tmpCreatedAt,_tmpTokenLimitDaily,_tmpTokenLimitWeekly,_tmpFailoverTimeout,_tmpInputPrice,_tmpOutputPrice,_tmpOauthAccountId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed on each run; the query is kept for the next emission.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Frees the pooled query once the callable object is collected.
        _statement.release();
      }
    });
  }

  // Returns the active row of any purpose, or null. With purpose chat it applies the same filter
  // as getActive. It does not check enabled, so a row that is active but disabled is still
  // returned.
  @Override
  public Object getActiveByPurpose(final String purpose,
      final Continuation<? super LocalAiModelEntity> $completion) {
    // LIMIT 1 without ORDER BY: after setActiveForPurpose at most one row of the purpose is
    // flagged, but upserts can flag more, and then which one is returned is not defined.
    final String _sql = "SELECT * FROM local_ai_models WHERE purpose = ? AND active = 1 LIMIT 1";
    // One bind slot for the purpose placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // purpose is bound as text and compared by equality.
    _statement.bindString(_argIndex, purpose);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<LocalAiModelEntity>() {
      @Override
      @Nullable
      public LocalAiModelEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
          final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
          final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "api_key");
          final int _cursorIndexOfProxyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "proxy_url");
          final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "base_url");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfMaxTokens = CursorUtil.getColumnIndexOrThrow(_cursor, "max_tokens");
          final int _cursorIndexOfMaxContextLength = CursorUtil.getColumnIndexOrThrow(_cursor, "max_context_length");
          final int _cursorIndexOfTopP = CursorUtil.getColumnIndexOrThrow(_cursor, "top_p");
          final int _cursorIndexOfAppendBaseUrlPath = CursorUtil.getColumnIndexOrThrow(_cursor, "append_base_url_path");
          final int _cursorIndexOfSupportsTools = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_tools");
          final int _cursorIndexOfSupportsReasoning = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_reasoning");
          final int _cursorIndexOfSupportsStream = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_stream");
          final int _cursorIndexOfTtsProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_provider");
          final int _cursorIndexOfTtsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_url");
          final int _cursorIndexOfTtsModel = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_model");
          final int _cursorIndexOfTtsVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_voice");
          final int _cursorIndexOfTtsSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_speed");
          final int _cursorIndexOfTtsPitch = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_pitch");
          final int _cursorIndexOfTtsVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_volume");
          final int _cursorIndexOfTtsFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_format");
          final int _cursorIndexOfTtsUploadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_upload_url");
          final int _cursorIndexOfTtsHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_headers");
          final int _cursorIndexOfTtsBodyTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_body_template");
          final int _cursorIndexOfTtsResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_resource_id");
          final int _cursorIndexOfTtsRefAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_ref_audio");
          final int _cursorIndexOfTtsUser = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_user");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfSttProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_provider");
          final int _cursorIndexOfSttUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_url");
          final int _cursorIndexOfSttModel = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_model");
          final int _cursorIndexOfSttHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_headers");
          final int _cursorIndexOfDimensions = CursorUtil.getColumnIndexOrThrow(_cursor, "dimensions");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfPromptTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt_template");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfTokenLimitDaily = CursorUtil.getColumnIndexOrThrow(_cursor, "token_limit_daily");
          final int _cursorIndexOfTokenLimitWeekly = CursorUtil.getColumnIndexOrThrow(_cursor, "token_limit_weekly");
          final int _cursorIndexOfFailoverTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "failover_timeout");
          final int _cursorIndexOfInputPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "input_price");
          final int _cursorIndexOfOutputPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "output_price");
          final int _cursorIndexOfOauthAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "oauth_account_id");
          final LocalAiModelEntity _result;
          // A missing active row for the purpose leads to the null branch below.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpProtocol;
            _tmpProtocol = _cursor.getString(_cursorIndexOfProtocol);
            final String _tmpProvider;
            if (_cursor.isNull(_cursorIndexOfProvider)) {
              _tmpProvider = null;
            } else {
              _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
            }
            final String _tmpApiKey;
            _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
            final String _tmpProxyUrl;
            _tmpProxyUrl = _cursor.getString(_cursorIndexOfProxyUrl);
            final String _tmpBaseUrl;
            _tmpBaseUrl = _cursor.getString(_cursorIndexOfBaseUrl);
            final String _tmpModel;
            _tmpModel = _cursor.getString(_cursorIndexOfModel);
            final boolean _tmpEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp != 0;
            final String _tmpPurpose;
            _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final boolean _tmpActive;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
            _tmpActive = _tmp_1 != 0;
            final Float _tmpTemperature;
            if (_cursor.isNull(_cursorIndexOfTemperature)) {
              _tmpTemperature = null;
            } else {
              _tmpTemperature = _cursor.getFloat(_cursorIndexOfTemperature);
            }
            final Integer _tmpMaxTokens;
            if (_cursor.isNull(_cursorIndexOfMaxTokens)) {
              _tmpMaxTokens = null;
            } else {
              _tmpMaxTokens = _cursor.getInt(_cursorIndexOfMaxTokens);
            }
            final Integer _tmpMaxContextLength;
            if (_cursor.isNull(_cursorIndexOfMaxContextLength)) {
              _tmpMaxContextLength = null;
            } else {
              _tmpMaxContextLength = _cursor.getInt(_cursorIndexOfMaxContextLength);
            }
            final Float _tmpTopP;
            if (_cursor.isNull(_cursorIndexOfTopP)) {
              _tmpTopP = null;
            } else {
              _tmpTopP = _cursor.getFloat(_cursorIndexOfTopP);
            }
            final boolean _tmpAppendBaseUrlPath;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAppendBaseUrlPath);
            _tmpAppendBaseUrlPath = _tmp_2 != 0;
            final boolean _tmpSupportsTools;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSupportsTools);
            _tmpSupportsTools = _tmp_3 != 0;
            final boolean _tmpSupportsReasoning;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSupportsReasoning);
            _tmpSupportsReasoning = _tmp_4 != 0;
            final boolean _tmpSupportsStream;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfSupportsStream);
            _tmpSupportsStream = _tmp_5 != 0;
            final String _tmpTtsProvider;
            _tmpTtsProvider = _cursor.getString(_cursorIndexOfTtsProvider);
            final String _tmpTtsUrl;
            _tmpTtsUrl = _cursor.getString(_cursorIndexOfTtsUrl);
            final String _tmpTtsModel;
            _tmpTtsModel = _cursor.getString(_cursorIndexOfTtsModel);
            final String _tmpTtsVoice;
            _tmpTtsVoice = _cursor.getString(_cursorIndexOfTtsVoice);
            final float _tmpTtsSpeed;
            _tmpTtsSpeed = _cursor.getFloat(_cursorIndexOfTtsSpeed);
            final float _tmpTtsPitch;
            _tmpTtsPitch = _cursor.getFloat(_cursorIndexOfTtsPitch);
            final float _tmpTtsVolume;
            _tmpTtsVolume = _cursor.getFloat(_cursorIndexOfTtsVolume);
            final String _tmpTtsFormat;
            _tmpTtsFormat = _cursor.getString(_cursorIndexOfTtsFormat);
            final String _tmpTtsUploadUrl;
            _tmpTtsUploadUrl = _cursor.getString(_cursorIndexOfTtsUploadUrl);
            final String _tmpTtsHeaders;
            _tmpTtsHeaders = _cursor.getString(_cursorIndexOfTtsHeaders);
            final String _tmpTtsBodyTemplate;
            _tmpTtsBodyTemplate = _cursor.getString(_cursorIndexOfTtsBodyTemplate);
            final String _tmpTtsResourceId;
            _tmpTtsResourceId = _cursor.getString(_cursorIndexOfTtsResourceId);
            final String _tmpTtsRefAudio;
            _tmpTtsRefAudio = _cursor.getString(_cursorIndexOfTtsRefAudio);
            final String _tmpTtsUser;
            _tmpTtsUser = _cursor.getString(_cursorIndexOfTtsUser);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            final String _tmpSttProvider;
            _tmpSttProvider = _cursor.getString(_cursorIndexOfSttProvider);
            final String _tmpSttUrl;
            _tmpSttUrl = _cursor.getString(_cursorIndexOfSttUrl);
            final String _tmpSttModel;
            _tmpSttModel = _cursor.getString(_cursorIndexOfSttModel);
            final String _tmpSttHeaders;
            _tmpSttHeaders = _cursor.getString(_cursorIndexOfSttHeaders);
            final int _tmpDimensions;
            // dimensions is a primitive int read directly; the bind side always writes a number
            // here.
            _tmpDimensions = _cursor.getInt(_cursorIndexOfDimensions);
            final String _tmpSize;
            _tmpSize = _cursor.getString(_cursorIndexOfSize);
            final String _tmpPromptTemplate;
            _tmpPromptTemplate = _cursor.getString(_cursorIndexOfPromptTemplate);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final long _tmpTokenLimitDaily;
            _tmpTokenLimitDaily = _cursor.getLong(_cursorIndexOfTokenLimitDaily);
            final long _tmpTokenLimitWeekly;
            _tmpTokenLimitWeekly = _cursor.getLong(_cursorIndexOfTokenLimitWeekly);
            final int _tmpFailoverTimeout;
            // failover_timeout is read as an int, matching the int that bindLong stored at index
            // 46.
            _tmpFailoverTimeout = _cursor.getInt(_cursorIndexOfFailoverTimeout);
            final Double _tmpInputPrice;
            if (_cursor.isNull(_cursorIndexOfInputPrice)) {
              _tmpInputPrice = null;
            } else {
              _tmpInputPrice = _cursor.getDouble(_cursorIndexOfInputPrice);
            }
            final Double _tmpOutputPrice;
            if (_cursor.isNull(_cursorIndexOfOutputPrice)) {
              _tmpOutputPrice = null;
            } else {
              _tmpOutputPrice = _cursor.getDouble(_cursorIndexOfOutputPrice);
            }
            final String _tmpOauthAccountId;
            if (_cursor.isNull(_cursorIndexOfOauthAccountId)) {
              _tmpOauthAccountId = null;
            } else {
              _tmpOauthAccountId = _cursor.getString(_cursorIndexOfOauthAccountId);
            }
            _result = new LocalAiModelEntity(_tmpId,_tmpName,_tmpProtocol,_tmpProvider,_tmpApiKey,_tmpProxyUrl,_tmpBaseUrl,_tmpModel,_tmpEnabled,_tmpPurpose,_tmpPriority,_tmpActive,_tmpTemperature,_tmpMaxTokens,_tmpMaxContextLength,_tmpTopP,_tmpAppendBaseUrlPath,_tmpSupportsTools,_tmpSupportsReasoning,_tmpSupportsStream,_tmpTtsProvider,_tmpTtsUrl,_tmpTtsModel,_tmpTtsVoice,_tmpTtsSpeed,_tmpTtsPitch,_tmpTtsVolume,_tmpTtsFormat,_tmpTtsUploadUrl,_tmpTtsHeaders,_tmpTtsBodyTemplate,_tmpTtsResourceId,_tmpTtsRefAudio,_tmpTtsUser,_tmpLanguage,_tmpSttProvider,_tmpSttUrl,_tmpSttModel,_tmpSttHeaders,_tmpDimensions,_tmpSize,_tmpPromptTemplate,_tmpCreatedAt,_tmpTokenLimitDaily,_tmpTokenLimitWeekly,_tmpFailoverTimeout,_tmpInputPrice,_tmpOutputPrice,_tmpOauthAccountId);
          } else {
            // No active row for this purpose: the result is null.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists rows of one purpose that have enabled = 1, in priority then created_at order. Unlike
  // getActiveByPurpose, it drops disabled rows: a row with active 1 and enabled 0 is returned by
  // getActiveByPurpose but missing here.
  @Override
  public Object listByPurpose(final String purpose,
      final Continuation<? super List<LocalAiModelEntity>> $completion) {
    // Both filters apply: purpose must equal the bound value and enabled must be exactly 1. A row
    // holding some other nonzero enabled value would read back as enabled yet be left out here,
    // though bind only ever writes 1 or 0.
    final String _sql = "SELECT * FROM local_ai_models WHERE purpose = ? AND enabled = 1 ORDER BY priority ASC, created_at ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single placeholder receives the purpose.
    _statement.bindString(_argIndex, purpose);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LocalAiModelEntity>>() {
      @Override
      @NonNull
      public List<LocalAiModelEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
          final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
          final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "api_key");
          final int _cursorIndexOfProxyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "proxy_url");
          final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "base_url");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfMaxTokens = CursorUtil.getColumnIndexOrThrow(_cursor, "max_tokens");
          final int _cursorIndexOfMaxContextLength = CursorUtil.getColumnIndexOrThrow(_cursor, "max_context_length");
          final int _cursorIndexOfTopP = CursorUtil.getColumnIndexOrThrow(_cursor, "top_p");
          final int _cursorIndexOfAppendBaseUrlPath = CursorUtil.getColumnIndexOrThrow(_cursor, "append_base_url_path");
          final int _cursorIndexOfSupportsTools = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_tools");
          final int _cursorIndexOfSupportsReasoning = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_reasoning");
          final int _cursorIndexOfSupportsStream = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_stream");
          final int _cursorIndexOfTtsProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_provider");
          final int _cursorIndexOfTtsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_url");
          final int _cursorIndexOfTtsModel = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_model");
          final int _cursorIndexOfTtsVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_voice");
          final int _cursorIndexOfTtsSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_speed");
          final int _cursorIndexOfTtsPitch = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_pitch");
          final int _cursorIndexOfTtsVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_volume");
          final int _cursorIndexOfTtsFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_format");
          final int _cursorIndexOfTtsUploadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_upload_url");
          final int _cursorIndexOfTtsHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_headers");
          final int _cursorIndexOfTtsBodyTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_body_template");
          final int _cursorIndexOfTtsResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_resource_id");
          final int _cursorIndexOfTtsRefAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_ref_audio");
          final int _cursorIndexOfTtsUser = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_user");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfSttProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_provider");
          final int _cursorIndexOfSttUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_url");
          final int _cursorIndexOfSttModel = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_model");
          final int _cursorIndexOfSttHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_headers");
          final int _cursorIndexOfDimensions = CursorUtil.getColumnIndexOrThrow(_cursor, "dimensions");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfPromptTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt_template");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfTokenLimitDaily = CursorUtil.getColumnIndexOrThrow(_cursor, "token_limit_daily");
          final int _cursorIndexOfTokenLimitWeekly = CursorUtil.getColumnIndexOrThrow(_cursor, "token_limit_weekly");
          final int _cursorIndexOfFailoverTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "failover_timeout");
          final int _cursorIndexOfInputPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "input_price");
          final int _cursorIndexOfOutputPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "output_price");
          final int _cursorIndexOfOauthAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "oauth_account_id");
          // The list is empty when no enabled rows of the purpose exist.
          final List<LocalAiModelEntity> _result = new ArrayList<LocalAiModelEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LocalAiModelEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpProtocol;
            _tmpProtocol = _cursor.getString(_cursorIndexOfProtocol);
            final String _tmpProvider;
            if (_cursor.isNull(_cursorIndexOfProvider)) {
              _tmpProvider = null;
            } else {
              _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
            }
            final String _tmpApiKey;
            _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
            final String _tmpProxyUrl;
            _tmpProxyUrl = _cursor.getString(_cursorIndexOfProxyUrl);
            final String _tmpBaseUrl;
            _tmpBaseUrl = _cursor.getString(_cursorIndexOfBaseUrl);
            final String _tmpModel;
            _tmpModel = _cursor.getString(_cursorIndexOfModel);
            final boolean _tmpEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            // Every row in this result has enabled true, because the WHERE clause requires 1.
            _tmpEnabled = _tmp != 0;
            final String _tmpPurpose;
            _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final boolean _tmpActive;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
            // active is still read, even though this query does not filter on it, so callers can
            // see which enabled row is currently active.
            _tmpActive = _tmp_1 != 0;
            final Float _tmpTemperature;
            if (_cursor.isNull(_cursorIndexOfTemperature)) {
              _tmpTemperature = null;
            } else {
              _tmpTemperature = _cursor.getFloat(_cursorIndexOfTemperature);
            }
            final Integer _tmpMaxTokens;
            if (_cursor.isNull(_cursorIndexOfMaxTokens)) {
              _tmpMaxTokens = null;
            } else {
              _tmpMaxTokens = _cursor.getInt(_cursorIndexOfMaxTokens);
            }
            final Integer _tmpMaxContextLength;
            if (_cursor.isNull(_cursorIndexOfMaxContextLength)) {
              _tmpMaxContextLength = null;
            } else {
              _tmpMaxContextLength = _cursor.getInt(_cursorIndexOfMaxContextLength);
            }
            final Float _tmpTopP;
            if (_cursor.isNull(_cursorIndexOfTopP)) {
              _tmpTopP = null;
            } else {
              _tmpTopP = _cursor.getFloat(_cursorIndexOfTopP);
            }
            final boolean _tmpAppendBaseUrlPath;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAppendBaseUrlPath);
            _tmpAppendBaseUrlPath = _tmp_2 != 0;
            final boolean _tmpSupportsTools;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSupportsTools);
            _tmpSupportsTools = _tmp_3 != 0;
            final boolean _tmpSupportsReasoning;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSupportsReasoning);
            _tmpSupportsReasoning = _tmp_4 != 0;
            final boolean _tmpSupportsStream;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfSupportsStream);
            _tmpSupportsStream = _tmp_5 != 0;
            final String _tmpTtsProvider;
            _tmpTtsProvider = _cursor.getString(_cursorIndexOfTtsProvider);
            final String _tmpTtsUrl;
            _tmpTtsUrl = _cursor.getString(_cursorIndexOfTtsUrl);
            final String _tmpTtsModel;
            _tmpTtsModel = _cursor.getString(_cursorIndexOfTtsModel);
            final String _tmpTtsVoice;
            _tmpTtsVoice = _cursor.getString(_cursorIndexOfTtsVoice);
            final float _tmpTtsSpeed;
            _tmpTtsSpeed = _cursor.getFloat(_cursorIndexOfTtsSpeed);
            final float _tmpTtsPitch;
            _tmpTtsPitch = _cursor.getFloat(_cursorIndexOfTtsPitch);
            final float _tmpTtsVolume;
            _tmpTtsVolume = _cursor.getFloat(_cursorIndexOfTtsVolume);
            final String _tmpTtsFormat;
            _tmpTtsFormat = _cursor.getString(_cursorIndexOfTtsFormat);
            final String _tmpTtsUploadUrl;
            _tmpTtsUploadUrl = _cursor.getString(_cursorIndexOfTtsUploadUrl);
            final String _tmpTtsHeaders;
            _tmpTtsHeaders = _cursor.getString(_cursorIndexOfTtsHeaders);
            final String _tmpTtsBodyTemplate;
            _tmpTtsBodyTemplate = _cursor.getString(_cursorIndexOfTtsBodyTemplate);
            final String _tmpTtsResourceId;
            _tmpTtsResourceId = _cursor.getString(_cursorIndexOfTtsResourceId);
            final String _tmpTtsRefAudio;
            _tmpTtsRefAudio = _cursor.getString(_cursorIndexOfTtsRefAudio);
            final String _tmpTtsUser;
            _tmpTtsUser = _cursor.getString(_cursorIndexOfTtsUser);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            final String _tmpSttProvider;
            _tmpSttProvider = _cursor.getString(_cursorIndexOfSttProvider);
            final String _tmpSttUrl;
            _tmpSttUrl = _cursor.getString(_cursorIndexOfSttUrl);
            final String _tmpSttModel;
            _tmpSttModel = _cursor.getString(_cursorIndexOfSttModel);
            final String _tmpSttHeaders;
            _tmpSttHeaders = _cursor.getString(_cursorIndexOfSttHeaders);
            final int _tmpDimensions;
            _tmpDimensions = _cursor.getInt(_cursorIndexOfDimensions);
            final String _tmpSize;
            _tmpSize = _cursor.getString(_cursorIndexOfSize);
            final String _tmpPromptTemplate;
            _tmpPromptTemplate = _cursor.getString(_cursorIndexOfPromptTemplate);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final long _tmpTokenLimitDaily;
            _tmpTokenLimitDaily = _cursor.getLong(_cursorIndexOfTokenLimitDaily);
            final long _tmpTokenLimitWeekly;
            _tmpTokenLimitWeekly = _cursor.getLong(_cursorIndexOfTokenLimitWeekly);
            final int _tmpFailoverTimeout;
            _tmpFailoverTimeout = _cursor.getInt(_cursorIndexOfFailoverTimeout);
            final Double _tmpInputPrice;
            if (_cursor.isNull(_cursorIndexOfInputPrice)) {
              _tmpInputPrice = null;
            } else {
              _tmpInputPrice = _cursor.getDouble(_cursorIndexOfInputPrice);
            }
            final Double _tmpOutputPrice;
            if (_cursor.isNull(_cursorIndexOfOutputPrice)) {
              _tmpOutputPrice = null;
            } else {
              _tmpOutputPrice = _cursor.getDouble(_cursorIndexOfOutputPrice);
            }
            final String _tmpOauthAccountId;
            if (_cursor.isNull(_cursorIndexOfOauthAccountId)) {
              _tmpOauthAccountId = null;
            } else {
              _tmpOauthAccountId = _cursor.getString(_cursorIndexOfOauthAccountId);
            }
            // Built in the same positional order as every other reader in this class.
            _item = new LocalAiModelEntity(_tmpId,_tmpName,_tmpProtocol,_tmpProvider,_tmpApiKey,_tmpProxyUrl,_tmpBaseUrl,_tmpModel,_tmpEnabled,_tmpPurpose,_tmpPriority,_tmpActive,_tmpTemperature,_tmpMaxTokens,_tmpMaxContextLength,_tmpTopP,_tmpAppendBaseUrlPath,_tmpSupportsTools,_tmpSupportsReasoning,_tmpSupportsStream,_tmpTtsProvider,_tmpTtsUrl,_tmpTtsModel,_tmpTtsVoice,_tmpTtsSpeed,_tmpTtsPitch,_tmpTtsVolume,_tmpTtsFormat,_tmpTtsUploadUrl,_tmpTtsHeaders,_tmpTtsBodyTemplate,_tmpTtsResourceId,_tmpTtsRefAudio,_tmpTtsUser,_tmpLanguage,_tmpSttProvider,_tmpSttUrl,_tmpSttModel,_tmpSttHeaders,_tmpDimensions,_tmpSize,_tmpPromptTemplate,_tmpCreatedAt,_tmpTokenLimitDaily,_tmpTokenLimitWeekly,_tmpFailoverTimeout,_tmpInputPrice,_tmpOutputPrice,_tmpOauthAccountId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released after the cursor closes, since this list query runs only once.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists every row tied to one account id, disabled ones included, in priority then created_at
  // order.
  @Override
  public Object listByOAuthAccount(final String accountId,
      final Continuation<? super List<LocalAiModelEntity>> $completion) {
    // There is no enabled filter here, in contrast with listByPurpose.
    final String _sql = "SELECT * FROM local_ai_models WHERE oauth_account_id = ? ORDER BY priority ASC, created_at ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // accountId fills the only placeholder; rows with NULL in the column never match.
    _statement.bindString(_argIndex, accountId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LocalAiModelEntity>>() {
      @Override
      @NonNull
      public List<LocalAiModelEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
          final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
          final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "api_key");
          final int _cursorIndexOfProxyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "proxy_url");
          final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "base_url");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfMaxTokens = CursorUtil.getColumnIndexOrThrow(_cursor, "max_tokens");
          final int _cursorIndexOfMaxContextLength = CursorUtil.getColumnIndexOrThrow(_cursor, "max_context_length");
          final int _cursorIndexOfTopP = CursorUtil.getColumnIndexOrThrow(_cursor, "top_p");
          final int _cursorIndexOfAppendBaseUrlPath = CursorUtil.getColumnIndexOrThrow(_cursor, "append_base_url_path");
          final int _cursorIndexOfSupportsTools = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_tools");
          final int _cursorIndexOfSupportsReasoning = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_reasoning");
          final int _cursorIndexOfSupportsStream = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_stream");
          final int _cursorIndexOfTtsProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_provider");
          final int _cursorIndexOfTtsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_url");
          final int _cursorIndexOfTtsModel = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_model");
          final int _cursorIndexOfTtsVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_voice");
          final int _cursorIndexOfTtsSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_speed");
          final int _cursorIndexOfTtsPitch = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_pitch");
          final int _cursorIndexOfTtsVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_volume");
          final int _cursorIndexOfTtsFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_format");
          final int _cursorIndexOfTtsUploadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_upload_url");
          final int _cursorIndexOfTtsHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_headers");
          final int _cursorIndexOfTtsBodyTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_body_template");
          final int _cursorIndexOfTtsResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_resource_id");
          final int _cursorIndexOfTtsRefAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_ref_audio");
          final int _cursorIndexOfTtsUser = CursorUtil.getColumnIndexOrThrow(_cursor, "tts_user");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfSttProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_provider");
          final int _cursorIndexOfSttUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_url");
          final int _cursorIndexOfSttModel = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_model");
          final int _cursorIndexOfSttHeaders = CursorUtil.getColumnIndexOrThrow(_cursor, "stt_headers");
          final int _cursorIndexOfDimensions = CursorUtil.getColumnIndexOrThrow(_cursor, "dimensions");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfPromptTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt_template");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfTokenLimitDaily = CursorUtil.getColumnIndexOrThrow(_cursor, "token_limit_daily");
          final int _cursorIndexOfTokenLimitWeekly = CursorUtil.getColumnIndexOrThrow(_cursor, "token_limit_weekly");
          final int _cursorIndexOfFailoverTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "failover_timeout");
          final int _cursorIndexOfInputPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "input_price");
          final int _cursorIndexOfOutputPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "output_price");
          final int _cursorIndexOfOauthAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "oauth_account_id");
          // The list is empty when no row carries this account id.
          final List<LocalAiModelEntity> _result = new ArrayList<LocalAiModelEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LocalAiModelEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpProtocol;
            _tmpProtocol = _cursor.getString(_cursorIndexOfProtocol);
            final String _tmpProvider;
            if (_cursor.isNull(_cursorIndexOfProvider)) {
              _tmpProvider = null;
            } else {
              _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
            }
            final String _tmpApiKey;
            _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
            final String _tmpProxyUrl;
            _tmpProxyUrl = _cursor.getString(_cursorIndexOfProxyUrl);
            final String _tmpBaseUrl;
            _tmpBaseUrl = _cursor.getString(_cursorIndexOfBaseUrl);
            final String _tmpModel;
            _tmpModel = _cursor.getString(_cursorIndexOfModel);
            final boolean _tmpEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp != 0;
            final String _tmpPurpose;
            // The rows may have different purposes; this query does not group or filter them by
            // purpose.
            _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final boolean _tmpActive;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
            _tmpActive = _tmp_1 != 0;
            final Float _tmpTemperature;
            if (_cursor.isNull(_cursorIndexOfTemperature)) {
              _tmpTemperature = null;
            } else {
              _tmpTemperature = _cursor.getFloat(_cursorIndexOfTemperature);
            }
            final Integer _tmpMaxTokens;
            if (_cursor.isNull(_cursorIndexOfMaxTokens)) {
              _tmpMaxTokens = null;
            } else {
              _tmpMaxTokens = _cursor.getInt(_cursorIndexOfMaxTokens);
            }
            final Integer _tmpMaxContextLength;
            if (_cursor.isNull(_cursorIndexOfMaxContextLength)) {
              _tmpMaxContextLength = null;
            } else {
              _tmpMaxContextLength = _cursor.getInt(_cursorIndexOfMaxContextLength);
            }
            final Float _tmpTopP;
            if (_cursor.isNull(_cursorIndexOfTopP)) {
              _tmpTopP = null;
            } else {
              _tmpTopP = _cursor.getFloat(_cursorIndexOfTopP);
            }
            final boolean _tmpAppendBaseUrlPath;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAppendBaseUrlPath);
            _tmpAppendBaseUrlPath = _tmp_2 != 0;
            final boolean _tmpSupportsTools;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSupportsTools);
            _tmpSupportsTools = _tmp_3 != 0;
            final boolean _tmpSupportsReasoning;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSupportsReasoning);
            _tmpSupportsReasoning = _tmp_4 != 0;
            final boolean _tmpSupportsStream;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfSupportsStream);
            _tmpSupportsStream = _tmp_5 != 0;
            final String _tmpTtsProvider;
            _tmpTtsProvider = _cursor.getString(_cursorIndexOfTtsProvider);
            final String _tmpTtsUrl;
            _tmpTtsUrl = _cursor.getString(_cursorIndexOfTtsUrl);
            final String _tmpTtsModel;
            _tmpTtsModel = _cursor.getString(_cursorIndexOfTtsModel);
            final String _tmpTtsVoice;
            _tmpTtsVoice = _cursor.getString(_cursorIndexOfTtsVoice);
            final float _tmpTtsSpeed;
            _tmpTtsSpeed = _cursor.getFloat(_cursorIndexOfTtsSpeed);
            final float _tmpTtsPitch;
            _tmpTtsPitch = _cursor.getFloat(_cursorIndexOfTtsPitch);
            final float _tmpTtsVolume;
            _tmpTtsVolume = _cursor.getFloat(_cursorIndexOfTtsVolume);
            final String _tmpTtsFormat;
            _tmpTtsFormat = _cursor.getString(_cursorIndexOfTtsFormat);
            final String _tmpTtsUploadUrl;
            _tmpTtsUploadUrl = _cursor.getString(_cursorIndexOfTtsUploadUrl);
            final String _tmpTtsHeaders;
            _tmpTtsHeaders = _cursor.getString(_cursorIndexOfTtsHeaders);
            final String _tmpTtsBodyTemplate;
            _tmpTtsBodyTemplate = _cursor.getString(_cursorIndexOfTtsBodyTemplate);
            final String _tmpTtsResourceId;
            _tmpTtsResourceId = _cursor.getString(_cursorIndexOfTtsResourceId);
            final String _tmpTtsRefAudio;
            _tmpTtsRefAudio = _cursor.getString(_cursorIndexOfTtsRefAudio);
            final String _tmpTtsUser;
            _tmpTtsUser = _cursor.getString(_cursorIndexOfTtsUser);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            final String _tmpSttProvider;
            _tmpSttProvider = _cursor.getString(_cursorIndexOfSttProvider);
            final String _tmpSttUrl;
            _tmpSttUrl = _cursor.getString(_cursorIndexOfSttUrl);
            final String _tmpSttModel;
            _tmpSttModel = _cursor.getString(_cursorIndexOfSttModel);
            final String _tmpSttHeaders;
            _tmpSttHeaders = _cursor.getString(_cursorIndexOfSttHeaders);
            final int _tmpDimensions;
            _tmpDimensions = _cursor.getInt(_cursorIndexOfDimensions);
            final String _tmpSize;
            _tmpSize = _cursor.getString(_cursorIndexOfSize);
            final String _tmpPromptTemplate;
            _tmpPromptTemplate = _cursor.getString(_cursorIndexOfPromptTemplate);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final long _tmpTokenLimitDaily;
            _tmpTokenLimitDaily = _cursor.getLong(_cursorIndexOfTokenLimitDaily);
            final long _tmpTokenLimitWeekly;
            _tmpTokenLimitWeekly = _cursor.getLong(_cursorIndexOfTokenLimitWeekly);
            final int _tmpFailoverTimeout;
            _tmpFailoverTimeout = _cursor.getInt(_cursorIndexOfFailoverTimeout);
            final Double _tmpInputPrice;
            if (_cursor.isNull(_cursorIndexOfInputPrice)) {
              _tmpInputPrice = null;
            } else {
              _tmpInputPrice = _cursor.getDouble(_cursorIndexOfInputPrice);
            }
            final Double _tmpOutputPrice;
            if (_cursor.isNull(_cursorIndexOfOutputPrice)) {
              _tmpOutputPrice = null;
            } else {
              _tmpOutputPrice = _cursor.getDouble(_cursorIndexOfOutputPrice);
            }
            final String _tmpOauthAccountId;
            if (_cursor.isNull(_cursorIndexOfOauthAccountId)) {
              _tmpOauthAccountId = null;
            } else {
              // Every row returned here has oauth_account_id equal to the bound accountId, so this
              // branch always runs for them.
              _tmpOauthAccountId = _cursor.getString(_cursorIndexOfOauthAccountId);
            }
            _item = new LocalAiModelEntity(_tmpId,_tmpName,_tmpProtocol,_tmpProvider,_tmpApiKey,_tmpProxyUrl,_tmpBaseUrl,_tmpModel,_tmpEnabled,_tmpPurpose,_tmpPriority,_tmpActive,_tmpTemperature,_tmpMaxTokens,_tmpMaxContextLength,_tmpTopP,_tmpAppendBaseUrlPath,_tmpSupportsTools,_tmpSupportsReasoning,_tmpSupportsStream,_tmpTtsProvider,_tmpTtsUrl,_tmpTtsModel,_tmpTtsVoice,_tmpTtsSpeed,_tmpTtsPitch,_tmpTtsVolume,_tmpTtsFormat,_tmpTtsUploadUrl,_tmpTtsHeaders,_tmpTtsBodyTemplate,_tmpTtsResourceId,_tmpTtsRefAudio,_tmpTtsUser,_tmpLanguage,_tmpSttProvider,_tmpSttUrl,_tmpSttModel,_tmpSttHeaders,_tmpDimensions,_tmpSize,_tmpPromptTemplate,_tmpCreatedAt,_tmpTokenLimitDaily,_tmpTokenLimitWeekly,_tmpFailoverTimeout,_tmpInputPrice,_tmpOutputPrice,_tmpOauthAccountId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed in finally before the query is released.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reports that no type converters are needed, because every column maps directly to a string,
  // integer, long, float, double or boolean field of LocalAiModelEntity.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Returns an empty list, not null.
    return Collections.emptyList();
  }
}
