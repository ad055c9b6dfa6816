package rallemex.iccube.server.scheduler.definition;

/**
 * What a print job hands back; only the PDF is named by the callers.
 */
public enum AlertAttachmentType {
  /**
   * The only constant; the trailing comma leaves room for another.
   */
  PDF,
}
