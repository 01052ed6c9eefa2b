// Stand-in for LitePal 2.x (org.litepal; not served by any registry): the entry point of a small
// local store on android.database.sqlite. initialize(Context) names the database; findFirst,
// findAll and deleteAll read and delete the rows that LitePalSupport.save()/saveOrUpdate() wrote
// (see org.litepal.crud.Store for the table layout and the conditions understood).
package org.litepal;

import android.content.Context;

import org.litepal.crud.Store;

import java.util.List;

public class LitePal {

    public static void initialize(Context context) {
        Store.open(context);
    }

    /** The first stored row of the class (the oldest), or null when there is none. */
    public static <T> T findFirst(Class<T> modelClass) {
        List<T> rows = Store.find(modelClass, true);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return Store.find(modelClass, false);
    }

    /** Deletes the rows of the class that match the conditions (all of them when none are given). */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Store.delete(modelClass, conditions);
    }
}
