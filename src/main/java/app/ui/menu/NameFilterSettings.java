package app.ui.menu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Remembers for the entries of one kind of content which ones the pilot has
 * already seen and which ones he has hidden from the selection dialogs. Kept
 * in a store file, one line <code>name=seen,hidden</code> per entry.
 */
public final class NameFilterSettings {

    private String storeFile;
    /**
     * Maps name to SettingEntry. It holds only names that were loaded or set.
     */
    private HashMap entries;

    public NameFilterSettings(final String storeFile) {
        this.storeFile = storeFile;
        this.entries = new HashMap();
        Properties properties = new Properties();
        File file = new File(storeFile);
        if (file.isFile()) {
            // A missing file starts the list empty. A read error is printed and keeps whatever was
            // read before it.
            try {
                InputStream in = new FileInputStream(file);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (Exception ex) {
                System.out.println("Can't read " + storeFile);
            }
        }
        Iterator it = properties.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry property = (Map.Entry) it.next();
            // For example, "true,false" gives seen true and hidden false. A missing flag, or any
            // text other than "true" in any case, reads as false.
            String[] flags = ((String) property.getValue()).split(",");
            SettingEntry entry = new SettingEntry(this);
            entry.seen = flags.length > 0 && Boolean.valueOf(flags[0].trim()).booleanValue();
            entry.hidden = flags.length > 1 && Boolean.valueOf(flags[1].trim()).booleanValue();
            this.entries.put(property.getKey(), entry);
        }
    }

    /**
     * Only the setters create entries, so lookups by isNew and isHidden never grow the store.
     */
    private SettingEntry getEntry(final String name) {
        SettingEntry entry = (SettingEntry) this.entries.get(name);
        if (entry == null) {
            entry = new SettingEntry(this);
            this.entries.put(name, entry);
        }
        return entry;
    }

    /**
     * @return true if the entry has not been marked as seen yet.
     */
    public final boolean isNew(final String name) {
        SettingEntry entry = (SettingEntry) this.entries.get(name);
        // Names not in the store count as new and, in isHidden, as not hidden.
        return entry == null || !entry.seen;
    }

    public final void setSeen(final String name, final boolean seen) {
        this.getEntry(name).seen = seen;
    }

    public final boolean isHidden(final String name) {
        SettingEntry entry = (SettingEntry) this.entries.get(name);
        return entry != null && entry.hidden;
    }

    public final void setHidden(final String name, final boolean hidden) {
        this.getEntry(name).hidden = hidden;
    }

    public final void save() {
        Properties properties = new Properties();
        Iterator it = this.entries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry item = (Map.Entry) it.next();
            SettingEntry entry = (SettingEntry) item.getValue();
            // Written in the same "seen,hidden" form the constructor parses.
            properties.setProperty((String) item.getKey(), entry.seen + "," + entry.hidden);
        }
        try {
            File file = new File(this.storeFile);
            if (file.getParentFile() != null) {
                // Creates missing parent folders so the first save can succeed.
                file.getParentFile().mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                properties.store(out, null);
            } finally {
                out.close();
            }
        } catch (Exception ex) {
            // A failed write is only printed; the settings stay in memory.
            System.out.println("Can't write " + this.storeFile);
        }
    }
}
