package com.selvoria.app.data.local.db

/**
 * Relationship state is kept as raw JSON text in dataJson, and this class never parses or checks
 * it.
 */
data class LocalRelationshipStateEntity(
    val id: String,
    val characterId: String,
    val targetId: String,
    val dataJson: String,
    val updatedAt: String
)
