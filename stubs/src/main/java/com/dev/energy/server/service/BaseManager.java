/* Stand-in for the maker's framework interface com.dev.energy.server.service.BaseManager (not available):
   the generic operations every manager offers. Transactional here, since the methods are declared here. */
package com.dev.energy.server.service;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

import com.dev.energy.server.model.Entity;

@Transactional(readOnly = true)
public interface BaseManager {

	<T extends Entity> T load(Class<T> clazz, Long id);

	<T extends Entity> List<T> loadAll(Class<T> clazz);

	@Transactional
	void store(Entity entity);

	@Transactional
	void delete(Entity entity);

}
