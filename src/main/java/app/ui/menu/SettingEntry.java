/*
 * Holds a seen flag and a hidden flag, both false when created.
 */
package app.ui.menu;

final class SettingEntry {
    public boolean seen;
    public boolean hidden;

    public SettingEntry(NameFilterSettings nameFilterSettings) {
        this.seen = false;
        this.hidden = false;
    }
}
