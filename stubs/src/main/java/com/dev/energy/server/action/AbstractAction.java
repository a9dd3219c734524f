/* Stand-in for the maker's framework class com.dev.energy.server.action.AbstractAction (not available):
   the base of the client-callable actions. */
package com.dev.energy.server.action;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractAction {

	protected Log logger = LogFactory.getLog(getClass());

}
