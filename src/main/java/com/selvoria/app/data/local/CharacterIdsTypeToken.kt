/*
 * Gson type token that keeps the List<String> element type through erasure.
 */
package com.selvoria.app.data.local

import com.google.gson.reflect.TypeToken

class CharacterIdsTypeToken : TypeToken<List<String>>()
