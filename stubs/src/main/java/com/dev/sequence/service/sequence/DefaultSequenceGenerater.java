/* Stand-in for the maker's sequence service (not available): one counter per prefix, a row of
   SYS_SEQUENCE(PREFIX, VAL) read and incremented under a row lock in a JDBC transaction of its own,
   so numbers are never handed out twice and survive restarts. */
package com.dev.sequence.service.sequence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import com.dev.energy.server.exception.EnergyServerRuntimeException;

public class DefaultSequenceGenerater implements SequenceGenerater {

	private static final int ATTEMPTS = 3;

	private final DataSource dataSource;

	private volatile boolean tableReady;

	public DefaultSequenceGenerater(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public String generateSequence(String prefix, int digits) {
		StringBuilder number = new StringBuilder(String.valueOf(next(prefix)));
		while (number.length() < digits) {
			number.insert(0, '0');
		}
		return prefix + number;
	}

	private long next(String prefix) {
		SQLException failure = null;
		// a retry covers two first uses of one prefix racing to insert its row
		for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
			try {
				return nextInOwnTransaction(prefix);
			} catch (SQLException e) {
				failure = e;
			}
		}
		throw new EnergyServerRuntimeException("Cannot generate a sequence for prefix [" + prefix + "]", failure);
	}

	private long nextInOwnTransaction(String prefix) throws SQLException {
		Connection con = dataSource.getConnection();
		try {
			createTable(con);
			con.setAutoCommit(false);
			try {
				long value = 1;
				PreparedStatement select = con.prepareStatement("select VAL from SYS_SEQUENCE where PREFIX = ? for update");
				select.setString(1, prefix);
				ResultSet rs = select.executeQuery();
				boolean exists = rs.next();
				if (exists) {
					value = rs.getLong(1) + 1;
				}
				select.close();
				PreparedStatement write = con.prepareStatement(exists
						? "update SYS_SEQUENCE set VAL = ? where PREFIX = ?"
						: "insert into SYS_SEQUENCE (VAL, PREFIX) values (?, ?)");
				write.setLong(1, value);
				write.setString(2, prefix);
				write.executeUpdate();
				write.close();
				con.commit();
				return value;
			} catch (SQLException e) {
				con.rollback();
				throw e;
			} finally {
				con.setAutoCommit(true);
			}
		} finally {
			con.close();
		}
	}

	private void createTable(Connection con) throws SQLException {
		if (!tableReady) {
			Statement st = con.createStatement();
			try {
				st.execute("create table if not exists SYS_SEQUENCE (PREFIX varchar(255) primary key, VAL bigint not null)");
			} finally {
				st.close();
			}
			tableReady = true;
		}
	}

}
