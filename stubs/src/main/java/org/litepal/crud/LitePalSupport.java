// Stand-in for LitePal 2.x (org.litepal.crud; not served by any registry): the base of stored
// models. save() and saveOrUpdate(conditions) write every non-static, non-transient field of the
// subclass (and of its superclasses below this one) except those marked @Column(ignore = true).
package org.litepal.crud;

public class LitePalSupport {
    /** The row this object was read from or written to; 0 until then. */
    transient long baseObjId;

    /** Inserts this object, or updates its row when it was stored or read before. */
    public boolean save() {
        Store.save(this);
        return true;
    }

    /**
     * Updates the rows the conditions match ("column = ?" parts joined by "and", then one value
     * a "?"), or inserts this object when none match. With no conditions it updates this object's
     * own row, else the first row of its class, else inserts.
     */
    public boolean saveOrUpdate(String... conditions) {
        Store.saveOrUpdate(this, conditions);
        return true;
    }
}
