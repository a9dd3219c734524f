package com.dev.swms.server.dao;

import org.hibernate.dialect.H2Dialect;
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.dialect.function.StandardSQLFunction;
import org.hibernate.type.StandardBasicTypes;

/**
 * H2 dialect that also answers the MySQL and Oracle functions the HQL of the project uses.
 */
public class SwmsH2Dialect extends H2Dialect {

	public SwmsH2Dialect() {
		// Worked to_days value: date '0001-01-01' gives 0 + 366 = 366, and each later day adds 1.
		super();
		// MySQL TO_DAYS: days since year 0 (same value as MySQL for Gregorian dates)
		registerFunction("to_days", new SQLFunctionTemplate(StandardBasicTypes.LONG,
				"(datediff('DAY', date '0001-01-01', ?1) + 366)"));
		// Oracle NVL: coalesce, typed as its first argument
		registerFunction("nvl", new StandardSQLFunction("coalesce"));
		// Oracle TO_CHAR(date, format): H2 has it with Oracle formats
		registerFunction("to_char", new StandardSQLFunction("to_char", StandardBasicTypes.STRING));
	}
}
