package rallemex.iccube.server.gvi.request.common;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Facts about how a reply was computed, sent beside its table under the key info.
 */
public class GviResponseInfo {

    private final Map<String, String> entries;

    public GviResponseInfo(Map<String, String> entries) {
        this.entries = entries;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public void serializeAsJson(OutputStream out) throws IOException {
        // Writes only the map, as a flat JSON object of strings; no surrounding key and no flush.
        out.write(new Gson().toJson(entries).getBytes(StandardCharsets.UTF_8));
    }
}
