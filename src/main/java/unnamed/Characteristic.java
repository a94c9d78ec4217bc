package unnamed;

/**
 * One characteristic of a catalog service, from peripherals.json.
 */
public final class Characteristic {
    public String name;
    public String uuid;
    public int min;
    public int max;
    public int defaultValue;
    public int resolution;
    public int dataType;
}
