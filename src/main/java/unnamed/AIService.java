package unnamed;

import ai.api.AIConfiguration;
import ai.api.AIDataService;
import ai.api.AIServiceException;
import ai.api.model.AIRequest;
import ai.api.model.AIResponse;

/**
 * The voice assistant's Dialogflow agent: sends a query and returns the agent's reply.
 */
public class AIService {

    /** Where the agent answers; null keeps the library's own address. */
    public static String serviceUrl;

    private static final String CLIENT_ACCESS_TOKEN = "voice-assistant";

    private final AIDataService dataService;

    public AIService() {
        AIConfiguration configuration = new AIConfiguration(CLIENT_ACCESS_TOKEN);
        if (serviceUrl != null) {
            configuration.setServiceUrl(serviceUrl);
        }
        dataService = new AIDataService(configuration);
    }

    public AIResponse query(AIRequest request, ServiceCallback callback) throws AIServiceException {
        AIResponse response = dataService.request(request);
        if (callback != null) {
            callback.onResponse(response);
        }
        return response;
    }
}
