package rallemex.iccube.olap.eval.exception;

import rallemex.common.exception.CdError;
import rallemex.common.exception.ICdException;
import rallemex.iccube.exception.OlapErrorCode;
import rallemex.iccube.exception.OlapErrorLocation;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * An error met while evaluating a statement; its message is the English text of its error.
 */
public class OlapEvaluationException extends RuntimeException implements ICdException
{
   private final CdError error;

   /**
    * location may be null when the error has no place in the statement.
    */
   public OlapEvaluationException(@Nullable final OlapErrorLocation location, final OlapErrorCode code, final Serializable... params)
   {
      // Nothing is passed to RuntimeException; getMessage is computed from the error instead, so
      // the text always follows CdError.toString.
      error = new CdError(location, code, params);
   }

   @Override
   public CdError getError()
   {
      return error;
   }

   @Override
   public String getMessage()
   {
      return error.toString();
   }
}
