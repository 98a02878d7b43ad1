/*
 * Holds the text for one media mark row, all set once in the constructor with no setters;
 * MediaMarkSharedViewModel fills date with the mark's offset into the parent media and info with a
 * location string.
 */
package com.zalvidor.psx.capture.ui.view.mediamarkadapter;

public class MediaMarkModel
{
    private final String mId;
    private String thumbnail;
    private String date;
    private String info;
    private String fileName;

    public MediaMarkModel(String id, String thumbnail, String date, String info, String fileName)
    {
        mId = id;
        this.thumbnail = thumbnail;
        this.date = date;
        this.info = info;
        this.fileName = fileName;
    }

    public String getMediaId()
    {
        return mId;
    }

    public String getThumbnail()
    {
        return thumbnail;
    }

    public String getDate()
    {
        return date;
    }

    public String getInfo()
    {
        return info;
    }

    public String getFileName() { return this.fileName; }

}
