/*
 * Saves a parsed DTO to the local database by reflection. saveInDb opens one batch call on an
 * Audit DAO, and inside it saveInSingleTransaction walks the concrete subclass's own non-static
 * fields, building one DAO per field type. Array fields are bulk-inserted with createDatas, single
 * objects go through createOrUpdate, and null fields are skipped. An SQL or access failure becomes
 * an IllegalStateException naming the class involved.
 */
package com.quaritra.compliance.androidv17.dto;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class BaseStructureDto {

    public void saveInDb() {
        try {
            // The Audit DAO here only supplies callBatchTasks; its entity type does not limit
            // which tables the callable writes to.
            final CMOBaseDaoImpl<Audit, String> dao = new CMOBaseDaoImpl<Audit, String>(HelperFactory.getHelper().getConnectionSource(), Audit.class);
            dao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    BaseStructureDto.this.saveInSingleTransaction();
                    return null;
                }
            });
        } catch (SQLException e) {
            // The checked SQLException is rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException("cannot save dto to db", e);
        }
    }

    private void saveInSingleTransaction (){
        // getDeclaredFields sees only fields declared on the runtime subclass, not inherited ones,
        // and in no guaranteed order, so the write order across tables is not fixed.
        Field[] fields =this.getClass().getDeclaredFields();

        List<Field> nonStaticFields = new ArrayList<>();
        for (Field field : fields){
            if (!Modifier.isStatic(field.getModifiers()))
                nonStaticFields.add(field);
        }

        for (Field field : nonStaticFields){
            Class<?> clazz = field.getType();
            try{
                if (clazz.isArray()){
                    if(field.get(this) == null )
                        continue ;
                    // For example, an AuditAnswer[] field yields AuditAnswer, so the DAO targets
                    // that entity's table.
                    clazz = field.getType().getComponentType(); //now get the type of the array. I.e not Array[] but Array
                    CMOBaseDaoImpl<Object, String> dao = new CMOBaseDaoImpl<Object, String>(HelperFactory.getHelper().getConnectionSource(), (Class<Object>) clazz);
                    // The cast to Object[] holds for arrays of object types, which is what the
                    // shown subclasses declare.
                    Object[] data = (Object[]) field.getType().cast(field.get(this));
                    dao.createDatas(data);

                }else {
                    if(field.get(this) == null)
                        continue ;
                    CMOBaseDaoImpl<Object, String> dao = new CMOBaseDaoImpl<Object, String>(HelperFactory.getHelper().getConnectionSource(), (Class<Object>) clazz);
                    dao.createOrUpdate(field.get(this));
                }
            }catch (SQLException | IllegalAccessException e){
                throw new IllegalStateException("cannot save dto to db. \nClass: " + clazz.getSimpleName()+ " \n", e);
            }
        }
    }
}
