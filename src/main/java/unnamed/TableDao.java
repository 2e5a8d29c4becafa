package unnamed;

import android.content.ContentValues;

/**
 * Base of the table DAOs: each writes the given columns into the row of its entity and says which
 * entities it cannot store.
 */
public abstract class TableDao<T> {

    public abstract boolean isInvalid(T entity);

    /**
     * @return the number of rows changed
     */
    protected abstract long updateValues(T entity, ContentValues contentValues);
}
