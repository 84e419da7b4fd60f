/*
 * Builds and drives the menu screens. buildScreen creates every text row and MenuPage once, and a
 * Navigator created at its end routes events back into handleEvent. handleCommand turns key
 * presses into navigation events, and tick sends a -1 event carrying the elapsed time. Each
 * navigator page id is tied to one slot of pages through the showPage/openPage pairs, and
 * activeIndex names the slot that paint and the list and scroll helpers act on. List pages show a
 * wrapping window of up to five rows around the selection, and the text pages share one set of
 * scroll fields.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainMenu implements Screen {
    /**
     * Supplies text, images, layout items, settings in flags and the actions the menu entries
     * trigger.
     */
    private GameEngine game;
    /**
     * Created at the very end of buildScreen, so tick, the open methods and handleCommand need
     * buildScreen to have run first; until then navigator is null and they throw
     * NullPointerException.
     */
    private Navigator navigator;
    
    /**
     * Entry key ids for pages[0] and pages[1]. withoutLast drops the final id, so the pages get
     * {0, 51, 2, 6, 37} and {1, 0, 51, 2, 6}. Each id is also the text id of the entry's label,
     * because layoutItems passes it to getText.
     */
    private static final int[] MENU_ORDER_A = {0, 51, 2, 6, 37, 52};
    private static final int[] MENU_ORDER_B = {1, 0, 51, 2, 6, 52};
    private static final int[] ITEMS_C = { 4, 3};
    /**
     * Settings entries for pages[6]. buildMenuPage removes ids 7 and 89 before laying the page
     * out.
     */
    private static final int[] ITEMS_D =
        {25,  7, 89, 40, 48, 59, 60, 79, 62};
    private static final int[] ITEMS_E = {41, 42, 44, 43, 45, 46};
    private static final int[] ITEMS_F = {63, 64};
    private static final int[] ITEMS_G = {26, 23, 24, 92};
    /**
     * Holds the text id used before the level number on the level page. handleEvent case -7/-6
     * uses the literal 8 for the same text, so a change here must also be made there.
     */
    private static final int[] ITEMS_H = {8};
    private static final int[] ITEMS_I = GameData.OPTION_LABELS;
    private static final int[] ITEMS_J = GameData.LIST_LABELS;
    /**
     * Read in pairs: the entry at each odd index (1, 3, 5, ...) is the text id of one track
     * description. With a table of length 2n there are n tracks. An odd final entry is ignored
     * because PAIR_COUNT rounds down.
     */
    private static int[] KEY_PAIRS = GameData.BONUS_TABLE;
    private static int PAIR_COUNT = KEY_PAIRS.length / 2;
    /**
     * Static, so the chosen track is shared by every MainMenu and is kept after the screen is
     * built again. It indexes trackIds and pages[10].trackIconIds.
     */
    private static int currentIndex = 0;
    private static final int[] ITEMS_L = GameData.TRACK_LABELS;
    private int screenWidth, screenHeight;
    /**
     * Row ids returned by game.addText/addTextById. Pages store these ids instead of strings and
     * swap them into scroll items.
     */
    private int quitQuestionRow, changeQuestionRow, resetQuestionRow, versionRow;
    private int howToPlayRow, controlsRow;
    private int[] trackIds;
    private int timeRow;
    private int dateRow, tipsRow, defaultsQuestionRow, newGameQuestionRow;
    /**
     * Shared scroll state for every text page. scrollX runs from scrollMinX up to 0, and
     * scrollStep is one line height. prepareScroll sets these fields again for whichever row is
     * shown.
     */
    private int scrollX, scrollMinX, scrollStep, scrollDirection, scrollTimer;
    /**
     * Rows of [key, assigned value] for the key assignment page. A value of 0 marks an unassigned
     * key, as hasZeroOption and refreshOptions read it.
     */
    private int[][] optionTable;
    private boolean awaitingChoice;
    /**
     * Set by beginEdit and read by toggleSound, cycleLanguage and finishEdit. They let a change
     * confirmed on page 12 still target the settings row that started it.
     */
    private int pendingAction, savedSlot, savedIndex;
    private boolean quitRequested;
    private int cursorColumn;
    /**
     * One entry per name column. charIndices index into GameData.CHARS_UPPER or CHARS_LOWER, and
     * caseFlags 1 picks upper case for that column. Both arrays must keep the same length, which
     * sets the name length of 5.
     */
    private int[] charIndices = { 1, 0, 0, 0, 0 };
    private int[] caseFlags = { 1, 0, 0, 0, 0 };
    private boolean caseFlipped = false;
    private boolean blinkOn = true;
    /**
     * Blink pacing for the name entry cursor, counted in refreshCharSlots calls.
     */
    private int maxRepeat = 10;
    private int repeatCounter = 0;
    private int[] dialogIds = GameData.DIALOG_IDS;
    /**
     * Slots 0 to 20, each filled once by buildScreen. The slot index differs from the navigator
     * page id that shows it, for example navigator page 2 shows pages[6].
     */
    private MenuPage[] pages = new MenuPage[21];
    /**
     * Index into pages of the page that receives list, scroll and paint calls. openPage and goBack
     * are the only methods that change it.
     */
    private int activeIndex = 0;
    private boolean listActive;
    /**
     * Row index of the highlighted middle row during the selection animation, computed in
     * prepareSelection.
     */
    private int centerIndex;
    /**
     * Set by confirmSelection so that the next -3 event of the restored list page sends the (1, 0)
     * event that activates the chosen entry.
     */
    private boolean pendingReturn;
    private int savedPage;
    private ImageLayer horizontalArrows;
    private ImageLayer verticalArrows;

    public MainMenu (GameEngine game) {
        this.game = game;
        // The screen size is read once here. Layout in buildScreen uses these values, so a later
        // size change is not picked up.
        screenWidth = ScreenSize.width;
        screenHeight = ScreenSize.height;
    }

    public final void buildScreen() {

        // Image 58 holds the left/right arrow frames and image 57 the up/down frames. Frame 0 or 1
        // is chosen per button, and getFrame(0)[2] and [3] give the width and height used for
        // placement.
        horizontalArrows = new ImageLayer(game, game.loadImage(58), 0, 0);
        verticalArrows = new ImageLayer(game, game.loadImage(57), 0, 0);
        // Text is 52 narrower than the screen, which leaves the 26 used as the left x of scroll
        // text and the right inset of the arrows. Long texts also leave room for one arrow frame.
        int textWidth = screenWidth - 52;
        int wrapWidth = screenWidth - 52 - horizontalArrows.getFrame(0)[2];

        // These four rows pass the two characters backslash and n as the separator argument, while
        // the rows below pass a newline character.
        controlsRow = game.addTextById(29, wrapWidth, "\\n");
        howToPlayRow = game.addTextById(27, wrapWidth, "\\n");
        versionRow = game.addText(game.getText(16) + " " + "1.8.29", wrapWidth, "\\n");
        tipsRow = game.addText(game.getText(93), wrapWidth, "\\n");

        trackIds = new int[PAIR_COUNT];
        // Example: with KEY_PAIRS {a, b, c, d}, index 0 reads KEY_PAIRS[1] = b and index 1 reads
        // KEY_PAIRS[3] = d.
        for (int index = 0; index < PAIR_COUNT; index++) {
            trackIds[index] = game.addTextById(KEY_PAIRS[1 + (index << 1)], wrapWidth, "\n");
        }

        quitQuestionRow = game.addTextById(18, textWidth, "\n");
        changeQuestionRow = game.addTextById(47, textWidth, "\n");
        resetQuestionRow = game.addTextById(61, textWidth, "\n");
        timeRow = game.addText(game.getTimeText(), textWidth, "\n");
        dateRow = game.addText(game.getDateText(), textWidth, "\n");
        defaultsQuestionRow = game.addTextById(81, textWidth, "\n");
        newGameQuestionRow = game.addTextById(91, textWidth, "\n");

        // Each page is created, added and registered, then given its label/value texts and keys.
        // layoutItemsCentered must run first because it needs keys to size the row images, and
        // layoutItems then creates textIds and visibleIds.
        pages[0] = new MenuPage();
        game.addPage(pages[0]);
        game.registerPage(pages[0]);
        pages[0].labelId = game.addLabel(pages[0], game.getText(12));
        pages[0].valueId = game.addValue(pages[0], game.getText(5));
        pages[0].keys = withoutLast(MENU_ORDER_A);
        layoutItemsCentered(0);
        layoutItems(0);

        // One list row is the text unit plus 60 percent, see computeRowHeight.
        final int rowHeight = computeRowHeight();
        final int footerWidth = verticalArrows.getFrame(0)[2];
        final int footerHeight = verticalArrows.getFrame(0)[3];


        pages[2] = new MenuPage();
        game.addPage(pages[2]);
        game.registerPage(pages[2]);
        pages[2].labelId = game.addLabel(pages[2],   game.getText(21));
        pages[2].valueId = game.addValue(pages[2],   game.getText(22));
        
        // The up arrow sits one frame height above the band that holds the level text at 143 plus
        // two rows. The down arrow sits one frame height below the third row.
        pages[2].upArrowId = game.addButton(pages[2],57, 0,  screenWidth / 2 -footerWidth / 2,  rowHeight + 143 -footerHeight,400);
        
        // The level page starts with the level read at build time. The -3 and -6/-7 handlers
        // rewrite this text later.
        String levelText = game.getText(ITEMS_H[0]) + " " + game.flags.getLevel();
        pages[2].infoTextId = pages[2].addTextItem(game, levelText, 1, screenWidth / 2, 143 + (rowHeight << 1), screenWidth, rowHeight, 17);
        
        // Placed one frame height below the third row band (143 + 3 rows), mirroring the up arrow
        // above.
        pages[2].downArrowId = game.addButton(pages[2],57, 1,  screenWidth / 2 -footerWidth / 2,  143  +rowHeight *3+footerHeight,400);
        
        pages[1] = new MenuPage();
        game.addPage(pages[1]);
        game.registerPage(pages[1]);
        pages[1].labelId = game.addLabel(pages[1],   game.getText(12));
        pages[1].valueId = game.addValue(pages[1],   game.getText(5));
        pages[1].keys = withoutLast(MENU_ORDER_B);
        
        layoutItemsCentered(1);
        layoutItems(1);
        
        pages[14] = new MenuPage();
        game.addPage(pages[14]);
        game.registerPage(pages[14]);
        pages[14].labelId = game.addLabel(pages[14],   game.getText(12));
        pages[14].valueId = game.addValue(pages[14],   game.getText(11));
        pages[14].keys = ITEMS_C;
        
    	layoutItemsCentered(14);
    	layoutItems(14);
        pages[4] = new MenuPage();
        game.addPage(pages[4]);
        game.registerPage(pages[4]);
        pages[4].labelId = game.addLabel(pages[4],   game.getText(12));
        pages[4].valueId = game.addValue(pages[4],   game.getText(11));
        pages[4].keys = ITEMS_G;
        
    	layoutItemsCentered(4);
    	layoutItems(4);
        // The scrolling text pages are seven units tall. prepareScroll runs before addScrollText
        // so that the scroll item is created at the reset offset scrollX = 0.
        int textHeight = game.getUnit(0) * 7;
        int arrowWidth = verticalArrows.getFrame(0)[2];
        prepareScroll(howToPlayRow);
        pages[8] = new MenuPage();
        game.addPage(pages[8]);
        game.registerPage(pages[8]);
        pages[8].labelId = game.addLabel(pages[8],   game.getText(21));
        // A second text-page set built the same way, this time for the controls row.
        game.moveRow(pages[8], textHeight, 143);
        pages[8].scrollId = game.addScrollText(pages[8], howToPlayRow, 26, 143, scrollX, textHeight);
        pages[8].upArrowId = game.addButton(pages[8],57, 0,  screenWidth-26-arrowWidth,  143,400);
        pages[8].downArrowId = game.addButton(pages[8],57, 1,  screenWidth-26-arrowWidth,  
        		textHeight+143-game.getHeight(43)/2,400);
        textHeight = game.getUnit(0) * 7;
        arrowWidth = verticalArrows.getFrame(0)[2];
        int footHeight = verticalArrows.getFrame(0)[3];
        prepareScroll(controlsRow);
        pages[9] = new MenuPage();
        game.addPage(pages[9]);
        game.registerPage(pages[9]);
        pages[9].labelId = game.addLabel(pages[9],   game.getText(21));
        game.moveRow(pages[9], textHeight, 143);
        pages[9].scrollId = game.addScrollText(pages[9], controlsRow, 26, 143, scrollX, textHeight);
        pages[9].upArrowId = game.addButton(pages[9],57, 0,  screenWidth-26-arrowWidth,  143,400);
        pages[9].downArrowId = game.addButton(pages[9],57, 1,  screenWidth-26-arrowWidth,  textHeight+143-footHeight,400);
        
        // Order matters here. buildBonusPage reads trackIds, filled above. Later code reaches
        // pages by fixed index, for example refreshSettings and refreshFavorite read pages[6] and
        // refreshList reads pages[13].
        buildBonusPage(); 
        
        buildInfoPage();
        
        buildHighScorePage();

        buildMenuPage();

        buildQuitPage();

        buildHighScorePage();

        buildCharPage();

        buildChangePage();

        buildListPage();
        
        buildResetPage();

        buildKeysPage();

        buildKeyAssignPage();

        buildDefaultsPage();

        buildNewGamePage();
        
        buildTipsPage();
        
        // activeIndex is still 0, so this lays out the visible window of pages[0] before the first
        // paint.
        layoutVisible();
        navigator = new Navigator(this);
    }

    /**
     * Forwards each frame's elapsed time to the current navigator page as a -1 event, which drives
     * list animation and the scrolling handlers.
     */
    public final void tick(int elapsed) {
        navigator.sendEvent(-1, elapsed);
    }

    /**
     * Only the cursor column is reset. The letters and cases chosen in an earlier entry stay in
     * charIndices and caseFlags.
     */
    public final void openNameEntry() {
        cursorColumn = 0;
        navigator.showPage(11);
        openPage(11);
    }

    public final void goHome() {
        navigator.showPage(0);
        openPage(0);
    }

    /**
     * Navigator page 9 is shown with pages[5], the page with the title and the two scrolling
     * columns.
     */
    public final void openHighScores() {
        navigator.showPage(9);
        openPage(5);
    }
    
    private void openLevelPage() {
        navigator.showPage(3);
        openPage(2);
    }

    public final void openMenu() {
        navigator.showPage(1);
        openPage(1);
    }
    
    /**
     * Draws only the page in pages[activeIndex]. Pages not chosen through openPage or goBack are
     * not drawn here.
     */
    public final void paint(Graphics g) {
        if (currentPage() != null) {
            currentPage().paint(g);
        }
    }

    /**
     * While navigator.isShown(17) holds, the raw code also goes out as a type-0 event so page
     * 17 can bind it in selectOption. The translated event still follows. Page 17 ignores
     * translated -6/-7 events whose value is 0, so a direction key moves the cursor once, through
     * the -1/-2 values that selectOption sends again.
     */
    public final void handleCommand(int command) {
    	 if (navigator.isShown(17)) {
               navigator.sendEvent(0, command);
         }
    	 // soft keys, directional keys and their number-pad equivalents become navigation events
    	 switch (command) {
    		 // Raw -7 becomes -5, which pages handle as back, quit question, case toggle or option
    		 // check. -6, -5 and 5 become -4, the confirm or select event.
    		 case -7:
    			 navigator.sendEvent(-5, 0);
    			 break;
    		 case -6:
    		 case -5:
    		 case Canvas.KEY_NUM5:
    			 navigator.sendEvent(-4, 0);
    			 break;
    		 // -4/6 and -3/4 become the horizontal events -9 and -8, used by the name entry
    		 // columns and the track pages. -2/8 and -1/2 become -7 and -6 for down and up.
    		 case -4:
    		 case Canvas.KEY_NUM6:
    			 navigator.sendEvent(-9, 0);
    			 break;
    		 case -3:
    		 case Canvas.KEY_NUM4:
    			 navigator.sendEvent(-8, 0);
    			 break;
    		 case -2:
    		 case Canvas.KEY_NUM8:
    			 navigator.sendEvent(-7, 0);
    			 break;
    		 case -1:
    		 case Canvas.KEY_NUM2:
    	    	 navigator.sendEvent(-6, 0);
    		 	 break;
    		 default:
    			 break;
    	 }

     }
    
    /**
     * page is the navigator page id, not an index into pages; the showPage/openPage pairs tie them
     * together, for example 9 to pages[5], 10 to pages[7] and 21 to pages[20]. Types -4 to -9 come
     * from handleCommand, -1 from tick with the elapsed value, and 1 from this class's
     * sendEvent(1, 0). Each page uses -3 to set itself up again.
     */
    public final void handleEvent(int page, int type, int value) {
        switch (page) {
			case 0 :
			case 1 :
		        switch (type) {
			        case -7:
			            moveDown();
			            break;
			        case -6:
			            moveUp();
			            break;
			        case -5:
			            openQuitQuestion();
			            break;
			        // Selecting on these lists does not act at once: enterSaved switches to
			        // navigator page 20 for the selection animation, and the entry is activated
			        // later through resumeDelay.
			        case -4:
			            enterSaved();
			            break;
			        // Consumes pendingReturn set by confirmSelection and sends (1, 0), which
			        // reaches case 1 below and calls activateItem.
			        case -3:
			            resumeDelay();
			            break;
			        case -1:
			            currentPage().update();
			            break;
			        case 1:
			            activateItem();
			            break;
			        default:
			            break;
		        }
			break;
			case 4 :
			case 14 :
		        switch (type) {
			        case -7:
			            moveDown();
			            break;
			        case -6:
			            moveUp();
			            break;
			        case -5:
			            goBack();
			            break;
			        case -4:
			            enterSaved();
			            break;
			        case -3:
			            resumeDelay();
			            break;
			        case -1:
			            currentPage().update();
			            break;
			        case 1:
			            activateItem();
			            break;
			        default:
			            break;
		        }
			break;
			case 2 :
		        switch (type) {
			        case -7:
			            moveDown();
			            break;
			        case -6:
			            moveUp();
			            break;
			        case -5:
			            goBack();
			            break;
			        case -4:
			            activateItem();
			            break;
			        // The settings page builds its toggle labels again on each -3 so that they
			        // match flags.
			        case -3:
			            refreshSettings();
			            break;
			        case -1:
			            currentPage().update();
			            break;
			        default:
			            break;
		        }
			break;
			case 3 :
		        switch (type) {
			        // Level changes go through game.levelDown/levelUp. Afterwards the arrows and
			        // the level text are rebuilt from flags.getLevel().
			        case -7: {
			            game.levelDown();
			            updateRangeArrows();
			            setText(currentPage(), currentPage().infoTextId, new StringBuffer().append(game.getText(8)).append(" ").append(game.flags.getLevel()).toString());
			            break;
			        }
			        case -6: {
			            game.levelUp();
			            updateRangeArrows();
			            setText(currentPage(), currentPage().infoTextId, new StringBuffer().append(game.getText(8)).append(" ").append(game.flags.getLevel()).toString());
			            break;
			        }
			        case -5:
			            goBack();
			            break;
			        // Starts play at the chosen level: it unpauses, switches to the in-game menu
			        // pages and asks the game to refresh.
			        case -4: {
			            game.setPaused(false);
			            openMenu();
			            game.refresh();
			            break;
			        }
			        case -3: {
			            updateRangeArrows();
			            final String content = new StringBuffer().append(game.getText(ITEMS_H[0])).append(" ").append(game.flags.getLevel()).toString();
			            pages[2].setText(pages[2].infoTextId, content);
			            break;
			        }
			        default:
			            break;
		        }
			break;
			case 5 :
		        switch (type) {
			        case -7:
			            scrollDown();
			            break;
			        case -6:
			            scrollUp();
			            break;
			        case -4:
			            goBack();
			            break;
			        case -3:
			            prepareScroll(howToPlayRow);
			            updateArrows();
			            break;
			        case -1:
			            updateScroll(value);
			            break;
			        default:
			            break;
		        }
			break;
			case 6 :
		        switch (type) {
			        case -7:
			            scrollDown();
			            break;
			        case -6:
			            scrollUp();
			            break;
			        case -4:
			            goBack();
			            break;
			        case -3:
			            prepareScroll(controlsRow);
			            updateArrows();
			            break;
			        case -1:
			            updateScroll(value);
			            break;
			        default:
			            break;
		        }
			break;
			case 7:
		        switch (type) {
		        	case -9:
			            previousTrack();
			            break;
		        	case -8:
			            nextTrack();
			            break;
		        	case -7:
			            scrollDown();
			            break;
		        	case -6:
			            scrollUp();
			            break;
		        	case -4:
			            goBack();
			            break;
		        	case -3:
			            prepareScroll(trackIds[currentIndex]);
			            updateArrows();
			            break;
		        	case -1:
			            updateScroll(value);
			            break;
		        	default:
		        		break;
		        }
			break;
			case 8 :
		        switch (type) {
			        case -7:
			            scrollDown();
			            break;
			        case -6:
			            scrollUp();
			            break;
			        case -4:
			            goBack();
			            break;
			        case -3:
			            prepareScroll(versionRow);
			            updateArrows();
			            break;
			        case -1:
			            updateScroll(value);
			            break;
			        default:
			            break;
		        }
			break;
			case 9:
		        // This page moves the time and date columns together. -7 retreats toward
		        // scrollMinX and -6 advances toward 0.
		        switch (type) {
			        case -7:
			            retreatScroll();
			            moveScrollToAll(scrollX);
			            updateArrows();
			            break;
			        case -6:
			            advanceScroll();
			            moveScrollToAll(scrollX);
			            updateArrows();
			            break;
			        case -4:
			            goHome();
			            break;
			        case -3:
			            // The time and date texts are read again each time. The second
			            // prepareScroll replaces the first, so the scroll limits come from dateRow
			            // alone.
			            updateDateTexts();
			            prepareScroll(timeRow);
			            prepareScroll(dateRow);
			            updateArrows();
			            break;
			        case -1:
			            updateScroll(value);
			            break;
			        default:
			            break;
		        }
			break;
			case 10:
		        switch (type) {
			        case -5:
			            goBack();
			            break;
			        case -4:
			            // quitRequested makes a repeated confirm press after the first one do
			            // nothing, so game.exit runs once per instance.
			            if (!quitRequested) {
			                quitRequested = true;
			                game.exit();
			            }
			            break;
			        default:
			            break;
		        }
			break;
			case 11:
		        switch (type) {
			        // Each move or character change redraws all slots and moves the up/down arrows
			        // to the cursor column.
			        case -9:
			            moveCursorRight();
			            refreshCharSlots();
			            layoutCursor();
			            break;
			        case -8:
			            moveCursorLeft();
			            refreshCharSlots();
			            layoutCursor();
			            break;
			        case -7:
			            cycleCharPrev();
			            refreshCharSlots();
			            layoutCursor();
			            break;
			        case -6:
			            cycleCharNext();
			            refreshCharSlots();
			            layoutCursor();
			            break;
			        case -5:
			            toggleCase();
			            break;
			        // The name is saved before navigator page 9 with pages[5] is opened.
			        case -4:
			            submitText();
			            openHighScores();
			            break;
			        case -3:
			            refreshCharSlots();
			            layoutCursor();
			            break;
			        default:
			            break;
		        }
			break;
			case 12:
		        switch (type) {
			        case -5:
			            goBack();
			            break;
			        case -4:
			            finishEdit();
			            goHome();
			            break;
			        default:
			            break;
		        }
			break;
			case 13:
		        switch (type) {
			        case -7:
			            moveDown();
			            break;
			        case -6:
			            moveUp();
			            break;
			        case -5:
			            goBack();
			            break;
			        // Jumps to the page that opened this list, stores the chosen value from the
			        // CHOICE_IDS entry at the selected row, and then goBack restores the previous
			        // pages slot.
			        case -4:
			            navigator.showPage(getSavedPageId());
			            game.setChoice(GameData.CHOICE_IDS[currentPage().selected]);
			            goBack();
			            break;
			        case -3:
			            buildChoiceIndex();
			            break;
			        case -1:
			            currentPage().update();
			            break;
			        default:
			            break;
		        }
			break;
			case 15:
		        switch (type) {
			        case -5:
			            goBack();
			            break;
			        case -4:
			            game.reset();
			            goHome();
			            break;
			        default:
			            break;
		        }
			break;
			case 16:
		        switch (type) {
			        case -7:
			            moveDown();
			            break;
			        case -6:
			            moveUp();
			            break;
			        case -5:
			            goBack();
			            break;
			        case -4:
			            activateItem();
			            break;
			        case -1:
			            currentPage().update();
			            break;
			        default:
			            break;
		        }
			break;
			case 17:
		        switch (type) {
			        case -7:
			            if (value == -2) {
			                moveDown();
			            }
			            break;
			        case -6:
			            if (value == -1) {
			                moveUp();
			            }
			            break;
			        // Leaving the key assignment page with any key still unassigned opens the
			        // restore-defaults question. Otherwise the edited table is stored in flags.
			        case -5:
			            applyResult(hasZeroOption());
			            break;
			        case -3:
			            // A fresh table is loaded each time the page is set up, so unconfirmed
			            // edits from an earlier visit are dropped.
			            optionTable = game.loadOptions();
			            refreshOptions();
			            break;
			        case -1:
			            currentPage().update();
			            break;
			        case 0:
			            selectOption(value);
			            break;
			        default:
			            break;
		        }
			break;
			case 18:
		        switch (type) {
			        case -5:
			            goBack();
			            break;
			        case -4:
			            // Confirming restores the default keys and returns to the main page.
			            game.restoreDefaultKeys();
			            goHome();
			            break;
			        default:
			            break;
		        }
			break;
			case 19:
		        switch (type) {
			        case -5:
			            goBack();
			            break;
			        case -4:
			            // Confirming the new-game question opens the level page.
			            openLevelPage();
			            break;
			        default:
			            break;
		        }
			break;
			case 20:
		        // Navigator page 20 has no pages slot of its own. These calls act on the list page
		        // that was active when enterSaved ran.
		        switch (type) {
			        case -3:
			            prepareSelection();
			            break;
			        case -1:
			            toggleSelection();
			            break;
			        case 1:
			            confirmSelection();
			            break;
			        default:
			            break;
		        }
			break;
			case 21:
		        switch (type) {
			        case -7:
			            scrollDown();
			            break;
			        case -6:
			            scrollUp();
			            break;
			        case -4:
			            goBack();
			            break;
			        case -3:
			            prepareScroll(tipsRow);
			            updateArrows();
			            break;
			        case -1:
			            updateScroll(value);
			            break;
			        default:
			            break;
		        }
			break;
			default:
			break;
        }
    }

    /**
     * Looks up the key id of the selected row and runs its action, usually a showPage/openPage
     * pair. Pages without keys, such as the text and question pages, do nothing.
     */
    private void activateItem() {
        if (currentPage().keys == null) {
            return;
        }
        switch (currentPage().keys[currentPage().selected]) {
            case 0:
                // Navigator page 1 is the in-game menu. There the first entry asks for
                // confirmation on page 19 before the level page opens; elsewhere it goes to the
                // level page directly.
                if (navigator.isShown(1)) {
                    navigator.showPage(19);
                    openPage(19);
                    return;
                } else {
                    openLevelPage();
                    return;
                }
            case 1:
                if (navigator.isShown(1)) {
                    // Pauses only while navigator.isShown(1) holds; otherwise the press does
                    // nothing.
                    game.setPaused(true);
                    game.refresh();
                    return;
                }
                return;
            case 2:
                navigator.showPage(9);
                openPage(5);
                return;
            case 3:
                navigator.showPage(8);
                openPage(3);
                return;
            case 4:
                navigator.showPage(4);
                openPage(4);
                return;
            case 6:
                navigator.showPage(2);
                openPage(6);
                return;
            case 7:
            	game.open(GameData.OPEN_TARGET);
                game.stopPlayback();
                game.clearQueue();
                refreshFavorite();
                return;
            case 23:
                navigator.showPage(5);
                openPage(8);
                return;
            case 24:
                navigator.showPage(6);
                openPage(9);
                return;
            // While game.canEdit is set, the change has to be confirmed on page 12, and beginEdit
            // records which row to relabel. Without it the sound setting toggles at once.
            case 25:
                if (game.canEdit) {
                    beginEdit(25);
                    navigator.showPage(12);
                    openPage(12);
                    return;
                } else {
                    toggleSound();
                    return;
                }
            case 26:
                navigator.showPage(7);
                openPage(10);
                return;
            // Once an edit has been confirmed (editDone), this entry opens the level page. Before
            // that it pauses the game and shows navigator page 1.
            case 37:
                if (game.editDone) {
                    openLevelPage();
                    return;
                } else {
                    game.setPaused(true);
                    navigator.showPage(1);
                    game.refresh();
                    return;
                }
            case 40:
                navigator.showPage(13);
                openPage(13);
                return;
            case 48:
                if (game.canEdit) {
                    beginEdit(48);
                    navigator.showPage(12);
                    openPage(12);
                    return;
                } else {
                    cycleLanguage();
                    return;
                }
            case 51:
                navigator.showPage(14);
                openPage(14);
                return;
            case 52:
                game.save();
                return;
            case 59:
                // The label becomes text 59 followed by text 9 when music is on, or by text 10
                // when it is off. buildMenuPage builds the same two strings.
                game.flags.setMusicOn(!game.flags.isMusicOn());
                if (game.flags.isMusicOn()) {
                    setTextAt(currentPage(), currentPage().selected, new StringBuffer().append(game.getText(59)).append(" ").append(game.getText(9)).toString());
                    return;
                } else {
                    setTextAt(currentPage(), currentPage().selected, new StringBuffer().append(game.getText(59)).append(" ").append(game.getText(10)).toString());
                    return;
                }
            case 60:
                navigator.showPage(15);
                openPage(15);
                return;
            case 62:
                navigator.showPage(16);
                openPage(16);
                return;
            case 63:
                // Label text 66 stands for turnLeft true and 65 for false, the same mapping
                // buildKeysPage uses at build time.
                game.flags.turnLeft = !game.flags.turnLeft;
                if (game.flags.turnLeft) {
                    setTextAt(currentPage(), currentPage().selected, game.getText(66));
                    return;
                } else {
                    setTextAt(currentPage(), currentPage().selected, game.getText(65));
                    return;
                }
            case 64:
                navigator.showPage(17);
                openPage(17);
                return;
            case 79:
                // Turning the effect on also vibrates the phone for 1000 milliseconds; turning it off
                // does not.
                game.setEffectOn(!game.isEffectOn());
                if (game.isEffectOn()) {
                    game.vibrate(1000);
                }
                if (game.isEffectOn()) {
                    setTextAt(currentPage(), currentPage().selected, new StringBuffer().append(game.getText(79)).append(" ").append(game.getText(9)).toString());
                    return;
                } else {
                    setTextAt(currentPage(), currentPage().selected, new StringBuffer().append(game.getText(79)).append(" ").append(game.getText(10)).toString());
                    return;
                }
            // The label shows text 89 followed by the fixed value 0 and a percent sign.
            case 89:
                setTextAt(currentPage(), currentPage().selected, new StringBuffer().append(game.getText(89)).append(" ").append(0).append("%").toString());
                return;
            case 92:
                navigator.showPage(21);
                openPage(20);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the current navigator page id so that confirmSelection can return to it after the
     * animation on navigator page 20.
     */
    private void enterSaved() {
        savedPage = navigator.pageId;
        navigator.showPage(20);
    }

    /**
     * Hides the cursor and starts blinking both the highlighted middle row and the selected text.
     * The middle row index is computed as in layoutItemsCentered, for example 5 rows give 2 and 4
     * rows give 1.
     */
    private void prepareSelection() {
        currentPage().items[currentPage().cursorId].setShown(false);
        int itemCount = 5 < itemCount() ? 5 : itemCount();
        centerIndex = itemCount / 2;
        if (itemCount > 1 && itemCount % 2 == 0) {
            centerIndex--;
        }
        currentPage().items[currentPage().rowIds[centerIndex]].startBlink();
        currentPage().items[currentPage().textIds[currentPage().selected]].startBlink();
    }

    /**
     * Called on each type -1 event of page 20. The first call, while listActive is false, gives
     * the rows and visible texts alternating states 2 and 3. Later calls wait until the last row
     * item and every row and text item report sliding as false, then send (1, 0), which page 20
     * turns into confirmSelection.
     */
    private void toggleSelection() {
        if (listActive && !currentPage().items[currentPage().rowIds[currentPage().rowIds.length - 1]].sliding) {
            // Stays true only when no row item and no text item is sliding.
            boolean allStopped = true;
            for (int index = 0; index < currentPage().rowIds.length; index++) {
                if (currentPage().items[currentPage().rowIds[index]].sliding) {
                    allStopped = false;
                }
            }
            for (int index = 0; index < currentPage().textIds.length; index++) {
                if (currentPage().items[currentPage().textIds[index]].sliding) {
                    allStopped = false;
                }
            }
            if (allStopped) {
                navigator.sendEvent(1, 0);
                return;
            }
        }
        // The slide states are applied only after the middle row has stopped blinking. listActive
        // makes this happen once per selection.
        if (!listActive && !currentPage().items[currentPage().rowIds[centerIndex]].blinking) {
            for (int index = 0; index < currentPage().rowIds.length; index++) {
                if (index % 2 == 0) {
                    currentPage().items[currentPage().rowIds[index]].setState(2);
                } else {
                    currentPage().items[currentPage().rowIds[index]].setState(3);
                }
            }
            for (int index = 0; index < currentPage().visibleIds.length; index++) {
                if (index % 2 == 0) {
                    currentPage().items[currentPage().textIds[currentPage().visibleIds[index]]].setState(2);
                } else {
                    currentPage().items[currentPage().textIds[currentPage().visibleIds[index]]].setState(3);
                }
            }
            listActive = true;
        }
        currentPage().update();
    }

    private void resumeDelay() {
        if (pendingReturn) {
            pendingReturn = false;
            navigator.sendEvent(1, 0);
        }
    }

    /**
     * Stops every row and visible text animation, shows the cursor again and returns to the saved
     * navigator page. The activation itself waits for that page's -3 event, through resumeDelay.
     */
    private void confirmSelection() {
        for (int index = 0; index < currentPage().rowIds.length; index++) {
            currentPage().items[currentPage().rowIds[index]].stopAnimation();
        }
        for (int index = 0; index < currentPage().visibleIds.length; index++) {
            currentPage().items[currentPage().textIds[currentPage().visibleIds[index]]].stopAnimation();
        }
        listActive = false;
        currentPage().items[currentPage().cursorId].setShown(true);
        navigator.showPage(savedPage);
        pendingReturn = true;
    }

    private void openQuitQuestion() {
        navigator.showPage(10);
        openPage(7);
    }

    /**
     * Wraps within CHARS_UPPER. The same index reads CHARS_LOWER for lower-case columns, so
     * CHARS_LOWER must be at least as long.
     */
    private void cycleCharNext() {
        charIndices[cursorColumn]++;
        if (charIndices[cursorColumn] > GameData.CHARS_UPPER.length - 1) {
            charIndices[cursorColumn] = 0;
        }
    }

    private void cycleCharPrev() {
        charIndices[cursorColumn]--;
        if (charIndices[cursorColumn] < 0) {
            charIndices[cursorColumn] = GameData.CHARS_UPPER.length - 1;
        }
    }

    /**
     * The cursor wraps from column 0 to the last column and back, even though layoutCursor hides
     * the arrow at each end.
     */
    private void moveCursorLeft() {
        cursorColumn--;
        if (cursorColumn < 0) {
            cursorColumn = charIndices.length - 1;
        }
    }

    private void moveCursorRight() {
        cursorColumn++;
        if (cursorColumn > charIndices.length - 1) {
            cursorColumn = 0;
        }
    }

    /**
     * Builds the name one column at a time from the upper or lower table chosen by caseFlags, with
     * '_' turned into a space, then saves it under the current slot and commits it.
     */
    private void submitText() {
        String name = "";
        for (byte index = 0; index < charIndices.length; index++) {
            if (caseFlags[index] == 1) {
                if (GameData.CHARS_UPPER[charIndices[index]] == '_') {
                    name = new StringBuffer().append(name).append(" ").toString();
                } else {
                    name = new StringBuffer().append(name).append(GameData.CHARS_UPPER[charIndices[index]]).toString();
                }
            } else if (GameData.CHARS_LOWER[charIndices[index]] == '_') {
                name = new StringBuffer().append(name).append(" ").toString();
            } else {
                name = new StringBuffer().append(name).append(GameData.CHARS_LOWER[charIndices[index]]).toString();
            }
        }
        game.saveName(game.flags.getSlot(), name);
        game.commitName();
    }

    /**
     * scrollX ranges from scrollMinX up to 0. scrollMinX is three units minus the row's height,
     * clamped so it never exceeds 0. Example: unit 10 and row height 100 give 30 - 100 = -70, and
     * a row 30 high or less cannot scroll. Each press moves by one line, held in scrollStep.
     * These fields are shared by all scrolling pages, so each page's -3 event calls this again for
     * its own row.
     */
    private void prepareScroll(int rowId) {
        int viewport = game.getUnit(0) * 3;
        int lineHeight = game.getLineHeight(rowId);
        scrollX = 0;
        scrollMinX = viewport - game.getRowHeight(rowId);
        if (scrollMinX > 0) {
            scrollMinX = 0;
        }
        scrollStep = lineHeight;
    }

    /**
     * Returns the current page's scroll text and both time/date columns to offset 0. openPage
     * calls this after activeIndex is changed, so it acts on the page being opened.
     */
    private void resetScroll() {
        scrollX = 0;
        moveScrollToAll(scrollX);
        moveScrollPos(scrollX);
        scrollDirection = -1;
    }

    private void scrollUp() {
        advanceScroll();
        moveScrollPos(scrollX);
        updateArrows();
    }

    private void scrollDown() {
        retreatScroll();
        moveScrollPos(scrollX);
        updateArrows();
    }

    /**
     * Scrolls back toward the top. Example: step 20 at scrollX -10 gives +10, which is clamped to
     * 0.
     */
    private void advanceScroll() {
        scrollX = scrollX + scrollStep;
        if (scrollX > 0) {
            scrollX = 0;
        }
    }

    /**
     * Scrolls further into the text. Example: minimum -70, step 20 at -60 gives -80, which is
     * clamped to -70.
     */
    private void retreatScroll() {
        scrollX = scrollX - scrollStep;
        if (scrollX < scrollMinX) {
            scrollX = scrollMinX;
        }
    }

    /**
     * Wraps to track 0 after the last one. It swaps the scroll item's text block to the new track
     * row, sets the scroll limits for that row, shows only the matching icon and rewinds to the
     * top.
     */
    private void nextTrack() {
        currentIndex++;
        if (currentIndex == PAIR_COUNT) {
            currentIndex = 0;
        }
        moveRowTo(trackIds[currentIndex]);
        prepareScroll(trackIds[currentIndex]);
        updateTrackSelection();
        resetScroll();
        moveScrollPos(scrollX);
        updateArrows();
    }

    /**
     * Wraps from track 0 to the last track, otherwise it works the same as nextTrack.
     */
    private void previousTrack() {
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = PAIR_COUNT - 1;
        }
        moveRowTo(trackIds[currentIndex]);
        prepareScroll(trackIds[currentIndex]);
        updateTrackSelection();
        resetScroll();
        updateArrows();
    }

    /**
     * Runs on each tick of a scrolling page. It acts only while scrollTimer is above zero, taking
     * the tick's elapsed value off it, and it clamps scrollX to the bottom limit for direction 0
     * or to the top for direction 1 before moving the text and arrows.
     */
    private void updateScroll(int value) {
        if (scrollTimer > 0) {
            scrollTimer -= value;
            switch (scrollDirection) {
                case 0:
                    if (scrollX >= scrollMinX) {
                        scrollX = scrollX;
                        if (scrollX < scrollMinX) {
                            scrollX = scrollMinX;
                        }
                        moveScrollPos(scrollX);
                        updateArrows();
                        return;
                    }
                    break;
                case 1:
                    if (scrollX <= 0) {
                        scrollX = scrollX;
                        if (scrollX > 0) {
                            scrollX = 0;
                        }
                        moveScrollPos(scrollX);
                        updateArrows();
                        break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Relabels the row that was selected on the current page, or the row recorded by beginEdit
     * when the change comes through confirmation page 12 with awaitingChoice set.
     */
    private void toggleSound() {
        int slot = activeIndex;
        int index = currentPage().selected;
        if (awaitingChoice) {
            slot = savedSlot;
            index = savedIndex;
        }
        game.flags.setSoundOn(!game.flags.isSoundOn());
        if (game.flags.isSoundOn()) {
            setTextAt(pages[slot], index, game.getText(38));
        } else {
            setTextAt(pages[slot], index, game.getText(39));
        }
    }

    /**
     * Advances the language by one and wraps to 0 after the last entry of GameData.LANGUAGES; with
     * three languages, 2 goes to 0. The label shows the language through dialogIds.
     */
    private void cycleLanguage() {
        int slot = activeIndex;
        int index = currentPage().selected;
        if (awaitingChoice) {
            slot = savedSlot;
            index = savedIndex;
        }
        if (game.flags.getLanguage() == GameData.LANGUAGES.length - 1) {
            game.setLanguage(0);
        } else {
            game.setLanguage(game.flags.getLanguage() + 1);
        }
        final String label = game.getText(48);
        setTextAt(pages[slot], index, new StringBuffer().append(label).append(" ").append(game.getText(dialogIds[game.flags.getLanguage()])).toString());
    }

    /**
     * The rows for keys 25 and 48 are found in pages[6].keys, which holds both ids after
     * buildMenuPage. With the shown ITEMS_D they are rows 0 and 2.
     */
    private void refreshSettings() {
        refreshFavorite();
        String label;
        int soundIndex = -1;
        int langIndex = -1;
        for (int index = 0; index < pages[6].keys.length; index++) {
            if (pages[6].keys[index] == 25) {
                soundIndex = index;
            }
            if (pages[6].keys[index] == 48) {
                langIndex = index;
            }
        }
        int slot = activeIndex;
        if (game.flags.isSoundOn()) {
            setTextAt(pages[slot], soundIndex, game.getText(38));
        } else {
            setTextAt(pages[slot], soundIndex, game.getText(39));
        }
        label = game.getText(48);
        setTextAt(pages[slot], langIndex, new StringBuffer().append(label).append(" ").append(game.getText(dialogIds[game.flags.getLanguage()])).toString());
    }

    /**
     * Applies the change that beginEdit recorded, then clears canEdit and sets editDone so later
     * presses act without confirmation. awaitingChoice is cleared for any pendingAction.
     */
    private void finishEdit() {
        switch (pendingAction) {
            case 25:
                toggleSound();
                game.canEdit = false;
                game.editDone = true;
                break;
            case 48:
                cycleLanguage();
                game.canEdit = false;
                game.editDone = true;
                break;
            default:
                break;
        }
        awaitingChoice = false;
    }

    /**
     * Saves the pages slot and row so that the label can be updated after page 12 becomes the
     * current page.
     */
    private void beginEdit(int id) {
        awaitingChoice = true;
        pendingAction = id;
        savedSlot = activeIndex;
        savedIndex = currentPage().selected;
    }

    private void applyResult(boolean cancelled) {
        if (cancelled) {
            navigator.showPage(18);
            openPage(18);
        } else {
            game.flags.optionTable = optionTable;
            goBack();
        }
    }

    /**
     * Returns true if any row of optionTable has value 0. The loop checks every row and does not
     * stop at the first match.
     */
    private boolean hasZeroOption() {
        boolean result = false;
        final int count = optionTable.length;
        for (int index = 0; index < count; index++) {
            if (optionTable[index][1] == 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Only raw codes other than -1 and -2 are bound. KEY_MAP converts a code into its mapped value
     * when a row matches (the last matching row wins), and a code found in SELECTABLE_KEYS is
     * assigned to the key of the selected row. Codes -1 and -2 are sent back as moves that page 17
     * accepts.
     */
    private void selectOption(int keyCode) {
        if (keyCode != -1 && keyCode != -2) {
            int mappedKey = 0;
            for (int index = 0; index < GameData.KEY_MAP.length; index++) {
                if (GameData.KEY_MAP[index][0] == keyCode) {
                    mappedKey = GameData.KEY_MAP[index][1];
                }
            }
            keyCode = mappedKey == 0 ? keyCode : mappedKey;
            for (int index = 0; index < GameData.SELECTABLE_KEYS.length; index++) {
                if (GameData.SELECTABLE_KEYS[index] == keyCode) {
                    // The selected row index is used directly as an index into SELECTABLE_KEYS, so
                    // OPTION_LABELS, SELECTABLE_KEYS and OPTION_VALUES must keep the same order.
                    GameEngine.setOption(optionTable, GameData.SELECTABLE_KEYS[currentPage().selected], keyCode);
                    refreshOptions();
                }
            }
        }
        if (keyCode == -1) {
            navigator.sendEvent(-6, keyCode);
        }
        if (keyCode == -2) {
            navigator.sendEvent(-7, keyCode);
        }
    }

    /**
     * Selects the row whose CHOICE_IDS entry equals the current choice. If none matches, the
     * previous selection stays.
     */
    private void buildChoiceIndex() {
        final int choice = game.getChoice();
        for (int index = 0; index < GameData.CHOICE_IDS.length; index++) {
            if (GameData.CHOICE_IDS[index] == choice) {
                currentPage().selected = index;
            }
        }
        refreshList();
    }

    /**
     * savedSelected keeps the slot that was active before, and savedPageId keeps navigator.pageId
     * as read here; goBack restores both. Callers run showPage before this, so savedPageId holds
     * whatever pageId reads after that call. The scroll is reset because every scrolling page
     * shares scrollX.
     */
    private void openPage(int pageIndex) {
        pages[pageIndex].savedSelected = activeIndex;
        activeIndex = pageIndex;
        pages[pageIndex].savedPageId = navigator.pageId;
        resetScroll();
        layoutVisible();
    }

    /**
     * Shows the navigator page recorded by openPage and returns activeIndex to the slot that was
     * active before.
     */
    private void goBack() {
        navigator.showPage(currentPage().savedPageId);
        activeIndex = currentPage().savedSelected;
    }

    private int getSavedPageId() {
        return currentPage().savedPageId;
    }

    /**
     * A page without textIds counts as empty. layoutVisible and refreshList then skip it.
     */
    private int itemCount() {
        if (currentPage().textIds != null) {
            return currentPage().textIds.length;
        }
        return 0;
    }

    private MenuPage currentPage() {
        return pages[activeIndex];
    }

    /**
     * Moving up from row 0 wraps to the last row. Example: 7 rows, selected 0, gives 6.
     */
    private void moveUp() {
        currentPage().selected--;
        if (currentPage().selected < 0) {
            currentPage().selected = itemCount() - 1;
        }
        refreshList();
    }

    /**
     * Moving down from the last row wraps to 0.
     */
    private void moveDown() {
        currentPage().selected++;
        if (currentPage().selected > itemCount() - 1) {
            currentPage().selected = 0;
        }
        refreshList();
    }

    /**
     * The track page puts the track icon in the top two units and the scrolling description in the
     * remaining five. Example: unit 10 gives a 70 high page, a 20 offset and a 50 high scroll area
     * starting at y 163.
     */
    private void buildBonusPage() {
        int lineHeight = game.getUnit(0);
        int topOffset = lineHeight << 1;
        int textHeight = lineHeight * 7;
        int scrollHeight = textHeight - topOffset;
        int iconId = trackIds[currentIndex];
        int arrowWidth = horizontalArrows.getFrame(0)[2];
        int footWidth = verticalArrows.getFrame(0)[2];
        int footHeight = verticalArrows.getFrame(0)[3];
        prepareScroll(trackIds[currentIndex]);
        pages[10] = new MenuPage();
        game.addPage(pages[10]);
        game.registerPage(pages[10]);
        pages[10].labelId = game.addLabel(pages[10], game.getText(21));
        game.moveRow(pages[10], textHeight, 143);	
        pages[10].trackIconIds = new int[ITEMS_L.length];
        // One icon per entry of ITEMS_L, all hidden except the one for currentIndex. ITEMS_L must
        // have at least PAIR_COUNT entries, because currentIndex indexes these icons.
        for (int index = 0; index < ITEMS_L.length; index++) {
            pages[10].trackIconIds[index] = game.addButton(pages[10], ITEMS_L[index], 9, screenWidth / 2, 143 + lineHeight / 2, 100);
            pages[10].items[pages[10].trackIconIds[index]].setShown(false);
        }
        pages[10].items[pages[10].trackIconIds[currentIndex]].setShown(true);
        pages[10].scrollId = game.addScrollText(pages[10], iconId, 26, topOffset + 143, scrollX, scrollHeight);
        pages[10].leftArrowId = game.addButton(pages[10],58, 0,  26,143,400);
        pages[10].rightArrowId = game.addButton(pages[10],58, 1,   screenWidth-26-arrowWidth,143,400);
        pages[10].upArrowId = game.addButton(pages[10],57, 0,  screenWidth-26-footWidth,topOffset+143,400);
        pages[10].downArrowId = game.addButton(pages[10],57, 1,   screenWidth-26-footWidth,scrollHeight+143-footHeight+topOffset,400);
    }

    private void buildInfoPage() {
        int textHeight = game.getUnit(0) * 7;
        int arrowWidth = verticalArrows.getFrame(0)[2];
        int footHeight = verticalArrows.getFrame(0)[3];
        prepareScroll(versionRow);
        pages[3] = new MenuPage();
        game.addPage(pages[3]);
        game.registerPage(pages[3]);
        pages[3].labelId = game.addLabel(pages[3], game.getText(21));
        game.moveRow(pages[3], textHeight, 143);
        pages[3].scrollId = game.addScrollText(pages[3], versionRow, 26, 143, scrollX, textHeight);
        pages[3].upArrowId = game.addButton(pages[3],57, 0,  screenWidth-26-arrowWidth,  143,400);
        pages[3].downArrowId = game.addButton(pages[3],57, 1,  screenWidth-26-arrowWidth,  textHeight+143-footHeight,400);
    }

    /**
     * A title row at 143 and, one row below it, two scrolling columns five units tall: time at x
     * 26 and date starting at half the screen width plus 26.
     */
    private void buildHighScorePage() {
        int lineHeight = game.getUnit(0);
        int textHeight = lineHeight * 5;
        final int rowHeight = computeRowHeight();
        int arrowWidth = verticalArrows.getFrame(0)[2];
        final int footHeight = verticalArrows.getFrame(0)[3];
        pages[5] = new MenuPage();
        game.addPage(pages[5]);
        game.registerPage(pages[5]);
        pages[5].labelId = game.addLabel(pages[5], game.getText(21));
        game.moveRow(pages[5], lineHeight * 7, 143);
        
        String title = game.getText(2);
        pages[5].infoTextId = pages[5].addTextItemLayered(game, title, 0, screenWidth / 2, 143, screenWidth, rowHeight, 17, 110);
        pages[5].timeTextId = game.addScrollText(pages[5], timeRow, 26, rowHeight + 143, scrollX, textHeight);
        pages[5].dateTextId = game.addScrollText(pages[5], dateRow,26  + screenWidth/2, rowHeight + 143, scrollX, textHeight);
        
        pages[5].upArrowId = game.addButton(pages[5],57, 0,  screenWidth-26-arrowWidth,  rowHeight+143,400);
        pages[5].downArrowId = game.addButton(pages[5],57, 1,  screenWidth-26-arrowWidth,  rowHeight+143+textHeight-footHeight,400);
    }

    /**
     * Builds the settings list by hand instead of through layoutItems, so each text gets a label
     * that shows its current state and the layered variant with layer 100.
     */
    private void buildMenuPage() {
        final int rowHeight = computeRowHeight();
        final int favoriteId = 7;
        final int downloadId = 89;
        int favoriteIndex = -1;
        int downloadIndex = -1;
        int positionY = 0;
        final int rowWidth = game.getWidth(20);

        pages[6] = new MenuPage();
        game.addPage(pages[6]);
        game.registerPage(pages[6]);
        pages[6].labelId = game.addLabel(pages[6], game.getText(12));
        pages[6].valueId = game.addValue(pages[6], game.getText(11));
        pages[6].keys = ITEMS_D;

        for (int index = 0; index < pages[6].keys.length; index++) {
            if (pages[6].keys[index] == favoriteId) {
                favoriteIndex = index;
            }
        }
        // removeAt needs an index inside the array. If an id were missing, the index would stay -1
        // and the copy would overrun the shorter result.
        pages[6].keys = removeAt(pages[6].keys, favoriteIndex);

        for (int index = 0; index < pages[6].keys.length; index++) {
            if (pages[6].keys[index] == downloadId) {
                downloadIndex = index;
            }
        }
        pages[6].keys = removeAt(pages[6].keys, downloadIndex);

        final int capacity = pages[6].keys.length;	
        pages[6].visibleIds = new int[capacity > 5 ? 5 : capacity];
        pages[6].textIds = new int[pages[6].keys.length];

        layoutItemsCentered(6);

        // Entries that toggle show their state as of build time. activateItem, refreshSettings and
        // refreshFavorite build the same strings again when the state changes, so a wording
        // change must be made in every place.
        for (int index = 0; index < pages[6].keys.length; index++) {
            final int instanceId = pages[6].keys[index];
            String label = game.getText(instanceId);
            if (instanceId == favoriteId) {
                if (game.isFavorite()) {
                    label = new StringBuffer().append(game.getText(56)).append(" ").append(game.getText(10)).toString();
                } else {
                    label = game.getText(57);
                }
            }
            if (pages[6].keys[index] == 25) {
                if (game.flags.isSoundOn()) {
                    label = game.getText(38);
                } else {
                    label = game.getText(39);
                }
            }
            if (pages[6].keys[index] == 48) {
                label = new StringBuffer().append(game.getText(instanceId)).append(" ").append(game.getText(dialogIds[game.flags.getLanguage()])).toString();
            }
            if (pages[6].keys[index] == 59) {
                if (game.flags.isMusicOn()) {
                    label = new StringBuffer().append(game.getText(59)).append(" ").append(game.getText(9)).toString();
                } else {
                    label = new StringBuffer().append(game.getText(59)).append(" ").append(game.getText(10)).toString();
                }
            }
            if (pages[6].keys[index] == 79) {
                if (game.isEffectOn()) {
                    label = new StringBuffer().append(game.getText(79)).append(" ").append(game.getText(9)).toString();

                } else {
                    label = new StringBuffer().append(game.getText(79)).append(" ").append(game.getText(10)).toString();
                }

            }

            if (pages[6].keys[index] == 89) {
                label = new StringBuffer().append(game.getText(89)).append(" ").append(0).append("%").toString();
            }
            
            // Texts start one row apart from y 143, and layoutVisible later moves the shown ones
            // into the window. All rows get the row image width, game.getWidth(20).
            pages[6].textIds[index] = pages[6].addTextItemLayered(game, label, 0, screenWidth / 2, positionY + 143, screenWidth, rowHeight, 0x11, 100);
            pages[6].setItemWidth(pages[6].textIds[index], rowWidth);
            pages[6].registerItem(pages[6].textIds[index]);
            positionY += rowHeight;
        }
    }

    /**
     * The question pages (quit, change, reset, defaults, new game) each put one wrapped question
     * row at half of GameEngine.height, sized to the row's own height.
     */
    private void buildQuitPage() {
        int lineHeight = game.getRowHeight(quitQuestionRow);
        pages[7] = new MenuPage();
        game.addPage(pages[7]);
        game.registerPage(pages[7]);
        pages[7].labelId = game.addLabel(pages[7], game.getText(19));
        pages[7].valueId = game.addValue(pages[7], game.getText(20));
        game.moveRow(pages[7], lineHeight, GameEngine.height / 2);
        game.addScrollText(pages[7], quitQuestionRow, 26, GameEngine.height / 2, scrollX, lineHeight);
    }

    /**
     * Five character slots of the width of "W" are centered on the screen. Example: width 240 and
     * a 10 wide "W" give posX 95, slots at 95 to 135, the right arrow at 155 and the left arrow at
     * 85 minus the arrow width.
     */
    private void buildCharPage() {
        final int rowHeight = computeRowHeight();
        int charWidth = game.measureText("W", 0);
        int lineHeight = game.getUnit(0);
        int posY = 143 + (lineHeight << 2);
        int posX = (screenWidth >> 1) - (charIndices.length * charWidth >> 1);
        int footHeight = verticalArrows.getFrame(0)[3];
        int headWidth = horizontalArrows.getFrame(0)[2];
        pages[11] = new MenuPage();
        game.addPage(pages[11]);
        game.registerPage(pages[11]);
        pages[11].labelId = game.addLabel(pages[11], game.getText(21));
        pages[11].valueId = game.addValue(pages[11], "A>a");
        game.moveRow(pages[11], rowHeight * 5, 143);
        
        // The caption and the slot number sit on the same line, half a row above the first row
        // below 143 and 3 lower.
        pages[11].addTextItemLayered(game, game.getText(15), 0, charWidth * 3, 143 -(rowHeight>>1)+3+rowHeight, screenWidth, screenHeight, 20, 100);
        pages[11].slotTextId = pages[11].addTextItemLayered(game, String.valueOf(game.flags.getSlot()), 0, (screenWidth >> 1)+24, 143 -(rowHeight>>1)+3+rowHeight, screenWidth, screenHeight, 20, 100);
        
        pages[11].upArrowId = game.addButton(pages[11],57, 0,   posX-1,        posY-lineHeight-footHeight,400);
        pages[11].downArrowId = game.addButton(pages[11],57, 1,   posX-1,        posY+(lineHeight<<1)+3,400);

        pages[11].leftArrowId = game.addButton(pages[11],58, 0,  posX-headWidth-charWidth,  posY,400);
        pages[11].rightArrowId = game.addButton(pages[11],58, 1,  posX+(charIndices.length+1)*charWidth,  posY,400);

        pages[11].charSlotIds = new int[charIndices.length];
        for (int slot = 0; slot < charIndices.length; slot++) {
            pages[11].charSlotIds[slot] = pages[11].addTextItemLayered(game, "", 0, posX + slot * charWidth, posY, charWidth, lineHeight, 0x14, 100);
        }
    }

    private void buildChangePage() {
        int lineHeight = game.getRowHeight(changeQuestionRow);
        pages[12] = new MenuPage();
        game.addPage(pages[12]);
        game.registerPage(pages[12]);
        pages[12].labelId = game.addLabel(pages[12], game.getText(19));
        pages[12].valueId = game.addValue(pages[12], game.getText(20));
        game.moveRow(pages[12], lineHeight, GameEngine.height / 2);
        game.addScrollText(pages[12], changeQuestionRow, 26, GameEngine.height / 2, scrollX, lineHeight);
    }

    /**
     * The list of choices gets an image per ITEMS_J entry, centered and 10 from the top.
     * refreshList shows only the image at pages[13].selected, so ITEMS_J needs an entry for every
     * row of ITEMS_E.
     */
    private void buildListPage() {
        pages[13] = new MenuPage();
        game.addPage(pages[13]);
        pages[13].labelId = game.addLabel(pages[13], game.getText(21));
        pages[13].valueId = game.addValue(pages[13], game.getText(11));
        pages[13].keys = ITEMS_E;
        pages[13].textIds = new int[ITEMS_E.length];
        pages[13].pickIds = new int[ITEMS_J.length];
        layoutItemsCentered(13);
        
        layoutItems(13);
    	for (int index = 0; index < ITEMS_J.length; index++) {
    		int instanceId = ITEMS_J[index];
            int imageWidth = game.getWidth(instanceId);
            int imageHeight = game.getHeight(instanceId);
            int posX = (screenWidth - imageWidth) / 2;
            pages[13].pickIds[index] = pages[13].addImageItem(game,instanceId, posX, 10, imageWidth, imageHeight, 20, 100);
        }
    }

    private void buildResetPage() {
        int lineHeight = game.getRowHeight(resetQuestionRow);
        pages[15] = new MenuPage();
        game.addPage(pages[15]);
        game.registerPage(pages[15]);
        pages[15].labelId = game.addLabel(pages[15], game.getText(19));
        pages[15].valueId = game.addValue(pages[15], game.getText(20));
        game.moveRow(pages[15], lineHeight, GameEngine.height / 2);
        game.addScrollText(pages[15], resetQuestionRow, 26, GameEngine.height / 2, scrollX, lineHeight);
    }

    /**
     * Two entries. The label of id 63 reflects flags.turnLeft at build time, and other ids use
     * their own text.
     */
    private void buildKeysPage() {
        final int lineHeight = computeRowHeight();
        int posY = 0;
        final int width = game.getWidth(20);

        pages[16] = new MenuPage();
        game.addPage(pages[16]);
        game.registerPage(pages[16]);
        pages[16].labelId = game.addLabel(pages[16], game.getText(12));
        pages[16].valueId = game.addValue(pages[16], game.getText(11));
        pages[16].keys = ITEMS_F;
        pages[16].textIds = new int[ITEMS_F.length];

        final int itemCount = pages[16].keys.length;
        pages[16].visibleIds = new int[itemCount > 5 ? 5 : itemCount];
        layoutItemsCentered(16);

        for (int index = 0; index < pages[16].keys.length; ++index) {
            String caseName = game.getText(pages[16].keys[index]);
            if (ITEMS_F[index] == 63) {
                if (game.flags.turnLeft) {
                    caseName = game.getText(66);
                } else {
                    caseName = game.getText(65);
                }
            }
            pages[16].textIds[index] = pages[16].addTextItemLayered(game, caseName, 0, screenWidth / 2, posY + 143, screenWidth, lineHeight, 0x11, 100);
            pages[16].setItemWidth(pages[16].textIds[index], width);
            pages[16].registerItem(pages[16].textIds[index]);
            posY += lineHeight;
        }
    }

    /**
     * Each row starts as its label plus the OPTION_VALUES entry at the same index. refreshOptions
     * rewrites the rows from optionTable when the page is set up.
     */
    private void buildKeyAssignPage() {
        final int lineHeight = computeRowHeight();
        int posY = 0;
        final int width = game.getWidth(20);
        pages[17] = new MenuPage();
        game.addPage(pages[17]);
        game.registerPage(pages[17]);
        pages[17].valueId = game.addValue(pages[17], game.getText(11));
        pages[17].keys = ITEMS_I;
        pages[17].textIds = new int[ITEMS_I.length];
        int itemCount = pages[17].keys.length;
        itemCount = itemCount > 5 ? 5 : itemCount;
        pages[17].visibleIds = new int[itemCount];
        layoutItemsCentered(17);
        for (int index = 0; index < pages[17].keys.length; index++) {
            String content = new StringBuffer().append(game.getText(pages[17].keys[index])).append(" ").append(GameData.OPTION_VALUES[index]).toString();
            pages[17].textIds[index] = pages[17].addTextItemLayered(game, content, 0, screenWidth / 2, posY + 143, screenWidth, lineHeight, 0x11, 100);
            pages[17].setItemWidth(pages[17].textIds[index], width);
            pages[17].registerItem(pages[17].textIds[index]);
            posY += lineHeight;
        }
    }

    private void buildDefaultsPage() {
        int lineHeight = game.getRowHeight(defaultsQuestionRow);
        pages[18] = new MenuPage();
        game.addPage(pages[18]);
        game.registerPage(pages[18]);
        pages[18].labelId = game.addLabel(pages[18], game.getText(80));
        pages[18].valueId = game.addValue(pages[18], game.getText(11));
        game.moveRow(pages[18], lineHeight, GameEngine.height / 2);
        game.addScrollText(pages[18], defaultsQuestionRow, 26, GameEngine.height / 2, scrollX, lineHeight);
    }

    private void buildNewGamePage() {
        final int lineHeight = game.getRowHeight(newGameQuestionRow);
        pages[19] = new MenuPage();
        game.addPage(pages[19]);
        game.registerPage(pages[19]);
        pages[19].labelId = game.addLabel(pages[19], game.getText(19));
        pages[19].valueId = game.addValue(pages[19], game.getText(20));
        game.moveRow(pages[19], lineHeight, GameEngine.height / 2);
        game.addScrollText(pages[19], newGameQuestionRow, 26, GameEngine.height / 2, scrollX, lineHeight);
    }
    
    private void buildTipsPage() {
        int textHeight = game.getUnit(0) * 7;
        int arrowWidth = verticalArrows.getFrame(0)[2];
        int footHeight = verticalArrows.getFrame(0)[3];
        prepareScroll(tipsRow);
        pages[20] = new MenuPage();
        game.addPage(pages[20]);
        game.registerPage(pages[20]);
        pages[20].labelId = game.addLabel(pages[20], game.getText(21));
        game.moveRow(pages[20], textHeight, 143);
        pages[20].scrollId = game.addScrollText(pages[20], tipsRow, 26, 143, scrollX, textHeight);
        pages[20].upArrowId = game.addButton(pages[20],57, 0,  screenWidth-26-arrowWidth,  143,400);
        pages[20].downArrowId = game.addButton(pages[20],57, 1,  screenWidth-26-arrowWidth,  textHeight+143-footHeight,400);
    }

    /**
     * Integer math on the text unit. Example: unit 12 gives 12 + 720 / 100 = 12 + 7 = 19, and unit
     * 10 gives 16.
     */
    private int computeRowHeight() {
        int textHeight = game.getUnit(0);
        return textHeight+ ((textHeight * 60) / 100);
    }

    /**
     * Creates one text per key, one row apart from y 145, and sizes visibleIds for a window of at
     * most 5. Later layoutVisible shows and positions only the rows in that window.
     */
    private void layoutItems(int index) {
        final int rowHeight = computeRowHeight();
        int posY = 2;
        final int width = game.getWidth(20);
        final int height = game.getHeight(20);
        pages[index].textIds = new int[pages[index].keys.length];
        for (int slot = 0; slot < pages[index].keys.length; slot++) {
            String caseName = game.getText(pages[index].keys[slot]);
            pages[index].textIds[slot] = pages[index].addTextItem(game, caseName, 0, screenWidth / 2, posY + 143, screenWidth, rowHeight, 0x11);
            pages[index].setItemWidth(pages[index].textIds[slot], width);
            pages[index].setItemHeight(pages[index].textIds[slot], height);
            pages[index].registerItem(pages[index].textIds[slot]);
            posY += rowHeight;
        }
        int visibleCount = pages[index].keys.length;
        visibleCount = visibleCount > 5 ? 5 : visibleCount;
        pages[index].visibleIds = new int[visibleCount];
    }

    /**
     * Creates the background row images, at most 5, from y 141. The middle row uses image 21 and
     * carries the cursor button; the others use image 20.
     */
    private void layoutItemsCentered(int index) {
        int posY = -2;
        final int rowHeight = computeRowHeight();
        final int width = game.getWidth(20);
        final int height = game.getHeight(20);
        int itemCount = pages[index].keys.length;
        itemCount = itemCount > 5 ? 5 : itemCount;
        pages[index].rowIds = new int[itemCount];

        // the middle row is drawn highlighted and carries the cursor
        int middleRow = itemCount / 2;
        // With an even count the middle moves up one: 4 rows give index 1 and 2 rows give 0.
        // layoutVisible uses the same offset, so the selected entry always lands on this row.
        if (itemCount > 1 && itemCount % 2 == 0) {
            middleRow--;
        }
        
        int instanceID;
        
        for (int slot = 0; slot < itemCount; slot++) {
        	instanceID = 20;
            if (slot == middleRow) {
                instanceID = 21;
            }
            pages[index].rowIds[slot] = pages[index].addImageItem(game, instanceID, screenWidth / 2, posY + 143, game.getWidth(instanceID), game.getHeight(instanceID), 0x11, 100);
            
            if (slot == middleRow) {
                pages[index].cursorId = game.addButton(pages[index], 70, 0, screenWidth / 2 +1, posY + 143 + height / 2 , 100);
            }
            pages[index].setItemWidth(pages[index].rowIds[slot], width);
            pages[index].setItemHeight(pages[index].rowIds[slot], height);
            pages[index].registerItem(pages[index].rowIds[slot]);
            posY += rowHeight;
        }
    }

    /**
     * For each row, finds the optionTable entry whose key matches that row's SELECTABLE_KEYS entry
     * and looks up the position of its value in SELECTABLE_KEYS. A value of 0 shows as the label
     * followed by " _", otherwise the matching OPTION_VALUES entry follows the label.
     */
    private void refreshOptions() {
        int selectedIndex = -1;
        for (int keyIndex = 0; keyIndex < itemCount(); keyIndex++) {
            for (int row = 0; row < optionTable.length; row++) {
                if (optionTable[row][0] == GameData.SELECTABLE_KEYS[keyIndex]) {
                    for (int optionIndex = 0; optionIndex < GameData.SELECTABLE_KEYS.length; optionIndex++) {
                        if (GameData.SELECTABLE_KEYS[optionIndex] == optionTable[row][1]) {
                            selectedIndex = optionIndex;
                        }
                    }
                    if (optionTable[row][1] == 0) {
                        selectedIndex = -1;
                    }
                }
            }
            if (selectedIndex == -1) {
                setTextAt(currentPage(), keyIndex, new StringBuffer().append(game.getText(GameData.OPTION_LABELS[keyIndex])).append(" _").toString());
            } else {
                setTextAt(currentPage(), keyIndex, new StringBuffer().append(game.getText(GameData.OPTION_LABELS[keyIndex])).append(" ").append(GameData.OPTION_VALUES[selectedIndex]).toString());
            }
        }
    }

    /**
     * Example: {1, 0, 51, 2, 6, 52} becomes {1, 0, 51, 2, 6}.
     */
    private static int[] withoutLast(int[] table) {
        return removeAt(table, table.length - 1);
    }

    /**
     * Returns a new array one shorter, copying every element except the one at index in its
     * original order.
     */
    private static int[] removeAt(int[] source, int index) {
        int[] result = new int[source.length - 1];
        int cursor = 0;
        for (int row = 0; row < source.length; row++) {
            if (row != index) {
                result[cursor++] = source[row];
            }
        }
        return result;
    }

    /**
     * Treats null as an empty string before writing the label and value texts.
     */
    private static void setTexts(MenuPage page, String first, String second) {
        if (first == null) {
            first = "";
        }
        if (second == null) {
            second = "";
        }
        page.setText(page.labelId, first);
        page.setText(page.valueId, second);
    }

    private static void setText(MenuPage page, int textId, String content) {
        page.setText(textId, content);
    }

    /**
     * row indexes textIds, not the item id itself.
     */
    private static void setTextAt(MenuPage page, int row, String content) {
        page.setText(page.textIds[row], content);
    }

    /**
     * Rebuilds the visible window, shows only the choice image of pages[13], refreshes every text
     * of the current page and highlights its cursor. The image step runs once buildListPage has
     * created pickIds, whatever page is current.
     */
    private void refreshList() {
        if (currentPage().textIds != null) {
            layoutVisible();
            if (pages[13].pickIds != null) {
                for (int row = 0; row < pages[13].pickIds.length; row++) {
                    setFlagShown(row, false);
                }
                setFlagShown(pages[13].selected, true);
            }
            MenuPage page = currentPage();
            for (int row = 0; row < page.textIds.length; row++) {
                page.items[page.textIds[row]].refresh();
            }
            currentPage().items[currentPage().cursorId].highlight();
        }
    }

    private void setItemShown(int index, boolean shown) {
        currentPage().setVisible(currentPage().textIds[index], shown);
    }

    private void setFlagShown(int index, boolean shown) {
        pages[13].setVisible(pages[13].pickIds[index], shown);
    }

    /**
     * Hides every text, then shows a window of min(5, count) rows around the selection, wrapping
     * past either end, and stacks the shown rows one row apart from y 145.
     */
    private void layoutVisible() {
        if (itemCount() > 0) {
            for (int index = 0; index < itemCount(); index++) {
                setItemShown(index, false);
            }
            int visibleCount = 5 < itemCount() ? 5 : itemCount();
            int half = visibleCount / 2;
            int visibleIndex = 0;
            int first = half;
            // Example: 9 rows with row 0 selected give a window of 5 from -2 to 2, which maps to
            // rows 7, 8, 0, 1, 2. With 4 rows the window runs from one before the selection to two
            // after it.
            if (visibleCount > 1 && visibleCount % 2 == 0) {
                first--;
            }
            // the visible window wraps around the ends of the list
            for (int index = currentPage().selected - first; index <= currentPage().selected + half; index++) {
                int mappedIndex = index;
                if (index < 0) {
                    mappedIndex = itemCount() + index;
                } else if (index > itemCount() - 1) {
                    mappedIndex = index - itemCount();
                }
                setItemShown(mappedIndex, true);
                if (currentPage().visibleIds != null && visibleIndex < currentPage().visibleIds.length) {
                    currentPage().visibleIds[visibleIndex++] = mappedIndex;
                }
            }
            int lineHeight = computeRowHeight();
            int cursorY = 2;
            int startIndex = currentPage().selected - first;
            int endIndex = currentPage().selected + half;
            for (int index = startIndex; index <= endIndex; index++) {
                int mappedIndex = index;
                if (index < 0) {
                    mappedIndex = itemCount() + index;
                } else if (index > itemCount() - 1) {
                    mappedIndex = index - itemCount();
                }
                if (currentPage().items[currentPage().textIds[mappedIndex]].isShown()) {
                    currentPage().setRowY(currentPage().textIds[mappedIndex], cursorY + 143);
                    cursorY += lineHeight;
                }
            }
        }
    }

    /**
     * Moves the current page's single scroll text to the given offset.
     */
    private void moveScrollPos(int targetX) {
        currentPage().setPos(currentPage().scrollId, targetX);
    }

    /**
     * Used by the page with two columns, so the time and date texts move together.
     */
    private void moveScrollToAll(int targetX) {
        currentPage().setPos(currentPage().timeTextId, targetX);
        currentPage().setPos(currentPage().dateTextId, targetX);
    }

    private void moveRowTo(int rowId) {
        currentPage().setTextBlock(currentPage().scrollId, rowId);
    }

    /**
     * The up arrow shows when a whole step back toward 0 is possible, and the down arrow when a
     * whole step toward scrollMinX is. Example: minimum -70 and step 20 show only the down arrow
     * at 0 and only the up arrow at -60.
     */
    private void updateArrows() {
        if (scrollX + scrollStep <= 0) {
            currentPage().setVisible(currentPage().upArrowId, true);
        } else {
            currentPage().setVisible(currentPage().upArrowId, false);
        }
        if (scrollX - scrollStep >= scrollMinX) {
            currentPage().setVisible(currentPage().downArrowId, true);
        } else {
            currentPage().setVisible(currentPage().downArrowId, false);
        }
    }

    /**
     * The up arrow shows while the level is below 9, and the down arrow while it is above 1.
     */
    private void updateRangeArrows() {
        if (game.flags.getLevel() < 9) {
            currentPage().setVisible(currentPage().upArrowId, true);
        } else {
            currentPage().setVisible(currentPage().upArrowId, false);
        }
        if (game.flags.getLevel() > 1) {
            currentPage().setVisible(currentPage().downArrowId, true);
        } else {
            currentPage().setVisible(currentPage().downArrowId, false);
        }
    }

    /**
     * Hides every track icon and then shows the one for currentIndex.
     */
    private void updateTrackSelection() {
        for (int index = 0; index < pages[10].trackIconIds.length; index++) {
            pages[10].items[pages[10].trackIconIds[index]].setShown(false);
        }
        pages[10].items[pages[10].trackIconIds[currentIndex]].setShown(true);
    }

    /**
     * Relabels the row holding key 7 on the current page, using the same two strings as
     * buildMenuPage. If pages[6].keys has no 7, no row changes.
     */
    private void refreshFavorite() {
        String label;
        for (int index = 0; index < pages[6].keys.length; index++) {
            if (pages[6].keys[index] == 7) {
                if (game.isFavorite()) {
                    label = new StringBuffer().append(game.getText(56)).append(" ").append(game.getText(10)).toString();
                } else {
                    label = game.getText(57);
                }
                setTextAt(currentPage(), index, label);
            }
        }
    }

    /**
     * Adds new time and date rows with the current text and swaps them into the two column items
     * of the current page.
     */
    private void updateDateTexts() {
        int textWidth = screenWidth - 52;
        timeRow = game.addText(game.getTimeText(), textWidth, "\n");
        dateRow = game.addText(game.getDateText(), textWidth, "\n");
        setPosOf(currentPage().timeTextId, timeRow);
        setPosOf(currentPage().dateTextId, dateRow);
    }

    private void setPosOf(int itemId, int rowId) {
        currentPage().setTextBlock(itemId, rowId);
    }

    /**
     * Writes the current character into every slot from its column's case table, and updates the
     * shown slot number. The blink counter advances only for the cursor column.
     */
    private void refreshCharSlots() {
        pages[11].setText(pages[11].slotTextId, String.valueOf(game.flags.getSlot()));
        for (int slot = 0; slot < charIndices.length; slot++) {
            if (slot == cursorColumn && blinkOn) {
                if (caseFlags[slot] == 1) {
                    setText(pages[11], pages[11].charSlotIds[slot], new StringBuffer().append(GameData.CHARS_UPPER[charIndices[slot]]).append("").toString());
                } else {
                    setText(pages[11], pages[11].charSlotIds[slot], new StringBuffer().append(GameData.CHARS_LOWER[charIndices[slot]]).append("").toString());
                }
                // blinkOn flips once repeatCounter passes maxRepeat. The reset to -1 followed by
                // the increment restarts the count at 0, so with maxRepeat 10 the flip comes every
                // 12 calls.
                if (repeatCounter > maxRepeat) {
                    blinkOn = !blinkOn;
                    repeatCounter = -1;
                }
                repeatCounter++;
                continue;
            }
            if (slot == cursorColumn && !blinkOn) {
                if (caseFlags[slot] == 1) {
                    setText(pages[11], pages[11].charSlotIds[slot], new StringBuffer().append(GameData.CHARS_UPPER[charIndices[slot]]).append("").toString());
                } else {
                    setText(pages[11], pages[11].charSlotIds[slot], new StringBuffer().append(GameData.CHARS_LOWER[charIndices[slot]]).append("").toString());
                }
                if (repeatCounter > maxRepeat) {
                    blinkOn = !blinkOn;
                    repeatCounter = -1;
                }
                repeatCounter++;
                continue;
            }
            if (slot != cursorColumn) {
                if (caseFlags[slot] == 1) {
                    setText(pages[11], pages[11].charSlotIds[slot], new StringBuffer().append(GameData.CHARS_UPPER[charIndices[slot]]).append("").toString());
                } else {
                    setText(pages[11], pages[11].charSlotIds[slot], new StringBuffer().append(GameData.CHARS_LOWER[charIndices[slot]]).append("").toString());
                }
            }
        }
    }

    /**
     * caseFlipped is one flag for the whole entry, but only the cursor column's case is written.
     * Example: flipping in column 0 makes it lower case, and a later flip in column 1 makes column
     * 1 upper case. The slot text changes on the next refreshCharSlots.
     */
    private void toggleCase() {
        caseFlipped = !caseFlipped;
        if (caseFlipped) {
            caseFlags[cursorColumn] = 0;
            setTexts(pages[11],game.getText(21),"a>A");
        } else {
            caseFlags[cursorColumn] = 1;
            setTexts(pages[11],game.getText(21),"A>a");
        }
    }

    /**
     * Puts the up/down arrows over the cursor column and hides the left or right arrow at the
     * first or last column.
     */
    private void layoutCursor() {
        int charWidth = game.measureText("W", 0);
        int posX = (screenWidth >> 1) - (charIndices.length * charWidth >> 1);
        pages[11].setX(pages[11].upArrowId, posX + cursorColumn * charWidth);
        pages[11].setX(pages[11].downArrowId, posX + cursorColumn * charWidth);
        if (cursorColumn == 0) {
            pages[11].setVisible(pages[11].leftArrowId, false);
        } else {
            pages[11].setVisible(pages[11].leftArrowId, true);
        }
        if (cursorColumn == charIndices.length - 1) {
            pages[11].setVisible(pages[11].rightArrowId, false);
        } else {
            pages[11].setVisible(pages[11].rightArrowId, true);
        }
    }
}
