/*
 * Status codes read by CountPlan, which moves OPEN to ACTIVE or CANCEL, ACTIVE to OPEN, and COUNT
 * or ADJUST to CLOSE.
 */
package com.dev.swms.server.model.count;

public interface CountStatus {

	final static public String OPEN = "OPEN";

	final static public String ACTIVE = "ACTIVE";

	final static public String COUNT = "COUNT";

	final static public String CLOSE = "CLOSE";

	final static public String ADJUST = "ADJUST";

	final static public String CANCEL = "CANCEL";
}
