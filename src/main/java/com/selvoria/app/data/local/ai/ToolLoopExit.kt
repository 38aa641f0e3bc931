/*
 * Exception that carries the final content string and uses it as its message.
 */
package com.selvoria.app.data.local.ai

class ToolLoopExit(val finalContent: String) : Exception(finalContent)
