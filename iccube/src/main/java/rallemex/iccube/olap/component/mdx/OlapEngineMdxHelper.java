package rallemex.iccube.olap.component.mdx;

import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.cluster.node.context.N_CancellingContext;
import rallemex.iccube.exception.OlapErrorCode;
import rallemex.iccube.exception.OlapErrorLocation;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.permissions.IOlapSchemaPermission;
import rallemex.iccube.olap.entity.result.OlapResErrorMdxStatementDataSet;
import rallemex.iccube.olap.eval.exception.OlapEvaluationException;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * STAND-IN for the engine's MDX compiler (a full MDX compiler would outgrow all its callers). It
 * checks the statement's shape (SELECT ... FROM [cube], balanced brackets, parentheses, braces and
 * quotes), that the cube exists in the schema, and that each dimension, or measure of [Measures],
 * that a bracketed name starts with exists in that cube. The first error is reported with its
 * line and column. WITH, subselects and unbracketed names are not understood.
 */
public class OlapEngineMdxHelper
{
   private final OlapEngineRequestContext context;

   @Nullable
   private final OlapRequestId requestId;

   private OlapEngineMdxHelper(final OlapEngineRequestContext context, @Nullable final OlapRequestId requestId)
   {
      this.context = context;
      this.requestId = requestId;
   }

   /**
    * @param requestId         written in the log lines; null when the request has none
    * @param cancellingContext not polled: the stand-in's work is short
    */
   public static OlapEngineMdxHelper create(final OlapEngineRequestContext context, @Nullable final OlapRequestId requestId, @Nullable final N_CancellingContext cancellingContext)
   {
      return new OlapEngineMdxHelper(context, requestId);
   }

   /**
    * @param mdxHash     the id of the statement in the log lines
    * @param permissions null for the permissions of the request
    */
   public OlapEngineMdxStatementCompilationInfo compileMdxStatement(final String schemaName, final String mdx, final String mdxHash, @Nullable final OlapRolePermissions permissions)
   {
      try
      {
         // A missing or mismatched schema access lock throws CdProgrammingException, which is not
         // caught here. Only evaluation errors become an error data set.
         final OlapSchema schema = context.getOlapEngineComponent().getAuthorizedSchema(context, IcCubeSchemaAccessLockMode.READ, schemaName);
         if (schema == null)
         {
            throw new OlapEvaluationException(null, OlapErrorCode.MDX_UNKNOWN_SCHEMA, schemaName);
         }
         final IOlapSchemaPermission schemaPermissions = (permissions == null ? context.getCurrentPermissions() : permissions).getSchemasPermissions().getSchemaPermissions(context, schema, false);
         // Tokenizing runs before the check, so an unbalanced bracket is reported ahead of a
         // missing SELECT.
         check(schema, schemaPermissions, tokenize(mdx));
         OlapLoggers.REQUEST.debug("[MDX] [%s] [%s] compiled".formatted(requestId, mdxHash));
         // A null result marks success.
         return new OlapEngineMdxStatementCompilationInfo(null);
      }
      catch (OlapEvaluationException ex)
      {
         OlapLoggers.REQUEST.debug("[MDX] [%s] [%s] compilation error : %s".formatted(requestId, mdxHash, ex.getMessage()));
         return new OlapEngineMdxStatementCompilationInfo(new OlapResErrorMdxStatementDataSet(ex));
      }
   }

   /**
    * @param name true for a bracketed name (text without its brackets), false for a word, a
    *             string or a symbol
    */
   private record Token(String text, boolean name, int line, int column)
   {
      /**
       * Only words and symbols match, so a bracketed [SELECT] is a name and never a keyword.
       */
      boolean is(final String word)
      {
         return !name && text.equalsIgnoreCase(word);
      }

      OlapErrorLocation location()
      {
         return new OlapErrorLocation(line, column);
      }
   }

   /**
    * Splits the text into tokens, dropping whitespace. It checks (), {}, bracketed names and
    * quotes as it goes and throws at the first error.
    */
   private static List<Token> tokenize(final String mdx)
   {
      final List<Token> tokens = new ArrayList<>();
      final Deque<Token> opened = new ArrayDeque<>();
      int line = 1;
      int lineStart = 0;
      int i = 0;
      while (i < mdx.length())
      {
         final char c = mdx.charAt(i);
         final Token at = new Token(String.valueOf(c), false, line, i - lineStart + 1);
         if (c == '[' || c == '"' || c == '\'')
         {
            // a name ends at the first ] not doubled; a string at its quote
            final char close = c == '[' ? ']' : c;
            final StringBuilder text = new StringBuilder();
            i++;
            while (true)
            {
               if (i >= mdx.length())
               {
                  throw new OlapEvaluationException(at.location(), OlapErrorCode.MDX_NOT_CLOSED, at.text());
               }
               final char d = mdx.charAt(i++);
               // A doubled ]] inside a name stands for one ], so [a]]b] gives the name a]b. Quotes
               // have no such escape: a string ends at its first matching quote.
               if (d == close && (c != '[' || i >= mdx.length() || mdx.charAt(i) != ']'))
               {
                  break;
               }
               if (d == close)
               {
                  i++;
               }
               else if (d == '\n')
               {
                  line++;
                  // Newlines inside a name or string still advance the count, so later tokens keep
                  // the right positions.
                  lineStart = i;
               }
               text.append(d);
            }
            // The content of a string is dropped, and its token keeps only the opening quote.
            tokens.add(new Token(c == '[' ? text.toString() : at.text(), c == '[', at.line(), at.column()));
            continue;
         }
         // Words and numbers are read alike as runs of letters, digits and underscore, so 1.5
         // gives the tokens 1, . and 5.
         if (Character.isLetterOrDigit(c) || c == '_')
         {
            final int start = i;
            while (i < mdx.length() && (Character.isLetterOrDigit(mdx.charAt(i)) || mdx.charAt(i) == '_'))
            {
               i++;
            }
            tokens.add(new Token(mdx.substring(start, i), false, at.line(), at.column()));
            continue;
         }
         if (c == '(' || c == '{')
         {
            opened.push(at);
         }
         else if (c == ')' || c == '}' || c == ']')
         {
            // A lone ] outside a name, or a closer that does not match the last opener, is
            // reported at that closer.
            if (c == ']' || opened.isEmpty() || opened.pop().text().charAt(0) != (c == ')' ? '(' : '{'))
            {
               throw new OlapEvaluationException(at.location(), OlapErrorCode.MDX_UNEXPECTED, at.text());
            }
         }
         else if (c == '\n')
         {
            line++;
            lineStart = i + 1;
         }
         if (!Character.isWhitespace(c))
         {
            tokens.add(at);
         }
         i++;
      }
      if (!opened.isEmpty())
      {
         // peek gives the most recently opened bracket still open, and that is the one reported.
         throw new OlapEvaluationException(opened.peek().location(), OlapErrorCode.MDX_NOT_CLOSED, opened.peek().text());
      }
      return tokens;
   }

   private void check(final OlapSchema schema, final IOlapSchemaPermission permissions, final List<Token> tokens)
   {
      if (tokens.isEmpty() || !tokens.getFirst().is("SELECT"))
      {
         throw new OlapEvaluationException(tokens.isEmpty() ? new OlapErrorLocation(1, 1) : tokens.getFirst().location(), OlapErrorCode.MDX_SELECT_EXPECTED);
      }
      // the FROM of the statement, not one inside parentheses or braces
      int from = -1;
      int depth = 0;
      for (int i = 0; i < tokens.size(); i++)
      {
         final Token token = tokens.get(i);
         // The last FROM at depth zero wins. A FROM inside parentheses or braces is skipped.
         depth += token.is("(") || token.is("{") ? 1 : token.is(")") || token.is("}") ? -1 : 0;
         if (depth == 0 && token.is("FROM"))
         {
            from = i;
         }
      }
      // FROM must be followed directly by a bracketed name, so an unbracketed cube name fails
      // here. With no FROM at all, the error points at the last token.
      if (from < 0 || from + 1 >= tokens.size() || !tokens.get(from + 1).name())
      {
         throw new OlapEvaluationException((from < 0 ? tokens.getLast() : tokens.get(from)).location(), OlapErrorCode.MDX_FROM_CUBE_EXPECTED);
      }
      final Token cubeName = tokens.get(from + 1);
      // The cube name matches ignoring case, and the first matching cube is taken.
      final OlapCube cube = schema.getCubes(permissions).stream().filter(c -> c.getName(OlapNameContext.DEFAULT_VALUES).equalsIgnoreCase(cubeName.text())).findFirst()
            .orElseThrow(() -> new OlapEvaluationException(cubeName.location(), OlapErrorCode.MDX_UNKNOWN_CUBE, cubeName.text(), schema.getName()));
      // Measure names are collected once, before the scan.
      final List<String> measures = measureNames(cube, permissions);
      for (int i = 0; i < tokens.size(); i++)
      {
         final Token token = tokens.get(i);
         // only the first part of a name: [dimension].[hierarchy]... or [Measures].[measure]; a key
         // part (.&[key]) is not one
         if (i == from + 1 || !token.name() || (i > 0 && (tokens.get(i - 1).is(".") || tokens.get(i - 1).is("&"))))
         {
            continue;
         }
         // Dimension lookup ignores case because the cube keys its dimensions case-insensitively.
         // [Measures] not followed by .[name] is accepted as is.
         if (token.text().equalsIgnoreCase("Measures"))
         {
            // e.g. [Measures].[Sales] passes only if Sales, ignoring case, is a measure of some
            // group or a visible calculated measure.
            if (i + 2 < tokens.size() && tokens.get(i + 1).is(".") && tokens.get(i + 2).name()
                  && measures.stream().noneMatch(tokens.get(i + 2).text()::equalsIgnoreCase))
            {
               throw new OlapEvaluationException(tokens.get(i + 2).location(), OlapErrorCode.MDX_UNKNOWN_MEASURE, tokens.get(i + 2).text(), cubeName.text());
            }
         }
         else if (cube.getDimension(token.text()) == null)
         {
            throw new OlapEvaluationException(token.location(), OlapErrorCode.MDX_UNKNOWN_DIMENSION, token.text(), cubeName.text());
         }
      }
   }

   /**
    * The measures of every measure group and the calculated measures.
    */
   private static List<String> measureNames(final OlapCube cube, final IOlapSchemaPermission permissions)
   {
      final List<String> names = new ArrayList<>();
      // Groups come in the order they were added to the cube.
      for (final String measureGroupName : cube.getMeasureGroupNames(permissions.getCubePermissions(cube)))
      {
         cube.getMeasuresMembers(permissions, measureGroupName).forEach(measure -> names.add(measure.getName(OlapNameContext.DEFAULT_VALUES)));
      }
      // Only calculated members that pass the member filter are seen, and of those only measures
      // are kept.
      for (final OlapMember member : cube.getCalcMemberManager().getVisibleCalculatedMembers(permissions.getDimensionsPermissions(cube).getMemberFilter()))
      {
         if (member.isMeasure())
         {
            names.add(member.getName(OlapNameContext.DEFAULT_VALUES));
         }
      }
      return names;
   }
}
