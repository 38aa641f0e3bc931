package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalAiModelEntity

import kotlin.jvm.internal.PropertyReference1Impl

/**
 * Property reference to priority; any receiver that is not LocalAiModelEntity fails the cast.
 */
private object QueueForPriority : PropertyReference1Impl(
    LocalAiModelEntity::class.java,
    "priority",
    "getPriority()I",
    0,
) {
    override fun get(receiver: Any?): Any = (receiver as LocalAiModelEntity).priority
}
