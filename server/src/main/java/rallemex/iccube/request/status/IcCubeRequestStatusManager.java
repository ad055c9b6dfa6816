package rallemex.iccube.request.status;

import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.server.gvi.request.common.GviQuery;
import rallemex.iccube.server.request.request.common.IcCubeServerRequest;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Knows the requests being processed (with their session id), so that they can be cancelled.
 */
public class IcCubeRequestStatusManager {

    /**
     * Request to its session id. Concurrent so that autoCancelGviRequests can iterate while
     * requests are added and removed; the iteration sees a weakly consistent view.
     */
    private final Map<IcCubeServerRequest, String> running = new ConcurrentHashMap<>();

    /**
     * Registering the same request again only replaces its session id.
     */
    public void onRequestProcessingStarted(String sessionId, IcCubeServerRequest request) {
        running.put(request, sessionId);
    }

    public void onRequestProcessingCompleted(IcCubeServerRequest request) {
        running.remove(request);
    }

    /**
     * The forms of the requests processed on the servlet thread (AI forwarding): known from their
     * reception; user, tenant, schema and error are not kept.
     */
    public void onRequestReceived(String sessionId, String userName, @Nullable OlapTenant tenant, IcCubeServerRequest request,
                                  @Nullable String schemaName) {
        running.put(request, sessionId);
    }

    public void onRequestProcessingStarted(IcCubeServerRequest request) {
        // known since its reception
    }

    /**
     * The session id and the error are not used: the request is only forgotten.
     */
    public void onRequestProcessingCompleted(String sessionId, IcCubeServerRequest request, @Nullable Throwable error) {
        running.remove(request);
    }

    /**
     * Cancels the running GVI requests of the same client, session, window and widget that are
     * older than the timestamp: a widget showing a newer query no longer needs them.
     */
    public void autoCancelGviRequests(String clientUUID, String sessionId, long timestamp, String windowUid, String widgetUid) {
        // A request registered while the scan runs may or may not be seen.
        running.forEach((request, requestSessionId) -> {
            if (request instanceof IcCubeGviServerRequest gviRequest && sessionId.equals(requestSessionId)) {
                GviQuery query = gviRequest.getExistingGviQuery();
                Long queryTimestamp = query.getTimestamp();
                // A query without a timestamp is never cancelled. An equal timestamp is not older:
                // with timestamp 1000, a query stamped 999 is cancelled but one stamped 1000 is
                // kept.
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
