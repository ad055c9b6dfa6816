package rallemex.iccube.olap.entity.scalar;

/**
 * A sequence of numbers read by position.
 */
public interface IOlapDoubleValueIterable
{
   int size();

   /**
    * Positions run from 0 to size() - 1.
    */
   double value(int pos);
}
