package rallemex.iccube.request.status;

import rallemex.iccube.server.gvi.request.common.GviQuery;
import rallemex.iccube.server.request.request.common.IcCubeServerRequest;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Knows the requests being processed (with their session id), so that they can be cancelled.
 */
public class IcCubeRequestStatusManager {

    private final Map<IcCubeServerRequest, String> running = new ConcurrentHashMap<>();

    public void onRequestProcessingStarted(String sessionId, IcCubeServerRequest request) {
        running.put(request, sessionId);
    }

    public void onRequestProcessingCompleted(IcCubeServerRequest request) {
        running.remove(request);
    }

    /**
     * Cancels the running GVI requests of the same client, session, window and widget that are
     * older than the timestamp: a widget showing a newer query no longer needs them.
     */
    public void autoCancelGviRequests(String clientUUID, String sessionId, long timestamp, String windowUid, String widgetUid) {
        running.forEach((request, requestSessionId) -> {
            if (request instanceof IcCubeGviServerRequest gviRequest && sessionId.equals(requestSessionId)) {
                GviQuery query = gviRequest.getExistingGviQuery();
                Long queryTimestamp = query.getTimestamp();
                if (queryTimestamp != null && queryTimestamp < timestamp
                        && clientUUID.equals(query.getClientUUID())
                        && windowUid.equals(query.getWindowUid())
                        && widgetUid.equals(query.getWidgetUid())) {
                    gviRequest.cancel();
                }
            }
        });
    }
}
