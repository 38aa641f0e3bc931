/*
 * Gson type token for a list of string-keyed maps with nullable values.
 */
package com.selvoria.app.data.local

import com.google.gson.reflect.TypeToken

class CustomPromptsTypeToken : TypeToken<List<Map<String, Any?>>>()
