package com.fenvofen.dvrlib.data;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * A file on the cam's card (rvType 2, from a 1794 listing) or a downloaded file (uri, strDate,
 * downloadType 1 photo / 2 video). Serializable so lists can travel in an Intent.
 */
public class DvrFile implements Serializable {
    public int rvType;
    public byte path;
    public int size;
    public int offset;
    public String date;
    public byte suffix;
    public int index;
    public boolean isSelect;
    public String strDate;
    public String uri;
    public int downloadType;

    public String getUrl() {
        String folder = path == 1 ? Global.getPathEvt() : path == 2 ? Global.getPathPho() : Global.getPathNor();
        return folder + date + (suffix == 1 ? ".JPG" : ".MP4");
    }

    public String getTime() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat("yyyyMMdd_HHmmss").parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
