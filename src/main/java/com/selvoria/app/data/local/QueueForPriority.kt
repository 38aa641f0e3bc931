package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalAiModelEntity

/**
 * Property reference to priority, the first sort key of a failover queue.
 */
private val QueueForPriority = LocalAiModelEntity::priority
