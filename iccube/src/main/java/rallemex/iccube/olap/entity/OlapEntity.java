package rallemex.iccube.olap.entity;

/**
 * Anything an MDX expression evaluates to: a scalar, a member, a tuple, a dimension...
 */
public interface OlapEntity
{
}
