package app.input.binding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChannelRegistryTest {

    /**
     * The registry is a singleton shared by every test.
     */
    private final ChannelRegistry registry = ChannelRegistry.getInstance();

    @Test
    public void namesIndicesRowsAndFunctionsLeadToTheSameBinding() {
        String[] names = registry.getKeyNames();
        // "none" leads the name list and has index -1, so name i + 1 belongs to binding i.
        assertEquals("none", names[0]);
        assertEquals(-1, registry.indexOf("none"));
        for (int i = 0; i < registry.getBindings().size(); i++) {
            ActionBinding binding = (ActionBinding) registry.getBindings().get(i);
            assertEquals(binding.getName(), names[i + 1]);
            assertEquals(i, registry.indexOf(binding.getName()));
            // Only repeatable bindings have a row in the action list, and that row leads back to
            // the binding. All others give -1.
            if (binding.isRepeatable()) {
                assertEquals(i, registry.actionAtRow(registry.rowOf(i)));
            } else {
                assertEquals(-1, registry.rowOf(i));
            }
            // The same rule for stateful bindings and function rows.
            if (binding.isStateful()) {
                assertEquals(i, registry.getFunctionId(registry.functionRowOf(i)));
            } else {
                assertEquals(-1, registry.functionRowOf(i));
            }
        }
        // Rows out of range, -1 or one past the end, give -1.
        assertEquals(-1, registry.getFunctionId(-1));
        assertEquals(-1, registry.actionAtRow(registry.getActionList().size()));
        // Converted element by element, with "none" becoming -1.
        assertArrayEquals(new int[] {registry.indexOf("idleUp2"), -1, registry.indexOf("autoRotation")},
                registry.indicesOf(new String[] {"idleUp2", "none", "autoRotation"}));
    }

    @Test
    public void everyNameTheProgramUsesHasABinding() {
        // Names exactly as the program looks them up, spelling included.
        String[] used = {"idleUp1", "idleUp2", "autoRotation", "airportSelection", "helicopterSelection",
            "sceneSelection", "utilitySelection", "zoom_in", "zoom_out", "traningStartStop", "unloadCargo"};
        for (int i = 0; i < used.length; i++) {
            assertTrue(used[i], registry.indexOf(used[i]) >= 0);
        }
        // keys only: the selection dialogs; switches only: show/hide
        assertEquals(-1, registry.functionRowOf(registry.indexOf("airportSelection")));
        assertEquals(-1, registry.rowOf(registry.indexOf("showSticks")));
    }
}
