package rallemex.iccube.request.request;

/**
 * What a request does, for its tracking.
 */
public enum IcCubeRequestType
{
   /**
    * The single constant, so every value of this type is OTHER.
    */
   OTHER
}
