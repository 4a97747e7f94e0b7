/*
 * Runs a small slideshow of optical illusions on a 128-pixel MIDP canvas. The MIDlet owns a Timer
 * that runs RepaintTask every 60 ms. RepaintTask calls IllusionCanvas.tick, which advances a
 * counter and asks for a repaint. paint then draws whatever the integer state selects (splash bar,
 * intro, menu, illusion viewer or about page), and it also moves some states forward by itself.
 * keyPressed and handleFire change the same fields from the UI thread, so the canvas state is
 * shared between the timer thread and key handling. In the viewer an illusion image shows first,
 * and its caption panel appears once the tick counter reaches 40; a fire press hides the panel
 * before star or pound may slide to another illusion.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Field initializers run before the constructor body, so gameCanvas is built and loads its images
 * before renderHelper exists. This works because the canvas reads midlet.renderHelper only when it
 * paints, which starts after startApp shows it.
 */
public class illusionsSE1 extends MIDlet {

    /**
     * The task handed to the next startApp; a TimerTask can be scheduled only once, which is why
     * pauseApp replaces it.
     */
    RepaintTask repaintTask = new RepaintTask(this);
    Display display;
    /**
     * Replaced in pauseApp because a cancelled java.util.Timer accepts no further tasks.
     */
    Timer timer;
    IllusionCanvas gameCanvas = new IllusionCanvas(this);
    /**
     * Text drawing helper that the canvas uses for menu labels and captions; it is assigned in the
     * constructor after gameCanvas is created.
     */
    FontRenderer renderHelper;

    public illusionsSE1() {

        this.timer = new Timer();
        renderHelper = new FontRenderer();
        // Loads the renderer's images before the canvas can first paint.
        renderHelper.loadImages();
        this.display = Display.getDisplay(this);

    }

    public void startApp() {
        // Starts at once, then repeats with a fixed delay of 60 ms. Each run ticks the canvas, so
        // caption timing is counted in these periods.
        this.timer.schedule(repaintTask, 0, 60);
        this.display.setCurrent(this.gameCanvas);
    }

    public void pauseApp() {
        // Stops the ticks while paused. The fresh Timer and unscheduled task let the next startApp
        // schedule again without an IllegalStateException.
        this.timer.cancel();
        this.timer = new Timer();
        this.repaintTask = new RepaintTask(this);
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Runs on the Timer's background thread, not the UI thread, and only forwards to tick.
     */
    static class RepaintTask extends TimerTask {

        private final illusionsSE1 midlet;

        RepaintTask(illusionsSE1 midlet) {
            this.midlet = midlet;
        }

        public void run() {
            midlet.gameCanvas.tick();
        }
    }

    /**
     * Holds all screen state in plain fields. The state values used are 0 splash, 1 intro, 2 menu,
     * 10 illusion viewer, 11 sound toggle, 12 about and 13 exit; states 10 to 13 come from
     * menuIndex plus 10.
     */
    static class IllusionCanvas extends Canvas {
        //main state machine
        int state;
        /**
         * Used twice: in state 0 it is the splash bar width in pixels, and in state 10 it is the
         * tick count since the last illusion came to rest, reset to 0 before each new one.
         */
        int progress;
        /**
         * Selected menu row, kept within 0 to 3 by the wrap-around in keyPressed.
         */
        int menuIndex;
        /**
         * Caption page, 0 or 1. Only the two-page captions of illusions 8, 9, 11, 12, 14, 16 and
         * 17 ever set it to 1.
         */
        int textPage;
        /**
         * Index of the illusion sliding out during a transition.
         */
        int previousIndex;
        /**
         * Current illusion, 0 to 18. It indexes both imageNames and the caption switch in
         * drawInstructionPanel.
         */
        int illusionIndex;
        /**
         * 0 means no slide is in progress, 1 slides the pair to the right (star key) and 2 slides
         * it to the left (pound key).
         */
        int transitionDirection;
        /**
         * Pixels slid so far, stepped by 4 per paint from 0 up to the 128-pixel screen width.
         */
        int transitionOffset;
        /**
         * Only flipped between 0 and 1 by state 11, which also rewrites the menu label.
         */
        int soundOn;
        int scrollIndex;

        Image introImage;
        Image backButtonImage;
        Image nextButtonImage;
        Image menuBackground;
        Image buttonImage;
        Image pressedButtonImage;
        Image logoImage;
        Image arrowImage;
        Image placeholderImage;
        /**
         * The illusion on screen and the one being slid out; both are set to null when leaving the
         * viewer.
         */
        Image currentImage;
        Image previousImage;

        /**
         * True once the caption panel should be drawn over the illusion. Star and pound navigation
         * only act while it is false.
         */
        boolean pageReady;

        /**
         * Resource paths in illusionIndex order, 19 entries for indices 0 to 18.
         */
        String[] imageNames;
        /**
         * Four rows, where row i leads to state i plus 10. Row 1's text is rewritten when sound is
         * toggled.
         */
        String[] menuItems;
        String[] aboutText;

        /**
         * Caption arrays chosen by illusionIndex in drawInstructionPanel, in the order declared
         * here: cubesText is index 0 and elephantText is index 18.
         */
        String[] cubesText;
        String[] valentineText;
        String[] robotsText;
        String[] ouchiHintText;
        String[] upsideDownText;
        String[] theText;
        String[] triangleText;
        String[] wheelsText;
        String[] doubleVisionText;
        String[] stripesText;
        String[] rippleText;
        String[] checkerboardText;
        String[] ouchiText;
        String[] linesText;
        String[] gradientText;
        String[] letterNumberText;
        String[] afterimageText;
        String[] zollnerText;
        String[] elephantText;

        /**
         * Back-reference used for the font renderer and for exiting.
         */
        private final illusionsSE1 midlet;

        IllusionCanvas(illusionsSE1 midlet) {
            this.midlet = midlet;

            // Order matters: position i is the image for caption case i.
            imageNames = new String[]{
                "/1.png",
                "/2.png",
                "/4.png",
                "/6.png",
                "/7.png",
                "/8.png",
                "/9.png",
                "/12.png",
                "/13.png",
                "/14.png",
                "/16.png",
                "/17.png",
                "/18.png",
                "/19.png",
                "/20.png",
                "/21.png",
                "/22.png",
                "/23.png",
                "/25.png"
            };

            // Kept in the order that handleFire maps to states 10, 11, 12 and 13.
            menuItems = new String[]{
                "view illusions",
                "sound on",
                "about acme",
                "exit"
            };


            // Eleven lines drawn 8 pixels apart from y 30 on the about screen, so the last sits at
            // y 110.
            aboutText = new String[]{
                "Did you know that",
                "Fugu is a fatal",
                "delicacy? Now",
                "experience the same",
                "heart pounding but",
                "yet deliciously",
                "prepared menu of",
                "games @ www.",
                "acmegames.example.",
                "What r u waiting",
                "for?Get Hooked!"
            };

            // Eight lines at 10-pixel spacing from y 10, so the last sits at y 80 inside the
            // panel.
            cubesText = new String[]{
                "Notice how the 3",
                "cubes in the image",
                "appear to be",
                "deformed. A clever",
                "play on the",
                "alignment of the",
                "small squares on",
                "the cubes."
            };

            valentineText = new String[]{
                "A perfect Valentine",
                "gift? Not so sure,",
                "considering its just",
                "an illusion and your",
                "loved one may just",
                "get the wrong idea.",
                "Notice how the heart",
                "in the image seems",
                "to be moving"
            };

            robotsText = new String[]{
                "A clever play",
                "on colors and",
                "positioning. The",
                "2 robots in this",
                "illusion appear",
                "to dance"

            };

            ouchiHintText = new String[]{
                "Much like the Ouchi",
                "illusion, the center",
                "of this image",
                "appears to be",
                "moving. Obviously",
                "this is just an",
                "illusion"
            };

            upsideDownText = new String[]{
                "Look at this image",
                "and then look at",
                "it upside down.",
                "Gives you a",
                "whole different",
                "perspective on",
                "the mage doesn't",
                "it?",
            };

            theText = new String[]{
                "Did you catch the",
                "two 'The's? Most",
                "people miss this",
                "obvious redundancyt"
            };

            triangleText = new String[]{
                "See the triangle?",
                "It actually doesn't",
                "exist. The angles on",
                "the three images,",
                "however, give the",
                "appearance that it",
                "does."
            };

            wheelsText = new String[]{
                "In this image the",
                "strong rotation of",
                "the 'wheels' occurs",
                "in relation to eye",
                "movements. On steady",
                "fixation the effect",
                "vanishes"
            };

            // 22 lines, shown by drawPagedText as two pages of 11.
            doubleVisionText = new String[]{
                "Doesn't this make",
                "you think that you",
                "have double vision?",
                "It seems to make",
                "your eyes skip",
                "around the face,",
                "it's hard to just",
                "look at the picture",
                "for what it is. This",
                "is because humans",
                "can recognize a face",
                "easier than many",
                "other objects, so",
                "when a face doesn't",
                "actually look like",
                "it should, we use",
                "our stigmas (mental",
                "models) of what we",
                "know a face to be",
                "and our mind tries",
                "to fill in the",
                "blanks."
            };

            stripesText = new String[]{
                "At first glance,",
                "you'll see some",
                "different colored",
                "stripes in the",
                "picture. You'll see",
                "PINK, LIGHT BLUE,",
                "ORANGE, and GREEN.",
                "Now look closer.",
                "Actually, the GREEN",
                "and the LIGHT BLUE",
                "are the same shade!",
                "If you bring your",
                "head very close to",
                "the screen, you can",
                "see that the green/",
                "blue stripes",
                "actually go across",
                "the entire image.",
                "This is one of",
                "the strongest eye",
                "tricks that show how",
                "surrounding colors",
                "can make their",
                "neighbors look",
                "completely different!",
            };

            rippleText = new String[]{
                "To enhance the",
                "ripple effect of",
                "this wacky optical",
                "illusion, more your",
                "head up and down,",
                "and it'll appear to",
                "crumple and wrinkle",
                "right in front of",
                "your eyes!"
            };

            // 16 lines at 11 per page, so page 1 shows only 5.
            checkerboardText = new String[]{
                "Notice how the",
                "placement of blocks",
                "in this eye illusion",
                "not only makes an",
                "interesting pattern,",
                "but it makes the",
                "center of the",
                "checkboard appear to",
                "bulge out. Of",
                "course, all the",
                "lines are perfectly",
                "straight, if you",
                "move your head close",
                "to your screen, you",
                "will see that this",
                "is true."
            };

            // 15 lines at 11 per page, so page 1 shows 4.
            ouchiText = new String[]{
                "This illusion is",
                "named Ouchi after",
                "the person who",
                "invented it. The",
                "circular shape",
                "leaves the edges",
                "ambiguous to our",
                "eyes, so we can't",
                "tell quite where",
                "the image begins",
                "and where it ends.",
                "This will cause",
                "the illusory",
                "movement that you",
                "see."
            };

            linesText = new String[]{
                "I present you with",
                "two lines: AB and",
                "BC. Which one is",
                "longer? Yes, you",
                "guessed it again!",
                "You're so smart!",
                "The lines are",
                "exactly the same..."
            };

            // 21 lines: 11 on page 0 and 10 on page 1.
            gradientText = new String[]{
                "In this optical",
                "illusion picture,",
                "each box has a",
                "gradient that is",
                "going from dark",
                "to light in one",
                "direction or the",
                "other. Although the",
                "vertical lines are",
                "absolutely straight,",
                "each box will start",
                "to distort and look",
                "more like a",
                "trapezoid pointing",
                "up or down,",
                "depending on which",
                "column you look at.",
                "Don't look at this",
                "illusion too long",
                "unless you want a",
                "headache"
            };

            // Twelve lines drawn on one page at 8-pixel spacing, so the last lands at y 98, above
            // the marker at y 105.
            letterNumberText = new String[]{
                "Another cool optical",
                "illusion is the",
                "classic ABC 12 13 14",
                "eye trick. Your mind",
                "will perceive the B",
                "as a letter when you",
                "are reading across.",
                "But when you read",
                "the list of numbers,",
                "it looks like",
                "twelve, thirteen,",
                "fourteen."
            };

            // 14 lines: 11 on page 0, then 3.
            afterimageText = new String[]{
                "Stare at the center",
                "of the image above",
                "for at least 30",
                "seconds. Then look",
                "at a blank white",
                "wall, or a piece of",
                "paper. What do you",
                "see? Take your time,",
                "sometimes it takes",
                "an additional 20",
                "seconds before your",
                "eyes can really",
                "focus on the after",
                "image."
            };

            // 15 lines: 11 on page 0, then 4.
            zollnerText = new String[]{
                "Don't the black",
                "lines look like",
                "the aren't parallel?",
                "Of course, they are",
                "- it's because of",
                "the feathered lines",
                "that make us",
                "perceive it",
                "differently. This is",
                "one of the classic",
                "optical illusions,",
                "and has been around",
                "since the 1800's,",
                "when Zollnercreated",
                "it."
            };

            // Ten lines at 9-pixel spacing, so the last sits at y 91.
            elephantText = new String[]{
                "How many legs does",
                "this elephant have?",
                "4? 5? 6? It's tough",
                "to tell. Look",
                "closely at the legs",
                "of the elephant and",
                "it becomes more and",
                "more apparent that",
                "this is no ordinary",
                "elephant!"
            };

            // Loaded once here. menuBackground and buttonImage are later dropped on entering the
            // viewer and reloaded on leaving it, while introImage and logoImage are dropped after
            // the intro.
            try {

                introImage = Image.createImage("/intro.png");
                backButtonImage = Image.createImage("/btn_back.png");
                nextButtonImage = Image.createImage("/btn_next.png");
                menuBackground = Image.createImage("/menubg.png");
                buttonImage = Image.createImage("/btn.png");
                pressedButtonImage = Image.createImage("/pess.png");
                logoImage = Image.createImage("/fuguLogo.png");
                arrowImage = Image.createImage("/arrow.png");
            } catch (Exception e) {
            }

        }

        /**
         * Draws each line lineHeight pixels below the previous one, starting at y; the anchor is
         * passed to the renderer unchanged.
         */
        public void drawTextLines(Graphics g, String[] lines, int x, int y, int lineHeight) {
            for (int i = 0; i < lines.length; i++) {
                midlet.renderHelper.drawSymbols(g, lines[i], x, y + (i * lineHeight), Graphics.TOP | Graphics.LEFT);
            }
        }

        /**
         * Draws the white, black-outlined caption box over the illusion and fills it by
         * illusionIndex. Short captions go through drawTextLines and are followed by the
         * pressed-button marker at y 105. The seven long ones go through drawPagedText, which
         * chooses its own marker. The paged case numbers here must stay the same as those in
         * keyPressed and handleFire.
         */
        void drawInstructionPanel(Graphics g) {
            g.setColor(255, 255, 255);
            g.fillRect(2, 5, 124, 109);
            g.setColor(0, 0, 0);
            g.drawRect(2, 5, 124, 109);

            switch (illusionIndex) {
                case 0:
                    drawTextLines(g, cubesText, 64, 10, 10);
                    g.drawImage(pressedButtonImage, 64, 105, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 1:
                    drawTextLines(g, valentineText, 64, 10, 10);
                    g.drawImage(pressedButtonImage, 64, 105, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 2:
                    drawTextLines(g, robotsText, 64, 10, 10);
                    g.drawImage(pressedButtonImage, 64, 105, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 3:
                    drawTextLines(g, ouchiHintText, 64, 10, 10);
                    g.drawImage(pressedButtonImage, 64, 105, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 4:
                    drawTextLines(g, upsideDownText, 64, 10, 10);
                    g.drawImage(pressedButtonImage, 64, 105, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 5:
                    drawTextLines(g, theText, 64, 10, 10);
                    g.drawImage(pressedButtonImage, 64, 105, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 6:
                    drawTextLines(g, triangleText, 64, 10, 10);
                    g.drawImage(pressedButtonImage, 64, 105, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 7:
                    drawTextLines(g, wheelsText, 64, 10, 10);
                    g.drawImage(pressedButtonImage, 64, 105, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 8:
                    // Two-page caption: here the last argument is lines per page, not line height.
                    drawPagedText(g, doubleVisionText, 64, 10, 11);
                    break;
                case 9:
                    drawPagedText(g, stripesText, 64, 10, 13);
                    break;
                case 10:
                    drawTextLines(g, rippleText, 64, 10, 10);
                    g.drawImage(pressedButtonImage, 64, 105, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 11:
                    drawPagedText(g, checkerboardText, 64, 10, 11);
                    break;
                case 12:
                    drawPagedText(g, ouchiText, 64, 10, 11);
                    break;
                case 13:
                    drawTextLines(g, linesText, 64, 10, 10);
                    g.drawImage(pressedButtonImage, 64, 105, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 14:
                    drawPagedText(g, gradientText, 64, 10, 11);
                    break;
                case 15:
                    drawTextLines(g, letterNumberText, 64, 10, 8);
                    g.drawImage(pressedButtonImage, 64, 105, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 16:
                    drawPagedText(g, afterimageText, 64, 10, 11);
                    break;
                case 17:
                    drawPagedText(g, zollnerText, 64, 10, 11);
                    break;
                case 18:
                    drawTextLines(g, elephantText, 64, 10, 9);
                    g.drawImage(pressedButtonImage, 64, 105, Graphics.TOP | Graphics.HCENTER);
                    break;
                default:
                    break;



            }
        }

        // draws one page of at most linesPerPage lines; the arrow marks that a second page follows
        public void drawPagedText(Graphics g, String[] lines, int x, int y, int linesPerPage) {
            int startIndex = textPage * linesPerPage;
            // Clamps to what remains: for stripesText on page 1 this is 25 minus 13, giving 12.
            int numLines = (lines.length - startIndex > linesPerPage) ? linesPerPage : lines.length - startIndex;

            int currentIndex = startIndex;
            for (int i = 0; i < numLines; i++) {
                g.setColor(255,255,255);
                // Lines are spaced 8 pixels apart whatever linesPerPage is; with 11 lines from y
                // 10, the last is at y 90.
                midlet.renderHelper.drawSymbols(g, lines[currentIndex], x, y + (i * 8), Graphics.TOP | Graphics.LEFT);
                currentIndex++;
            }

            // A short page or page 1 shows the end marker. A full page 0 shows the arrow, since
            // fire or down leads to more; for checkerboardText, page 0 holds 11 of its 16 lines,
            // so the arrow shows.
            if (numLines < linesPerPage || textPage == 1) {
                g.drawImage(pressedButtonImage, 64, 105, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawImage(arrowImage, 64, 105, Graphics.VCENTER | Graphics.HCENTER);
            }
        }

        /**
         * Runs after each tick's repaint request. Besides drawing, it advances the splash bar, the
         * slide offset and the sound toggle, so these move at the repaint rate.
         */
        public void paint(Graphics g) {
            g.setColor(0xffffff);
            // Clears the whole 128 by 128 screen that the layout assumes throughout.
            g.fillRect(0, 0, 128, 128);

            switch (state) {
                case 0:
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, 128, 128);
                    // The bar grows 5 pixels per paint. The end check is an equality, so the step
                    // must divide the 70-pixel bar width evenly; 14 paints reach 70.
                    progress = progress + 5;
                    g.drawImage(logoImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
                    g.setColor(255, 0, 0);
                    g.fillRect(28, 110, 70, 8);
                    g.setColor(0, 0, 0);
                    g.fillRect(28, 110, progress, 8);

                    if (progress == 70) {
                        state = 1;
                        // Reset so that the viewer's tick count later starts from 0.
                        progress = 0;
                    }
                    break;

                case 1:

                    // The intro stays on screen until fire moves to the menu.
                    g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    break;

                case 2: //main menu


                    g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

                    for (int i = 0; i < 4; i++) {
                        // The selected row gets its label drawn with PINK_IMAGE and the others
                        // with GREEN_IMAGE. Buttons sit 22 pixels apart starting at y 40, with
                        // labels 2 pixels lower.
                        if (menuIndex == i) {
                            //draw image buttons
                            g.drawImage(buttonImage, 64, 40 + (i * 22), Graphics.TOP | Graphics.HCENTER);
                            midlet.renderHelper.drawText(g, menuItems[i], 64, 42 + (i * 22), Graphics.TOP | Graphics.LEFT, 0, midlet.renderHelper.PINK_IMAGE);
                        } else {
                            //draw image buttons
                            g.drawImage(buttonImage, 64, 40 + (i * 22), Graphics.TOP | Graphics.HCENTER);
                            midlet.renderHelper.drawText(g, menuItems[i], 64, 42 + (i * 22), Graphics.TOP | Graphics.LEFT, 0, midlet.renderHelper.GREEN_IMAGE);
                        }
                    }
                    break;
                case 10:
                    // At rest the illusion is centred, and the caption panel is added once tick
                    // has set pageReady.
                    if (transitionDirection == 0) {
                        g.drawImage(currentImage, 64, 0, Graphics.TOP | Graphics.HCENTER);

                        if (pageReady == true) {
                            drawInstructionPanel(g);
                        }


                    } else if (transitionDirection == 1 && transitionOffset <= 128) {
                        // Direction 1: the old image moves right by the offset while the new one
                        // enters from x -128; at offset 64 they sit at 64 and -64.
                        transitionOffset += 4;
                        g.drawImage(previousImage, 0 + transitionOffset, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(currentImage, -128 + transitionOffset, 0, Graphics.TOP | Graphics.LEFT);
                    } else if (transitionDirection == 2 && transitionOffset <= 128) {
                        // Direction 2 mirrors this: the old image leaves to the left and the new
                        // one enters from x 128.
                        transitionOffset += 4;
                        g.drawImage(previousImage, 0 - transitionOffset, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(currentImage, 128 - transitionOffset, 0, Graphics.TOP | Graphics.LEFT);

                    }

                    // Offsets step 0, 4, ..., 128, so equality is reached after 32 paints, and
                    // clearing the direction lets tick start counting toward the caption. The
                    // offset stays at 128 until the next slide resets it.
                    if (transitionOffset == 128) {
                        transitionDirection = 0;
                    }

                    // Back and next button images are drawn in every viewer frame, whether sliding
                    // or not.
                    g.drawImage(backButtonImage, 0, 118, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(nextButtonImage, 97, 118, Graphics.TOP | Graphics.LEFT);

                    break;

                case 11:
                    // Flips on the first paint in this state and returns to the menu at once, so
                    // the toggle never shows a screen of its own.
                    if (soundOn==0) {
                       menuItems[1] = "sound off";
                       soundOn=1;
                       state=2;
                    } else {
                        menuItems[1] = "sound on";
                       soundOn=0;
                       state=2;
                    }
                    break;

                case 12:
                    g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                    drawTextLines(g, aboutText, 64, 30, 8);
                    break;

                case 13:
                    // Exit chosen from the menu: the MIDlet is told to clean up and then reports
                    // itself destroyed.
                    this.midlet.destroyApp(false);
                    this.midlet.notifyDestroyed();
                    break;

                
            }
        }

        public void keyPressed(final int key) {
            try{

            // Raw codes -1, -2 and -5 are handled alongside keys 2, 8 and 5.
            switch (key) {
                case Canvas.KEY_NUM2:
                case -1:
                    if (state == 2) {
                        // Moving up from row 0 wraps to row 3, and the break leaves the whole key
                        // switch.
                        if (menuIndex <= 0) {
                            menuIndex = menuIndex + 3;
                            break;
                        }
                        menuIndex--;
                    } else if (state == 10 && pageReady == true && textPage == 1)
                    {
                        // Up returns from page 1 to page 0, but only for the seven two-page
                        // captions.
                        switch (illusionIndex) {
                            case 8:
                            case 9:
                            case 11:
                            case 12:
                            case 14:
                            case 16:
                            case 17:
                                textPage--;
                                break;

                            default:
                                break;

                        }
                    }
                    break;
                case Canvas.KEY_NUM5:
                case -5:
                    handleFire();
                    break;
                case Canvas.KEY_NUM8:
                case -2:

                    if (state == 2) {
                        // Moving down from row 3 wraps to row 0.
                        if (menuIndex >= 3) {
                            menuIndex = 0;
                            break;
                        }
                        menuIndex++;
                    } else if (state == 10 && pageReady == true && textPage == 0)
                    {
                        // Down shows page 1 of a two-page caption; single-page captions ignore it.
                        switch (illusionIndex) {
                            case 8:
                            case 9:
                            case 11:
                            case 12:
                            case 14:
                            case 16:
                            case 17:

                                textPage++;
                                break;

                            default:
                                break;

                        }
                    }
                    break;
                case Canvas.KEY_NUM0: //"0" returns to the menu from the illusion screen

                    // Leaving the viewer releases the illusion images and reloads the menu images
                    // dropped on entry. It also resets every viewer counter, so the next visit
                    // starts at illusion 0 with no panel.
                    if (state == 10) {
                        //force release of images
                        currentImage = null;
                        previousImage = null;

                        try {
                            menuBackground = Image.createImage("/menubg.png");
                            buttonImage = Image.createImage("/btn.png");
                        } catch (Exception e) {
                        }

                        textPage = 0;
                        previousIndex = 0;
                        illusionIndex = 0;
                        pageReady = false;
                        transitionDirection = 0;
                        transitionOffset = 0;
                        progress = 0;

                        state = 2;
                    }
                    break;

                case Canvas.KEY_STAR: //"*" previous illusion on the illusion screen

                    // Navigation needs no slide in progress and a hidden caption panel, so the
                    // caption must be dismissed with fire first.
                    if (state == 10 && transitionDirection == 0 && pageReady == false) {

                        pageReady = false;
                        transitionDirection = 1; //- scroll right
                        transitionOffset = 0;
                        progress = 0;
                        textPage = 0;
                        previousIndex = illusionIndex;
                        // Wraps backwards: from 0 it goes to 18, the last of the 19 images.
                        illusionIndex = (illusionIndex <= 0) ? illusionIndex + 18 : illusionIndex - 1;

                        // Both images are loaded for the slide; previousImage is created again
                        // from its path.
                        try {
                            previousImage = Image.createImage(imageNames[previousIndex]);
                            currentImage = Image.createImage(imageNames[illusionIndex]);
                        } catch (Exception e) {
                        }
                        break;
                    }

                    // When the navigation case does not apply, star acts like fire, for example
                    // leaving the intro or choosing a menu row.
                    handleFire();
                    break;

                case Canvas.KEY_POUND: //"#" next illusion on the illusion screen

                    if (state == 10 && transitionDirection == 0 && pageReady == false) {

                        pageReady = false;
                        transitionDirection = 2; //- scroll left
                        transitionOffset = 0;
                        progress = 0;
                        textPage = 0;
                        previousIndex = illusionIndex;
                        // Wraps forwards: from 18 it goes back to 0.
                        illusionIndex = (illusionIndex >= 18) ? 0 : illusionIndex + 1;

                        try {
                            previousImage = Image.createImage(imageNames[previousIndex]);
                            currentImage = Image.createImage(imageNames[illusionIndex]);
                        } catch (Exception e) {
                        }
                        break;
                    }

                    // Unlike star, pound does nothing else when navigation is not allowed.
                    break;
                default:
                    break;

            }}catch(Exception exc){}
        }

        /**
         * Fire action, shared by key 5, raw code -5 and the star key; it moves between screens
         * according to state.
         */
        void handleFire() {
            switch (state) {
                case 1:
                    // The splash and intro images are not needed again and are released.
                    introImage = null;
                    logoImage = null;
                    state = 2; //main menu
                    break;

                case 2: //button pressed on main menu

                    // Rows 0 to 3 become states 10 to 13; states 11 and 13 then act on the next
                    // paint.
                    state = menuIndex + 10;

                    // Only the viewer drops the menu images and loads illusion 0. illusionIndex is
                    // already 0 here, because it starts at 0 and key 0 resets it.
                    if (state == 10) {
                        //discarding menu assets
                        menuBackground = null;
                        buttonImage = null;

                        try {
                            currentImage = Image.createImage(imageNames[0]);
                        } catch (Exception e) {
                        }
                    }

                    break;
                case 10: //on the illusion screen

                    // Fire only acts while the caption panel is shown and nothing is sliding.
                    if (transitionDirection == 0 && state == 10 && pageReady == true) {
                        switch (illusionIndex) {
                            // Two-page caption: the first fire turns to page 1, and the second
                            // resets to page 0 and hides the panel, which re-enables star and
                            // pound.
                            case 8:
                                if (textPage == 0) {
                                    textPage = 1;
                                } else {
                                    textPage = 0;
                                    pageReady = false;
                                }
                                break;

                            case 9:
                                if (textPage == 0) {
                                    textPage = 1;
                                } else {
                                    textPage = 0;
                                    pageReady = false;
                                }
                                break;

                            case 11:
                                if (textPage == 0) {
                                    textPage = 1;
                                } else {
                                    textPage = 0;
                                    pageReady = false;
                                }
                                break;
                            case 12:
                                if (textPage == 0) {
                                    textPage = 1;
                                } else {
                                    textPage = 0;
                                    pageReady = false;
                                }
                                break;
                            case 14:
                                if (textPage == 0) {
                                    textPage = 1;
                                } else {
                                    textPage = 0;
                                    pageReady = false;
                                }
                                break;
                            case 16:
                                if (textPage == 0) {
                                    textPage = 1;
                                } else {
                                    textPage = 0;
                                    pageReady = false;
                                }
                                break;
                            case 17:
                                if (textPage == 0) {
                                    textPage = 1;
                                } else {
                                    textPage = 0;
                                    pageReady = false;
                                }
                                break;

                            default:
                                // Single-page caption: one fire hides it. progress stays at 41, so
                                // the panel does not come back until another illusion is shown.
                                pageReady = false;
                                break;

                        }
                    }
                    break;
                    
                // Paint has already toggled and set state 2, so this case is reached only if fire
                // arrives before that paint.
                case 11: //toggle sound/end up at menu
                    state = 2;
                    break;
                
                case 12: //back to main menu from the about screen
                    state = 2;
                    break;

            }
        }

        /**
         * Called by RepaintTask every 60 ms. While the viewer is at rest it counts up, and at 40,
         * about 2.4 seconds after a slide ends, the caption panel appears. The limit of 41 stops
         * the counting, so pageReady is not set again until progress is reset.
         */
        void tick() {
            if (transitionDirection == 0 && state == 10 && progress < 41) {
                progress++;
                if (progress == 40) {
                    pageReady = true;
                }
            }

            // Requests a repaint on every tick, which is what moves the splash bar and the slides
            // forward.
            this.repaint();
        }
    }
}
