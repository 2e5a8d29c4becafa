package unnamed;

import android.database.Cursor;

import com.telink.bluetooth.storage.entity.IEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * What the greenDAO DAOs of the stored entities share: a text primary key, the entity's getId, and
 * binding each loaded or inserted entity to this session, so its relations resolve.
 */
public abstract class EntityDao<T extends IEntity> extends AbstractDao<T, String> {

    private final DaoSession daoSession;

    public EntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected void attachEntity(T entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected String updateKeyAfterInsert(T entity, long rowId) {
        return entity.getId();
    }

    @Override
    protected String getKey(T entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
