package com.zalvidor.psx.capture.data.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.PrimaryKey;

import java.util.UUID;

/**
 * Base of every stored row: a text primary key in the "_id" column. A new object gets a random
 * UUID, so it can be inserted without first asking the database for a key.
 */
public abstract class BaseModel {

    /** The primary key, a random UUID unless set otherwise. */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "_id")
    private String id;

    public BaseModel() {
        generateId();
    }

    public BaseModel(@NonNull String id) {
        this.id = id;
    }

    // Copies the id, so the copy names the same row as the original.
    public BaseModel(BaseModel copyMe) {
        this.id = copyMe.id;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    /**
     * Replaces the id with a new random UUID, so the object names a new row.
     */
    public void generateId() {
        this.id = UUID.randomUUID().toString();
    }

    @Override
    public String toString() {
        return "id=" + id;
    }
}
