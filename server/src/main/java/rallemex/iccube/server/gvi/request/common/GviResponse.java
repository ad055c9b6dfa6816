/*
 * Root of every GVI response. Subclasses name their type and write themselves to the servlet
 * response; optional info and a system announcement can be attached before writing, and release
 * frees resources afterwards.
 */
package rallemex.iccube.server.gvi.request.common;

import rallemex.iccube.babylon.OlapBabylonService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public abstract class GviResponse {
    /**
     * Volatile, so values attached on one thread are seen by the thread that writes the response.
     */
    @Nullable
    protected volatile GviResponseInfo info;

    @Nullable
    protected volatile String systemAnnouncement;

    public boolean isMdxOnError() {
        return false;
    }

    public abstract String getFriendlyType();

    public String getCharsetEncoding() {
        return "UTF-8";
    }

    public void attachInfo(@Nullable GviResponseInfo info) {
        this.info = info;
    }

    public void attachSystemAnnouncement(@Nullable String systemAnnouncement) {
        this.systemAnnouncement = systemAnnouncement;
    }

    public abstract void writeResponse(
            HttpServletRequest req,
            HttpServletResponse response,
            OlapBabylonService babylon
    ) throws IOException;

    public void release() {
        // no-op
    }
}
