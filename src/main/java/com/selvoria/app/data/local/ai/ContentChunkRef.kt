/*
 * Adapts the coalescer into a plain string callback forwarding each content chunk.
 */
package com.selvoria.app.data.local.ai

internal class ContentChunkRef(private val coalescer: LocalStreamEventCoalescer) : (String) -> Unit {
    override fun invoke(chunk: String) {
        coalescer.onContentChunk(chunk)
    }
}
