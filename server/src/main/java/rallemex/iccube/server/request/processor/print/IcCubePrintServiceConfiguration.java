/*
 * Holds the print timeouts and the wait period, which JAXB reads from the print element; any
 * element that is absent keeps its initializer's value. IcCubePrintService.setupTimeout uses
 * defaultTimeoutS for a timeout that is not positive and caps every result at maxTimeoutS: with
 * the defaults, 0 gives 60 and 900 gives 600.
 */
package rallemex.iccube.server.request.processor.print;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Print section of the server configuration; every value is optional.
 */
@XmlRootElement(name = "print")
public class IcCubePrintServiceConfiguration {

  @XmlElement(name = "defaultTimeoutS", required = false)
  private int defaultTimeoutS = 60;

  @XmlElement(name = "maxTimeoutS", required = false)
  private int maxTimeoutS = 600;

  @XmlElement(name = "waitPeriodMS", required = false)
  private int waitPeriodMS = 1000;

  /**
   * The initializers run when JAXB calls this constructor, which is how the defaults survive a
   * missing element.
   */
  public IcCubePrintServiceConfiguration() {
    // Required for XML platform deserialization
  }

  public int getDefaultTimeoutS() {
    return defaultTimeoutS;
  }

  public int getMaxTimeoutS() {
    return maxTimeoutS;
  }

  public int getWaitPeriodMS() {
    return waitPeriodMS;
  }
}
