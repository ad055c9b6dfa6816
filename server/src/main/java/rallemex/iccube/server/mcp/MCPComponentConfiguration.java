package rallemex.iccube.server.mcp;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.List;

@XmlRootElement(name = "mcp")
public class MCPComponentConfiguration {
  @XmlAttribute(name = "active", required = false)
  private Boolean active;

  @XmlElement(name = "url", required = true)
  private String url;

  @XmlElement(name = "filter", required = true)
  private List<String> filters;

  /**
   * No-argument constructor needed by JAXB for unmarshalling.
   */
  protected MCPComponentConfiguration() {
  }

  public void validate() throws OlapConfigurationException {
    if (!this.isActive()) {
      return;
    }

    // A missing or blank url is reported as COMPONENT_IS_MISSING with the argument "url".
    if (this.url == null || CdStringUtils.isNullOrBlank(this.url)) {
      throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"url"});
    }

    // At least one filter is required, and each one must be non-blank.
    if (this.filters == null || this.filters.isEmpty()) {
      throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"MCP authentication filter"});
    }

    for (final String filter : this.filters) {
      if (CdStringUtils.isNullOrBlank(filter)) {
        throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"MCP authentication filter"});
      }
    }
  }

  public boolean isActive() {
    return (this.active == null || this.active);
  }

  /**
   * Assumes url is set, which validate guarantees only for active configurations.
   */
  public String getUrl() {
    return this.url.trim();
  }

  public String getUrlForMCP() {
    final String trimmedUrl = this.url.trim();

    if (trimmedUrl.endsWith("/")) {
      return trimmedUrl.substring(0, trimmedUrl.length() - 1);
    }

    if (trimmedUrl.endsWith("/*")) {
      return trimmedUrl.substring(0, trimmedUrl.length() - 2);
    }

    return trimmedUrl;
  }

  public String getUrlForServlet() {
    final String trimmedUrl = this.url.trim();

    if (trimmedUrl.endsWith("*")) {
      return trimmedUrl;
    }

    if (trimmedUrl.endsWith("/")) {
      return trimmedUrl + "*";
    }

    return trimmedUrl + "/*";
  }

  public List<String> getFilterConfiguration() {
    return this.filters;
  }

  /**
   * The label width is the longest label printed, so with "%6s" the labels right-align and the
   * colons line up.
   */
  public void log(final PrintStream out) {
    out.println();
    out.println("-- MCP -----");
    out.println();

    if (!this.isActive()) {
      int maxLen = 0;
      maxLen = Math.max(maxLen, "active".length());
      out.printf("  %" + maxLen + "s : %s%n", "active", false);
    } else {
      int maxLen = 0;
      maxLen = Math.max(maxLen, "active".length());
      maxLen = Math.max(maxLen, "url".length());
      out.printf("  %" + maxLen + "s : %s%n", "active", true);
      out.printf("  %" + maxLen + "s : %s%n", "url", this.getUrl());
    }
  }

}
