/*
 * Empty abstract base type; CachedDevice holds its session through this type.
 */
package unnamed;

abstract class BaseSession {
}
