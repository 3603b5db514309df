/*
 * Base type for listed items. Each has two title strings and a numeric id that defaults to -1.
 */
package com.dratalio.android.cartool;

import java.util.List;

public abstract class CommonObject {
    abstract public String getTitle();

    abstract public String getTitle2();

    public long id = -1;

    /**
     * Returns the list index of the first item with the id, or -1 if none matches.
     */
    static public int indexOfID(List<CommonObject> list, long id) {
        for (CommonObject o : list)
            if (o.id == id)
                return list.indexOf(o);
        return -1;
    }
}
