/*
 * Sends a query result table as one JSON object holding version "1", status "ok", the system
 * announcement and the table, built by Gson from the private Response holder. Before
 * serialization, a table with neither columns nor rows is replaced by null, so the client sees the
 * same result as when no table was given.
 */
package rallemex.iccube.server.gvi.request.common;

import com.google.gson.Gson;

import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.common.IOlapCancellingContext;
import rallemex.iccube.gvi.table.GviColumnDescription;
import rallemex.iccube.gvi.table.GviTable;
import rallemex.iccube.gvi.table.GviTableRow;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class GviDataTableResponse extends GviRegularResponse {

    private final IOlapCancellingContext context;

    @Nullable
    private final GviTable dataTable;

    public GviDataTableResponse(IOlapCancellingContext context, @Nullable GviTable dataTable) {
        this.context = context;
        this.dataTable = dataTable;
    }

    @Override
    public String getFriendlyType() {
        return "table";
    }

    @Override
    protected void doWriteResponseBody(
            OutputStream out, OlapBabylonService babylon
    ) throws IOException {
        writeResponseBody(out, babylon);
    }

    private void writeResponseBody(OutputStream out, OlapBabylonService babylon) throws IOException {
        // a table without columns and rows is sent as no table at all
        GviTable table = dataTable;

        if (table != null) {
            final List<GviColumnDescription> columns = table.getColumnDescriptions();
            final List<GviTableRow> rows = table.getRows();

            // The table is dropped only when both lists are null or empty. Empty columns with null
            // rows gives null, but a table with columns and zero rows is kept.
            if ((columns == null || columns.isEmpty()) && (rows == null || rows.isEmpty())) {
                table = null;
            }
        }

        // Gson skips null fields by default, so a null announcement or null table is left out of
        // the output rather than written as null.
        final String json = new Gson().toJson(new Response(systemAnnouncement, table));

        out.write(json.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * The field names become the JSON keys, and version and status are constants written with
     * every response.
     */
    private static class Response {
        final String version = "1";

        final String status = "ok";

        @Nullable
        final String systemAnnouncement;

        @Nullable
        final GviTable table;

        Response(
                @Nullable
                String systemAnnouncement,
                @Nullable
                GviTable table
        ) {
            this.systemAnnouncement = systemAnnouncement;
            this.table = table;
        }
    }
}
