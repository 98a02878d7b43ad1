package com.zalvidor.psx.capture.data.model;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

import java.util.Date;

/**
 * A named group of media. Deleting an incident deletes the media still attached to it.
 */
@Entity(tableName = "incidents")
public class Incident extends BaseModel {

    /** The name shown for the incident. */
    @ColumnInfo(name = "name")
    private String name;

    /** When the incident was created. */
    @ColumnInfo(name = "created")
    private Date created;

    public Incident() {
    }

    /**
     * A new incident with a fresh id, created now.
     */
    public static Incident createNew(String name) {
        Incident incident = new Incident();
        incident.name = name;
        incident.created = new Date();
        return incident;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("Incident{");
        builder.append(super.toString());
        if (!TextUtils.isEmpty(name)) {
            builder.append(", name=");
            builder.append(name);
        }
        builder.append('}');
        return builder.toString();
    }
}
