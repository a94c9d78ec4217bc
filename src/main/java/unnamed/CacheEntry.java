package unnamed;

/**
 * An entry of SMRequests' reply cache, which is declared but never filled.
 */
public class CacheEntry<T> {
}
