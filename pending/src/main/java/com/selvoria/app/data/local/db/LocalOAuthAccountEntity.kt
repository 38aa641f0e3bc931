package com.selvoria.app.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Defaults: status "connected", metadata "{}"; expiresAt is a nullable Long, unlike the string
 * timestamps.
 */
@Entity(tableName = "oauth_accounts")
data class LocalOAuthAccountEntity(
    @PrimaryKey val id: String,
    val provider: String,
    val label: String,
    val encryptedCredentials: String,
    val metadataJson: String = "{}",
    val status: String = "connected",
    val expiresAt: Long? = null,
    val createdAt: String,
    val updatedAt: String,
)
