/*
 * Gson type token that captures the generic type Map<String, List<String>>, so JSON can be read
 * back as that map.
 */
package com.selvoria.app.data.local

import com.google.gson.reflect.TypeToken

internal class EntryMapTypeToken : TypeToken<Map<String, List<String>>>()
