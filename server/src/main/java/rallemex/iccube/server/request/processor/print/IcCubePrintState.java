package rallemex.iccube.server.request.processor.print;

/**
 * Saved state of a report (its JSON text) that the printed page starts from.
 */
public record IcCubePrintState(String json) {
}
