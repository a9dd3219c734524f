/* Stand-in for the maker's framework interface com.dev.energy.server.format.Formatter (not available):
   renders one table cell; row is the cell value, sourceData the whole row's values. */
package com.dev.energy.server.format;

import java.util.List;

public interface Formatter {

	@SuppressWarnings("rawtypes")
	String format(String propertyInfo, Object row, List sourceData, String referenceModel, String locale);

}
