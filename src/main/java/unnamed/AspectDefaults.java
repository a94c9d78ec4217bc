/*
 * Holds one shared default aspect ratio of 4 to 3.
 */
package unnamed;

public interface AspectDefaults {
    AspectRatio DEFAULT_RATIO = AspectRatio.of(4, 3);
}
