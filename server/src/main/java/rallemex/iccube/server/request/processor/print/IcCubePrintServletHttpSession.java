/*
 * Implements HttpSession in memory for a print job. The attributes sit in a concurrent map, the id
 * is a random UUID, and the principal is stored at construction so the session starts signed in.
 * setReportState and setReportPatches go through setAttribute, so passing null clears them. The
 * timing methods return fixed values: the last access time equals the creation time, isNew is
 * false and the servlet context is null.
 */
package rallemex.iccube.server.request.processor.print;

import rallemex.iccube.pub.principal.OlapPrincipal;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpSession;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * In-memory session of a print job's principal, held under the attribute the sign-in filter uses,
 * with the report state and patches that the printed page starts from.
 */
public class IcCubePrintServletHttpSession implements HttpSession {

  /**
   * The same string as BasicAuthServletFilter.PRINCIPAL; the two must stay equal.
   */
  public static final String PRINCIPAL = "icCube.principal";
  public static final String REPORT_STATE = "icCube.reportState";
  public static final String REPORT_PATCHES = "icCube.reportPatches";

  private final String id = UUID.randomUUID().toString();
  private final long creationTime = System.currentTimeMillis();
  /**
   * ConcurrentHashMap rejects null values, so setAttribute has to turn a null value into a
   * removal.
   */
  private final Map<String, Object> attributes = new ConcurrentHashMap<>();
  /**
   * Only stored and returned; nothing here makes the session expire.
   */
  private int maxInactiveInterval;

  public IcCubePrintServletHttpSession(OlapPrincipal principal) {
    setAttribute(PRINCIPAL, principal);
  }

  public void setReportState(@Nullable IcCubePrintState reportState) {
    setAttribute(REPORT_STATE, reportState);
  }

  public void setReportPatches(@Nullable String reportPatches) {
    setAttribute(REPORT_PATCHES, reportPatches);
  }

  @Override
  public long getCreationTime() {
    return creationTime;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public long getLastAccessedTime() {
    // Accesses are not tracked, so this always equals the creation time.
    return creationTime;
  }

  @Override
  public @Nullable ServletContext getServletContext() {
    // Not created by a servlet container.
    return null;
  }

  @Override
  public void setMaxInactiveInterval(int interval) {
    this.maxInactiveInterval = interval;
  }

  @Override
  public int getMaxInactiveInterval() {
    return maxInactiveInterval;
  }

  @Override
  public @Nullable Object getAttribute(String name) {
    return attributes.get(name);
  }

  @Override
  public Enumeration<String> getAttributeNames() {
    // Enumerates the map's live key set; its iteration does not throw when attributes change
    // meanwhile.
    return Collections.enumeration(attributes.keySet());
  }

  @Override
  public void setAttribute(String name, @Nullable Object value) {
    // As a servlet session does, a null value removes the attribute.
    if (value == null) {
      attributes.remove(name);
    } else {
      attributes.put(name, value);
    }
  }

  @Override
  public void removeAttribute(String name) {
    attributes.remove(name);
  }

  @Override
  public void invalidate() {
    // Only clears the attributes: the id stays the same and the object can still be used
    // afterwards.
    attributes.clear();
  }

  @Override
  public boolean isNew() {
    return false;
  }
}
