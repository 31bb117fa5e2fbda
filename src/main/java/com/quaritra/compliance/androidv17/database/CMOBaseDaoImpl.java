/*
 * Extends ORMLite's BaseDaoImpl so that common CRUD calls throw an unchecked
 * IllegalStateException, with the SQLException as its cause, instead of a checked SQLException. It
 * also registers DAO instances with the helper returned by HelperFactory. Subclass instances
 * register automatically, while a plain CMOBaseDaoImpl registers only through the boolean
 * constructor. onDbConnectionClosed sets a static field named instance on the runtime class to
 * null, so later reads of that field see null.
 */
package com.quaritra.compliance.androidv17.database;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class CMOBaseDaoImpl<T, ID> extends BaseDaoImpl<T, ID> {

    public CMOBaseDaoImpl(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
        // getClass() returns the runtime subclass even inside this superclass constructor, so only
        // direct CMOBaseDaoImpl instances skip registration.
        Class<?> actualCls = getClass();
        if (!actualCls.getSimpleName().equals(CMOBaseDaoImpl.class.getSimpleName())) {
            HelperFactory.getHelper().registerInstantiatedHelper(this);
        }
    }

    public CMOBaseDaoImpl(ConnectionSource connectionSource, Class<T> dataClass, boolean registerDao) throws SQLException {
        super(connectionSource, dataClass);
        if (registerDao) {
            HelperFactory.getHelper().registerInstantiatedHelper(this);
        }
    }

    public void onDbConnectionClosed() {
        try {
            // getDeclaredField searches only the runtime class, not its superclasses; a class
            // without such a field just prints the NoSuchFieldException, and set(null, null) works
            // only if the field is static.
            final Field instanceField = getClass().getDeclaredField("instance");
            instanceField.setAccessible(true);
            instanceField.set(null, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each override only converts SQLException into IllegalStateException and passes BaseDaoImpl's
     * result through unchanged; for example, queryForId still returns null when no row matches.
     */
    @Override
    public T queryForId(ID id) {
        try {
            return super.queryForId(id);
        } catch (SQLException e) {
            throw new IllegalStateException("can't get by id", e);
        }
    }

    @Override
    public List<T> queryForAll() {
        try {
            return super.queryForAll();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get all entities", e);
        }
    }

    @Override
    public int update(T entity) {
        try {
            return super.update(entity);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot update entry", e);
        }
    }

    @Override
    public int create(T entity) {
        try {
            return super.create(entity);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot create entry", e);
        }
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(T entity) {
        try {
            return super.createOrUpdate(entity);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot createOrUpdate entry", e);
        }
    }

    /**
     * Saves item by item with no surrounding transaction, so a failure midway leaves the earlier
     * items saved and throws.
     */
    public void createOrUpdateDatas(List<T> datas) {
        for (T data : datas) {
            createOrUpdate(data);
        }
    }

    /**
     * Also goes through createOrUpdate, so an existing row with the same id is updated instead of
     * causing a failure.
     */
    public void createDatas(T[] datas) {
        for (T data : datas) {
            createOrUpdate(data);
        }
    }

    @Override
    public int delete(T entity) {
        try {
            return super.delete(entity);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete entry", e);
        }
    }

    @Override
    public int delete(Collection<T> datas) {
        try {
            return super.delete(datas);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete entries", e);
        }
    }

    @Override
    public int deleteById(ID id) {
        try {
            return super.deleteById(id);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete", e);
        }
    }

    @Override
    public boolean idExists(ID id) {
        try {
            return super.idExists(id);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get info about id", e);
        }
    }
}
