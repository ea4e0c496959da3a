/*
 * Ranks coverage from ONLINE through NEARLINE to PARTIAL; combine returns the weaker of the two
 * values, so folding many values with combine yields the weakest, and a null argument counts as
 * PARTIAL.
 */
package com.dratetro.qm;

public enum Coverage {
	ONLINE {
		public Coverage combine(Coverage coverage) {
			if(coverage == Coverage.ONLINE || coverage == Coverage.NEARLINE) {
				return coverage;
			}
			return Coverage.PARTIAL;
		}
	},
	NEARLINE {
		public Coverage combine(Coverage coverage) {
			if(coverage == Coverage.ONLINE || coverage == Coverage.NEARLINE) {
				return Coverage.NEARLINE;
			}
			return Coverage.PARTIAL;
		}
	},
	PARTIAL {
		public Coverage combine(Coverage coverage) {
			return Coverage.PARTIAL;
		}
	};
	abstract public Coverage combine(Coverage coverage);
}
