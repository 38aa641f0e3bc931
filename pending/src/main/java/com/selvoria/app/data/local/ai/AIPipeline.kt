package com.selvoria.app.data.local.ai

/**
 * Top-level property: one instance, created when this file's class first initializes.
 */
val aiPipeline = AIPipeline()
