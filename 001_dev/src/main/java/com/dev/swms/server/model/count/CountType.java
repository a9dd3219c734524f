/*
 * String codes for the two count types, physical and cycle.
 */
package com.dev.swms.server.model.count;

public interface CountType {

	final static public String PHYSICAL = "PHYSICAL";

	final static public String CYCLE = "CYCLE";

}
