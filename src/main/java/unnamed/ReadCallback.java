package unnamed;

// Receives a value read from a characteristic
public interface ReadCallback {
  /**
   * Called once per read; under polling, again about every 200 ms while connected.
   */
  void onRead(byte[] value);
}
