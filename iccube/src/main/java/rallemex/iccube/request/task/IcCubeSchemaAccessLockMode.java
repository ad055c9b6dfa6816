/*
 * Lists the schema access modes; reading is the only one.
 */
package rallemex.iccube.request.task;

public enum IcCubeSchemaAccessLockMode
{
   READ
}
