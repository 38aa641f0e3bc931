package com.selvoria.app.data.model

/** A workflow; one without an id can be neither toggled nor run. */
data class Workflow(
    val id: String? = null,
)
