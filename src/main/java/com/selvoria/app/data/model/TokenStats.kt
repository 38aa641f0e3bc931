package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/** Token totals of a period ("today", "month", "total", ...). */
data class TokenStats(
    @SerializedName("input_tokens") val inputTokens: Long = 0,
    @SerializedName("output_tokens") val outputTokens: Long = 0,
    @SerializedName("total_tokens") val totalTokens: Long = 0,
    /** Estimated cost from the models' per-million prices. */
    val cost: Double = 0.0,
)
