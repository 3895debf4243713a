package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PathResolverTest {

    @Test
    public void findsTheDescriptionsOfTheContentBesideTheirModels() {
        assertEquals("content/helicopters/Trainer/Trainer.xml", PathResolver.getModelPath("Trainer/Trainer.obj"));
        assertEquals("content/objects/Box.xml", PathResolver.getObjectPath("Box.obj"));
        assertEquals("content/environments/Field/Field.xml", PathResolver.getEnvironmentPath("Field/Field", "SkyBox"));
        assertNull(PathResolver.getModelPath("Missing/Missing.obj"));
    }
}
