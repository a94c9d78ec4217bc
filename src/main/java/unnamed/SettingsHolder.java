package unnamed;

/**
 * Holder for settings data.
 */
final class SettingsHolder {
    /**
     * Set once in the constructor; final, so the holder never replaces it.
     */
    final SettingsData settings;

    SettingsHolder(SettingsData settings) {
        this.settings = settings;
    }
}
