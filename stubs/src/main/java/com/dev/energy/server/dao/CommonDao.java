/* Stand-in for the maker's framework class com.dev.energy.server.dao.CommonDao (not available):
   the one DAO of the program, working on the session Spring's HibernateTransactionManager binds to the
   current transaction. Query parameters are named; Collection/array values bind as lists. */
package com.dev.energy.server.dao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.engine.spi.EntityKey;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.query.Query;

import com.dev.energy.server.model.Entity;

public class CommonDao {

	private SessionFactory sessionFactory;

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	protected Session getSession() {
		return sessionFactory.getCurrentSession();
	}

	/** Null for a null id or a missing row (Hibernate get semantics). */
	public <T extends Entity> T load(Class<T> clazz, Long id) {
		if (id == null) {
			return null;
		}
		return getSession().get(clazz, id);
	}

	public <T extends Entity> T get(Class<T> clazz, Long id) {
		return load(clazz, id);
	}

	@SuppressWarnings("unchecked")
	public <T extends Entity> List<T> loadAll(Class<T> clazz) {
		return getSession().createQuery("from " + clazz.getName()).list();
	}

	@SuppressWarnings("unchecked")
	public <T extends Entity> List<T> loadAll(Class<T> clazz, Long[] ids) {
		if (ids == null || ids.length == 0) {
			return new ArrayList<T>();
		}
		return getSession().createQuery("from " + clazz.getName() + " e where e.id in (:ids)")
				.setParameterList("ids", ids).list();
	}

	/** Saves a new entity, leaves one of this session alone, reattaches a detached one (merging it
	    into the instance the session already holds for that id, if any). */
	public void store(Entity entity) {
		Session session = getSession();
		if (entity.isNew()) {
			entity.setId(null);
			session.save(entity);
		} else if (!session.contains(entity)) {
			if (heldInstance(session, entity) != null) {
				session.merge(entity);
			} else {
				session.update(entity);
			}
		}
	}

	public void delete(Entity entity) {
		Session session = getSession();
		Object target = entity;
		if (!session.contains(entity)) {
			Object held = heldInstance(session, entity);
			if (held != null) {
				target = held;
			}
		}
		session.delete(target);
	}

	public void deleteAll(Collection<? extends Entity> entities) {
		for (Entity entity : entities) {
			delete(entity);
		}
	}

	@SuppressWarnings("rawtypes")
	public List findByQuery(String hql) {
		return getSession().createQuery(hql).list();
	}

	@SuppressWarnings("rawtypes")
	public List findByQuery(String hql, String[] names, Object[] values) {
		return bind(getSession().createQuery(hql), names, values).list();
	}

	/** The first row, or null when there is none. */
	public Object findByQueryUniqueResult(String hql, String[] names, Object[] values) {
		return first(findByQuery(hql, names, values));
	}

	@SuppressWarnings("rawtypes")
	public List findByNamedQuery(String queryName, String[] names, Object[] values) {
		return bind(getSession().getNamedQuery(queryName), names, values).list();
	}

	/** The first row, or null when there is none. */
	public Object findByNamedQueryUniqueResult(String queryName, String[] names, Object[] values) {
		return first(findByNamedQuery(queryName, names, values));
	}

	/** Runs a named bulk update/delete; answers the row count. */
	public int executeByNamed(String queryName, String[] names, Object[] values) {
		return bind(getSession().getNamedQuery(queryName), names, values).executeUpdate();
	}

	@SuppressWarnings("rawtypes")
	private static Query bind(Query query, String[] names, Object[] values) {
		for (int i = 0; i < names.length; i++) {
			Object value = values[i];
			if (value instanceof Collection) {
				query.setParameterList(names[i], (Collection) value);
			} else if (value instanceof Object[]) {
				query.setParameterList(names[i], (Object[]) value);
			} else {
				query.setParameter(names[i], value);
			}
		}
		return query;
	}

	@SuppressWarnings("rawtypes")
	private static Object first(List rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The instance this session holds for the entity's id, if any. */
	private static Object heldInstance(Session session, Entity entity) {
		SessionImplementor si = (SessionImplementor) session;
		EntityPersister persister = si.getEntityPersister(null, entity);
		EntityKey key = si.generateEntityKey(entity.getId(), persister);
		return si.getPersistenceContext().getEntity(key);
	}

}
