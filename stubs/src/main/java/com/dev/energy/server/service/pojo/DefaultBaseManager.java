/* Stand-in for the maker's framework class com.dev.energy.server.service.pojo.DefaultBaseManager
   (not available): the base of the managers, setter-injected with commonDao and sequenceGenerater. */
package com.dev.energy.server.service.pojo;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.dev.energy.server.dao.CommonDao;
import com.dev.energy.server.model.Entity;
import com.dev.energy.server.service.BaseManager;
import com.dev.sequence.service.sequence.SequenceGenerater;

public abstract class DefaultBaseManager implements BaseManager {

	protected Log logger = LogFactory.getLog(getClass());

	protected CommonDao commonDao;

	private SequenceGenerater sequenceGenerater;

	public CommonDao getCommonDao() {
		return commonDao;
	}

	public void setCommonDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	public SequenceGenerater getSequenceGenerater() {
		return sequenceGenerater;
	}

	public void setSequenceGenerater(SequenceGenerater sequenceGenerater) {
		this.sequenceGenerater = sequenceGenerater;
	}

	public <T extends Entity> T load(Class<T> clazz, Long id) {
		return commonDao.load(clazz, id);
	}

	public <T extends Entity> List<T> loadAll(Class<T> clazz) {
		return commonDao.loadAll(clazz);
	}

	public void store(Entity entity) {
		commonDao.store(entity);
	}

	public void delete(Entity entity) {
		commonDao.delete(entity);
	}

}
