package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.model.Message
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll

// Forwards every value of the selected state flow to the collector.
suspend fun chatViewModelMessagesFlatMapLatest(collector: FlowCollector<List<Message>>, flow: MutableStateFlow<List<Message>>) = collector.emitAll(flow)
