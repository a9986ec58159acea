/*
 * A feature session identified by an integer id.
 */
package session

class FeatureSession(@JvmField val id: Int)
