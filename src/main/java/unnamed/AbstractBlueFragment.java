/*
 * Abstract subclass of BlueBaseFragment that declares no members of its own.
 */
package unnamed;

public abstract class AbstractBlueFragment extends BlueBaseFragment {
}
