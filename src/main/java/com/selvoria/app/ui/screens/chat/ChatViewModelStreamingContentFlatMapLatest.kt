package com.selvoria.app.ui.screens.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll

// Forwards every value of the selected state flow to the collector.
suspend fun chatViewModelStreamingContentFlatMapLatest(collector: FlowCollector<String>, flow: MutableStateFlow<String>) = collector.emitAll(flow)
