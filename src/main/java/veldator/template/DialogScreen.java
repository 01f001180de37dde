/*
 * Shows a modal dialog over the host canvas and blocks the caller until a key ends it, then
 * returns an integer result. show or showWithBackground builds the dialog, stores it in
 * host.subScreen and calls run. run calls update in fixed 50 ms steps and asks the host to
 * repaint. update handles keys, scrolling and, for the text-entry modes, the footer-hint flags.
 * init sets the layout once from kind, while mode picks the key handling and what paint draws. The
 * dialog shares GameCanvas.keyBuffer, whose textBuffer is pointed at input or inputB so typed
 * characters land in the active field, and it shares static volume and avatar fields.
 */
package veldator.template;

import javax.microedition.lcdui.Graphics;

import veldator.j2me.graphics.BitmapFont;
import z.veldator.j2me.util.SoundManager;

public final class DialogScreen
{
    public GameCanvas host;
    /**
     * Selects the box geometry in init and the background drawn in paint; values outside 0 to 5
     * leave the box at all zeros.
     */
    public int kind = 0;
    /**
     * Selects key handling in processKeys and the content branch in paint.
     */
    public int mode = 0;
    public BitmapFont font;
    public int left;
    public int top;
    public int width;
    public int height;
    /**
     * Rows that the scroll arrows are drawn against; for kind 0 they reach 10 pixels beyond the
     * box on each side.
     */
    public int innerTop, innerBottom;
    public int frameWidth;
    /**
     * Number of rows in each scroll arrow triangle; frameWidth is the length of its widest row.
     */
    public int frameSteps;

    public int textLeft;
    public int textTop;
    public int textWidth;
    public int textHeight;
    /**
     * Wrapped line ranges from the font; only the array length is read here, as the line count.
     */
    public short[][] lines;
    /**
     * Whole lines that fit in textHeight, rounded down.
     */
    public int visibleLines;
    public char[] title = new char[0];
    public char[] text = new char[0];
    public char[] optionText = new char[0];
    public StringBuffer input = new StringBuffer();
    /**
     * Second entry field in mode 5, painted masked with one X per character.
     */
    public StringBuffer inputB = new StringBuffer();

    /**
     * Scroll position in pixels, moved 2 at a time and clamped by scrollDown and scrollUp.
     */
    public int scrollOffset;
    public boolean scrollable = false;
    /**
     * 1 keeps scrolling up and 2 keeps scrolling down on every update; each new key event resets
     * it to -1.
     */
    public int pendingScroll = -1;
    /**
     * Y of the entry box; it is set only for kind 2 and stays 0 otherwise.
     */
    public int choiceY;

    /**
     * Bit 0x1, 0x4, 0x10 and 0x20 tests in processKeys read this, and it is passed to
     * drawFooterHints; in modes 3 and 5 update overwrites it every step.
     */
    public int flags;
    /**
     * Stays 0 unless a key path sets 1 or 2 before the loop ends.
     */
    public int result = 0;

    // Sound volume, 0 to 100 in steps of 25
    public static int amount = 0;

    /**
     * Avatar frame for kind 4, or -1 for none; these statics outlive a dialog, and show does not
     * reset them.
     */
    public static int backgroundId = -1;
    public static int backgroundSide = -1;

    /**
     * In mode 5, true while the first field takes typing and false while the second does.
     */
    private boolean topActive = true;
    /**
     * Counted only in mode 7, where confirm and cancel keys are ignored until it reaches 50.
     */
    public int ticks;

    private boolean running;

    /**
     * Leaves the static avatar fields as an earlier dialog left them.
     */
    private DialogScreen(int mode, int kind, char[] text, char[] title, BitmapFont font, GameCanvas host, int flags)
    {
        init(mode, kind, text, new char[0], title, font, host, flags);
    }

    /**
     * The statics are set before init because the kind 4 layout reads them.
     */
    private DialogScreen(int mode, int kind, char[] text, char[] title, BitmapFont font, GameCanvas host, int flags, int backgroundId, int backgroundSide)
    {
        DialogScreen.backgroundId = backgroundId;
        DialogScreen.backgroundSide = backgroundSide;
        init(mode, kind, text, new char[0], title, font, host, flags);
    }

    private void init(int mode, int kind, char[] text, char[] optionText, char[] title, BitmapFont font, GameCanvas host, int flags)
    {
        this.mode = mode;
        this.kind = kind;
        this.text = text;
        this.optionText = optionText;

        this.title = title;
        // The cast keeps only the low 8 bits of the given flags.
        this.flags = (byte)flags;
        this.font = font;
        this.host = host;
        // Example for kind 5: left 30, top 40, width 240 - 60 = 180, height 320 - 80 - 20 = 220.
        switch (kind)
        {
        case 3:
            this.left = 0;
            this.top = 106;
            this.width = 240;
            this.height = 106;
            break;
        case 4: if (backgroundId == -1) {
                this.left = 2;
                this.top = 2;
                this.width = (240 - 2 - 2);
            } else {
                // With backgroundSide 1 the box starts at x 2; any other side starts it after the
                // width of avatar frame 1.
                this.left = (backgroundSide == 1 ? 2 : LevelScene.avatarSprites.getFrameWidth(1));
                this.top = 26;
                this.width = (240 - LevelScene.avatarSprites.getFrameWidth(1) - 4);
            }
            this.height = (LevelScene.avatarSprites.getFrameHeight(0) - 4);
            break;
        case 5:
            this.left = 30;
            this.top = 40;
            this.width = (240 - this.left * 2);
            this.height = (320 - this.top * 2 - 20);
            break;
        case 0: case 1: case 2:
            this.left = 0;
            this.top = 20;
            this.width = (240 - this.left * 2);
            this.height = (320 - this.top - 20);
        }

        this.innerTop = (this.kind == 0 ? this.top + 2 - 10 : this.top + 2);
        this.innerBottom = (this.kind == 0 ? this.top + this.height - 2 + 10 : this.top + this.height - 2);
        this.frameSteps = 5;
        this.frameWidth = (this.frameSteps * 2);

        // The text area is inset 2 pixels sideways and leaves room for both arrows; for kinds 0 to
        // 2 the height 280 gives textHeight 280 - 4 - 10 - 4 = 262.
        this.textLeft = (this.left + 2);
        this.textTop = (this.innerTop + this.frameSteps + 2);
        this.textWidth = (this.width - 4);
        this.textHeight = (this.height - 4 - this.frameSteps * 2 - 4);

        this.lines = font.wrapLines(text, this.textWidth);
        int lineHeight = this.font.lineHeight + this.font.lineGap;

        this.pendingScroll = -1;
        // Any text longer than one line is marked scrollable, even when it fits; scrollDown then
        // clamps the offset to 0.
        if (this.lines.length > 1) {
            this.scrollable = true;
        }
        this.visibleLines = (this.textHeight / lineHeight);

        // Kind 2 centers the text plus the 16-pixel choice box with an 8-pixel gap; for example,
        // textHeight 262 with 3 lines at lineHeight 12 and lineGap 2 gives a block of 34, leftover
        // 262 - 34 - 16 - 8 = 204, so textTop moves down 102 and choiceY sits 42 below it.
        switch (this.kind) {
        case 2:
            int choiceHeight = 16;

            // Center the text block and the choice box vertically
            int totalTextHeight = this.textHeight - (this.lines.length * lineHeight - this.font.lineGap) - choiceHeight - 8;
            this.textTop += (totalTextHeight >> 1);
            this.choiceY = (this.textTop + this.lines.length * lineHeight - this.font.lineGap + 8);
            break;
        }
    }

    public final void paint(Graphics g) {
        // Clip is reset to the full 240 by 320 screen before the background, since an earlier
        // frame may have left it on the text area.
        g.setClip(0, 0, 240, 320);

        switch (this.kind) {
        case 1:
        case 2:
            GameCanvas.drawMenuBackground(g);
            break;
        case 4:
            drawBackground(g);
            break;
        case 5:
            g.setColor(4635);
            g.fillRect(this.left + 1, this.top + 1, this.width - 2, this.height - 2);
            g.setColor(6844809);
            g.drawRect(this.left, this.top, this.width, this.height);
            break;
        case 3:
            g.setColor(0);
            g.fillRect(this.left, this.top, this.width, this.height);
            break;
        case 0:
            g.setColor(-16777216);
            g.fillRect(0, 0, 240, 320);
        }

        if ((this.title != null) && (!this.title.equals(""))) {
            this.font.drawText(g, this.title, 0, 0, 240, 20, 3);
        }

        // Content is clipped to the text area so that lines scrolled partly out of view are cut at
        // its edges.
        g.setClip(this.textLeft, this.textTop, this.textWidth, this.textHeight);
        switch (this.mode) {
        case 5:
            drawChoices(g);

            break;
        // Pointing keyBuffer at input here means typed characters go into the single field from
        // the first paint on.
        case 3:
            this.font.drawText(g, this.text, this.textLeft, this.textTop, this.textWidth, this.textHeight, 17);

            g.drawRect(4, this.choiceY, 231, 15);

            GameCanvas.keyBuffer.textBuffer = this.input;
            this.font.drawStringInRect(g, GameCanvas.keyBuffer.textBuffer.toString(), 4, this.choiceY, 232, 16, 3);

            break;
        case 0: case 1: case 2:
        case 7:
            if (this.scrollable)
                this.font.drawLines(g, this.text, this.lines, this.textLeft, this.textTop - this.scrollOffset % (this.font.lineHeight + this.font.lineGap), this.textWidth, 1, this.scrollOffset / (this.font.lineHeight + this.font.lineGap), this.visibleLines + 1);
            else {
                this.font.drawText(g, this.text, this.textLeft, this.textTop, this.textWidth, this.textHeight, 3);
            }

            break;
        case 6:
            this.font.drawText(g, this.text, this.textLeft, this.textTop, this.textWidth, this.textHeight, 3);

            // amount 0 to 100 gives 0 to 4 bars; each bar is 8 pixels right of the last, y 185 -
            // 5i and height 5 + 5i, so all bars end at y 190 and grow 5 pixels taller each.
            int barCount = amount / 25;

            g.setColor(-256);

            if (barCount < 1) {
                this.font.drawString(g, GameCanvas.strings[170], 120 - this.font.charWidth / 2, 180, 0);
            }
            else
            {
                int i = 0;
                while (i < barCount) {
                    g.fillRect(100 + i * 8, 185 - i * 5, 5, 5 + i * 5);

                    i++;
                }
            }
        }

        g.setClip(0, 0, 240, 320);

        // In the top arrow the row length shrinks from 10 at ty 0 to 2 at ty 4 while moving up, so
        // it narrows upward; the bottom arrow narrows downward.
        if (this.scrollable) {
            g.setColor(-1118550);
            g.setClip(0, 0, 240, 320);

            // Scroll arrows above and below the text
            for (int ty = 0; ty < this.frameSteps; ty++) {
                int lineLength = this.frameWidth - ty * 2;
                // With an avatar on the left, the arrows are shifted 105 pixels to the right to
                // center them over the text box; the full-width box (no avatar) keeps them centered.
                int lineStart =  (this.kind == 4 && backgroundSide == 0) ? (240 - lineLength >> 1) + 105 :
                        (this.kind == 4 && backgroundSide == -1) ? (240 - lineLength >> 1) : (240 - lineLength >> 1);

                g.drawLine(lineStart, this.innerTop + this.frameSteps - ty - 1, lineStart + lineLength - 1, this.innerTop + this.frameSteps - ty - 1);

                g.drawLine(lineStart, this.innerBottom - this.frameSteps + ty, lineStart + lineLength - 1, this.innerBottom - this.frameSteps + ty);
            }
        }
        g.setClip(0, 0, 240, 320);

        // Drawn last with the clip back at full screen, so the hints sit over the content.
        GameCanvas.drawFooterHints(g, this.flags);
    }

    /**
     * With an avatar, frame 0 is drawn at (0, 24) and then frame backgroundId sits at the box
     * bottom. Side 0 places it half its width from the left edge, and any other side places it
     * half its width from the right edge.
     */
    private void drawBackground(Graphics g)
    {
        if (backgroundId != -1) {
            int bottom = this.top + this.height;
            LevelScene.avatarSprites.draw(g, 0, System.currentTimeMillis(), 0, 24, 0, true);

            if (backgroundSide == 0) {
                LevelScene.avatarSprites.draw(g, backgroundId, System.currentTimeMillis(), LevelScene.avatarSprites.getFrameWidth(backgroundId) >> 1, bottom, 0, true);
            } else {
                int left = 240 - (LevelScene.avatarSprites.getFrameWidth(backgroundId) >> 1);
                LevelScene.avatarSprites.draw(g, backgroundId, System.currentTimeMillis(), left, bottom, 0, true);
            }
        } else {
            g.setColor(0);
            g.fillRect(this.left, this.top, this.width, this.height);
        }
    }

    /**
     * The two fields sit 53 pixels above and below the usual prompt position. The inactive field
     * is covered by a dithered rectangle, and keyBuffer is re-pointed to the active one on each
     * paint.
     */
    private void drawChoices(Graphics g) {
        this.font.drawText(g, this.text, this.textLeft, this.textTop - 53, this.textWidth, this.textHeight, 17);

        g.drawRect(4, this.choiceY - 53, 231, 15);
        if (this.topActive) {
            GameCanvas.keyBuffer.textBuffer = this.input;
        }
        this.font.drawStringInRect(g, this.input.toString(), 4, this.choiceY - 53, 232, 16, 3);
        if (!this.topActive) {
            GameCanvas.drawDitheredRect(g, 4, this.choiceY - 53, 231, 15);
        }
        // Second prompt, taken from optionText, which both constructors set to an empty array.
        this.font.drawText(g, this.optionText, this.textLeft, this.textTop + 53, this.textWidth, this.textHeight, 17);

        g.drawRect(4, this.choiceY + 53, 231, 15);
        if (!this.topActive) {
            GameCanvas.keyBuffer.textBuffer = this.inputB;
        }

        String maskedInput = "";
        for (int i = 0; i < this.inputB.length(); i++) {
            maskedInput = maskedInput + "X";
        }

        this.font.drawStringInRect(g, maskedInput, 4, this.choiceY + 53, 232, 16, 3);
        if (this.topActive)
            GameCanvas.drawDitheredRect(g, 4, this.choiceY + 53, 231, 15);
    }

    /**
     * Reads the current volume into amount so mode 6 starts with the right bar count. The call
     * blocks in run, and the result is read before subScreen is cleared.
     */
    public static int show(int mode, int kind, char[] text, char[] title, BitmapFont font, GameCanvas host, int flags)
    {
        amount = SoundManager.getInstance().volume;
        host.subScreen = new DialogScreen(mode, kind, text, title, font, host, flags);
        host.subScreen.run();
        int result = host.subScreen.result;
        host.subScreen = null;
        System.gc();
        return result;
    }

    /**
     * Unlike show, this does not reload amount from the sound manager.
     */
    public static int showWithBackground(int mode, int kind, char[] text, char[] title, BitmapFont font, GameCanvas host, int flags, int backgroundId, int backgroundSide)
    {
        host.subScreen = new DialogScreen(mode, kind, text, title, font, host, flags, backgroundId, backgroundSide);
        DialogScreen.backgroundId = backgroundId;
        DialogScreen.backgroundSide = backgroundSide;
        host.subScreen.run();
        int result = host.subScreen.result;
        host.subScreen = null;
        System.gc();
        return result;
    }

    /**
     * Keys are handled before the held-scroll step, so a key that sets pendingScroll also scrolls
     * once more in the same update.
     */
    private void update() {
        if (this.mode == 7) {
            this.ticks += 1;
        }
        processKeys();

        if (this.scrollable) {
            if (this.pendingScroll == 1)
                scrollUp();
            else if (this.pendingScroll == 2) {
                scrollDown();
            }
        }
        // Hints follow the active buffer's length against a minimum of 2 for the first field and 4
        // for the second: empty gives 4, shorter gives 8, otherwise 9. Only 9 has bit 0x1, so
        // confirm in mode 5 acts only when the length is met; 3 characters in the second field
        // give 8.
        switch (this.mode) {
        case 3:
        case 5:
            int minLength = this.topActive ? 2 : 4;

            if (GameCanvas.keyBuffer.textBuffer.length() == 0)
                this.flags = 4;
            else if (GameCanvas.keyBuffer.textBuffer.length() < minLength)
                this.flags = 8;
            else if (GameCanvas.keyBuffer.textBuffer.length() >= minLength)
                this.flags = 9;
            break;
        }
    }

    /**
     * Drains every queued event. Event type 0 runs the key switch, and type 1 only clears
     * pendingScroll.
     */
    private void processKeys()
    {
        if (GameCanvas.keyBuffer == null) return;

        while (GameCanvas.keyBuffer.hasEvents) {
            this.pendingScroll = -1;
            char key = GameCanvas.keyBuffer.nextKey();
            switch (GameCanvas.keyBuffer.eventType) {
            case 0:
                switch (key) {
                // Confirm group: '\0', '\002' and '5'.
                case '\0':
                case '\002':
                case '5':
                    switch (this.mode)
                    {
                    // With bit 0x1, the first confirm moves to the second field on a fresh buffer
                    // and the second confirm closes; without it, the event is skipped.
                    case 5:
                        if (((this.flags & 0x1) == 1) && (this.topActive)) {
                            this.topActive = false;

                            GameCanvas.keyBuffer.textBuffer = new StringBuffer();
                        } else if (((this.flags & 0x1) == 1) && (!this.topActive)) {
                            this.running = false;
                        }
                        else {
                            continue;
                        }
                        break;
                    case 6:
                        this.result = 1;
                        this.running = false;
                        break;
                    case 0:
                    case 3:
                    case 7:
                        // Only key '\0' reaches these checks: bit 0x1 closes with the current
                        // result and bit 0x20 closes with result 2.
                        if (key == 0) {
                            // Timed dialogs ignore keys for the first 50 updates
                            if ((this.mode == 7) && (this.ticks < 50)) {
                                continue;
                            }
                            if ((this.flags & 0x1) == 1) {
                                this.running = false;
                                continue;
                            }
                            if ((this.flags & 0x20) == 32)
                            {
                                this.running = false;
                                this.result = 2;
                                continue;
                            }
                        }
                        // Scrolls until the last line is in view; for example, 25 lines, 21
                        // visible and line height 12 allow 48 pixels. Past that, bit 0x1 or 0x10
                        // closes the dialog.
                        if ((this.scrollable) && (this.scrollOffset < (this.lines.length - this.visibleLines) * (this.font.lineHeight + this.font.lineGap))) {
                            this.pendingScroll = 2;
                            scrollDown();
                        }
                        else if ((this.mode != 7) || (this.ticks >= 50)) {
                            if ((this.flags & 0x1) == 1) {
                                this.running = false;
                            }
                            if ((this.flags & 0x10) == 16)
                            {
                                this.running = false;
                            }
                        }
                        break;
                    case 1:
                        this.running = false;
                        this.result = 1;
                        break;
                    }
                    break;
                case '\001':
                    switch (this.mode)
                    {
                    case 0:
                    case 7:
                        // Cancel closes modes 0 and 7 with result 1 only when bit 0x4 or 0x10 is
                        // set, and mode 7 only after 50 ticks.
                        if (((this.mode != 7) || (this.ticks >= 50)) && (((this.flags & 0x4) == 4) || ((this.flags & 0x10) == 16))) {
                            this.running = false;
                            this.result = 1;
                        }
                        break;
                    case 1:
                        this.result = 2;
                        this.running = false;
                        break;
                    case 5:
                        backspace(true);
                        break;
                    case 3:
                        backspace(false);
                    }

                    break;
                case '\t':
                    switch (this.mode)
                    {
                    case 5:
                        backspace(true);
                        break;
                    case 3:
                        backspace(false);
                    }

                    break;
                // Down keys: in mode 5 they move to the second field like confirm; elsewhere they
                // scroll when the text is scrollable.
                case '8':
                case '\006':
                    switch (this.mode)
                    {
                    case 5:
                        if ((this.flags & 0x1) == 1 && this.topActive) {
                            this.topActive = false;

                            GameCanvas.keyBuffer.textBuffer = new StringBuffer();
                        }

                        break;
                    case 6:
                    default:
                        if (this.scrollable)
                        {
                            this.pendingScroll = 2;
                            scrollDown();
                        }
                        break;
                    }
                    break;
                // Right keys raise the volume to the next multiple of 25 above the rounded-down
                // value, for example 50 to 75, and stop at 100.
                case '\004':
                case '6':
                    switch (this.mode) {
                    case 6:
                        if (amount < 100) {
                            if (amount == 0) {
                                amount = (amount / 25 + 1) * 25;

                                SoundManager.setVolume(amount);
                                SoundManager.getInstance().volume = amount;
                            }
                            else
                            {
                                amount = (amount / 25 + 1) * 25;

                                SoundManager.setVolume(amount);
                                SoundManager.getInstance().volume = amount;
                            }
                        }
                    }

                    break;
                // Left keys lower the volume one step, for example 75 to 50; reaching 0 stops the
                // sound instead of setting volume 0.
                case '\003':
                case '4':
                    switch (this.mode) {
                    case 6:
                        if (amount > 0) {
                            amount = (amount / 25 - 1) * 25;
                            if (amount <= 0) {
                                SoundManager.getInstance().stop();

                                SoundManager.getInstance().volume = 0;
                            } else {
                                SoundManager.setVolume(amount);
                                SoundManager.getInstance().volume = amount;
                            }
                        }
                    }

                    break;
                case '\005':
                case '2':
                    switch (this.mode) {
                    case 5:
                        // Only the flag changes here; drawChoices points keyBuffer back to input
                        // on the next paint.
                        if (!this.topActive) {
                            this.topActive = true;
                        }
                        break;
                    default:
                        if (this.scrollable) {
                            this.pendingScroll = 1;
                            scrollUp();
                        }
                    }
                }
                break;
            case 1:
                this.pendingScroll = -1;
            }
        }
        // Once the queue is drained, -100 matches neither event case above.
        GameCanvas.keyBuffer.eventType = -100;
    }

    /**
     * Deletes the last character of the active buffer. When it is empty, mode 5's second field
     * returns to the first; otherwise the dialog closes with its current result.
     */
    private void backspace(boolean exitAllowed)
    {
        if (GameCanvas.keyBuffer.textBuffer.length() > 0)
            GameCanvas.keyBuffer.textBuffer.deleteCharAt(GameCanvas.keyBuffer.textBuffer.length() - 1);
        else if ((exitAllowed) && (!this.topActive))
            this.topActive = true;
        else {
            this.running = false;
        }
    }

    /**
     * The cap is (lines - visibleLines) * lineHeight + 2; for example, 25 lines, 21 visible and
     * line height 12 give 50.
     */
    private void scrollDown() {
        this.scrollOffset += 2;
        if (this.scrollOffset >= (this.lines.length - this.visibleLines) * (this.font.lineHeight + this.font.lineGap) + 2)
            this.scrollOffset = ((this.lines.length - this.visibleLines) * (this.font.lineHeight + this.font.lineGap) + 2);
        // Text that fits has a negative cap: it stays at the top.
        if (this.scrollOffset < 0)
            this.scrollOffset = 0;
    }

    private void scrollUp()
    {
        this.scrollOffset -= 2;

        if (this.scrollOffset < 0)
            this.scrollOffset = 0;
    }

    /**
     * The key buffer is cleared on entry and exit so no key leaks into or out of the dialog. The
     * loop also ends when GameCanvas.running turns false.
     */
    private void run() {
        GameCanvas.keyBuffer.clear();
        GameCanvas.lastFrameTime = System.currentTimeMillis();
        GameCanvas.frameAccumulator = 0;

        this.running = true;

        while (this.running && GameCanvas.running) {
            GameCanvas.frameUpdated = false;

            // Run updates in fixed 50 ms steps
            for (GameCanvas.frameAccumulator += GameCanvas.elapsedFrameTime(); (GameCanvas.frameAccumulator > 50) && (this.running); GameCanvas.frameAccumulator -= 50) {
                GameCanvas.frameUpdated = true;
                update();
            }

            // Repaints only after an update ran, then sleeps 5 ms so the loop does not spin.
            if (GameCanvas.frameUpdated)
            {
                this.host.repaint();
                this.host.serviceRepaints();
            }
            try {
                Thread.sleep(5L);
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
        }

        // The listener is told after the loop, whether a key or GameCanvas.running ended it.
        if ((GameCanvas.gameEngine != null) && (GameCanvas.gameEngine.listener != null))
        {
            GameCanvas.gameEngine.listener.onDialogClosed();
        }

        GameCanvas.keyBuffer.clear();
    }
}
