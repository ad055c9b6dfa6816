package rallemex.iccube.olap.eval.cache.result.store;

import jakarta.servlet.http.HttpServletResponse;

/**
 * Where a reply's result is kept in the result store, told to the client in a header so that it
 * can ask for the same result again.
 */
public class OlapResultStoreInformation {

    private static final String HEADER = "X-Result-Store-Id";

    private final String storeId;

    public OlapResultStoreInformation(String storeId) {
        this.storeId = storeId;
    }

    /**
     * Sets rather than adds: a header of the same name already on the response is replaced by this
     * store id.
     */
    public void setResponseHeaders(HttpServletResponse response) {
        response.setHeader(HEADER, storeId);
    }
}
