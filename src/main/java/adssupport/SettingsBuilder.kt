/*
 * A settings builder that carries only the integer kind it was given.
 */
package adssupport

class SettingsBuilder(@JvmField val kind: Int)
