package com.selvoria.app.data.local

import com.google.gson.reflect.TypeToken

/** Type reference for parsing a JSON array of maps. */
private class ChatWithPipelineType : TypeToken<List<Map<String, Any?>>>()
