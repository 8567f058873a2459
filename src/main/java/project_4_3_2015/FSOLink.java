/*
 * Holds an ordered pair of FSO node names.
 */
package project_4_3_2015;

class FSOLink {
	String fSONode1;
	String fSONode2;

	FSOLink(String fSONode1, String fSONode2) {
		this.fSONode1 = fSONode1;
		this.fSONode2 = fSONode2;
	}

	@Override
	public boolean equals(Object o) {
		FSOLink fSOLink = (FSOLink) o;
		// Both names must match position by position, so a reversed pair is unequal.
		if (fSONode1.equals(fSOLink.fSONode1)
				&& fSONode2.equals(fSOLink.fSONode2)) {
			return true;
		}
		return false;
	}
}
