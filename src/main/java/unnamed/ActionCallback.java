package unnamed;

/**
 * An action run when the user picks an option; R is what the action gives back.
 */
public interface ActionCallback<R> {
    R invoke();
}
