/*
 * Declares a string list that also gives modified UTF-8 bytes for a string, plus per-row
 * comparison, hashing and raw byte access.
 */
package rallemex.iccube.olap.facts.column.list;

import org.jetbrains.annotations.Nullable;

public interface IOlapFactModifiedUtf8StringList extends IOlapFactStringList {
    byte[] getModifiedUtf8(String value);
    
    int compareToModifiedUtf8(String value, int rowId);
    
    int hashCode(int rowId);
    
    @Nullable
    byte[] getUnderlyingHackValue(int rowId);
}
