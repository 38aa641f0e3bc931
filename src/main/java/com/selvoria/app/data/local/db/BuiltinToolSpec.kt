/*
 * Plain value for one built-in tool, with its parameters and optional implementation held as JSON
 * strings.
 */
package com.selvoria.app.data.local.db

data class BuiltinToolSpec(
  val id: String,
  val name: String,
  val description: String,
  val enabled: Boolean = true,
  val parametersJson: String,
  val implementationJson: String? = null,
)
