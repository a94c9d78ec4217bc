/*
 * Holds one eagerly created instance; the private constructor prevents creating any others.
 */
package unnamed;

public final class SingletonHolder {
    public static final SingletonHolder instance = new SingletonHolder();
    private SingletonHolder() {}
}
