package veldator.template;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuListTest {
    private static MenuList list(int rows, int height) {
        int[] heights = new int[rows];
        java.util.Arrays.fill(heights, 14);
        MenuList menu = new MenuList();
        menu.layout(0, new int[] {0, 176, 240, height}, heights, 8, true, 0);
        return menu;
    }

    @Test
    public void upAndDownWrapAndAHeldKeyRepeats() {
        MenuList menu = list(6, 200);
        menu.handleKey('\u0005', 0);
        assertEquals(5, menu.selectedIndex);
        menu.handleKey('8', 0);
        assertEquals(0, menu.selectedIndex);
        menu.update(350);
        assertEquals("no repeat before 400 ms", 0, menu.selectedIndex);
        menu.update(400);
        menu.update(500);
        assertEquals(2, menu.selectedIndex);
        menu.releaseKey();
        menu.update(1000);
        assertEquals(2, menu.selectedIndex);
    }

    @Test
    public void rowsThatDontFitScrollWithTheSelection() {
        MenuList menu = list(7, 100); // 4 rows of 14 + 8 fit in 100 px
        assertEquals(0, menu.firstVisible);
        assertEquals(3, menu.lastVisible);
        assertEquals(176 + (100 - 80) / 2, menu.firstRowY());
        for (int i = 0; i < 5; i++) {
            menu.handleKey('\u0006', 0);
        }
        assertEquals(5, menu.selectedIndex);
        assertEquals(2, menu.scrollOffset);
        assertEquals(5, menu.lastVisible);
        menu.handleKey('2', 0);
        menu.handleKey('2', 0);
        menu.handleKey('2', 0);
        assertEquals(2, menu.firstVisible);
        menu.handleKey('2', 0);
        assertEquals(1, menu.selectedIndex);
        assertEquals(1, menu.firstVisible);
        menu.layoutRestored(0, new int[] {0, 176, 240, 100}, 7, 14, 8, true, 0, 6, 3);
        assertEquals(3, menu.firstVisible);
        assertEquals(6, menu.lastVisible);
        assertEquals(22, MenuList.rowHeight(0));
    }
}
