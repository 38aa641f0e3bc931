/*
 * Gson type token that captures List<String> for deserializing JSON string arrays.
 */
package com.selvoria.app.data.local

import com.google.gson.reflect.TypeToken

internal class SessionListTypeToken : TypeToken<List<String>>()
