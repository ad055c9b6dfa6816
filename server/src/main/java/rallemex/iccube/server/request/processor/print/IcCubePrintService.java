package rallemex.iccube.server.request.processor.print;

/**
 * Creates nothing by itself: the jobs read its configuration. The headless browser that renders
 * the jobs' pages into PDF is not part of this server.
 */
public class IcCubePrintService {

  final IcCubePrintServiceConfiguration configuration;

  public IcCubePrintService(IcCubePrintServiceConfiguration configuration) {
    this.configuration = configuration;
  }

  /**
   * A timeout that is not positive asks for the configured default; none goes past the maximum.
   */
  public int setupTimeout(int timeout) {
    int value = timeout > 0 ? timeout : configuration.getDefaultTimeoutS();
    return Math.min(value, configuration.getMaxTimeoutS());
  }
}
