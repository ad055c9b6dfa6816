package rallemex.iccube.cluster.shared.schema;

import org.jetbrains.annotations.Nullable;

/**
 * A tuple by indexes: for each of its members, the hierarchy index and the member index in that
 * hierarchy; a category member also names the members it stands for (its scope).
 */
public class S_FactTupleDef {
	public enum Type {
		STANDARD,
		CATEGORY;

		public boolean isStandard() {
			return this == STANDARD;
		}

		public boolean isCategory() {
			return this == CATEGORY;
		}
	}

	public interface Visitor {
		/**
		 * iHierarchyIndex is the position in this tuple and hierarchyIndex the hierarchy's own
		 * index. For the second of three members, iHierarchyIndex is 1.
		 */
		void visit(Type type, int iHierarchyIndex, int hierarchyIndex, int memberIndex, Member info);
	}

	public static final class Member {
		public final Type type;
		public final int hierarchyIndex;
		public final int memberIndex;
		/**
		 * The member indexes a category stands for; null for a standard member.
		 */
		@Nullable
		public final int[] scope;
		/**
		 * Keys the category's bitmaps in the request's cache.
		 */
		public final int cacheId;

		private Member(Type type, int hierarchyIndex, int memberIndex, @Nullable int[] scope, int cacheId) {
			this.type = type;
			this.hierarchyIndex = hierarchyIndex;
			this.memberIndex = memberIndex;
			this.scope = scope;
			this.cacheId = cacheId;
		}

		public static Member standard(int hierarchyIndex, int memberIndex) {
			// A null scope and a cacheId of -1 mark a standard member; only category members key
			// the cache.
			return new Member(Type.STANDARD, hierarchyIndex, memberIndex, null, -1);
		}

		public static Member category(int hierarchyIndex, int memberIndex, int[] scope, int cacheId) {
			return new Member(Type.CATEGORY, hierarchyIndex, memberIndex, scope, cacheId);
		}
	}

	private final Member[] members;

	public S_FactTupleDef(Member... members) {
		// The array is kept, not copied, and its order fixes the positions passed to visitors.
		this.members = members;
	}

	/**
	 * Calls back for each member, with its position in the tuple (iHierarchyIndex).
	 */
	public void forEach(Visitor visitor) {
		for (int ii = 0; ii < members.length; ii++) {
			Member member = members[ii];
			visitor.visit(member.type, ii, member.hierarchyIndex, member.memberIndex, member);
		}
	}
}
