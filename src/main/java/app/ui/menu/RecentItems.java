/*
 * Keeps a most-recent-first list of file entries, loaded from a comma-separated string of paths;
 * adding is capped at ten entries. addRecent either moves a known path to the front or inserts a
 * new one there. It sets the changed flag when order or content changes, then calls refresh on the
 * listener if one is set. Entries are shown by label or by name depending on useSecondaryName, and
 * getKey returns the stored path.
 */
package app.ui.menu;

import java.util.StringTokenizer;
import java.util.Vector;

public final class RecentItems {

    private Vector items;
    private boolean changed;
    private AbstractMenuListener listener;
    private boolean useSecondaryName;

    public RecentItems(final String loadedItems, boolean useSecondaryName) {
        items = new Vector();
        changed = false;
        listener = null;
        this.useSecondaryName = useSecondaryName;
        StringTokenizer pathToken = new StringTokenizer(loadedItems, ",");
        while (pathToken.hasMoreElements()) {
            String path = pathToken.nextToken();
            // Empty tokens are skipped, and loading never sets the changed flag.
            if (path.length() > 0) {
                FileEntry entry = new FileEntry(path);
                items.add(entry);
            }
        }
    }

    public final String getDisplayName(int pos) {
        if (useSecondaryName) {
            return ((FileEntry) items.get(pos)).getLabel();
        } else {
            return ((FileEntry) items.get(pos)).getName();
        }
    }

    public final String getKey(int pos) {
        return ((FileEntry) items.get(pos)).getPath();
    }

    public final boolean isChanged() {
        return changed;
    }

    /**
     * Shifts entries 0 to posItem-1 down by one and puts the moved entry at index 0. Position 0
     * returns at once and leaves changed as it is.
     */
    private void moveToFront(int posItem) {
        if (posItem == 0) {
            return;
        }
        FileEntry entry = (FileEntry) items.get(posItem);
        for (int i = posItem; i > 0; i--) {
            items.set(i, (FileEntry) items.get(i - 1));
        }
        items.set(0, entry);
        changed = true;
    }

    public final void addRecent(final String itemPath) {
        int existing = -1;
        FileEntry entry;
        for (int i = 0; i < items.size(); i++) {
            if (((FileEntry) items.get(i)).matchesPath(itemPath)) {
                existing = i;
                break;
            }
        }
        if (existing >= 0) {
            moveToFront(existing);
        } else {
            entry = new FileEntry(itemPath);
            int last = items.size();
            // Example: with A,B,C stored, adding D appends it and moves it to the front, giving
            // D,A,B,C. With ten stored, the tenth entry is overwritten and moved to the front.
            if (last == 10) {
                // list is full: the last entry is replaced
                items.set(last - 1, entry);
                moveToFront(last - 1);
            } else {
                items.add(entry);
                // A first entry needs no move, so changed is set here directly.
                if (items.size() == 1) {
                    changed = true;
                } else {
                    moveToFront(last);
                }
            }
        }
        if (listener != null) {
            listener.refresh();
        }
    }

    public final int getCount() {
        return items.size();
    }

    public final void setListener(final AbstractMenuListener l) {
        listener = l;
    }
}
