package com.zalvidor.psx.capture.data.model;

import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Update;

/**
 * The writes every DAO shares. Each call runs as one transaction, so a failing row rolls back the
 * whole batch.
 */
public interface BaseDao<T> {

    /**
     * Inserts the rows; a duplicate id or a broken foreign key aborts and throws.
     */
    @Insert
    void insert(T... t);

    /**
     * Updates the rows matched by id.
     *
     * @return The number of rows updated; ids not in the table add 0.
     */
    @Update
    int update(T... t);

    /**
     * Deletes the rows matched by id.
     *
     * @return The number of rows deleted; ids not in the table add 0.
     */
    @Delete
    int delete(T... t);
}
