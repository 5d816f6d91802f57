/*
 * Serves a menu screen: it turns soft-key and message-box action ids into purchases, upgrades,
 * mission and level choices, billing calls and view changes. It also provides static drawing
 * helpers for the loading-tip panel, progress bars, outlined text, digit sprites, fades and bars.
 * The purchase and upgrade paths read prices from GameState tables, take medals, record ownership
 * or levels, and then open a modal MessageBox whose id reports the outcome. Static fields such as
 * unlockFlags, upgradeState, archiveIndex, the fade pair and the cached line breaks carry state
 * between calls and instances. loadTip must run before drawTipPanel, because the panel draws the
 * helpLines that loadTip fills.
 */
package app.ui;

import effects.EffectPool;
import engine.core.display.GameCanvas;
import engine.core.display.MessageBox;
import engine.core.display.Sound;
import engine.core.display.TextLayout;
import engine.core.effect.SpriteDrawer;
import engine.core.image.ImageLoader;
import engine.core.text.TextRenderer;
import app.BattleScene;
import app.Game;
import st.data.Tips;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Scene {
    private static final int ID_ACTION_UPGRADE   = 6;
    private static final int ID_ACTION_UPGRADE1  = 3;
    private static final int ID_SOFTKEY_EFFECT   = 25;
    private static final int ID_ACTION_CONT      = 18;
    private static final int ID_ACTION_START10         = 15;
    private static final int ID_ACTION_START     = 20;
    private static final int ID_MSGBOX_BUY_CONFIRM  = 1;
    private static final int ID_MSGBOX_BUY_CONFIRM2 = 4;
    private static final int ID_MSGBOX_BUY_CONFIRM3 = 19;
    private static final int ID_MSGBOX_BUY_SELECT   = 2;
    private static final int ID_MSGBOX_BUY_SELECT2  = 5;
    private static final int ID_MSGBOX_UPGRADE_WAIT   = 7;
    private static final int ID_MSGBOX_ACHIEVE   = 13;
    private static final int ID_MSGBOX_UPGRADE_CONFIRM = 9;

    private Game game;
    private GameState gameState;
    public static int viewMode = 1;
    /**
     * Entries 2 and 3 act as progress markers that move from 1 to 2: entry 2 after a second plane
     * in set 0 is unlocked, entry 3 after the first successful upgrade.
     */
    public static byte[] unlockFlags = new byte[4];
    /**
     * Any non-zero value lets onUpgradeRequest check for the fully-upgraded toast.
     */
    public static byte upgradeState = 0;
    public static boolean[] featureFlags = new boolean[5];
    private int currentSelection;
    private static boolean missionRequested;
    private static int missionLevel;
    private static boolean tutorialMode;
    private static boolean returnToRecords;
    private int[] itemOffsets = {21, 71, 96, 90, 92};
    private boolean listOpen;
    private int scrollOffset;
    private int planeSlot;
    private int selectedTab;
    private static int lastSelection;
    private LevelSlot[] slots;
    private int selectedSlot;
    /**
     * Index of the achievement being shown; ID_MSGBOX_ACHIEVE advances it and compares it with
     * achieveCount.
     */
    public static int archiveIndex;
    public static int archiveScroll;
    private boolean messageShown;
    private static int helpIndex;

    /**
     * Puts BattleScene in state 1, loads stage 1 and flags the effect pool for reload.
     */
    private void startGame() {
      BattleScene.currentState = 1;
      game.loadStage(1, true);
      EffectPool.reload = true;
    }
    /**
     * Effect 7 plays for every id, known or not, so an unknown id only produces the click sound.
     * Id 14 does something only in game mode 6, where it applies the current combo count as a
     * bonus.
     */
    public final void handleAction(int id) {
        Sound.playEffect(7);
        switch (id) {
        case GameScreen.ID_ACTION_UPGRADE1:
        case GameScreen.ID_ACTION_UPGRADE:
          onUpgradeRequest();
          return;
        case 14:
          if (Game.mode == 6) {
              Game.applyBonus(BattleScene.comboCount);
          }
          return;
        case GameScreen.ID_ACTION_START10:
          Game.quit();
          break;
        case GameScreen.ID_ACTION_CONT:
          BattleScene.game.resumePlay();
          return;
        case GameScreen.ID_ACTION_START:
          startGame();
          return;
        case GameScreen.ID_SOFTKEY_EFFECT:
          Sound.playMusic(21);
          return;
        default:
          break;
        }
    }
    /**
     * Both conditions must hold: upgradeState is non-zero and the game state is not locked.
     * showMaxLevelMessage then adds its own once-only and fully-upgraded checks.
     */
    private void onUpgradeRequest() {
        if (upgradeState != 0 && !gameState.isLocked()) {
            showMaxLevelMessage();
        }
    }
      /**
       * Draws the same icon four times at (x, y), anchored bottom-right (40), bottom-left (36),
       * top-right (24) and top-left (20). The four copies, passed through the GameCanvas transform
       * helpers, meet at that point.
       */
      private static void drawBadge(Graphics g, int x, int y) {
        Image image = UiAssets.menuIcons.getImage(0);
        g.drawImage(image, x, y, 40);
        GameCanvas.drawMirrored(image, x, y, 36);
        GameCanvas.drawFlipped(image, x, y, 24);
        GameCanvas.drawRotated(image, x, y, 20, 1);
      }
    public final void handleMenuAction(int actionId) {
    Sound.playEffect(7);
    switch (actionId) {
        case GameScreen.ID_MSGBOX_BUY_CONFIRM2:
        case GameScreen.ID_MSGBOX_BUY_CONFIRM:
        case GameScreen.ID_MSGBOX_BUY_CONFIRM3:
            {
                // The plane-buy id prices the plane on selectedTab. The other confirm ids price an
                // upgrade slot: planeSlot 0–2 index hpPrices, and 3 upwards index spPrices at
                // planeSlot minus 3.
                int price;
                if (actionId == GameScreen.ID_MSGBOX_BUY_CONFIRM) {
                    price = GameState.planePrices[this.selectedTab];
                } else {
                    if (planeSlot < 3)
                        price = GameState.hpPrices[planeSlot];
                    else
                        price = GameState.spPrices[planeSlot - 3];
                    // upgrades are discounted by the given percentage
                    price = price * (100 - gameState.discount()) / 100;
                }
              // Worked example of the discount: price 199 with discount 15 gives 199*85/100 = 169,
              // because the integer division truncates. A balance exactly equal to the price is
              // enough and leaves zero medals.
              if (gameState.getMedals() >= price)
                {
                    System.out.println("medal front : " + gameState.getMedals());
                  gameState.setMedals(gameState.getMedals() - price);
                    System.out.println("need : " + price);
                    System.out.println("medal back : " + gameState.getMedals());
                  // The plane purchase returns here, so none of the upgrade code below runs for
                  // it. It marks the plane owned, may advance unlock flag 2, and then shows box 3
                  // with sound 8.
                  if (actionId == GameScreen.ID_MSGBOX_BUY_CONFIRM)
                  {
                    gameState.setPlaneOwned(gameState.currentPlane(), this.selectedTab, true);
                    if (unlockFlags[2] == 1) {
                        updateUnlocks();
                    }
                    showMissionText();
                      MessageBox.modal = true;
                      MessageBox.show(3, 155, 170, null, null);
                    Sound.playEffect(8);
                    return;
                  }
                    // The stored level is the slot index plus one. For example, planeSlot 4 is SP
                    // slot 1 and is saved as level 2. After the level is set, the plane's total HP
                    // or SP is reapplied.
                    if (planeSlot < 3)
                    {
                        gameState.setHpUpgradeState(gameState.currentPlane(), planeSlot, (byte) 2);
                        gameState.setHpLevel(gameState.currentPlane(), planeSlot + 1);
                        gameState.applyHp(gameState.hpFor(gameState.currentPlane()));
                    }
                    else
                    {
                        gameState.setSpUpgradeState(gameState.currentPlane(), planeSlot - 3, (byte) 2);
                        gameState.setSpLevel(gameState.currentPlane(), planeSlot - 3 + 1);
                        gameState.applySp(gameState.spFor(gameState.currentPlane()));
                    }

                    // Only the first successful upgrade moves this flag from 1 to 2.
                    if (unlockFlags[3] == 1) {
                        unlockFlags[3] = 2;
                      }
                    new StringBuffer().append("planeIndex = ").append(gameState.currentPlane()).toString();
                    new StringBuffer().append("hpLevel = ").append(gameState.hpLevel(gameState.currentPlane())).toString();
                    new StringBuffer().append("spLevel = ").append(gameState.spLevel(gameState.currentPlane())).toString();
                  MessageBox.modal = true;
                  MessageBox.show(6, 155, 170, null, null);

                }
              else
              {
                  // When medals fall short, box 2 appears for a plane purchase and box 5 for an
                  // upgrade, and no medals are taken.
                  MessageBox.modal = true;
                  MessageBox.show((actionId == GameScreen.ID_MSGBOX_BUY_CONFIRM) ? 2 : 5, 155, 170, null, null);
              }
            }
          return;
          case GameScreen.ID_MSGBOX_BUY_SELECT:
          case GameScreen.ID_MSGBOX_BUY_SELECT2:
          {
              // Billing starts only when checkPayment(1) approves it, and all sounds stop first.
              if (BattleScene.game.checkPayment(1)) {
                  Sound.stopAll();
                  Game.billing.start(Game.billingId);
              }
          }
          break;
        case GameScreen.ID_ACTION_UPGRADE1:
          // lastSelection is static, so the chosen tab outlives this instance. The tab is then
          // saved as the plane choice for the current plane.
          lastSelection = (this.currentSelection = this.selectedTab);
          gameState.setPlane(gameState.currentPlane(), this.currentSelection);
          onUpgradeRequest();
          return;
        case GameScreen.ID_ACTION_UPGRADE:
          onUpgradeRequest();
          return;
        case GameScreen.ID_MSGBOX_UPGRADE_WAIT:
          // Records the current mission's level and a request flag before switching to view 95.
          missionLevel = gameState.currentMission().getLevel();
          missionRequested = true;
          game.setView(95);
          return;
        case GameScreen.ID_MSGBOX_UPGRADE_CONFIRM: {
          // For example, a slot at level 5 sets the start level to 4 and the level to 5.
          int currentLevel = this.slots[this.selectedSlot].getLevel();
          gameState.setStartLevel(currentLevel - 1);
          gameState.setLevel(currentLevel);
          return;
        }
        case 10:
          Game.billing.cancel();
          return;
        case 11:
          game.resetProgress();
          game.setView(85);
          return;
            case GameScreen.ID_MSGBOX_ACHIEVE: // 成就
                System.out.println("MUI.getArchieveNum = " + achieveCount);
                // With achieveCount 3, the valid indices are 0 to 2. Advancing from 2 to 3 ends
                // the sequence: view 101 goes back, and any other view may show the max-level
                // toast. Otherwise the scroll resets and the next achievement box opens at 320 by
                // 210.
                if (++archiveIndex > achieveCount - 1) {
                if (Game.currentView == 101) {
                    goBack();
                    return;
                }
                showMaxLevelMessage();
                return;
            }
            archiveScroll = 0;
            MessageBox.modal = true;
            MessageBox.show(GameScreen.ID_MSGBOX_ACHIEVE, 320, 210, UiAssets.getString(2), null);
            return;
        case 14:
          // Only view 103 raises the help flag and resets the effect index. Every path through
          // this case goes to view 85.
          if (Game.currentView == 103) {
              Game.helpRequested = true;
              EffectPool.index = 0;
          }
          this.game.setView(85);
          return;
        case GameScreen.ID_ACTION_START10:
          Game.quit();
          return;
        case GameScreen.ID_ACTION_CONT:
          BattleScene.game.restartPlay();
          return;
        case GameScreen.ID_ACTION_START:
            startGame();
            return;
        case GameScreen.ID_SOFTKEY_EFFECT:
          game.setView(201);
          Sound.playMusic(21);
          return;
        default:
          break;
    }
    }
    /**
     * Counts the unlocked entries 0–4 of set 0. It is called only while flag 2 is 1, so the flag
     * moves to 2 once at least two entries are unlocked.
     */
    private void updateUnlocks() {
    int unlockCount = 0;
    for (int index = 0; index < 5; index++) {
      if (gameState.isUnlocked(0, index)) {
        unlockCount++;
      }
    }
    if (unlockCount > 1) {
        unlockFlags[2] = 2;
    }
  }
    /**
     * When returnToRecords is set, the screen goes to view 86 without saving. Otherwise it goes to
     * view 6, puts the battle in state 1 and saves the game state.
     */
    private void goBack() {
    if (returnToRecords)
    {
        this.game.setView(86);
    }
    else
    {
        this.game.setView(6);
      BattleScene.currentState = 1;
        gameState.save();
    }
  }
    /**
     * The toast appears at most once per instance, through the messageShown field, and only after
     * the plane is fully upgraded.
     */
    private void showMaxLevelMessage() {
    if ((messageShown) || (!gameState.isFullyUpgraded())) {
      return;
    }
    MessageBox.showToast("机体已强化至最高！必杀变为<十字风暴>！", 20);
    messageShown = true;
  }
    /**
     * The number of achievements; it bounds archiveIndex in the achievement case.
     */
    public static int achieveCount;
    /**
     * Id 12 writes the medal count back unchanged. Ids 14, 15, 18, 23 and 24 unload UI asset set
     * 1, and every other id does nothing.
     */
    public final void handleAwardAction(int id) {
    switch (id) {
    case 12:
        gameState.setMedals(gameState.getMedals());
        new StringBuffer().append("Medal Num = ").append(gameState.getMedals()).toString();
        return;
    case 14:
    case 15:
    case 18:
    case 23:
    case 24:
        UiAssets.unloadSet(1);
        break;
    default:
        break;
    }
  }
    /**
     * Level index 1 always counts as complete. For mission ids 1 to 24, the mission is complete
     * when the level of the currently indexed level slot equals the mission's level; any other id
     * is never complete. For example, id 5 with mission level 3 is complete when
     * levels()[levelIndex()] is at level 3.
     */
    public final boolean isMissionComplete() {

        if (gameState.levelIndex() == 1)
        {
            return true;
        }
        Team sActiveModelInstance = gameState.currentMission();
        boolean isComplete = false;
        boolean sameMission = gameState.levels()[gameState.levelIndex()].getLevel() == sActiveModelInstance.getLevel();
        System.out.println("level index = "+ gameState.levelIndex());
        System.out.println("mission id  = "+ sActiveModelInstance.getId());
        System.out.println("mission level = "+ sActiveModelInstance.getLevel());
        int mission_id = sActiveModelInstance.getId();
        switch (mission_id) {
        case 1:
            isComplete = sameMission;
            break;
        case 2:
            isComplete = sameMission;
            break;
        case 3:
            isComplete = sameMission;
            break;
        case 4:
            isComplete = sameMission;
            break;
        case 5:
            isComplete = sameMission;
            break;
        case 6:
            isComplete = sameMission;
            break;
        case 7:
            isComplete = sameMission;
            break;
        case 8:
            isComplete =sameMission;
            break;
        case 9:
            isComplete = sameMission;
            break;
        case 10:
            isComplete = sameMission;
            break;
        case 11:
            isComplete = sameMission;
            break;
        case 12:
            isComplete = sameMission;
            break;
        case 13:
            isComplete = sameMission;
            break;
        case 14:
            isComplete = sameMission;
            break;
        case 15:
            isComplete = sameMission;
            break;
        case 16:
            isComplete = sameMission;
            break;
        case 17:
            isComplete = sameMission;
            break;
        case 18:
            isComplete = sameMission;
            break;
        case 19:
            isComplete = sameMission;
            break;
        case 20:
            isComplete = sameMission;
            break;
        case 21:
            isComplete = sameMission;
            break;
        case 22:
            isComplete = sameMission;
            break;
        case 23:
            isComplete = sameMission;
            break;
        case 24:
            isComplete = sameMission;
            break;
        default:
            break;
        }
        new StringBuffer().append("Mission ID : ").append(sActiveModelInstance).append(" complete : ").append(isComplete).toString();
        return isComplete ;
    }
    /**
     * Cache key for lineBreaks. Breaks are recomputed only when the text differs from this value,
     * so the first real text always triggers a computation.
     */
    private static String lastKeyText = "-1";
    private static String[] helpLines;
    private static int lastSlot;
    private static byte[] lineBreaks;
    /**
     * Resets the help index, loads asset set 0 and pack 8, then picks a random tip and splits it
     * into lines for a 280-pixel width.
     */
    public static void loadTip() {
        helpIndex =0;
        UiAssets.loadSet(0);
        UiAssets.loadPack(8);
        String tip = Tips.entries[GameCanvas.random(0, Tips.entries.length - 1)];
        // tips use '/' as a line separator
        helpLines = TextRenderer.split(tip, "/", 280, true);
    }
    public static void drawTipPanel(Graphics g, int stepCount) {
    // Falls back to the battle background when no loading background is loaded.
    if (UiAssets.loadingBackground != null)
    {
    g.drawImage(UiAssets.loadingBackground, 160, 0, 17);
    }
    else
    {
    BattleScene.drawBackground(-1, false);
    }
    Image img = UiAssets.loadingImages.getImage(0);
    int TempImgW = img.getWidth();
    g.drawImage(img, 160, 175, 33);
    img = UiAssets.loadingImages.getImage(1);
    // The number of dots cycles through 0 to 3 with stepCount % 4. For example, step 6 draws 2
    // dots, 15 px apart, starting half the image width plus 5 px right of centre.
    for (int i = 0; i < stepCount % 4; i++) {
        g.drawImage(img, 160 + TempImgW / 2 + 5 + i * 15, 175, 36);
    }
      fillArea(g, 0, 0, 320, 130, 0, 60);

    img = UiAssets.loadingImages.getImage(4);
    g.drawImage(img, 160,130, 33);
    GameCanvas.drawRotated(img, 160, 55, 17, 3);
    g.setColor(16777215);
        TextRenderer.drawString("小贴士", 160,80, 17, true);
    // Tip lines are spaced 20 px apart, starting at y 100 below the heading.
    for (int i = 0; i < helpLines.length; i++) {
        TextRenderer.drawString(helpLines[i],160, 100 + i * 20, 17, true);
    }
      if (stepCount > 10)
          stepCount = 10;

    // The step count is capped at 10, so the width runs from 0 to 260. For example, step 4 gives
    // 4*260/10 = 104 px.
    drawProgressBar(g, 180,260, stepCount * 260 / 10);
}
    private static int animFrame2;
    /**
     * Image 16 holds two frames side by side. animFrame2 cycles 0 to 3 and is divided by 2, so
     * each frame stays for two calls, while the overlay shifts between 6 and 5 px above the
     * centre.
     */
    private static void drawRotatingIcon(Graphics g, int centerX, int centerY) {
        Image img = UiAssets.menuIcons.getImage(16);
        int frameWidth = img.getWidth() / 2;
        int frameHeight = img.getHeight();
        int frameIndex = animFrame2 / 2 ;
        drawImageAligned(g, img, centerX, centerY, frameIndex * frameWidth, 0, frameWidth, frameHeight, 33);
        img = UiAssets.menuIcons.getImage(17);
        g.drawImage(img, centerX, centerY - (frameIndex == 0 ? 6 : 5), 33);
        animFrame2 = (animFrame2 + 1) % 4;
    }
    // The bar is drawn at a fixed place; only the progress width is used.
    private static void drawProgressBar(Graphics g, int startX, int endX, int progress) {
        Image img = UiAssets.loadingImages.getImage(3);
        int imgWidth = img.getWidth();
        int imgHeight = img.getHeight();
        // The clip keeps all tiles inside the 260-pixel bar area, from x 30 to 290.
        g.setClip(30, 180, 260, 35);
        g.setColor(0);
        g.fillRect(30, 180, 260, imgHeight);
        img = UiAssets.loadingImages.getImage(5);
        imgWidth = img.getWidth();
        // The fill tile count is rounded up. For example, tile width 20 and progress 104 give 5 +
        // 1 = 6 tiles, so the fill reaches the next tile boundary.
        int tileCount = progress / imgWidth + ((progress % imgWidth != 0) ? 1 : 0);
        for (int i = 0; i < tileCount; i++) {
            g.drawImage(img, 30 + i * imgWidth, 182, 20);
        }
        img = UiAssets.loadingImages.getImage(3);
        imgWidth = img.getWidth();
        img.getHeight();
        int totalLength = 260;
        // Frame tiles cover the full 260 px over the fill. The clip then returns to the full
        // screen before the end caps are drawn at x 35 and, mirrored, at x 285.
        int segmentCount = totalLength / imgWidth + ((totalLength % imgWidth != 0) ? 1 : 0);
        for (int i = 0; i < segmentCount; i++) {
            g.drawImage(img, 30 + imgWidth * i, 180,20);
        }
        g.setClip(0, 0, 320, 240);
        img = UiAssets.loadingImages.getImage(2);
        g.drawImage(img, 35, 177,24);
        GameCanvas.drawMirrored(img, 285, 177, 20);
    }
      /**
       * Widens the wrap width by 120 before breaking. Breaks are cached only by text, so a call
       * with the same text and a different width reuses the old breaks. Returns the number of
       * lines drawn.
       */
      public static int drawWrappedText(String text, int x, int y, int maxWidth, int lineSpacing, int textColor, int shadowColor, int shadowColor1, boolean flag) {
          maxWidth += 120;
          if (!lastKeyText.equals(text)) {
              lastKeyText = text;
              lineBreaks = TextLayout.breakLines(text, maxWidth, 6);
          }
          int start = 0;
          int currentY = y;
          lastSlot = 0;
          // lineBreaks[0] holds the line count, the rest the length of each line
          for (int i = 1; i <= lineBreaks[0]; i++) {
              // Four copies in shadowColor1, offset one pixel in each direction, form an outline.
              // The text colour is drawn on top, then a clipped redraw in shadowColor tints the
              // line from a third of the line height downward.
              GameCanvas.graphics.setColor(shadowColor1);
              // Line lengths are stored as bytes, so each length must fit in a byte for the
              // substrings to line up.
              TextRenderer.font.draw(GameCanvas.graphics, text.substring(start, start + lineBreaks[i]), x + 1, currentY, 20);
              TextRenderer.font.draw(GameCanvas.graphics, text.substring(start, start + lineBreaks[i]), x - 1, currentY, 20);
              TextRenderer.font.draw(GameCanvas.graphics, text.substring(start, start + lineBreaks[i]), x, currentY + 1, 20);
              TextRenderer.font.draw(GameCanvas.graphics, text.substring(start, start + lineBreaks[i]), x, currentY - 1, 20);
              GameCanvas.graphics.setColor(textColor);
              TextRenderer.font.draw(GameCanvas.graphics, text.substring(start, start + lineBreaks[i]), x, currentY, 20);
              GameCanvas.graphics.setClip(0, currentY + TextRenderer.lineHeight(true, 0) / 3, 320, 240);
              GameCanvas.graphics.setColor(shadowColor);
              TextRenderer.font.draw(GameCanvas.graphics, text.substring(start, start + lineBreaks[i]), x, currentY, 20);
              GameCanvas.graphics.setClip(0, 0, 320, 240);
              currentY += lineSpacing;
              lastSlot++;
              start += lineBreaks[i];
          }
          return lastSlot;
      }
      public static void drawCenteredText(String text, int x, int y, int scaleX, int scaleY, boolean flag) {
        // Draws the text in the colour passed as scaleY, anchored bottom-right (40) at the screen
        // corner, 320 by 240.
        GameCanvas.graphics.setColor(scaleY);
        TextRenderer.font.draw(GameCanvas.graphics, text, 320, 240, 40);
 }
    private static int fadeColor;
    private static int fadeAlpha;
      /**
       * Stores a pending full-screen overlay. applyFade draws it once and then sets the colour to
       * -1, so each startFade produces one frame, and a colour of -1 means nothing is drawn.
       */
      public static void startFade(int color, int alpha) {
          fadeColor = color;
          fadeAlpha = alpha;
      }
      public static void applyFade() {
          if (fadeColor != -1) {
              SpriteDrawer.fillAlpha(0, 0, 320, 240, fadeColor, fadeAlpha);
              fadeColor = -1;
          }
      }
    private static String numberText;
    private static int digitLength;
    private static int absValue;
      /**
       * Draws two copies anchored right-centre (10) and left-centre (6), so they meet at x.
       */
      public static void drawIconShadow(Image img, int x, int y, int flag) {
          GameCanvas.drawRotated(img, x, y, 10, 0);
          GameCanvas.drawRotated(img, x, y, 6, 2);
      }
    // Draws the number with one sprite cell per digit taken from the image strip.
    public static void drawNumber(Image img, int number, int x, int y, int digitWidth, int alphaFactor, int digitCountWeight) {
        int minDigits =1;
        int value = number;
        // Negative numbers are drawn as 0.
        if (number < 0) {
            value = 0;
        }
        numberText = "";
        if (minDigits > digitCount(value, true)) {
            for (int i = 0; i < minDigits - digitCount(value, true); i++) {
                numberText = new StringBuffer().append(numberText).append("0").toString();
            }
            numberText = new StringBuffer().append(numberText).append(value).toString();
        } else {
            numberText = new StringBuffer().append(numberText).append(value).toString();
        }
        for (int i = 0; i < numberText.length(); i++) {
            // Each digit's value times digitWidth gives the source x in the strip. For example,
            // 305 with width 10 reads cells at 30, 0 and 50 and draws them at x, x+10 and x+20.
            GameCanvas.drawRegion(img, x, y, Integer.parseInt(new StringBuffer().append(numberText.charAt(i)).append("").toString()) * digitWidth, 0, digitWidth, img.getHeight());
            x += digitWidth;
        }
    }
      /**
       * Counts digits by repeated division by 10, so 305 gives 3, while 0 and negative values give
       * 1. digitLength and absValue are static scratch fields shared by all calls.
       */
      private static int digitCount(int value, boolean forPadding) {
          if (value < 0) {
              value = 0;
          }
          digitLength = 0;
          absValue = Math.abs(value);
          while (absValue > 0) {
              absValue /= 10;
              digitLength++;
          }
          if (digitLength == 0) {
              return 1;
          }
          return digitLength;
      }
    public static void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }
    public static void drawShadowedImage(ImageLoader loader, int imageIndex, int x, int y, int arg5, int sectionIndex, int totalSections, int flags) {
        // Four tinted copies offset by one pixel, then the plain image, all centred (anchor 3),
        // build an outlined sprite.
        GameCanvas.graphics.drawImage(loader.getTinted(imageIndex, (byte) 2, 100), x + 1, y, 3);
        GameCanvas.graphics.drawImage(loader.getTinted(imageIndex, (byte) 2, 100), x - 1, y, 3);
        GameCanvas.graphics.drawImage(loader.getTinted(imageIndex, (byte) 2, 100), x, y + 1, 3);
        GameCanvas.graphics.drawImage(loader.getTinted(imageIndex, (byte) 2, 100), x, y - 1, 3);
        GameCanvas.graphics.drawImage(loader.getImage(imageIndex), x, y, 3);
    }

      /**
       * Clamps current to max. A negative colour skips that part of the bar. When the fill is
       * drawn, max must be non-zero because it divides: for example, current 30, max 100 and width
       * 52 fill 50*30/100 = 15 px at alpha 70.
       */
      public static void drawBar(int current, int max, int horizontalPadding, int verticalCenter, int outerHeight, int secondaryColor, int primaryColor, int arg7, int fillAlpha) {
          if (current > max) {
              current = max;
          }
          if (secondaryColor >= 0) {
              GameCanvas.graphics.setColor(secondaryColor);
              GameCanvas.graphics.drawRect(horizontalPadding, verticalCenter, outerHeight, 8);
          }
          if (primaryColor >= 0) {
              SpriteDrawer.fillAlpha(horizontalPadding + 1, verticalCenter + 1, (outerHeight - 2) * current / max, 7, primaryColor, 70);
          }
      }
  }
