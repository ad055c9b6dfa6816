/*
 * Assigns dense surrogate keys 0, 1, 2… to the distinct values of one measure column, in the order
 * they are first seen. Three sealed variants store the keys in fastutil maps keyed by Object, int
 * or long. The calls must come in order: addIfMissing over all values, then
 * buildFactColumnForDistinctCount, which picks the narrowest index width for the final count and
 * may set a shift, then indexOf, which returns key plus that shift.
 */
package rallemex.iccube.cluster.node.facts;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import org.apache.log4j.Logger;

public abstract sealed class N_DistinctCountUniques permits N_DistinctCountUniques.Object2Int,
		N_DistinctCountUniques.Int2Int,
		N_DistinctCountUniques.Long2Int {

	/**
	 * Equals -32767. In SHORT mode, key 0 maps here.
	 */
	public static final int SHORT_FIRST_VALUE = -(int) Short.MAX_VALUE;

	public static final class Object2Int extends N_DistinctCountUniques {
		private final Object2IntOpenHashMap<Object> surrogateKeys =
				new Object2IntOpenHashMap<>();

		public Object2Int(Logger logger, String factsName, String measureName) {
			super(logger, factsName, measureName);
		}

		@Override
		void put(Object value, int key) {
			surrogateKeys.put(value, key);
		}

		@Override
		public int indexOfImpl(Object value) {
			return surrogateKeys.getInt(value);
		}

		@Override
		boolean containsKey(Object value) {
			return surrogateKeys.containsKey(value);
		}
	}

	public static final class Int2Int extends N_DistinctCountUniques {
		private final Int2IntOpenHashMap surrogateKeys = new Int2IntOpenHashMap();

		public Int2Int(Logger logger, String factsName, String measureName) {
			super(logger, factsName, measureName);
			// A missing int returns -1 from indexOfImpl, before indexOf adds the shift. Long2Int
			// does the same.
			surrogateKeys.defaultReturnValue(-1);
		}

		@Override
		void put(Object value, int key) {
			// The cast unboxes an Integer, so any other boxed type throws ClassCastException.
			// Long2Int needs a Long in the same way.
			surrogateKeys.put((int) value, key);
		}

		@Override
		public int indexOfImpl(Object value) {
			return surrogateKeys.get((int) value);
		}

		@Override
		boolean containsKey(Object value) {
			return surrogateKeys.containsKey((int) value);
		}
	}

	public static final class Long2Int extends N_DistinctCountUniques {
		private final Long2IntOpenHashMap surrogateKeys = new Long2IntOpenHashMap();

		public Long2Int(Logger logger, String factsName, String measureName) {
			super(logger, factsName, measureName);
			surrogateKeys.defaultReturnValue(-1);
		}

		@Override
		void put(Object value, int key) {
			surrogateKeys.put((long) value, key);
		}

		@Override
		public int indexOfImpl(Object value) {
			return surrogateKeys.get((long) value);
		}

		@Override
		boolean containsKey(Object value) {
			return surrogateKeys.containsKey((long) value);
		}
	}

	public static boolean holdsInShort(long maxValue) {
		// The bound is 32767 + 32768 = 65535. A count of 65534 fits, since the shifted keys then
		// run from -32767 to 32766, while a count of 65535 does not.
		return maxValue < (((long) Short.MAX_VALUE) - Short.MIN_VALUE);
	}

	protected final Logger logger;
	protected final String factsName;
	protected final String measureName;

	/**
	 * Holds the next key to hand out, which also equals the number of distinct values added so
	 * far.
	 */
	private long surrogateKey = 0L;
	/**
	 * Stays 0 unless buildFactColumnForDistinctCount chooses SHORT.
	 */
	private int zeroValue = 0;

	public N_DistinctCountUniques(Logger logger, String factsName, String measureName) {
		this.logger = logger;
		this.factsName = factsName;
		this.measureName = measureName;
	}

	public void onDone() {
		if (logger.isInfoEnabled()) {
			logger.info(String.format("[distinct-count] %s :: distinct-count processing measure [%s] distinct-values count [%s] on map [%s]",
				factsName, measureName, CdStringUtils.formatNice(uniqueFactsCount()), getClass().getSimpleName()));
		}
	}

	public long uniqueFactsCount() {
		return surrogateKey;
	}

	public void addIfMissing(Object value) {
		if (!containsKey(value)) {
			// Keys start at 0. The check throws only on key 2^31, so up to 2^31 values (keys 0 to
			// Integer.MAX_VALUE) are accepted.
			long key = surrogateKey++;
			if (key > Integer.MAX_VALUE) {
				throw new RuntimeException("internal error : unsupported number of unique values [" + key + "] for [" + factsName + "] [" + measureName + "]");
			}

			put(value, (int) key);
		}
	}

	public final int indexOf(Object value) {
		// This gives its final result only after buildFactColumnForDistinctCount has set
		// zeroValue. With SHORT chosen, key 0 gives -32767 and key 100 gives -32667.
		return zeroValue + indexOfImpl(value);
	}

	abstract int indexOfImpl(Object value);

	abstract void put(Object value, int key);

	abstract boolean containsKey(Object value);

	public OlapScalarEntityFactColumn buildFactColumnForDistinctCount(OlapScalarEntityFactColumn from, N_DistinctCountTransformKind[] transformation) {
		// The count, not the largest key, is compared here: a count of n means the keys run from 0
		// to n-1.
		long maxValue = surrogateKey;
		if (holdsInShort(maxValue)) {
			// shift indexes so that they start at SHORT_FIRST_VALUE
			zeroValue = SHORT_FIRST_VALUE;
			transformation[0] = N_DistinctCountTransformKind.SHORT;

			return from.createColumnForDistinctCountTransform(N_DistinctCountTransformKind.SHORT);
		} else if (maxValue <= Integer.MAX_VALUE) {
			transformation[0] = N_DistinctCountTransformKind.INTEGER;

			return from.createColumnForDistinctCountTransform(N_DistinctCountTransformKind.INTEGER);
		} else {
			transformation[0] = N_DistinctCountTransformKind.LONG;

			return from.createColumnForDistinctCountTransform(N_DistinctCountTransformKind.LONG);
		}
	}
}
