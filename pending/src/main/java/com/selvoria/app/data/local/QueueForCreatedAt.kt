package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalAiModelEntity

import kotlin.jvm.internal.PropertyReference1Impl

/**
 * Property reference to createdAt; any receiver that is not LocalAiModelEntity fails the cast.
 */
private object QueueForCreatedAt : PropertyReference1Impl(
    LocalAiModelEntity::class.java,
    "createdAt",
    "getCreatedAt()Ljava/lang/String;",
    0,
) {
    override fun get(receiver: Any?): Any = (receiver as LocalAiModelEntity).createdAt
}
