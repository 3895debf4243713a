package app.scene.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

import app.model.LampNode;
import app.paths.AppPaths;
import app.physics.rope.ContactSolver;
import app.plasma.util.HeightMap;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.TestEngine;
import app.scene.marker.ModelProp;

public class AirportJobTest {

    @Test
    public void loadsTheAirportWithGroundStartPropsAndCollisionDataAndAnotherReplacesIt() throws Exception {
        HeliRenderLoop engine = TestEngine.start();
        assertTrue(engine.loadAirport(AppPaths.getAirportFile("Field"), "SkyBox", null, 80));
        LampNode field = engine.getAirport();
        assertEquals("Field", field.getLabel());
        assertEquals(0f, field.getPoint().getX(), 0f);
        assertEquals(-5f, field.getPoint().getZ(), 0f);
        assertEquals(2, field.getLights().length);
        assertNotNull(field.getTexture(5));

        // the ground, and the pylon standing on it with its collision triangles
        assertEquals(0f, HeightMap.getBaseHeight(), 0f);
        assertEquals(0f, HeightMap.heightAt(0f, -5f), 1e-4f);
        assertEquals(2.0f, HeightMap.heightAt(6f, -10f), 1e-4f);
        assertEquals(0f, HeightMap.heightAt(30f, 30f), 1e-4f);
        assertEquals(1, ContactSolver.getInstance().getPlanes().size());
        ModelProp pylon = (ModelProp) field.getProps().get(0);
        assertTrue(pylon.getChildren().size() > 0);
        assertTrue(ContactSolver.getInstance().getMeshes().contains(pylon));

        TestEngine.awaitFrames(2);
        assertSame(engine.getRootBranch(), field.getParent());
        assertSame(engine.getRootBranch(), pylon.getRootGroup().getParent());

        // a second airport, a copy of the first under another name
        Path folder = new File(AppPaths.getAirportDir() + "Field2").toPath();
        Files.createDirectories(folder);
        try {
            File[] files = new File(AppPaths.getAirportDir() + "Field").listFiles();
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName().equals("Field.xml") ? "Field2.xml" : files[i].getName();
                Files.copy(files[i].toPath(), folder.resolve(name), StandardCopyOption.REPLACE_EXISTING);
            }
            String text = new String(Files.readAllBytes(folder.resolve("Field2.xml")), "UTF-8");
            Files.write(folder.resolve("Field2.xml"), text.replace("<Name>Field</Name>", "<Name>Field 2</Name>")
                    .replace("<Start x=\"0.0\" y=\"0.0\" z=\"-5.0\"/>", "<Start x=\"3.0\" y=\"0.0\" z=\"-4.0\"/>").getBytes("UTF-8"));

            assertTrue(engine.loadAirport(AppPaths.getAirportFile("Field2"), "SkyBox", null, 80));
            LampNode second = engine.getAirport();
            assertEquals("Field 2", second.getLabel());
            assertEquals(3f, second.getPoint().getX(), 0f);
            assertEquals(1, ContactSolver.getInstance().getPlanes().size());
            assertEquals(2, ContactSolver.getInstance().getMeshes().size());
            assertFalse(ContactSolver.getInstance().getMeshes().contains(pylon));

            TestEngine.awaitFrames(2);
            assertEquals(null, field.getParent());
            assertEquals(null, pylon.getRootGroup().getParent());
            assertSame(engine.getRootBranch(), second.getParent());
        } finally {
            File[] files = folder.toFile().listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
            folder.toFile().delete();
            engine.loadAirport(AppPaths.getAirportFile("Field"), "SkyBox", null, 80);
        }
    }
}
