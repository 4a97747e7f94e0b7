/*
 * Boots the illusionsSE1 MIDlet in MicroEmulator's headless host on a background thread. The steps
 * then drive its canvas through splash, menu, illusion viewer, sound toggle, about screen and exit
 * by calling keyPressed directly and reading the canvas's fields. Each step starts from the state
 * the one before it left, so the name-ascending order fixed on the class is what makes the
 * sequence hold. Screens are checked by painting the canvas into an off-screen image and sampling
 * colours with alpha masked off. The two font tests sort outside the step names and draw into
 * their own images.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Drives the real MIDlet as MicroEmulator runs it, headless; the steps run in order on one MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IllusionsTest {
    /**
     * Key codes passed straight to keyPressed for up, down and fire.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5;
    /**
     * Plain RGB values compared with pixels masked by 0xFFFFFF: pink is the highlighted menu item,
     * green the other items, and SYMBOL the symbol-font text.
     */
    static final int PINK = 0xFF69B4, GREEN = 0x00FF00, SYMBOL = 0x800080, ARROW = 0xFF0000;

    /**
     * Set once in startHost and shared by every step.
     */
    static illusionsSE1 midlet;
    static illusionsSE1.IllusionCanvas canvas;

    @BeforeClass
    public static void startHost() throws Exception {
        // The host starts on its own thread so startHost can keep polling while the MIDlet comes
        // up.
        new Thread(() -> Headless.main(new String[]{"--usesystemclassloader", "illusionsSE1"})).start();
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof illusionsSE1);
        midlet = (illusionsSE1) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.gameCanvas;
    }

    /**
     * Polls every 50 ms, up to 200 times (about 10 seconds), and stops as soon as the condition is
     * true. The assertion re-evaluates it, so a condition that turns true during the last sleep
     * still passes.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Paints straight into a fresh 128×128 image rather than reading the display, so checks see
     * exactly what paint draws now, whatever the repaint timing.
     */
    static Image screen() {
        Image image = Image.createImage(128, 128);
        canvas.paint(image.getGraphics());
        return image;
    }

    /**
     * Reads row y in one call and strips the alpha byte. Returns true if any of the 128 pixels
     * equals rgb exactly.
     */
    static boolean rowHas(Image image, int y, int rgb) {
        int[] row = new int[128];
        image.getRGB(row, 0, 128, 0, y, 128, 1);
        for (int i = 0; i < row.length; i++) {
            if ((row[i] & 0xFFFFFF) == rgb) {
                return true;
            }
        }
        return false;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * The index must change at the press itself. Waiting for transitionDirection to return to 0
     * lets the slide finish before the next key.
     */
    static void slide(int key, int expectedIndex) throws InterruptedException {
        canvas.keyPressed(key);
        assertEquals(expectedIndex, canvas.illusionIndex);
        waitFor(() -> canvas.transitionDirection == 0);
    }

    @Test
    public void step1SplashThenIntro() throws Exception {
        waitFor(() -> Display.getDisplay(midlet).getCurrent() == canvas);
        // the host pauses and resumes the MIDlet when its window is minimised and restored
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        access.pauseApp();
        access.startApp();
        // After the pause and resume, the intro state 1 must still be reached with progress at 0.
        waitFor(() -> canvas.state == 1);
        assertEquals(0, canvas.progress);
        assertNotNull(FontRenderer.PINK_IMAGE);
    }

    @Test
    public void step2IntroToMenu() {
        // Key 5 leaves the intro for the menu, state 2, and releases the intro and logo images.
        canvas.keyPressed(Canvas.KEY_NUM5);
        assertEquals(2, canvas.state);
        assertNull(canvas.introImage);
        assertNull(canvas.logoImage);
    }

    @Test
    public void step3MenuHighlightWraps() {
        // With four items, UP from 0 wraps to 3 and NUM8 from 3 wraps back to 0. DOWN followed by
        // NUM2 checks that 2 moves up like UP.
        canvas.keyPressed(UP);
        assertEquals(3, canvas.menuIndex);
        canvas.keyPressed(Canvas.KEY_NUM8);
        assertEquals(0, canvas.menuIndex);
        canvas.keyPressed(DOWN);
        canvas.keyPressed(Canvas.KEY_NUM2);
        assertEquals(0, canvas.menuIndex);

        Image menu = screen();
        // Row 45 crosses the first item, highlighted in pink; row 67 crosses a later item, drawn
        // in green.
        assertTrue(rowHas(menu, 45, PINK));
        assertFalse(rowHas(menu, 45, GREEN));
        assertTrue(rowHas(menu, 67, GREEN));
        assertFalse(rowHas(menu, 67, PINK));
    }

    @Test
    public void step4ViewIllusions() throws Exception {
        // FIRE on item 0 opens the viewer in state 10 and drops the menu background. Pixels are
        // checked only once pageReady turns true.
        canvas.keyPressed(FIRE);
        assertEquals(10, canvas.state);
        assertNull(canvas.menuBackground);
        assertFalse(canvas.pageReady);
        waitFor(() -> canvas.pageReady);
        assertTrue(rowHas(screen(), 12, SYMBOL));
        canvas.keyPressed(FIRE);
        assertFalse(canvas.pageReady);

        // Star steps backwards: from 0 it wraps to 18, then goes to 17.
        slide(Canvas.KEY_STAR, 18);
        slide(Canvas.KEY_STAR, 17);
        waitFor(() -> canvas.pageReady);
        // Illusion 17 has a red pixel at (64, 105) on its first page, which is gone on page 1.
        // FIRE advances a page; on the last page it clears pageReady and resets textPage to 0.
        assertEquals(ARROW, pixel(screen(), 64, 105));
        canvas.keyPressed(DOWN);
        assertEquals(1, canvas.textPage);
        assertNotEquals(ARROW, pixel(screen(), 64, 105));
        canvas.keyPressed(UP);
        assertEquals(0, canvas.textPage);
        canvas.keyPressed(FIRE);
        assertEquals(1, canvas.textPage);
        canvas.keyPressed(FIRE);
        assertFalse(canvas.pageReady);
        assertEquals(0, canvas.textPage);

        // Pound steps forwards: 17 to 18, wraps to 0, then one slide for each index up to 9.
        slide(Canvas.KEY_POUND, 18);
        slide(Canvas.KEY_POUND, 0);
        for (int i = 1; i <= 9; i++) {
            slide(Canvas.KEY_POUND, i);
        }
        waitFor(() -> canvas.pageReady);
        canvas.keyPressed(FIRE);
        // the stripes text has 25 lines: the second page holds 12 of them, down to y = 98
        assertTrue(rowHas(screen(), 100, SYMBOL));
        // Key 0 returns to the menu, which reloads its background and button images.
        canvas.keyPressed(Canvas.KEY_NUM0);
        assertEquals(2, canvas.state);
        assertNotNull(canvas.menuBackground);
        assertNotNull(canvas.buttonImage);
    }

    @Test
    public void step5HarmlessKeysOnIllusionScreen() throws Exception {
        // Key 1 on the menu leaves the highlight at 0. In the viewer it clears pageReady but keeps
        // state 10.
        canvas.keyPressed(Canvas.KEY_NUM1);
        assertEquals(0, canvas.menuIndex);
        canvas.keyPressed(FIRE);
        canvas.keyPressed(FIRE);
        canvas.keyPressed(Canvas.KEY_NUM1);
        assertFalse(canvas.pageReady);
        assertEquals(10, canvas.state);
        waitFor(() -> canvas.pageReady);
        // On a ready page, pound and star leave illusionIndex at 0 and start no slide, but star
        // still clears pageReady.
        canvas.keyPressed(Canvas.KEY_POUND);
        assertEquals(0, canvas.illusionIndex);
        assertEquals(0, canvas.transitionDirection);
        canvas.keyPressed(Canvas.KEY_STAR);
        assertEquals(0, canvas.illusionIndex);
        assertFalse(canvas.pageReady);
        canvas.keyPressed(Canvas.KEY_NUM0);
    }

    @Test
    public void step6SoundLabelToggles() throws Exception {
        // DOWN from 0 selects the sound item. Each FIRE flips its label, starting from "sound on",
        // and the canvas returns to state 2.
        canvas.keyPressed(DOWN);
        canvas.keyPressed(FIRE);
        waitFor(() -> canvas.state == 2);
        assertEquals("sound off", canvas.menuItems[1]);
        canvas.keyPressed(FIRE);
        waitFor(() -> canvas.state == 2);
        assertEquals("sound on", canvas.menuItems[1]);
    }

    @Test
    public void step7AboutAndBack() {
        // The third item opens state 12, whose symbol text crosses row 32. FIRE goes back to the
        // menu.
        canvas.keyPressed(DOWN);
        canvas.keyPressed(FIRE);
        assertEquals(12, canvas.state);
        assertTrue(rowHas(screen(), 32, SYMBOL));
        canvas.keyPressed(FIRE);
        assertEquals(2, canvas.state);
    }

    @Test
    public void step8ExitDestroysTheMidlet() throws Exception {
        // The fourth item exits, after which the host no longer reports this MIDlet as current.
        canvas.keyPressed(DOWN);
        canvas.keyPressed(FIRE);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void textIsCentredOnX() {
        Image image = Image.createImage(128, 20);
        Graphics g = image.getGraphics();
        // "sound on": S 6 + O 6 + U 6 + N 5 + D 6 + space 6 + O 6 + N 5 + 7 gaps = 53 px, so 38..90 about 64
        FontRenderer.drawText(g, "sound on", 64, 0, FontRenderer.CENTER_ALIGN, 0, FontRenderer.GREEN_IMAGE);
        // "ab": two 6 px cells, so 58..69
        FontRenderer.drawSymbols(g, "ab", 64, 10, FontRenderer.CENTER_ALIGN);
        // Mutable images start white, so columns 37, 91, 57 and 70 staying white confirms both
        // edges of each centred run.
        assertEquals(0xFFFFFF, pixel(image, 37, 3));
        assertEquals(GREEN, pixel(image, 38, 3));
        assertEquals(GREEN, pixel(image, 90, 3));
        assertEquals(0xFFFFFF, pixel(image, 91, 3));
        assertEquals(0xFFFFFF, pixel(image, 57, 12));
        assertEquals(SYMBOL, pixel(image, 58, 12));
        assertEquals(SYMBOL, pixel(image, 69, 12));
        assertEquals(0xFFFFFF, pixel(image, 70, 12));
    }

    @Test
    public void drawTextKeepsTheRowOffsetAndDrawsPeriods() {
        // a sheet whose 8 px rows are red, blue and green, drawn from the green row
        int[] rows = {0xFF0000, 0x0000FF, GREEN};
        // A 153×24 sheet. i / (153 × 8) picks the band: for example, i = 2448 is the first pixel
        // of row 16 and is coloured green.
        int[] rgb = new int[153 * 24];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = rows[i / (153 * 8)];
        }
        Image image = Image.createImage(128, 10);
        // The row offset of 16 selects the green band. The checks expect blue at column 0 and
        // green at columns 2 and 9.
        FontRenderer.drawText(image.getGraphics(), "1a.", 0, 0, 0, 16, Image.createRGBImage(rgb, 153, 24, false));
        assertEquals(0x0000FF, pixel(image, 0, 0));
        assertEquals(GREEN, pixel(image, 2, 0));
        assertEquals(GREEN, pixel(image, 9, 0));
    }
}
