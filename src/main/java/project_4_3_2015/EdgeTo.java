/*
 * Pairs a second node's name with a numeric flow amount.
 */
package project_4_3_2015;

class EdgeTo {
	String node2;
	double flowAmount;

	EdgeTo(String node2, double flowAmount) {
		this.node2 = node2;
		this.flowAmount = flowAmount;
	}
}
