package project_4_3_2015;

// This class is used to represent whether a flow has been transferred or not in a certain graph.
// It is also used to record the percentage of flow that has been transferred.
public class FlowTransferResult {
	boolean flowTransferWasSuccess;
	double percentageOfFlowTransferred;
	
	/**
	 * Leaves flowTransferWasSuccess false and percentageOfFlowTransferred 0.0.
	 */
	public FlowTransferResult() {
		
	}
	
	public FlowTransferResult(boolean flowTransferWasSuccess, double percentageOfFlowTransferred) {
		this.flowTransferWasSuccess = flowTransferWasSuccess;
		this.percentageOfFlowTransferred = percentageOfFlowTransferred;
	}
}
