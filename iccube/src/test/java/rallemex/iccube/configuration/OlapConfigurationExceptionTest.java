/*
 * Checks that configuration error codes read as English sentences: one code is rendered with its
 * parameter and compared to an exact message, then every public field of
 * OlapConfigurationErrorCode holding a code is fetched by reflection and rendered with three dummy
 * arguments.
 */
package rallemex.iccube.configuration;

import rallemex.iccube.babylon.OlapBabylonService;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class OlapConfigurationExceptionTest
{
   @Test
   void codesReadAsSentences() throws Exception
   {
      final OlapConfigurationException ex = new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"url"});
      assertEquals("The configuration is missing the component or property [url].", ex.getError().asMessage(OlapBabylonService.ENGLISH));

      // every code of the class has a text: none falls back to its key and parameters
      for (Field field : OlapConfigurationErrorCode.class.getFields())
      {
         // The pattern match skips public fields of any other type, so only the code constants are
         // checked.
         if (field.get(null) instanceof OlapConfigurationErrorCode code)
         {
            final String message = OlapBabylonService.ENGLISH.getMessage(code, "a", "b", "c");
            // A message starting with the code's own value is the fallback text, and any brace
            // left over means a placeholder went unfilled.
            assertTrue(!message.startsWith(code.getValue()) && message.matches("[A-Z][^{}]*"), message);
         }
      }
   }
}
