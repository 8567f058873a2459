package project_4_3_2015;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

class NewTraffic {
	String trafficNode;
	String size;
	String demand;
	
	NewTraffic() {
		
	}
	
	NewTraffic(String trafficNode, String size, String demand) {
		this.trafficNode = trafficNode;
		this.size = size;
		this.demand = demand;
	}
	
	/**
	 * Picks a random node and derives its new demand and size, with the size in whole Gbps from 1
	 * to 10. Once a node has traffic, its new size is never below its current size rounded up to
	 * Gbps.
	 */
	static NewTraffic getNewTraffic(Map<String, Double> trafficNodeToTrafficSizeMap,
			Map<String, String> trafficNodeToTrafficDemandMap, int percentageOfHighTraffic) {
		List<String> trafficNodes = new ArrayList<String>();
		for (String trafficNode : trafficNodeToTrafficSizeMap.keySet()) {
			trafficNodes.add(trafficNode);
		}
		
		Random random = new Random();
		NewTraffic newTraffic = new NewTraffic();
		// choose a node randomly
		newTraffic.trafficNode = trafficNodes.get(random.nextInt(trafficNodes.size()));
		
		String currentDemand = trafficNodeToTrafficDemandMap.get(newTraffic.trafficNode);
		int currentDemandValueInMbps = OnlineTrafficEngineering.valueInMbpsOfTrafficString(currentDemand).intValue();
		double currentSize = trafficNodeToTrafficSizeMap.get(newTraffic.trafficNode);
		// Rounds up, so 1500.0 gives 2. The current size must not exceed 10000. Otherwise the
		// bounds 10 - currentSizeAsIntInGbps + 1 used below drop to 0 or less, and nextInt throws.
		int currentSizeAsIntInGbps = (int) Math.ceil(currentSize/1000.0);
		int size;
		// A node with no current size gets a fresh draw, ignoring its current demand.
		if (currentSize <= 0) {
			// choose a random traffic demand
			if (random.nextInt(100) <= (percentageOfHighTraffic - 1)) {
				// make the demand high
				// generate a random demand size between 5G and 9G
				int demandValueInGbps = random.nextInt(5) + 5;
				newTraffic.demand = String.valueOf(demandValueInGbps) + "Gbps";
				// generate a random size between the demand value and 10G
				size = 10 - random.nextInt(10 - demandValueInGbps + 1);
			} else {
				// generate a random demand value between 1Mbps and 200Mbps
				newTraffic.demand = String.valueOf(random.nextInt(200) + 1) + "Mbps";
				// generate a random size between 1G and 10G
				size = random.nextInt(10) + 1;
			}
		} else {
			// keep traffic demand, but change size, or change demand rapidly
			if (currentDemand.endsWith("Mbps")) {
				if (random.nextInt(100) <= (percentageOfHighTraffic - 1)) {
					// make traffic demand high
					int demandValueInGbps = random.nextInt(5) + 5;
					newTraffic.demand = String.valueOf(demandValueInGbps) + "Gbps";
					// make traffic size large if current size is not more than new demand size
					if (currentSizeAsIntInGbps <= demandValueInGbps) {
						size = 10 - random.nextInt(10 - demandValueInGbps + 1);
					} else {
						// otherwise, make it at least the current size
						size = 10 - random.nextInt(10 - currentSizeAsIntInGbps + 1);
					}
				} else {
					// keep demand as Mbps, but make it no smaller than the current demand
					newTraffic.demand = String.valueOf(200 - random.nextInt(200 - currentDemandValueInMbps + 1)) + "Mbps";
					size = 10 - random.nextInt(10 - currentSizeAsIntInGbps + 1);
				}
			} else {
				if (random.nextInt(100) <= (percentageOfHighTraffic - 1)) {
					// Integer division truncates, so 6500 Mbps gives 6.
					int currentDemandValueInGbps = currentDemandValueInMbps / 1000;
					// generate new demand value in Gbps
					int demandValueInGbps = 9 - random.nextInt(9 - currentDemandValueInGbps + 1);
					newTraffic.demand = String.valueOf(demandValueInGbps) + "Gbps";
					// make traffic size large if current size is not more than new demand size
					if (currentSizeAsIntInGbps <= demandValueInGbps) {
						size = 10 - random.nextInt(10 - demandValueInGbps + 1);
					} else {
						// otherwise, make it at least the current size
						size = 10 - random.nextInt(10 - currentSizeAsIntInGbps + 1);
					}
				} else {
					// keep demand, change size
					newTraffic.demand = trafficNodeToTrafficDemandMap.get(newTraffic.trafficNode);
					size = 10 - random.nextInt(10 - currentSizeAsIntInGbps + 1);
				}
			}
		}
		newTraffic.size = String.valueOf(size) + "Gbps";
		
		return newTraffic;
	}
}
