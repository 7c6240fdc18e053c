/*
 * Prints each rejected item's toString to standard output.
 */
package com.qq.fzlog.base;

public class DefaultRejectHandler implements RejectHandler {



	@Override
	public void rejectedExecution(LogItem logItem, RejectReason rejectReason) {
		System.out.println("reject item:" + logItem.toString());
		
	}	
}
