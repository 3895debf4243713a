package app.ui.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.content.selection.CurveInfo;

public class CurveCatalogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void write(final File file, final String text) throws IOException {
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    @Test
    public void helicoptersAreListedByTheirXmlNameAndOpenedByFolder() throws IOException {
        String dir = this.folder.getRoot().getPath() + "/helicopters/";
        write(new File(dir + "Zeta/Zeta.obj"), "o zeta\n");
        write(new File(dir + "Zeta/Zeta.xml"), "<Helicopter><Name>Alpha 450</Name></Helicopter>");
        write(new File(dir + "Beta/Beta.obj"), "o beta\n");
        write(new File(dir + "Empty/readme.txt"), "no model here");

        CurveInfo[] entries = new CurveCatalog(dir, ".obj", true, false).getEntries();

        assertEquals(2, entries.length);
        // The expected order follows the names, not the folder names.
        assertEquals("Alpha 450", entries[0].getName());
        assertEquals("Zeta", entries[0].getKey());
        assertEquals("Beta", entries[1].getName());
        assertEquals(dir + "Beta/Beta.obj", entries[1].getPath());
    }

    @Test
    public void airportsOfferTheirSkyBoxesAsVariants() throws IOException {
        String dir = this.folder.getRoot().getPath() + "/airports/";
        write(new File(dir + "Field/Field.xml"),
                "<Airport><Name>Field</Name><SkyBox type=\"SkyBox\"/><SkyBox type=\"SkyBox1024\"/></Airport>");

        CurveInfo[] entries = new CurveCatalog(dir, ".xml", false, true).getEntries();

        assertEquals(1, entries.length);
        assertEquals("Field", entries[0].getKey());
        assertArrayEquals(new String[]{"SkyBox", "SkyBox1024"}, entries[0].getVariants());
    }

    @Test
    public void savedScenesAppearAndAreOpenedByPath() throws IOException {
        String dir = this.folder.getRoot().getPath() + "/scenes/";
        CurveCatalog catalog = new CurveCatalog(dir, ".xml", false, false);
        assertEquals(0, catalog.getEntries().length);

        write(new File(dir + "Evening/Evening.xml"), "<Scene/>");

        CurveInfo[] entries = catalog.getEntries();
        assertEquals(1, entries.length);
        assertEquals("Evening", entries[0].getName());
        // A scene's key is its full file path.
        assertEquals(dir + "Evening/Evening.xml", entries[0].getKey());
    }
}
