package com.selvoria.app.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * createdAt and updatedAt are strings, so any ordering by them is textual.
 */
@Entity(tableName = "api_keys")
data class LocalApiKeyEntity(
  @PrimaryKey
  val id: String,
  val name: String,
  val key: String,
  val createdAt: String,
  val updatedAt: String,
)
