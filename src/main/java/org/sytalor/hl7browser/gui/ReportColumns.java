/*
 * Holds one lazily created, shared list of column definitions, stored as plain Objects.
 * getInstance builds it on the first call. Removing by object drops the first equal entry only if
 * one exists. Index access and removal follow the list's bounds.
 */
package org.sytalor.hl7browser.gui;

import java.util.ArrayList;
import java.util.List;

public class ReportColumns {

    protected static ReportColumns me;

    private List defs;

    protected ReportColumns() {
        defs = new ArrayList();
    }

    public static ReportColumns getInstance() {
        if (me == null) {
            me = new ReportColumns();
        }
        return me;
    }

    public void addColumn(Object def) {
        defs.add(def);
    }

    public void delColumn(Object def) {
        if (defs.contains(def)) {
            defs.remove(def);
        }
    }

    public void delColumn(int i) {
        defs.remove(i);
    }

    public Object getColumn(int i) {
        return defs.get(i);
    }

    public int size() {
        return defs.size();
    }

}
