package app.ui.menu;

final class SettingEntry {
    public boolean active;
    public boolean hidden;

    public SettingEntry(NameFilterSettings nameFilterSettings) {
        this.active = false;
        this.hidden = false;
    }
}
