package unnamed;

import ai.api.model.AIResponse;

/**
 * Told of each reply the voice assistant's agent gives.
 */
public interface ServiceCallback {
    void onResponse(AIResponse response);
}
