package com.selvoria.app.data.local.ai

/**
 * One instance per process, created once when this file's class first loads.
 */
val globalTokenStatsManager = TokenStatsManager()
