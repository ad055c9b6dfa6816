package rallemex.common.configuration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CdConfigurationUtils
{
   /**
    * A name is one or more characters other than '}', so "${}" is not matched and stays as it is.
    */
   private static final Pattern VAR = Pattern.compile("\\$\\{([^}]+)}");

   /**
    * Replaces each ${name} by the system property of that name, else by the environment variable;
    * an unknown name is left as it is.
    */
   public static String substVars(final String value)
   {
      final Matcher matcher = VAR.matcher(value);
      final StringBuilder sb = new StringBuilder();
      while (matcher.find())
      {
         final String name = matcher.group(1);
         String subst = System.getProperty(name);
         if (subst == null)
         {
            subst = System.getenv(name);
         }
         // quoteReplacement keeps any '$' or '\' in the value literal; an unknown name puts back
         // the whole ${name} match.
         matcher.appendReplacement(sb, Matcher.quoteReplacement(subst != null ? subst : matcher.group()));
      }
      matcher.appendTail(sb);
      return sb.toString();
   }
}
