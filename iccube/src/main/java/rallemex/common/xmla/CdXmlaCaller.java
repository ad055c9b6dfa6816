package rallemex.common.xmla;

/**
 * The kind of client a request comes from.
 */
public enum CdXmlaCaller
{
   /**
    * The only caller kind defined here.
    */
   Generic
}
