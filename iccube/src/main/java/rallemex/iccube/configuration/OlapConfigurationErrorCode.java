/*
 * Defines the configuration error codes as shared constant instances, each built from PREFIX plus
 * a key, so every stored value starts with CONFIGURATION_. The key string is what the constructor
 * passes to the base class. The @PropertyKey annotation ties each key to the resource bundle named
 * there, so an IDE can check that every key has an entry. No codes are created here beyond these
 * constants.
 */
package rallemex.iccube.configuration;

import rallemex.common.exception.CdErrorCode;

import org.jetbrains.annotations.PropertyKey;

public class OlapConfigurationErrorCode extends CdErrorCode
{
   /**
    * Prepended to every key below, so a key written as IO_ERROR is stored as
    * CONFIGURATION_IO_ERROR.
    */
   public static final String PREFIX = "CONFIGURATION_";

   public static final OlapConfigurationErrorCode ICCUBE_CONF_INSTALL_NOT_EXIST = new OlapConfigurationErrorCode(PREFIX + "ICCUBE_CONF_INSTALL_NOT_EXIST");
   public static final OlapConfigurationErrorCode ICCUBE_CONF_INSTALL_NOT_FILE = new OlapConfigurationErrorCode(PREFIX + "ICCUBE_CONF_INSTALL_NOT_FILE");
   public static final OlapConfigurationErrorCode ICCUBE_LOG4J_INSTALL_NOT_EXIST = new OlapConfigurationErrorCode(PREFIX + "ICCUBE_LOG4J_INSTALL_NOT_EXIST");
   public static final OlapConfigurationErrorCode ICCUBE_LOG4J_INSTALL_NOT_FILE = new OlapConfigurationErrorCode(PREFIX + "ICCUBE_LOG4J_INSTALL_NOT_FILE");
   public static final OlapConfigurationErrorCode ICCUBE_CONF_SYS_PROP_NOT_EXIST = new OlapConfigurationErrorCode(PREFIX + "ICCUBE_CONF_SYS_PROP_NOT_EXIST");
   public static final OlapConfigurationErrorCode ICCUBE_CONF_SYS_PROP_NOT_FILE = new OlapConfigurationErrorCode(PREFIX + "ICCUBE_CONF_SYS_PROP_NOT_FILE");
   public static final OlapConfigurationErrorCode ICCUBE_CONF_ENV_NOT_EXIST = new OlapConfigurationErrorCode(PREFIX + "ICCUBE_CONF_ENV_NOT_EXIST");
   public static final OlapConfigurationErrorCode ICCUBE_CONF_ENV_NOT_FILE = new OlapConfigurationErrorCode(PREFIX + "ICCUBE_CONF_ENV_NOT_FILE");
   public static final OlapConfigurationErrorCode ICCUBE_LOG4J_SYS_PROP_NOT_EXIST = new OlapConfigurationErrorCode(PREFIX + "ICCUBE_LOG4J_SYS_PROP_NOT_EXIST");
   public static final OlapConfigurationErrorCode ICCUBE_LOG4J_SYS_PROP_NOT_FILE = new OlapConfigurationErrorCode(PREFIX + "ICCUBE_LOG4J_SYS_PROP_NOT_FILE");
   public static final OlapConfigurationErrorCode ICCUBE_LOG4J_ENV_NOT_EXIST = new OlapConfigurationErrorCode(PREFIX + "ICCUBE_LOG4J_ENV_NOT_EXIST");
   public static final OlapConfigurationErrorCode ICCUBE_LOG4J_ENV_NOT_FILE = new OlapConfigurationErrorCode(PREFIX + "ICCUBE_LOG4J_ENV_NOT_FILE");
   public static final OlapConfigurationErrorCode IO_ERROR = new OlapConfigurationErrorCode(PREFIX + "IO_ERROR");
   public static final OlapConfigurationErrorCode XML_ERROR = new OlapConfigurationErrorCode(PREFIX + "XML_ERROR");
   public static final OlapConfigurationErrorCode GENERAL_ERROR = new OlapConfigurationErrorCode(PREFIX + "GENERAL_ERROR");
   public static final OlapConfigurationErrorCode DUPLICATED_PLUGIN_NAME = new OlapConfigurationErrorCode(PREFIX + "DUPLICATED_PLUGIN_NAME");
   /**
    * The five PROPERTY_ codes follow the same rule: the stored key is CONFIGURATION_ followed by
    * the field name.
    */
   public static final OlapConfigurationErrorCode PROPERTY_ON_ERROR = new OlapConfigurationErrorCode(PREFIX + "PROPERTY_ON_ERROR");
   public static final OlapConfigurationErrorCode PROPERTY_IS_UNKNOWN = new OlapConfigurationErrorCode(PREFIX + "PROPERTY_IS_UNKNOWN");
   public static final OlapConfigurationErrorCode PROPERTY_IS_MISSING = new OlapConfigurationErrorCode(PREFIX + "PROPERTY_IS_MISSING");
   public static final OlapConfigurationErrorCode PROPERTY_TYPE_ERROR = new OlapConfigurationErrorCode(PREFIX + "PROPERTY_TYPE_ERROR");
   public static final OlapConfigurationErrorCode PROPERTY_IS_DUPLICATED = new OlapConfigurationErrorCode(PREFIX + "PROPERTY_IS_DUPLICATED");
   public static final OlapConfigurationErrorCode COMPONENT_IS_MISSING = new OlapConfigurationErrorCode(PREFIX + "COMPONENT_IS_MISSING");
   /**
    * The prefix is not doubled here: CONFIGURATION_ plus DUPLICATED_FILTER gives
    * CONFIGURATION_DUPLICATED_FILTER, which equals the field name. The next three codes follow the
    * same pattern.
    */
   public static final OlapConfigurationErrorCode CONFIGURATION_DUPLICATED_FILTER = new OlapConfigurationErrorCode(PREFIX + "DUPLICATED_FILTER");
   public static final OlapConfigurationErrorCode CONFIGURATION_FILE_PROPERTY_NOT_EXISTING = new OlapConfigurationErrorCode(PREFIX + "FILE_PROPERTY_NOT_EXISTING");
   public static final OlapConfigurationErrorCode CONFIGURATION_FILE_PROPERTY_NOT_DIRECTORY = new OlapConfigurationErrorCode(PREFIX + "FILE_PROPERTY_NOT_DIRECTORY");
   public static final OlapConfigurationErrorCode CONFIGURATION_FILE_PROPERTY_NOT_ABSOLUTE = new OlapConfigurationErrorCode(PREFIX + "FILE_PROPERTY_NOT_ABSOLUTE");
   public static final OlapConfigurationErrorCode INVALID_DIRECTORY = new OlapConfigurationErrorCode(PREFIX + "INVALID_DIRECTORY");
   public static final OlapConfigurationErrorCode REP_FUNCTION_ALREADY_IN_REPOSITORY = new OlapConfigurationErrorCode(PREFIX + "REP_FUNCTION_ALREADY_IN_REPOSITORY");
   public static final OlapConfigurationErrorCode REP_INTERNAL_ERROR = new OlapConfigurationErrorCode(PREFIX + "REP_INTERNAL_ERROR");
   /**
    * The key drops MDX and resolves to CONFIGURATION_REP_EMPTY_FUNCTION_NAME, so look that string
    * up in the bundle, not the field name.
    */
   public static final OlapConfigurationErrorCode REP_EMPTY_MDX_FUNCTION_NAME = new OlapConfigurationErrorCode(PREFIX + "REP_EMPTY_FUNCTION_NAME");
   public static final OlapConfigurationErrorCode INVALID_JAVA_CLASS_NAME = new OlapConfigurationErrorCode(PREFIX + "INVALID_JAVA_CLASS_NAME");
   public static final OlapConfigurationErrorCode MISSING_INIT_METHOD = new OlapConfigurationErrorCode(PREFIX + "MISSING_INIT_METHOD");
   public static final OlapConfigurationErrorCode INIT_METHOD_ERROR = new OlapConfigurationErrorCode(PREFIX + "INIT_METHOD_ERROR");
   /**
    * The key is shorter than the field name and resolves to CONFIGURATION_CLASS_NOT_EXTENDING.
    */
   public static final OlapConfigurationErrorCode CLASS_NOT_EXTENDING_OTHER_CLASS = new OlapConfigurationErrorCode(PREFIX + "CLASS_NOT_EXTENDING");
   public static final OlapConfigurationErrorCode CLASS_FAILED_ON_EMPTY_CONSTRUCTOR = new OlapConfigurationErrorCode(PREFIX + "CLASS_FAILED_ON_EMPTY_CONSTRUCTOR");
   public static final OlapConfigurationErrorCode CLASS_CONSTRUCTOR_ILLEGAL_ACCESS = new OlapConfigurationErrorCode(PREFIX + "CLASS_CONSTRUCTOR_ILLEGAL_ACCESS");
   public static final OlapConfigurationErrorCode CD_PROPERTY_ILLEGAL_ACCESS = new OlapConfigurationErrorCode(PREFIX + "CD_PROPERTY_ILLEGAL_ACCESS");
   /**
    * The key uses MONITORING and resolves to CONFIGURATION_MONITORING_WRONG_CLASS, while the next
    * code keeps BIG_BROTHER in its key.
    */
   public static final OlapConfigurationErrorCode BIG_BROTHER_WRONG_CLASS = new OlapConfigurationErrorCode(PREFIX + "MONITORING_WRONG_CLASS");
   public static final OlapConfigurationErrorCode BIG_BROTHER_DUPLICATED_CUBE_REPORTER = new OlapConfigurationErrorCode(PREFIX + "BIG_BROTHER_DUPLICATED_CUBE_REPORTER");
   /**
    * The two AI_MODEL_ keys again match their field names after the prefix.
    */
   public static final OlapConfigurationErrorCode AI_MODEL_MISSING = new OlapConfigurationErrorCode(PREFIX + "AI_MODEL_MISSING");
   public static final OlapConfigurationErrorCode AI_MODEL_MULTIPLE = new OlapConfigurationErrorCode(PREFIX + "AI_MODEL_MULTIPLE");

   /**
    * A fixed serial version keeps the serialized form of these codes stable when the class is
    * recompiled or changed.
    */
   private static final long serialVersionUID = -4060251146753017387L;

   /**
    * Protected, so only this class and its subclasses create codes; the annotation lets tools flag
    * any value that has no entry in that bundle.
    */
   protected OlapConfigurationErrorCode(@PropertyKey(resourceBundle = "rallemex.iccube.configuration.OlapConfigurationErrorCode") final String value)
   {
      super(value);
   }
}
