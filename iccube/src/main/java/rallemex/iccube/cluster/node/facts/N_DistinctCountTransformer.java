/*
 * Replaces the values of distinct-count columns in a list of fact pages with surrogate indexes,
 * one measure at a time. For each measure, the first pass feeds every page's values into one
 * shared N_DistinctCountUniques, so a value gets the same key across all pages. A second pass then
 * rewrites each page's column using that map. Cancellation is checked before each measure and
 * before each page, and progress events and timed log lines bracket the work. transformUniqueFacts
 * builds, fills and trims the target column, releases the source, and on a RuntimeException
 * releases the partly built target instead.
 */
package rallemex.iccube.cluster.node.facts;

import rallemex.common.collection.CdCollections;
import rallemex.common.collection.CdPair;
import rallemex.common.utils.CdTimeUtils;
import rallemex.iccube.cleaner.OlapFileCleaner;
import rallemex.iccube.cluster.node.context.N_OlapContext;
import rallemex.iccube.olap.facts.column.columns.OlapScalarEntityFactColumn;

import java.util.List;

import org.apache.log4j.Logger;

public abstract class N_DistinctCountTransformer {
	public static void apply(N_OlapContext context, OlapFileCleaner fileCleaner,
			String owner, List<N_FactPage> partitions) {

		// A context that is already cancelling skips even the progress events.
		if (context.isCancelling()) {
			return;
		}

		long start = System.currentTimeMillis();
		Logger logger = context.loggers().builder();
		if (logger.isInfoEnabled()) {
			logger.info("[distinct-count] " + owner + " :: distinct-count processing started");
		}

		context.onProgressPhase("distinctCountStarted");
		context.onProgressEvent("distinctCountStarted");

		// The "done" phase and event fire after doApply, including when it returned early because
		// of cancellation.
		doApply(context, fileCleaner, owner, partitions);

		context.onProgressPhase("distinctCountDone");
		context.onProgressEvent("distinctCountDone");

		if (logger.isInfoEnabled()) {
			logger.info("[distinct-count] " + owner + " :: distinct-count processing done [" + CdTimeUtils.formatMillisEx(start) + "]");
		}
	}

	private static void doApply(N_OlapContext context, OlapFileCleaner fileCleaner,
			String owner, List<N_FactPage> partitions) {

		if (partitions.isEmpty()) {
			return;
		}

		Logger logger = context.loggers().builder();
		// Null entries are allowed in the list. The first non-null page supplies the column list
		// and the uniques map, and if every entry is null nothing is done.
		N_FactPage onePartition = CdCollections.firstNotNull(partitions);
		if (onePartition == null) {
			return;
		}

		// Every page is processed with the column indexes taken from this one page.
		List<Integer> measures = onePartition.getDistinctTransformableColumns();
		for (Integer measureIdx : measures) {
			if (context.isCancelling()) {
				return;
			}

			String measureName = onePartition.getMeasureName(measureIdx);
			long startMS = System.currentTimeMillis();
			if (logger.isInfoEnabled()) {
				logger.info(String.format("[distinct-count] %s :: distinct-count processing measure [%s] started",
					owner, measureName));
			}

			// This pair sums, for the current measure, the two sizes that each page's
			// distinctTransform reports.
			CdPair<Long, Long> sizes = new CdPair<>(0L, 0L);
			// Accumulate all existing factColumns into a map of unique values
			N_DistinctCountUniques uniqueFacts = onePartition.getMapForDistinctCount(logger, owner, measureIdx);
			// First pass: every page adds its values to the single shared map, so keys are
			// assigned across all pages before any column is rewritten.
			for (N_FactPage partition : partitions) {
				if (context.isCancelling()) {
					break;
				}

				if (partition != null) {
					partition.addAllDistincts(context, uniqueFacts, measureIdx);
				}
			}

			uniqueFacts.onDone();
			if(logger.isInfoEnabled()) {
				logger.info(String.format("[distinct-count] %s :: distinct-count processing measure [%s] distinct-values done [%s]",
						owner, measureName, CdTimeUtils.formatMillisEx(startMS)));
			}

			long distinctsDoneMS = System.currentTimeMillis();
			// transform unique facts into new columns
			for (N_FactPage partition : partitions) {
				// A break here still lets the measure's log lines run, and the outer loop then
				// returns at its next cancellation check.
				if (context.isCancelling()) {
					break;
				}

				if (partition != null) {
					CdPair<Long, Long> optim = partition.distinctTransform(context, fileCleaner, uniqueFacts, measureIdx);
					sizes.fst += optim.fst;
					sizes.snd += optim.snd;
				}
			}

			if(logger.isInfoEnabled()) {
				logger.info(String.format("[distinct-count] %s :: distinct-count processing measure [%s] transform-values done [%s]",
						owner, measureName, CdTimeUtils.formatMillisEx(distinctsDoneMS)));

				// This is the ratio of the summed first size to the summed second size, rounded up
				// to one decimal. For example, 23 and 7 give ceil(32.857…)/10 = 3.3. A zero second
				// sum gives Infinity or NaN in double arithmetic rather than an exception.
				double sizeOptim = Math.ceil(10.0 * sizes.fst / sizes.snd) / 10.0;
				logger.info(String.format("[distinct-count] %s :: distinct-count processing measure [%s] optim. done x%f [%s]",
						owner, measureName, sizeOptim, CdTimeUtils.formatMillisEx(startMS)));
			}
		}
	}

	/**
	 * transformation is a one-element output array. buildFactColumnForDistinctCount stores the
	 * chosen index width in slot 0.
	 */
	public static OlapScalarEntityFactColumn transformUniqueFacts(N_OlapContext context, OlapFileCleaner fileCleaner,
			N_DistinctCountTransformKind[] transformation, OlapScalarEntityFactColumn from,
			N_DistinctCountUniques uniqueFacts) {

		OlapScalarEntityFactColumn to = null;

		try {
			// create the target column
			to = uniqueFacts.buildFactColumnForDistinctCount(from, transformation);

			// fill it from the source column
			to.transformUniqueFacts(context, uniqueFacts, from);

			to.trimToSize();
			// The source column is released only after the target has been filled and trimmed.
			from.cleanupResources(fileCleaner);
		} catch (RuntimeException ex) {
			// release the partially built column and rethrow
			if (to != null) {
				to.cleanupResources(fileCleaner);
			}
			throw ex;
		}

		return to;
	}
}
