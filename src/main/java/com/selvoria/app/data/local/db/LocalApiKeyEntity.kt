/*
 * Room table row for one named API key. The key value and its creation and update times are all
 * held as strings, keyed by id.
 */
package com.selvoria.app.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "local_api_keys")
data class LocalApiKeyEntity(
  @PrimaryKey
  val id: String,
  val name: String,
  val key: String,
  @ColumnInfo(name = "created_at") val createdAt: String,
  @ColumnInfo(name = "updated_at") val updatedAt: String,
)
