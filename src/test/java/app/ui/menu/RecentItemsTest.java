package app.ui.menu;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecentItemsTest {

    @Test
    public void theLastUsedComesFirstAndTenAreKept() {
        RecentItems items = new RecentItems("Logo600,Trex450", false);
        assertEquals(2, items.getCount());
        assertEquals("Logo600", items.getKey(0));

        // Adding a key already in the list moves it to the front instead of adding it twice.
        items.addRecent("Trex450");
        assertEquals("Trex450", items.getKey(0));
        assertEquals("Logo600", items.getKey(1));

        // Fourteen keys are offered in all and ten are kept, so Heli0, Heli1 and the two first
        // keys are dropped, oldest first.
        for (int i = 0; i < 12; i++) {
            items.addRecent("Heli" + i);
        }
        assertEquals(10, items.getCount());
        assertEquals("Heli11", items.getKey(0));
        assertEquals("Heli2", items.getKey(9));
    }
}
