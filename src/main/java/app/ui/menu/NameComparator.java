/*
 * Orders CurveInfo entries by name, ignoring letter case and leading or trailing whitespace, so "
 * Beta" sorts after "alpha".
 */
package app.ui.menu;

import java.util.Comparator;

import app.content.selection.CurveInfo;

final class NameComparator implements Comparator {

    NameComparator(final CurveCatalog curveCatalog) {
    }

    public final int compare(final Object o1, final Object o2) {
        final CurveInfo info1 = (CurveInfo) o1;
        final CurveInfo info2 = (CurveInfo) o2;
        return info1.getName().toLowerCase().trim().compareTo(info2.getName().toLowerCase().trim());
    }
}
