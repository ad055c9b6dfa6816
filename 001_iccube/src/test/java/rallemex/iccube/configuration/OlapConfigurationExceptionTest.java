package rallemex.iccube.configuration;

import rallemex.iccube.babylon.OlapBabylonService;

import java.io.Serializable;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class OlapConfigurationExceptionTest
{
   @Test
   void codesReadAsSentences()
   {
      final OlapConfigurationException ex = new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"url"});
      assertEquals("The configuration is missing the component or property [url].", ex.getError().asMessage(OlapBabylonService.ENGLISH));

      // a code without text falls back to its key and parameters
      assertEquals("CONFIGURATION_IO_ERROR [disk]", new OlapConfigurationException(OlapConfigurationErrorCode.IO_ERROR, new Serializable[]{"disk"}).getMessage());
   }
}
