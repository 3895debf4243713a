package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;

import app.mesh.ModelWrapper;
import app.paths.AppPaths;
import app.resources.ModelCache;

public class PaintSetsTest {

    @Test
    public void offersTheColoursAndTexturesOfTheModelFileForItsPaintedShapes() {
        String file = AppPaths.getHelicopterFile("Trainer");
        Helicopter heli = new Helicopter(file, "Helicopter", false, null);
        // The model must be set before ColorSet and TextureSet read its shapes.
        heli.setModel(new ModelWrapper(ModelCache.getInstance().loadModel(AppPaths.getHelicopterDir() + file)));

        ColorSet colors = new ColorSet(file, heli);
        // The Trainer model file offers one painted group, "Body", with the colours Red and Blue.
        assertEquals(1, colors.getGroupCount());
        assertEquals("Body", colors.getGroupName(0));
        int group = colors.getGroupId(0);
        assertEquals(2, colors.getItemCount(group));
        assertEquals("Red", colors.getItemName(group, 0));
        assertEquals("Blue", colors.getItemName(group, 1));
        // no colour stored yet: one of the two is chosen
        assertTrue(colors.getSelectedIndex(0) == 0 || colors.getSelectedIndex(0) == 1);

        TextureSet textures = new TextureSet(file, heli);
        assertEquals(1, textures.getGroupCount());
        assertEquals("Striped", textures.getItemName(textures.getGroupId(0), 1));
        Shape3D body = (Shape3D) heli.getModel().getShapes("Body").get(0);
        // refresh() applies the current texture, so the body has one before the switch.
        textures.refresh();
        Texture plain = body.getAppearance().getTexture();
        assertNotNull(plain);
        // Choosing item 1, "Striped", in group 0 puts a different texture object on the body.
        textures.setSelection(0, 1, false);
        assertEquals(1, textures.getSelectedIndex(0));
        assertNotSame(plain, body.getAppearance().getTexture());
    }
}
