package rallemex.iccube.server.request.processor.print;

/**
 * How a job's page is handed to the renderer.
 */
public interface IcCubePrintJobCommandLine {

  boolean isMF();

  /**
   * Returns the page HTML to render; the MF implementation returns it unchanged.
   */
  String processBodySize(String html);
}
