package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalAiModelEntity

/**
 * Property reference to createdAt, the tie-break after priority in a failover queue.
 */
private val QueueForCreatedAt = LocalAiModelEntity::createdAt
