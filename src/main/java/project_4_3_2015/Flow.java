/*
 * Pairs a demand string with a numeric size value.
 */
package project_4_3_2015;

class Flow {
	String demand;
	double size;

	Flow(String demand, double size) {
		this.demand = demand;
		this.size = size;
	}

}
