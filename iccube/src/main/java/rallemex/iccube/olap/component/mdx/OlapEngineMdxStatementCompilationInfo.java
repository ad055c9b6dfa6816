package rallemex.iccube.olap.component.mdx;

import rallemex.iccube.olap.entity.result.OlapResStatementDataSet;

import org.jetbrains.annotations.Nullable;

/**
 * What compiling a statement gave: no result when it compiled, else the error data set.
 */
public class OlapEngineMdxStatementCompilationInfo
{
   @Nullable
   private final OlapResStatementDataSet result;

   /**
    * Pass null for success; any non-null result is read as the error of the statement.
    */
   public OlapEngineMdxStatementCompilationInfo(@Nullable final OlapResStatementDataSet result)
   {
      this.result = result;
   }

   @Nullable
   public OlapResStatementDataSet getResult()
   {
      return result;
   }
}
