package rallemex.iccube.pub.common;

/**
 * The protocol a request came in through, as the servlet filters tell it from the path.
 */
public enum IOlapProtocol
{
   /**
    * Declaration order fixes ordinal(); inserting a constant shifts those after it.
    */
   GWT,
   XMLA,
   GVI,
   DOC,
   UX_API,
   REST_API,
   AI,
   NA
}
