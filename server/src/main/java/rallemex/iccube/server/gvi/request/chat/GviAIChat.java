/*
 * Holds one AI chat request: its kind, table name, data, optional caption, question and optional
 * history. The constructor sets every field to null.
 */
package rallemex.iccube.server.gvi.request.chat;

import org.jetbrains.annotations.Nullable;

public class GviAIChat {

  final GviAIChatType type;
  final String tableName;
  final String tableData;
  final @Nullable String tableDataCaptionPage0;
  final String question;
  final @Nullable GviAIChatHistory history;

  GviAIChat() {
    type = null;
    tableName = null;
    tableData = null;
    tableDataCaptionPage0 = null;
    question = null;
    history = null;
  }
}
