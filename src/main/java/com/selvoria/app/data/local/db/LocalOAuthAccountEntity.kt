/*
 * Stores one Room row per account id in "local_oauth_accounts", indexed by provider, with
 * credentials in one text column and metadata as JSON text defaulting to an empty object.
 */
package com.selvoria.app.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A new row's status is "connected" unless set, and expires_at is a nullable Long, unlike the
 * string timestamps.
 */
@Entity(
    tableName = "local_oauth_accounts",
    indices = [Index(value = ["provider"])],
)
data class LocalOAuthAccountEntity(
    @PrimaryKey val id: String,
    val provider: String,
    val label: String,
    @ColumnInfo(name = "encrypted_credentials") val encryptedCredentials: String,
    @ColumnInfo(name = "metadata_json") val metadataJson: String = "{}",
    val status: String = "connected",
    @ColumnInfo(name = "expires_at") val expiresAt: Long? = null,
    @ColumnInfo(name = "created_at") val createdAt: String,
    @ColumnInfo(name = "updated_at") val updatedAt: String,
)
