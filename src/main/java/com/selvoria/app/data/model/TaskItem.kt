package com.selvoria.app.data.model

/** A scheduled task of the task center. */
data class TaskItem(
    val id: String? = null,
)
