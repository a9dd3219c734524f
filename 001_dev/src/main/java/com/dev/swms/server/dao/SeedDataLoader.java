package com.dev.swms.server.dao;

import javax.sql.DataSource;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * Runs the seed script (users, warehouses, bill types...) once the schema is made, when the database has no user yet.
 * No script (an empty setting) runs nothing.
 */
public class SeedDataLoader implements InitializingBean {

	private final DataSource dataSource;

	private final Resource script;

	public SeedDataLoader(DataSource dataSource, Resource script) {
		this.dataSource = dataSource;
		this.script = script;
	}

	public void afterPropertiesSet() {
		// A nonzero SYS_USER count means seeding has already happened, so restarts skip it. The
		// query throws if the table is missing.
		if (script == null || new JdbcTemplate(dataSource).queryForObject("select count(*) from SYS_USER", Long.class) > 0) {
			return;
		}
		ResourceDatabasePopulator populator = new ResourceDatabasePopulator(script);
		// The script is read as UTF-8 whatever the platform default encoding is.
		populator.setSqlScriptEncoding("UTF-8");
		DatabasePopulatorUtils.execute(populator, dataSource);
	}
}
