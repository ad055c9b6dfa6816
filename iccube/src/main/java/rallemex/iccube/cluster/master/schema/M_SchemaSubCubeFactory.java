package rallemex.iccube.cluster.master.schema;

import rallemex.iccube.cluster.shared.schema.S_FactSubCube;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.result.slicer.OlapResSlicer;
import rallemex.iccube.olap.entity.subcube.OlapSubCubeEntity;
import rallemex.iccube.olap.entity.tuple.OlapTuple;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Builds the cluster subcubes of a request. A subcube keeps, per hierarchy, every member that one
 * of the tuples names: the smallest per-hierarchy restriction holding all of them.
 */
public final class M_SchemaSubCubeFactory {
	/**
	 * Static factory methods only; no instances.
	 */
	private M_SchemaSubCubeFactory() {
	}

	public static S_FactSubCube createForSlicer(OlapResSlicer slicer) {
		S_FactSubCube subCube = new S_FactSubCube();
		// Every member of every slicer tuple is kept; an empty slicer adds nothing.
		addTuples(subCube, slicer.getTuples());
		return subCube;
	}

	/**
	 * @param definition the tuples of each subselect axis; empty when they do not restrict
	 * @param subCubes   the members the subselect keeps per hierarchy; null for no subselect
	 */
	public static S_FactSubCube createForSubSelect(List<List<OlapTuple>> definition, @Nullable List<OlapSubCubeEntity> subCubes) {
		S_FactSubCube subCube = new S_FactSubCube();
		// Each axis adds the members of its tuples; an empty definition adds nothing.
		for (List<OlapTuple> tuples : definition) {
			addTuples(subCube, tuples);
		}
		// Explicit subcube members are added on top of those from the axes' tuples.
		if (subCubes != null) {
			for (OlapSubCubeEntity entity : subCubes) {
				addMembers(subCube, entity.getMembers());
			}
		}
		return subCube;
	}

	private static void addTuples(S_FactSubCube subCube, List<OlapTuple> tuples) {
		for (OlapTuple tuple : tuples) {
			addMembers(subCube, tuple.getMembers());
		}
	}

	private static void addMembers(S_FactSubCube subCube, List<OlapMember> members) {
		for (OlapMember member : members) {
			// Keyed by the hierarchy's unique name, so members of the same hierarchy add to one
			// restriction.
			subCube.add(member.getHierarchy().getUniqueName(OlapNameContext.DEFAULT_VALUES), member.getUniqueName(OlapNameContext.DEFAULT_VALUES));
		}
	}
}
