package rallemex.iccube.olap.entity.scalar;

import rallemex.iccube.olap.entity.OlapEntity;

/**
 * A single value: a number, a string or the empty value.
 */
public interface OlapScalarEntity extends OlapEntity
{
}
