/*
 * Runs a full-screen game on its own thread: run calls update and repaint at a fixed frame
 * interval, and both dispatch on currentState (0 start, 1 splash, 2 logo, 3 main menu, 4 loader, 5
 * intro text, 6 play, 7 in-play menu, 9 shop, 10 ending, 11 purchase dialog). setState runs
 * onStateChange for the state being left and then the one being entered, and these hooks load and
 * free sprite groups, screens and images. Inside states 3 and 7, menuScreen.getState() picks a
 * sub-page, and handleMenuAction acts on it whenever the menu actor reports true. Key events only
 * set bits in keyState, and updateKeys turns them into per-tick presses at the start of each
 * update. Progress is kept in two slot record stores plus one record for purchases and counters.
 */
package com;

import com.nokia.mid.ui.FullCanvas;

import d2.Actor;
import d2.SpriteBank;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import script.ScriptManager;

import util.GameMedia;
import util.GraphicsHelper;

public final class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Target length of one loop pass in milliseconds. run sleeps for whatever the pass leaves
     * unused, so at most about 13 passes run per second.
     */
    private static long frameIntervalMs = 75L;
    /**
     * When set, state 0 goes straight to play (6). Entering play then resets the run data, forces
     * levelIndex to 3 and reloads the sprite bank with rows 3 and 8 as well.
     */
    public static boolean resumeFlag = false;
    /**
     * Starts at -1 so that initialize's setState(0) counts as a change, and onStateChange ignores
     * the negative value on exit.
     */
    public static int currentState = -1;
    /**
     * Loop flag for run. Entering state 0 sets it, and the main menu's quit item clears it, which
     * ends the loop and exits.
     */
    public static boolean running;
    public static int tickCount = 0;
    public static int frameCount = 0;
    /**
     * Counts loop passes. Blinking text and arrows use its value modulo 6, 9 or 10 to pick which
     * frames show.
     */
    public static long frameTick;
    public static GameWorld gameScene = null;
    public static SpriteBank spriteBank = null;
    /**
     * Sprite group rows by index. Row 0 is loaded for the splash, and rows 1, 3 and 8 for the logo
     * screen. Row 2 is released when the menu screens are dropped. A level loads row 7 plus row 4
     * + GameWorld.levelOrder[level], so every level order value must keep that sum at most 8.
     */
    public static int[][] groupIndexes = new int[][]{{0, 1}, {2}, {4, 5}, {3, 4, 5, 6}, {41, 36, 37, 27, 28, 29, 30, 31, 22, 19, 16, 13, 10}, {40, 42, 36, 37, 32, 23, 20, 17, 14, 11, 7, 8, 9}, {42, 39, 24, 21, 18, 15, 12}, {45, 46, 47, 48, 26, 43, 35, 34, 33, 25}, {44}};
    /**
     * Sprite bank entries found by file name when the bank is first loaded. They let the meteor
     * and map frames be freed or reloaded one at a time.
     */
    public static short meteorImageIndex;
    public static short mapImageIndex;
    /**
     * Text shown on the story page: 0 story followed by credits, 1 story only, 2 credits only.
     */
    private static int textPage;
    /**
     * Requests already counted toward an unfinished purchase of each kind. showDialog subtracts
     * these from the number asked for, and the shop record stores them.
     */
    private static int shopCountA;
    private static int shopCountB;
    private static int shopCountC;
    private static int shopCountD;
    /**
     * Mask of keys currently down. keyPressed and keyReleased update it on the event thread, and
     * hide and show events clear it.
     */
    public static int keyState;
    /**
     * Bits that became set since the previous tick. updateKeys recomputes it once per update, so a
     * press counts on one tick only.
     */
    public static int keyPressedMask;
    public static int prevKeyState;
    /**
     * Ticks for which any key has been held. It is not tied to a particular key and drops to 0
     * only when no key is down.
     */
    public static int keyHoldTicks;
    /**
     * Key codes whose masks updateKeys clears after it has worked out this tick's presses. The
     * count goes back to 0 on every tick.
     */
    public static byte[] releasedKeys = new byte[16];
    public static int releasedKeyCount;
    private static long frameStart;
    private static long frameEnd = 0L;
    /**
     * Time left in the current one-second window. run subtracts each frame's duration from it and
     * resets fpsCounter whenever a window ends.
     */
    private static long fpsWindowMs = 1000L;
    public static long elapsedMs;
    public int fpsCounter = 0;
    /**
     * Time from the start of a pass to its end, sleep included. workAccumMs sums it and is zeroed
     * after 30 samples.
     */
    public static long frameWorkMs;
    public static long fpsSamples;
    public static long workAccumMs;
    public static long frameBeginMs;
    public static Graphics graphics = null;
    public static boolean hidden;
    /**
     * Passes counted while the canvas is hidden or the shop is open. hideNotify resets it to zero.
     */
    public static int hideTicks;
    /**
     * Set while the menu, shop or dialog overlay is open, so that hideNotify only pauses audio
     * instead of opening the shop again.
     */
    public static boolean suppressHide;
    /**
     * State that the in-play menu or shop was opened from; leaving the shop returns there.
     */
    public static int returnState;
    public static Actor splashScreen;
    public static Actor logoScreen;
    public static Image logoImage;
    public static int introStep;
    /**
     * Runs from -32 up to -1 and then wraps. The logo strip is drawn every 64 pixels from this
     * offset, so it appears to scroll down endlessly.
     */
    public static int logoOffset = -32;
    public static Actor menuScreen;
    public static Actor backgroundScreen;
    public static Actor mapScreen;
    public static Actor highlightScreen;
    /**
     * True while the main menu list has focus. Items 0 to 6 are shown as menu states 4 to 10, and
     * selectIndex holds the highlighted item.
     */
    public static boolean selecting;
    public static int selectIndex;
    /**
     * First visible line of the scrolling text. It is only increased while textAtEnd is false, and
     * textAtEnd is set by the last text draw.
     */
    public static int scrollPos;
    public static boolean textAtEnd;
    public static String[] storyLines;
    public static String[] creditsLines;
    /**
     * Built once when the class initialises, so the fire-key line and the extra weapon line
     * reflect GameWorld.laserUnlocked at that moment.
     */
    public static String[] storyText = {"银河系战争之人虫战役", "故事背景：", "2015年，大型对撞机试验出现严重事故，异空间之门被打开。人类面临一种原始、残忍的外星生物，虫族的入侵，并很快就占领了大半个地球，人类文明陷入灭绝的边缘。而逐渐掌握了虫族的弱点后，人类最后的反击也即将开始。", "", "游戏规则：", "在每一关中玩家将操控主角在避免玩家自己的基地被摧毁的情况下与敌兵和敌人英雄斗争，以进攻敌人基地取得胜利为最终的目标。当取得胜利后将获得荣誉值，系统会根据玩家的荣誉奖励玩家各种新的道具，使得玩家能挑战更困难的关卡。", "", "游戏操作：", "2或方向键上：向上移动", "4或方向键左：向左移动", "6或方向键右：向右移动", "8或方向键下：向下移动", GameWorld.laserUnlocked ? "5或中间键：发射激光(获得后使用)" : "5或中间键：攻击", GameWorld.laserUnlocked ? "其他武器自动射击" : null, "*：发动技能1", "0：发动技能2", "#：发动技能3", "3：使用回城系统", "9：更换武器（获得武器后使用）", "", "菜单中左软键: 确认", "菜单中右软键: 返回", "游戏中左软键: 菜单", "游戏中右软键: 商店", ""};
    public static String[] creditsText = {"银河系战争之人虫战役", "发行商：示例发行有限公司", "开发商：示例开发有限公司", "更多精彩游戏尽在示例手游", "网址：games.example", "客服电话：4000000000"};
    /**
     * Vertical pitch of one text line: font height plus 2 pixels of spacing.
     */
    public static final int textLineStep = (util.FontMetrics.lineHeight + 2);
    public static int textX;
    public static int textY;
    public static int textWidth;
    public static int textHeight;
    /**
     * Maps arms-grid cells that lie past GameWorld.skillNames to entries of GameWorld.weaponNames.
     */
    public static final int[] WEAPON_ORDER = {0, 2, 4, 1, 3, 5};
    public static String[] hintLines;
    public static int armsCursor;
    /**
     * While true, handleMenuNav and updateInPlayMenu send input to navigateArms instead of the
     * menu list.
     */
    public static boolean armsGridOpen;
    public static boolean resultsCounted;
    public static boolean bonusUnlocked;
    public static int selectedSlot;
    /**
     * Index into saveMessages: 0 load prompt, 1 save prompt, 2 saved.
     */
    public static int slotMode;
    public static String[] saveMessages = {"确定读取存档", "确定存储游戏", "游戏存储完毕"};
    /**
     * Ticks left before the save-slot page moves on after a save. While it is above zero, slot
     * input is ignored.
     */
    public static int delayTicks;
    /**
     * Width of the loading bar fill in pixels, 0 to 192. It grows by loadingSpeed on each tick of
     * state 4.
     */
    public static int loadingProgress;
    public static int loadingSpeed;
    /**
     * Set by the loader thread once the next state's entry hook has finished. The bar waits at 192
     * until it is set.
     */
    public static boolean loadReady;
    /**
     * State that the loader enters once its work is done.
     */
    public static int nextState;
    public static int detailChoice;
    public static boolean levelDetailOpen;
    public static boolean levelTextOpen;
    public static int levelIndex;
    public static int selectedLevelNum;
    public static String[] menuHints;
    public static String[] levelTexts;
    public static String[] pageLines;
    /**
     * True between starting or loading a game and quitting it. It makes the save page save instead
     * of load, and closing a menu page return to the map.
     */
    public static boolean hasActiveGame;
    /**
     * Set when play is paused into the shop or in-play menu. Entering and leaving state 6 then
     * keep the current world and its images.
     */
    public static boolean waitingResume;
    public static int inPlayChoice;
    /**
     * Choices per option: four volume steps and on or off. optionIndex holds the chosen entry for
     * each.
     */
    public static String[][] optionValues = {{"关", "小", "中", "大"}, {"关", "开"}};
    public static String[] optionLabels = {"选择控制音量大小", "选择是否自动射击"};
    public static int[] optionIndex = new int[2];
    public static boolean optionsActive;
    public static boolean keepMenuScreens;
    public static String[] introLines;
    public static String[] outroLines;
    public static int endStage;
    /**
     * Colour passed to drawString for message text. paintMessages puts each line's alpha into the
     * middle entry before drawing it.
     */
    public static int[] textColor = new int[3];
    /**
     * Vertical offset of the background behind message text. scrollMessages moves it by its
     * argument on every call.
     */
    public static int scrollY = 0;
    /**
     * Line that is fading in, or -1 when all lines are in. fadeOutLine is the line fading out, or
     * -1 before fade-out starts and after it ends.
     */
    public static int fadeInLine = 0;
    public static int fadeOutLine = -1;
    public static String[] messageLines;
    public static int[] lineAlpha;
    public static boolean[] slotHasSave;
    /**
     * Two slots of 45 ints and 5 flags in the layout that writeSaveBuffer uses. loadSaveSlots
     * fills them from the record stores.
     */
    public static int[][] saveLevels;
    public static boolean[][] saveFlags;
    public static int[] saveInts;
    public static boolean[] saveBools;
    public static byte[] saveBytes;
    public static RecordStore saveStore = null;
    public static boolean qqMode;
    public static int shareIndex;
    public static StringBuffer qqInput = new StringBuffer();
    public static int qqScore;
    /**
     * Cumulative score thresholds. Each one crossed while results are counted can raise
     * GameWorld.unlockLevel, up to 3.
     */
    public static int[] scoreLevels = {5, 15, 25, 35, 45, 55, 65, 75, 90};
    /**
     * Prefix that loadGameData adds to every purchase offer text before wrapping it.
     */
    public static String introNote = "您现在使用的是示例发行提供的全能助理业务。点击“确定”，短信点播获得";
    public static String priceNote3 = "共计3元，1元/条，共需破解3条，不含通信费。客服电话4000000000。";
    public static String priceNote2 = "共计2元，1元/条，共需破解2条，不含通信费。客服电话4000000000。";
    public static String priceNote1 = "共计1元，1元/条，共需破解1条，不含通信费。客服电话4000000000。";
    public static String buyAllLabel = "开启所有关卡";
    public static String buy5Label = "开启第5关";
    public static String shieldLabel = "开启防护罩 ";
    public static String trackLabel = "开启追踪弹";
    public static String laserLabel = "开启激光弹";
    public static String decryptingText = "破解中";
    public static String decryptOk = "破解成功";
    public static String decryptFail = "破解失败";
    public static String featureTip = "本功能也可以进入游戏";
    public static String featureTip2 = "菜单进行购买";
    public static String alreadyUnlocked = "该功能已开通";
    public static String freeUploadNote = "免费上传(不含通信费)";
    public static String uploadOk = "恭喜您，积分已成功上传";
    public static String uploadFail = "上传失败请稍后再试";
    public static String onText = "已开启";
    public static String offText = "未开启";
    public static final String[] weaponLabels = {"防护罩", "追踪导弹", "激光弹"};
    public static final String[] shareTitles = {"QQ游戏积分", "QQ手游PK台", "积分兑换规则", "QQ游戏积分上传", "精品游戏推荐"};
    public static final String[][] shareDescriptions = {{"按左软键可免费上传QQ游戏积分(不含通信费)， 挑战QQ手游PK台， PK英雄榜， 赢取大奖！"}, {"可查看自己的QQ游戏积分排名，按左软键进入"}, {"教学关通关5分，最后一关通关15分，其余关卡通关为10分。游戏通关后每保留一条命，获取3分。"}, {"请输入您的QQ号，参与QQ游戏积分榜排名。（按*键可以删除）"}};
    public static final String[] gameIds = {"MA2009061500001", "MA2008112500006", "MA2009021800003", "MA2009062200002", "MA2009072300019"};
    public static final String[][] gameDescriptions = {{"可爱的女生、帅气男孩一起参加世界巡回车竞技大赛!免费下载(不含通信费)"}, {"吸血鬼再次复活!无畏的年轻情侣感受到了邪恶的蠢动!免费下载(不含通信费)"}, {"别具匠心的实况解说,让您体验世界杯的狂热与激情!免费下载(不含通信费)"}, {"魔族正在血洗人族，女王紧急召集各地勇士，你还在等什么？免费下载(不含通信费)"}, {"2009最新版祖玛游戏，带您体验更加有趣的祖玛世界。免费下载(不含通信费)"}};
    public static final Image[] jpImages = new Image[5];
    public static int selectedGame;
    public static String priceNotePrefix = "开启所有关卡，";
    /**
     * Offer texts built when the class initialises from the price notes. The A and B variants
     * differ only in the price note, and paintDialog picks between them from the kind's counter.
     */
    public static String[] msgUnlockAll1 = {new StringBuffer().append(priceNotePrefix).append(priceNote3).toString()};
    public static String[] msgUnlockAll2 = {new StringBuffer().append(priceNotePrefix).append(priceNote2).toString()};
    public static String[] msgUnlockAll3 = {new StringBuffer().append(priceNotePrefix).append(priceNote1).toString()};
    public static String[] msgUnlock5 = {new StringBuffer().append("开启第五关及之后所有关卡，").append(priceNote2).toString()};
    public static String[] msgShieldA = {new StringBuffer().append(shieldLabel).append("可抵御敌人90%的攻击伤害，本功能第1关开放，").append(priceNote2).toString()};
    public static String[] msgShieldB = {new StringBuffer().append(shieldLabel).append("可抵御90%的攻击伤害，本功能第1关开放，").append(priceNote1).toString()};
    public static String[] msgTrackA = {new StringBuffer().append(trackLabel).append("威力强大并且自动追踪敌人，本功能第2关开放，").append(priceNote2).toString()};
    public static String[] msgTrackB = {new StringBuffer().append(trackLabel).append("威力强大并且自动追踪敌人，本功能第2关开放，").append(priceNote1).toString()};
    public static String[] msgLaserA = {new StringBuffer().append(laserLabel).append("威力强大且同时可贯穿多个敌人，本功能第4关开放，").append(priceNote2).toString()};
    public static String[] msgLaserB = {new StringBuffer().append(laserLabel).append("威力强大且同时可贯穿多个敌人，本功能第4关开放，").append(priceNote1).toString()};
    public static String[] msgHealA = {new StringBuffer().append("复活伊凡，按左软键可破解短信复活伊凡，并附赠生命一条，").append(priceNote2).toString()};
    public static String[] msgHealB = {new StringBuffer().append("复活伊凡，按左软键可破解短信复活伊凡，并附赠生命一条，").append(priceNote1).toString()};
    public static String[] healOkMsg = {"伊凡复活成功，请按左软键或右软键继续战斗。"};
    public static String[] healFailMsg = {"伊凡复活失败，按左软键可尝试继续破解短信复活伊凡。"};
    public static boolean unusedFlag;
    public static boolean hardMode;
    /**
     * Left text margin of one and a half CJK widths; textWrapWidth leaves the same margin on both
     * sides of the 240-pixel screen. For a 12-pixel character width this gives 18 and 204.
     */
    public static final int textLeftX = (util.FontMetrics.cjkCharWidth + (util.FontMetrics.cjkCharWidth / 2));
    public static final int textTopY = (util.FontMetrics.lineHeight * 4) + (util.FontMetrics.lineHeight / 2);
    public static final int textWrapWidth = (240 - (textLeftX * 2));
    // key masks of the digit keys 0 to 9
    public static final int[] digitKeyMasks = {1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144, 524288};
    public static final String[] softKeyLabels = {"免费上传", "手游PK台", "", "确定", "免费下载"};
    public static Actor shopScreen;
    public static int shopCursor;
    public static int shopPage;
    public static int dialogReturnState;
    public static boolean dialogOpen;
    /**
     * Dialog stage: 0 offer text, 1 request running, 2 success, 3 failure; 4 and 5 draw fixed
     * tips.
     */
    public static int dialogPhase;
    public static int dialogKind;
    public static Dialog dialog;
    /**
     * Requests still needed to finish the current purchase. showDialog sets it and each request
     * decrements it; applyPurchase completes the item when it reaches 0.
     */
    public static int dialogArg;
    /**
     * Three steps of the unlock-all-levels purchase. Each successful kind-0 request sets the first
     * false entry.
     */
    public static boolean[] ownedBits = new boolean[3];
    public static boolean menuFlagD;
    public static boolean ownedA;
    public static boolean ownedB;
    public static boolean ownedC;
    public static boolean reviveGranted;
    public static boolean shopFlag;
    /**
     * While above zero, the main menu recomputes the weapon tier from ownership on entry and
     * purchases do not raise it.
     */
    public static int pendingUpgrades;
    public static Image cachedImage;
    public static Image overlayImage;
    public static String dialogTextA;
    public static String dialogTextB;
    public static String[] gameStartOptions = {"开始新游戏", "读取游戏记录"};
    public static int menuCursor;
    public static boolean inMenuSelect;

    static {
        int[] keySequence = {35, 42, 49, 50, 51, 35, 42, 35, 42};
        int[] honorSteps = {0, 40, 320, 1700, 3900, 6300, 8100, 9280};
        String[] gameTitles = {"{极速卡丁车3D版}", "{吸血鬼之恶魔城堡}", "{世界杯之路-2009}", "{对对碰RPG-魔域}", "{智慧祖玛}"};
    }

    public GameCanvas(MainMidlet midlet) {
    }

    /**
     * Called at the top of run. Entering state 0 here sets running, so the loop condition is
     * already true on the first check.
     */
    private void initialize() {
        GameMedia.setScreenMode((byte) 1);
        GameMedia.setFullScreen(this);
        GameMedia.width = GameMedia.maxWidth;
        GameMedia.height = GameMedia.maxHeight;
        setState(0, true);
    }

    /**
     * One game tick. Keys are read first so every handler below sees the same presses, then only
     * the current state's handler runs.
     */
    private void update() {
        tickCount++;
        frameCount++;
        updateKeys();
        switch (currentState) {
            case 0:
                // State 0 lasts a single tick. Its entry hook has already done the set-up, so this
                // only picks the next state.
                setState(resumeFlag ? 6 : 1, true);
                break;
            case 1:
                updateSplash();
                break;
            case 2:
                updateLogo();
                updateLogoInput();
                break;
            case 3:
                // The menu actions run only on ticks where menuScreen.update returns true.
                // Navigation runs on every tick after that.
                if (menuScreen.update(false)) {
                    handleMenuAction();
                }
                if (backgroundScreen != null) {
                    backgroundScreen.update(true);
                }
                handleMenuNav();
                break;
            case 4:
                updateLoading();
                break;
            case 5:
                advanceIntro();
                skipIntro();
                break;
            case 6:
                if (gameScene != null) {
                    gameScene.update();
                }
                break;
            case 7:
                if (menuScreen.update(false)) {
                    handleMenuAction();
                }
                updateInPlayMenu();
                break;
            case 9:
                shopScreen = new Actor(spriteBank, 3, false);
                shopScreen.open(38, 120, 160, true);
                updateShop();
                break;
            case 10:
                updateEnding();
                break;
            case 11:
                updateDialog();
                updateDialogInput();
                break;
            default:
                break;
        }
        GameMedia.restartIfNeeded();
    }

    /**
     * Runs the exit hook of the old state, then the entry hook of the new one. A call with the
     * current state does nothing. The entry hook runs while currentState still holds the old
     * state, which is how states 7, 9 and 11 record where to return. With isImmediate false,
     * currentState is left unchanged; the loader thread relies on this and switches the state
     * itself once the bar is full.
     */
    public static final void setState(int newState, boolean isImmediate) {
        if (newState != currentState) {
            onStateChange(currentState, false);
            onStateChange(newState, true);
            if (isImmediate) {
                currentState = newState;
            }
        }
    }

    /**
     * Entry and exit hooks for each state, chosen by activate. Negative states are ignored. A
     * collection is requested after every hook, including states with no case.
     */
    public static final void onStateChange(int state, boolean activate) {
        if (state < 0) {
            return;
        }
        switch (state) {
            case 0:
                if (activate) {
                    running = true;
                    loadingSpeed = 2;
                    GraphicsHelper.initImages();
                }
                break;
            case 1:
                if (activate) {
                    // The sprite bank is loaded only the first time; later splash entries reuse
                    // it.
                    if (spriteBank == null) {
                        spriteBank = SpriteBank.load("/ks.bin", false);
                        spriteBank.loadGroup(groupIndexes[0]);
                        // Finds the meteor and map frames by file name, so they can later be freed
                        // or reloaded one at a time.
                        for (short index2 = 0; index2 < spriteBank.names.length; index2++) {
                            if (spriteBank.names[index2].equals("liuxing.png")) {
                                meteorImageIndex = index2;
                            } else if (spriteBank.names[index2].equals("shijieditu.png")) {
                                mapImageIndex = index2;
                            } else if (spriteBank.names[index2].equals("background.png")) {
                            }
                        }
                    }
                    splashScreen = new Actor(spriteBank, 1, false);
                    splashScreen.open(0, 120, 160, false);
                    break;
                }
                // Splash exit frees its screen and sprite row 0.
                splashScreen.close();
                splashScreen = null;
                spriteBank.unloadGroup(groupIndexes[0]);
                break;
            case 2:
                if (activate) {
                    // Logo entry loads rows 1, 3 and 8 in one call, reads both save slots and
                    // builds the menu screens before the logo itself, so the main menu is ready
                    // when the logo ends.
                    spriteBank.loadGroup(GraphicsHelper.concatInts(groupIndexes[1], groupIndexes[3], groupIndexes[8]));
                    loadSaveSlots();
                    initMenuScene();
                    logoScreen = new Actor(spriteBank, 2, true);
                    logoScreen.open(0, 120, 160, false);
                    logoImage = GameMedia.loadImageWithAlpha("/logo/logo2.png", "/logo/logo1.png", false);
                    GameMedia.prepareSound("0.dot", -1);
                    break;
                }
                // Logo exit frees only row 1; rows 3 and 8 stay loaded for the menu.
                logoScreen.release();
                logoScreen = null;
                logoImage = null;
                GraphicsHelper.releaseImage(21);
                spriteBank.unloadGroup(groupIndexes[1]);
                break;
            case 3:
                if (activate) {
                    if (resumeFlag) {
                        loadSaveSlots();
                    }
                    // After upgrades are flagged, the weapon tier is rebuilt from the two weapon
                    // purchases: both owned give 3, neither gives 1 and one gives 2.
                    if (pendingUpgrades > 0) {
                        GameWorld.pendingKills = 0;
                        pendingUpgrades = 0;
                        if (ownedB && ownedC) {
                            GameWorld.weaponTier = 3;
                        } else if (!ownedB && !ownedC) {
                            GameWorld.weaponTier = 1;
                        } else {
                            GameWorld.weaponTier = 2;
                        }
                    }
                    // Row 3 is reloaded only if something freed it, so returning from play does
                    // not load it twice.
                    if (!spriteBank.isLoaded(groupIndexes[3])) {
                        spriteBank.loadGroup(groupIndexes[3]);
                    }
                    if (menuScreen == null) {
                        initMenuScene();
                    }
                    GameMedia.setTrack("0.dot", -1);
                    break;
                }
                // While a purchase dialog covers the menu, the menu keeps its screens and images,
                // because the dialog returns to it.
                if (!dialogOpen) {
                    if (mapScreen != null) {
                        mapScreen.close();
                    }
                    if (highlightScreen != null) {
                        highlightScreen.close();
                    }
                    mapScreen = null;
                    highlightScreen = null;
                    // keepMenuScreens is set before going to the intro text (state 5), which still
                    // draws backgroundScreen. In that case state 5 frees the menu screens and row 2
                    // on its own exit.
                    if (!keepMenuScreens) {
                        menuScreen = null;
                        backgroundScreen = null;
                        spriteBank.unloadGroup(groupIndexes[2]);
                        spriteBank.unloadFrame(meteorImageIndex);
                        spriteBank.unloadFrame(mapImageIndex);
                    }
                    GraphicsHelper.releaseAllImages();
                }
                break;
            case 5:
                if (activate) {
                    showMessages(introLines, 0);
                    // The intro text is drawn over backgroundScreen in state 1. The run data is
                    // reset here, so the intro always starts a new game.
                    backgroundScreen.setState(1);
                    resetGameData();
                    break;
                }
                keepMenuScreens = false;
                menuScreen = null;
                backgroundScreen = null;
                spriteBank.unloadGroup(groupIndexes[2]);
                spriteBank.unloadFrame(meteorImageIndex);
                spriteBank.unloadFrame(mapImageIndex);
                break;
            case 6:
                if (activate) {
                    GameMedia.width = GameMedia.maxWidth;
                    // Play uses a 252-pixel-high area, and its exit hook restores the full height.
                    GameMedia.height = 252;
                    // waitingResume means play is coming back from the in-play menu or the shop,
                    // so the current world and its images are kept as they are.
                    if (!waitingResume) {
                        if (resumeFlag) {
                            resetGameData();
                        }
                        // Without resumeFlag, levelIndex keeps the value set by the menu or by a
                        // loaded save.
                        levelIndex = resumeFlag ? 3 : levelIndex;
                        if (resumeFlag) {
                            spriteBank = SpriteBank.load("/ks.bin", false);
                            // The groups loaded here must match those clearLevel frees later: row
                            // 7 plus row 4 + levelOrder[levelIndex].
                            spriteBank.loadGroup(GraphicsHelper.concatInts(groupIndexes[7], groupIndexes[4 + GameWorld.levelOrder[levelIndex]], groupIndexes[3], groupIndexes[8]));
                        } else {
                            spriteBank.loadGroup(GraphicsHelper.concatInts(groupIndexes[7], groupIndexes[4 + GameWorld.levelOrder[levelIndex]]));
                        }
                        // The music is chosen by GameWorld.stage, not by levelIndex, so it follows
                        // whatever stage the world held before setStage below.
                        GameMedia.setTrack(GameWorld.levelTrack[GameWorld.levelOrder[GameWorld.stage]], -1);
                        // Any previous world is cleared before a new one is built, and the new one
                        // is then set to levelIndex.
                        if (gameScene != null) {
                            gameScene.clear();
                            gameScene = null;
                        }
                        gameScene = new GameWorld();
                        gameScene.setStage(levelIndex);
                        hasActiveGame = true;
                    }
                    break;
                }
                GameMedia.width = GameMedia.maxWidth;
                GameMedia.height = GameMedia.maxHeight;
                // A paused exit to the shop or in-play menu keeps the level. A real exit frees it
                // through clearLevel and drops the extra frames listed.
                if (!waitingResume) {
                    clearLevel();
                    spriteBank.unloadFrames(new int[]{33, 34, 22, 44, 40, 41, 42});
                }
                break;
            case 7:
            case 9:
                if (activate) {
                    shopPage = 0;
                    // The in-play menu and the shop share one screen actor, opened at frame 32 for
                    // the menu and 38 for the shop. Only the menu gets a highlight.
                    int index = state == 7 ? 32 : 38;
                    if (menuScreen == null) {
                        menuScreen = new Actor(spriteBank, 3, false);
                    }
                    menuScreen.open(index, 120, 160, true);
                    if (state == 7) {
                        highlightScreen = new Actor(spriteBank, 6, false);
                        highlightScreen.open(2, 120, 160, true);
                    }
                    suppressHide = true;
                    // If the shop is opened from a dialog, returnState keeps its earlier value, so
                    // leaving the shop still goes back to play or the menu.
                    if (currentState != 11) {
                        returnState = currentState;
                    }
                    break;
                }
                highlightScreen = null;
                menuScreen = null;
                suppressHide = false;
                if (state == 7) {
                    break;
                }
                // Leaving the shop resumes audio, which run paused on every tick in state 9.
                // Leaving the in-play menu does not.
                GameMedia.resume();
                break;
            case 10:
                if (activate) {
                    // The ending text draws backgroundScreen using row 4, and the background starts
                    // 256 pixels down, then scrolls back to 0.
                    spriteBank.loadGroup(new int[]{4});
                    backgroundScreen = new Actor(spriteBank, 4, true);
                    backgroundScreen.open(1, 120, 160, false);
                    showMessages(outroLines, 256);
                    break;
                }
                hasActiveGame = false;
                break;
            case 11:
                if (activate) {
                    if (shopScreen == null) {
                        shopScreen = new Actor(spriteBank, 3, false);
                    }
                    shopScreen.open(38, 120, 160, true);
                    suppressHide = true;
                    // currentState still holds the state that opened the dialog, because entry
                    // hooks run before the switch; closing the dialog returns there.
                    dialogReturnState = currentState;
                    break;
                }
                shopScreen = null;
                suppressHide = false;
                // Closing the dialog clears dialogOpen. From then on the main menu's exit hook
                // frees its screens again.
                dialogOpen = false;
                break;
            default:
                break;
        }
        System.gc();
    }

    /**
     * Frees the running level and its sprite rows. levelIndex must still name the loaded level,
     * because the same row list is rebuilt here for unloading.
     */
    public static final void clearLevel() {
        gameScene.clear();
        gameScene = null;
        ScriptManager.unload();
        spriteBank.unloadGroup(GraphicsHelper.concatInts(groupIndexes[7], groupIndexes[4 + GameWorld.levelOrder[levelIndex]]));
        GraphicsHelper.releaseAllImages();
        System.gc();
    }

    protected static final boolean isPressed(int key) {
        if ((keyPressedMask & key) != 0) {
            return true;
        }
        return false;
    }

    protected static final boolean isHeld(int key) {
        if ((keyState & key) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Reports the key as held only after keyHoldTicks reaches minHoldTime. The callers use 5, so a
     * held direction repeats on every tick from about the fifth tick on.
     */
    protected static final boolean isHeldLongEnough(int key, int minHoldTime) {
        if (keyHoldTicks < minHoldTime) {
            return false;
        }
        if ((keyState & key) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Key codes are taken by absolute value, so the negative FullCanvas codes share masks with the
     * small positive ones. During play, presses are dropped unless GameWorld.acceptKeys is set.
     */
    protected final void keyPressed(int keyCode) {
        if (GameWorld.acceptKeys || currentState != 6) {
            keyState |= keyToMask(Math.abs(keyCode));
        }
    }

    protected final void keyReleased(int keyCode) {
        keyState &= ~keyToMask(Math.abs(keyCode));
    }

    /**
     * Press detection: keyState XOR prevKeyState keeps the bits that changed, and AND keyState
     * keeps only those that are now down. For example, previous 0 and current 4096 give 4096; on
     * the next tick, with 4096 in both, the result is 0.
     */
    protected final void updateKeys() {
        keyPressedMask = (keyState ^ prevKeyState) & keyState;
        prevKeyState = keyState;
        if (keyState == 0) {
            keyHoldTicks = 0;
        } else {
            keyHoldTicks++;
        }
        // Queued releases are cleared only after presses are computed, so a key pressed and
        // released between two ticks still counts for one tick.
        for (int i = 0; i < releasedKeyCount; i++) {
            keyState &= ~keyToMask(Math.abs(releasedKeys[i]));
        }
        releasedKeyCount = 0;
    }

    /**
     * Gives each key code its own bit. The digit codes 48 to 57 (the MIDP KEY_NUM0 to KEY_NUM9)
     * take bits 10 to 19, '#' (35) bit 8 and '*' (42) bit 9, and unknown codes give 0. Callers
     * often OR a small code with a digit, for example 4097 = mask of code 1 + mask of code 50.
     */
    protected static final int keyToMask(int key) {
        if (key == 1) {
            return 1;
        }
        if (key == 2) {
            return 2;
        }
        if (key == 3) {
            return 4;
        }
        if (key == 4) {
            return 8;
        }
        if (key == 5) {
            return 16;
        }
        if (key == 6) {
            return 32;
        }
        if (key == 7) {
            return 64;
        }
        if (key == 11) {
            return 128;
        }
        if (key == 35) {
            return 256;
        }
        if (key == 42) {
            return 512;
        }
        if (key == 48) {
            return 1024;
        }
        if (key == 49) {
            return 2048;
        }
        if (key == 50) {
            return 4096;
        }
        if (key == 51) {
            return 8192;
        }
        if (key == 52) {
            return 16384;
        }
        if (key == 53) {
            return 32768;
        }
        if (key == 54) {
            return 65536;
        }
        if (key == 55) {
            return 131072;
        }
        if (key == 56) {
            return 262144;
        }
        if (key == 57) {
            return 524288;
        }
        return 0;
    }

    /**
     * Main loop, running until running is cleared. Exceptions from update and painting are caught
     * so that one bad tick does not stop the game. When the loop ends, sound is stopped and the
     * midlet exits.
     */
    public final void run() {
        initialize();
        while (running) {
            frameTick++;
            // frameStart and frameEnd still hold the previous pass's values here, so this is the
            // full length of the last pass, sleep included.
            elapsedMs = frameEnd - frameStart;
            frameBeginMs = frameStart = System.currentTimeMillis();
            fpsWindowMs -= elapsedMs;
            // When the one-second window runs out, the unused remainder carries over. For 75 ms
            // passes the fifteenth pass takes the window from 50 to -25, which becomes 975, and
            // the counter restarts.
            if (fpsWindowMs < 0) {
                fpsWindowMs += 1000;
                if (fpsWindowMs < 0) {
                    fpsWindowMs = 1000;
                }
                this.fpsCounter = 0;
            } else {
                this.fpsCounter++;
            }
            // Audio is paused again on every tick while the shop is open or the canvas is hidden.
            // hideTicks counts those ticks.
            if (currentState == 9 || hidden) {
                GameMedia.pause();
                hideTicks++;
            }
            try {
                update();
            } catch (Exception e) {
            }
            try {
                repaint();
                serviceRepaints();
            } catch (Exception e2) {
            }
            frameEnd = System.currentTimeMillis();
            try {
                // Sleeps for the rest of the interval. A pass that does 30 ms of work sleeps 45
                // ms, and one that runs longer than 75 ms does not sleep.
                if (frameEnd - frameStart < frameIntervalMs) {
                    Thread.sleep(frameIntervalMs - (frameEnd - frameStart));
                }
            } catch (Exception e3) {
            }
            frameEnd = System.currentTimeMillis();
            frameWorkMs = frameEnd - frameBeginMs;
            if (frameWorkMs > 0) {
                workAccumMs += frameWorkMs;
                fpsSamples++;
                // The accumulated work time is discarded after every 30 samples, so it only ever
                // covers the latest partial batch.
                if (fpsSamples >= 30) {
                    workAccumMs = 0;
                    fpsSamples = 0;
                }
            }
        }
        GameMedia.stopSound();
        MainMidlet.exit();
    }

    /**
     * Publishes the graphics context in static fields for the helpers the painters call, then
     * draws the current state. The static reference is cleared afterwards; an exception skips the
     * clearing and is printed.
     */
    protected final void paint(Graphics graphics2) {
        graphics = graphics2;
        GraphicsHelper.currentGraphics = graphics2;
        try {
            GraphicsHelper.setFontSize(graphics2, 0);
            switch (currentState) {
                case 1:
                    paintSplash();
                    break;
                case 2:
                    paintLogo();
                    break;
                case 3:
                    paintMenu();
                    break;
                case 4:
                    drawLoadingBar();
                    break;
                case 5:
                    paintSkipHint();
                    break;
                case 6:
                    if (gameScene != null) {
                        gameScene.render(graphics);
                    }
                    break;
                case 7:
                    paintInPlayMenu();
                    break;
                case 9:
                    paintShop();
                    break;
                case 10:
                    paintEnding();
                    break;
                case 11:
                    paintDialog();
                    break;
                default:
                    break;
            }
            graphics = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When hidden during play or loading, unless an overlay is up, the game switches to the shop
     * with waitingResume set so the world survives. Key state is cleared because release events
     * may be missed while hidden.
     */
    public final void hideNotify() {
        hidden = true;
        hideTicks = 0;
        if (suppressHide || !(currentState == 6 || currentState == 4)) {
            GameMedia.pause();
        } else {
            GameMedia.pause();
            waitingResume = true;
            setState(9, true);
        }
        keyState = 0;
        keyPressedMask = 0;
        prevKeyState = 0;
        keyHoldTicks = 0;
    }

    /**
     * Coming back in a dialog only resumes audio. Coming back during play opens the shop, as
     * hideNotify does. In the shop audio stays paused, and key state is cleared in every case
     * except the dialog.
     */
    public final void showNotify() {
        hidden = false;
        if (currentState == 11) {
            GameMedia.resume();
            return;
        }
        if (currentState != 9) {
            if (currentState == 6) {
                waitingResume = true;
                setState(9, true);
            } else {
                GameMedia.resume();
            }
        }
        keyState = 0;
        keyPressedMask = 0;
        prevKeyState = 0;
        keyHoldTicks = 0;
    }

    /**
     * Resets all run data to a new game. upgradeLevels and skillCooldowns use -1 for empty.
     * unlockMatrix is cleared in place, so it keeps its current size.
     */
    public static final void resetGameData() {
        levelIndex = 0;
        // New arrays are made at the lengths that writeSaveBuffer and applySaveSlot rely on, so
        // their offsets stay valid.
        GameWorld.slotValues = new int[3];
        GameWorld.slotLevels = new int[3];
        GameWorld.upgradeLevels = new int[6];
        shopFlag = false;
        pendingUpgrades = 0;
        GameWorld.statGrid = new int[10][9];
        GameWorld.skillCooldowns = new int[3];
        GameWorld.coinsHeld = 0;
        GameWorld.bonusCount = 0;
        GameWorld.selectedSlot = 0;
        GameWorld.weaponTier = 1;
        GameWorld.pendingKills = 0;
        GameWorld.unlockLevel = 1;
        GameWorld.bestScore = 0;
        GameWorld.thresholdIndex = 0;
        GameWorld.tierSel = 0;
        GameWorld.progressFlag = 0;
        GameWorld.dogCount = 0;
        GameWorld.player = null;
        for (int i2 = 0; i2 < GameWorld.upgradeLevels.length; i2++) {
            GameWorld.upgradeLevels[i2] = -1;
        }
        for (int i3 = 0; i3 < GameWorld.unlockMatrix.length; i3++) {
            for (int i4 = 0; i4 < GameWorld.unlockMatrix[i3].length; i4++) {
                GameWorld.unlockMatrix[i3][i4] = false;
            }
        }
        for (int i5 = 0; i5 < GameWorld.skillCooldowns.length; i5++) {
            GameWorld.skillCooldowns[i5] = -1;
        }
        GameWorld.fieldOpen = false;
        GameWorld.tutorialDone = false;
    }

    /**
     * Reads the bundled data file in a fixed order: image names; the lastWaypoints and placements tables
     * (bytes); playerStats (shorts); levelTable and gridData (ints); ten abilityTable groups (ints); then
     * text entries 0, 1, 3, 4 and 5. Every dimension is a signed byte, so a size above 127 reads
     * as negative. A read error ends its block and leaves the later tables in that block unread.
     * This must run only once: the purchase and message arrays are replaced by their wrapped
     * lines, so a second run would wrap only the first line.
     */
    public static final void loadGameData() {
        GraphicsHelper.resourceStream = GraphicsHelper.openResource("/dat/data.dat");
        try {
            GraphicsHelper.imageNames = new String[GraphicsHelper.resourceStream.readByte()];
            for (int i2 = 0; i2 < GraphicsHelper.imageNames.length; i2++) {
                GraphicsHelper.imageNames[i2] = GraphicsHelper.resourceStream.readUTF();
            }
        } catch (IOException e) {
        }
        try {
            // Java evaluates dimension expressions from left to right, so the first byte read is
            // the row count and the second the column count.
            GameWorld.lastWaypoints = new int[GraphicsHelper.resourceStream.readByte()][GraphicsHelper.resourceStream.readByte()];
            for (int i3 = 0; i3 < GameWorld.lastWaypoints.length; i3++) {
                for (int i4 = 0; i4 < GameWorld.lastWaypoints[i3].length; i4++) {
                    GameWorld.lastWaypoints[i3][i4] = GraphicsHelper.resourceStream.readByte();
                }
            }
            GameWorld.placements = new int[GraphicsHelper.resourceStream.readByte()][GraphicsHelper.resourceStream.readByte()];
            for (int i5 = 0; i5 < GameWorld.placements.length; i5++) {
                for (int i6 = 0; i6 < GameWorld.placements[i5].length; i6++) {
                    GameWorld.placements[i5][i6] = GraphicsHelper.resourceStream.readByte();
                }
            }
            GameWorld.playerStats = new int[GraphicsHelper.resourceStream.readByte()][GraphicsHelper.resourceStream.readByte()];
            for (int i7 = 0; i7 < GameWorld.playerStats.length; i7++) {
                for (int i8 = 0; i8 < GameWorld.playerStats[i7].length; i8++) {
                    GameWorld.playerStats[i7][i8] = GraphicsHelper.resourceStream.readShort();
                }
            }
            GameWorld.levelTable = new int[GraphicsHelper.resourceStream.readByte()][GraphicsHelper.resourceStream.readByte()];
            for (int i9 = 0; i9 < GameWorld.levelTable.length; i9++) {
                for (int i10 = 0; i10 < GameWorld.levelTable[i9].length; i10++) {
                    GameWorld.levelTable[i9][i10] = GraphicsHelper.resourceStream.readInt();
                }
            }
            GameWorld.gridData = new int[GraphicsHelper.resourceStream.readByte()][GraphicsHelper.resourceStream.readByte()][GraphicsHelper.resourceStream.readByte()];
            for (int i11 = 0; i11 < GameWorld.gridData.length; i11++) {
                for (int i12 = 0; i12 < GameWorld.gridData[i11].length; i12++) {
                    for (int i13 = 0; i13 < GameWorld.gridData[i11][i12].length; i13++) {
                        GameWorld.gridData[i11][i12][i13] = GraphicsHelper.resourceStream.readInt();
                    }
                }
            }
            // Ten empty groups are allocated first; each is then replaced by a table read with its
            // own dimensions.
            GameWorld.abilityTable = new int[10][0][0];
            for (int i14 = 0; i14 < 10; i14++) {
                int[][] iArr = new int[GraphicsHelper.resourceStream.readByte()][GraphicsHelper.resourceStream.readByte()];
                for (int i15 = 0; i15 < iArr.length; i15++) {
                    for (int i16 = 0; i16 < iArr[i15].length; i16++) {
                        iArr[i15][i16] = GraphicsHelper.resourceStream.readInt();
                    }
                }
                GameWorld.abilityTable[i14] = iArr;
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        // Replaced below by entry 5. navigateArms indexes it with a cursor of up to 8.
        hintLines = new String[3];
        // readEntry reads from the same open stream, so these calls must stay in the file's order,
        // after the tables above.
        introLines = GraphicsHelper.readEntry(GraphicsHelper.resourceStream, 0);
        outroLines = GraphicsHelper.readEntry(GraphicsHelper.resourceStream, 1);
        menuHints = GraphicsHelper.readEntry(GraphicsHelper.resourceStream, 3);
        levelTexts = GraphicsHelper.readEntry(GraphicsHelper.resourceStream, 4);
        hintLines = GraphicsHelper.readEntry(GraphicsHelper.resourceStream, 5);
        try {
            GraphicsHelper.resourceStream.close();
            GraphicsHelper.resourceStream = null;
        } catch (IOException e3) {
        }
        // Purchase state is read before the offer texts are built, although those texts do not
        // depend on it.
        loadShopData();
        for (int i17 = 0; i17 < shareDescriptions.length; i17++) {
            // Each single-string description is replaced by its wrapped lines in place.
            shareDescriptions[i17] = GraphicsHelper.wrapText(shareDescriptions[i17][0], textWrapWidth, true);
        }
        for (int i18 = 0; i18 < gameDescriptions.length; i18++) {
            gameDescriptions[i18] = GraphicsHelper.wrapText(gameDescriptions[i18][0], textWrapWidth, true);
        }
        msgHealA = GraphicsHelper.wrapText(new StringBuffer().append(introNote).append(msgHealA[0]).toString(), textWrapWidth, true);
        msgHealB = GraphicsHelper.wrapText(new StringBuffer().append(introNote).append(msgHealB[0]).toString(), textWrapWidth, true);
        healOkMsg = GraphicsHelper.wrapText(healOkMsg[0], textWrapWidth, true);
        healFailMsg = GraphicsHelper.wrapText(healFailMsg[0], textWrapWidth, true);
        msgUnlockAll1 = GraphicsHelper.wrapText(new StringBuffer().append(introNote).append(msgUnlockAll1[0]).toString(), textWrapWidth, true);
        msgUnlockAll2 = GraphicsHelper.wrapText(new StringBuffer().append(introNote).append(msgUnlockAll2[0]).toString(), textWrapWidth, true);
        msgUnlockAll3 = GraphicsHelper.wrapText(new StringBuffer().append(introNote).append(msgUnlockAll3[0]).toString(), textWrapWidth, true);
        msgUnlock5 = GraphicsHelper.wrapText(new StringBuffer().append(introNote).append(msgUnlock5[0]).toString(), textWrapWidth, true);
        msgShieldA = GraphicsHelper.wrapText(new StringBuffer().append(introNote).append(msgShieldA[0]).toString(), textWrapWidth, true);
        msgShieldB = GraphicsHelper.wrapText(new StringBuffer().append(introNote).append(msgShieldB[0]).toString(), textWrapWidth, true);
        msgTrackA = GraphicsHelper.wrapText(new StringBuffer().append(introNote).append(msgTrackA[0]).toString(), textWrapWidth, true);
        msgTrackB = GraphicsHelper.wrapText(new StringBuffer().append(introNote).append(msgTrackB[0]).toString(), textWrapWidth, true);
        msgLaserA = GraphicsHelper.wrapText(new StringBuffer().append(introNote).append(msgLaserA[0]).toString(), textWrapWidth, true);
        msgLaserB = GraphicsHelper.wrapText(new StringBuffer().append(introNote).append(msgLaserB[0]).toString(), textWrapWidth, true);
    }

    public static final void paintSplash() {
        // Fills the 240×320 screen with white under the splash actor.
        GraphicsHelper.fillRect(0, 0, 240, 320, 16777215);
        splashScreen.draw(graphics);
    }

    public static final void updateSplash() {
        // When the splash animation ends, the data file is read here on the game thread, and then
        // the loader takes the game to the logo state.
        if (splashScreen.update(true)) {
            loadGameData();
            nextState = 2;
            setState(4, true);
        }
    }

    public static final void paintLogo() {
        GraphicsHelper.clearClip();
        GraphicsHelper.drawTransformedImage(21, 0, 0, 240, 320, 0, 0, 0);
        // Seven 64-pixel copies starting at logoOffset (-32 to -1) always cover the full 320-pixel
        // height.
        for (int i2 = 0; i2 < 7; i2++) {
            GraphicsHelper.currentGraphics.drawImage(logoImage, 0, logoOffset + (i2 * 64), 0);
        }
        logoScreen.draw(graphics);
        GraphicsHelper.clearClip();
        // Step 0 asks whether to turn music on, with the two answers drawn at the bottom corners.
        // After that a prompt blinks, shown on 6 of every 10 passes.
        if (introStep == 0) {
            GraphicsHelper.drawString("是", 2, 320 - util.FontMetrics.lineHeight - 2, 65280);
            GraphicsHelper.drawString("否", 240 - util.FontMetrics.cjkCharWidth - 2, 320 - util.FontMetrics.lineHeight - 2, 65280);
            GraphicsHelper.drawString("是否打开音乐", (240 - (6 * util.FontMetrics.cjkCharWidth)) / 2, 320 - (util.FontMetrics.lineHeight * 2), 65280);
            return;
        }
        if (frameTick % 10 < 6) {
            GraphicsHelper.drawString("按任意键继续", (240 - (6 * util.FontMetrics.cjkCharWidth)) / 2, 320 - (util.FontMetrics.lineHeight * 2), 65280);
        }
    }

    public static final void updateLogo() {
        logoOffset++;
        if (logoOffset >= 0) {
            logoOffset = -32;
        }
        logoScreen.update(true);
    }

    /**
     * Answers the music question: mask 32 (code 6) turns sound on at volume 66, the volume step 2
     * in the options, and sets option 1 to its second value; mask 64 (code 7) turns sound off.
     * After that, 1048575, all 20 mask bits, lets any mapped key open the main menu.
     */
    public static final void updateLogoInput() {
        if (introStep == 0) {
            if (isPressed(32)) {
                GameMedia.soundEnabled = true;
                GameMedia.volume = 66;
                optionIndex[0] = 2;
                optionIndex[1] = 1;
                introStep++;
            } else if (isPressed(64)) {
                GameMedia.soundEnabled = false;
                optionIndex[0] = 0;
                optionIndex[1] = 0;
                introStep++;
            }
        } else if (isPressed(1048575)) {
            setState(3, true);
        }
    }

    /**
     * Builds the main menu, highlight and background screens. Story and credits are wrapped only
     * once; their source arrays are then dropped, so the null check stops a second wrap.
     */
    public static final void initMenuScene() {
        menuScreen = new Actor(spriteBank, 3, true);
        menuScreen.open(0, 120, 160, false);
        highlightScreen = new Actor(spriteBank, 6, false);
        highlightScreen.open(0, 120, 160, true);
        spriteBank.unloadFrame(meteorImageIndex);
        menuScreen.setFrame(4);
        backgroundScreen = new Actor(spriteBank, 4, false);
        backgroundScreen.open(0, 120, 160, false);
        if (storyLines == null && creditsLines == null) {
            // Text width comes from a rect in menuScreen, so this must follow the menuScreen
            // creation above.
            setTextRect(4, 17);
            storyLines = GraphicsHelper.wrapLines(storyText, textWidth, false, 0, 0, true);
            creditsLines = GraphicsHelper.wrapLines(creditsText, textWidth, false, 0, 0, true);
            storyText = null;
            creditsText = null;
        }
    }

    /**
     * Menu states with extra drawing: 12 arms grid, 15 options, 18 text pages, 21 score count,
     * 24–27 level detail, 30 save slots, 40 new-or-continue choice. The background screen is drawn
     * only for states up to 10.
     */
    public final void paintMenu() {
        if (qqMode) {
            paintSharing();
            return;
        }
        int state = menuScreen.getState();
        GraphicsHelper.clearClip();
        GraphicsHelper.fillRect(0, 0, 240, 64, 0);
        if (state <= 10) {
            backgroundScreen.draw(graphics);
        }
        menuScreen.draw(graphics);
        paintTabs();
        GraphicsHelper.clearClip();
        switch (state) {
            case 12:
                paintArmsGrid();
                return;
            case 15:
                paintOptions();
                return;
            case 18:
                paintStoryText();
                return;
            case 21: {
                // readRects fills Actor.buttonRects with four ints per rect and returns how many
                // rects it read. Each stat value is drawn as a number inside its rect.
                int count = menuScreen.readRects(Actor.buttonRects, 4);
                for (int i = 0; i < count; i++) {
                    GraphicsHelper.drawNumber(6, GameWorld.statValues[i], Actor.buttonRects[(i * 4) + 0], Actor.buttonRects[(i * 4) + 1], Actor.buttonRects[(i * 4) + 2], Actor.buttonRects[(i * 4) + 3], 7, 11, 0, 0, 1);
                }
                if (bonusUnlocked) {
                    menuScreen.readRects(Actor.buttonRects, 5);
                    // The bonus icon is 31×15. The source offset steps 0, 15, 30 and changes every
                    // two passes.
                    GraphicsHelper.drawTransformedImage(26, Actor.buttonRects[0] + ((Actor.buttonRects[2] - 31) / 2), Actor.buttonRects[1] + ((Actor.buttonRects[3] - 15) / 2), 31, 15, 0, (int) (((frameTick % 6) / 2) * 15), 0);
                    return;
                }
                break;
            }
            case 24:
            case 25:
            case 26:
            case 27: {
                int[] iArr = new int[4];
                if (levelDetailOpen) {
                    menuScreen.fetchRect(iArr, 6, 24, 0);
                    GraphicsHelper.drawString(menuHints[detailChoice], iArr[0] + ((iArr[2] - GraphicsHelper.measureText(menuHints[detailChoice])) / 2), iArr[1] + ((iArr[3] - util.FontMetrics.lineHeight) / 2), 65280);
                    return;
                }
                if (levelTextOpen) {
                    String title = new StringBuffer().append("第 ").append(selectedLevelNum).append(" 关").toString();
                    menuScreen.fetchRect(iArr, 0, 24, 0);
                    GraphicsHelper.drawString(title, iArr[0] + ((iArr[2] - GraphicsHelper.measureText(title)) / 2), iArr[1] + ((iArr[3] - util.FontMetrics.lineHeight) / 2), 65280);
                    for (int i2 = 0; i2 < pageLines.length; i2++) {
                        // The offset centres a block of two lines in the text rect; further lines
                        // run below it.
                        GraphicsHelper.drawString(pageLines[i2], textX, textY + ((textHeight - ((util.FontMetrics.lineHeight * 2) + 2)) / 2) + (i2 * (util.FontMetrics.lineHeight + 2)), 65280);
                    }
                    menuScreen.fetchRect(iArr, 5, 24, 0);
                    GraphicsHelper.setClip(iArr[0], iArr[1], iArr[2], iArr[3]);
                    mapScreen.draw(graphics);
                    GraphicsHelper.resetClip();
                    highlightScreen.draw(graphics);
                    // Once the highlight finishes its first animation, it switches to its second
                    // state.
                    if (highlightScreen.update(true) && highlightScreen.getState() == 0) {
                        highlightScreen.setState(1);
                        return;
                    }
                }
                break;
            }
            case 30: {
                int count = menuScreen.readRects(Actor.buttonRects, 4);
                for (int i = 0; i < count; i++) {
                    // A slot with data shows the level from its first saved int; an empty slot
                    // shows the no-record label.
                    String label = slotHasSave[i] ? new StringBuffer().append("第").append(saveLevels[i][0]).append("关").toString() : "无记录";
                    int color = i == selectedSlot ? 4315648 : 2651176;
                    GraphicsHelper.drawString(label, Actor.buttonRects[(i * 4) + 0] + ((Actor.buttonRects[(i * 4) + 2] - GraphicsHelper.measureText(label)) / 2), Actor.buttonRects[(i * 4) + 1] + ((Actor.buttonRects[(i * 4) + 3] - util.FontMetrics.lineHeight) / 2), color);
                }
                menuScreen.readRects(Actor.buttonRects, 5);
                GraphicsHelper.drawString(saveMessages[slotMode], Actor.buttonRects[0] + ((Actor.buttonRects[2] - GraphicsHelper.measureText(saveMessages[slotMode])) / 2), Actor.buttonRects[1] + ((Actor.buttonRects[3] - util.FontMetrics.lineHeight) / 2), 65280);
                return;
            }
            case 40: {
                int count = menuScreen.readRects(Actor.buttonRects, 4);
                for (int i = 0; i < count; i++) {
                    String str;
                    if (i == 0) {
                        str = "新游戏";
                    } else {
                        str = "继续游戏";
                    }
                    int color = i == menuCursor ? 4315648 : 2651176;
                    GraphicsHelper.drawString(str, Actor.buttonRects[(i * 4) + 0] + ((Actor.buttonRects[(i * 4) + 2] - GraphicsHelper.measureText(str)) / 2), Actor.buttonRects[(i * 4) + 1] + ((Actor.buttonRects[(i * 4) + 3] - util.FontMetrics.lineHeight) / 2), color);
                }
                menuScreen.readRects(Actor.buttonRects, 5);
                GraphicsHelper.drawString(gameStartOptions[menuCursor], Actor.buttonRects[0] + ((Actor.buttonRects[2] - GraphicsHelper.measureText(gameStartOptions[menuCursor])) / 2), Actor.buttonRects[1] + ((Actor.buttonRects[3] - util.FontMetrics.lineHeight) / 2), 65280);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The first three rects get 24×24 icons from the top strip of image 14, and the others get
     * 16×16 icons from the strip 24 pixels down. For rect 5 the source is x 32, y 24.
     */
    public static final void paintArmsGrid() {
        int count = menuScreen.readRects(Actor.buttonRects, 4);
        for (int i = 0; i < count; i++) {
            int w = i < 3 ? 24 : 16;
            int h = i < 3 ? 24 : 16;
            int srcX = i < 3 ? i * 24 : (i - 3) * 16;
            int srcY = i < 3 ? 0 : 24;
            GraphicsHelper.drawTransformedImage(14, Actor.buttonRects[(i * 4) + 0] + ((Actor.buttonRects[(i * 4) + 2] - w) / 2), Actor.buttonRects[(i * 4) + 1] + ((Actor.buttonRects[(i * 4) + 3] - h) / 2), w, h, srcX, srcY, 0);
        }
        // Moves the highlight to the centre of the cursor's rect before drawing and animating it.
        highlightScreen.moveTo(Actor.buttonRects[(armsCursor * 4) + 0] + (Actor.buttonRects[(armsCursor * 4) + 2] / 2), Actor.buttonRects[(armsCursor * 4) + 1] + (Actor.buttonRects[(armsCursor * 4) + 3] / 2));
        highlightScreen.draw(graphics);
        highlightScreen.update(true);
        GraphicsHelper.clearClip();
        menuScreen.readRects(Actor.buttonRects, 5);
        // Cursor positions past GameWorld.skillNames go through WEAPON_ORDER, which has six entries, so
        // with a cursor range of 0..8 GameWorld.skillNames needs at least three names. The label width
        // is estimated as one CJK width per character.
        String str = armsCursor < GameWorld.skillNames.length ? GameWorld.skillNames[armsCursor] : GameWorld.weaponNames[WEAPON_ORDER[armsCursor - GameWorld.skillNames.length]];
        GraphicsHelper.drawString(str, Actor.buttonRects[0] + ((Actor.buttonRects[2] - (str.length() * util.FontMetrics.cjkCharWidth)) / 2), Actor.buttonRects[1] + ((Actor.buttonRects[3] - util.FontMetrics.lineHeight) / 2), 65280);
        menuScreen.readRects(Actor.buttonRects, 6);
        for (int i6 = 0; i6 < pageLines.length; i6++) {
            GraphicsHelper.drawString(pageLines[i6], textX, textY + ((textHeight - ((util.FontMetrics.lineHeight * 2) + 2)) / 2) + (i6 * (util.FontMetrics.lineHeight + 2)), 65280);
        }
    }

    /**
     * Draws the two soft-key tabs from the rects of frame part 1. A tab whose left edge lies in
     * the left half is drawn plain and the other mirrored, and each gets the matching 23×11 label.
     */
    public static final void paintTabs() {
        if (menuScreen.readRects(Actor.buttonRects, 1) == 0) {
            return;
        }
        int state = menuScreen.getState();
        int first;
        // The text, arms grid and options pages hide the first tab.
        if (state != 18 && state != 12 && state != 15) {
            first = 0;
        } else {
            first = 1;
        }
        for (int i5 = first; i5 < 2; i5++) {
            int i6 = Actor.buttonRects[(i5 * 4) + 0] + ((Actor.buttonRects[(i5 * 4) + 2] - 57) / 2);
            GraphicsHelper.drawTransformedImage(22, i6, Actor.buttonRects[(i5 * 4) + 1] + ((Actor.buttonRects[(i5 * 4) + 3] - 24) / 2), 57, 24, 0, 0, i6 < 120 ? 0 : 2);
            GraphicsHelper.drawTransformedImage(22, Actor.buttonRects[(i5 * 4) + 0] + ((Actor.buttonRects[(i5 * 4) + 2] - 23) / 2), Actor.buttonRects[(i5 * 4) + 1] + ((Actor.buttonRects[(i5 * 4) + 3] - 11) / 2), 23, 11, i6 < 120 ? 0 : 24, 24, 0);
        }
    }

    /**
     * Only the volume option is drawn, centred as if its value were one CJK character wide.
     */
    public static final void paintOptions() {
        menuScreen.readRects(Actor.buttonRects, 4);
        GraphicsHelper.drawString(optionValues[0][optionIndex[0]], Actor.buttonRects[0] + ((Actor.buttonRects[2] - util.FontMetrics.cjkCharWidth) / 2), Actor.buttonRects[1] + ((Actor.buttonRects[3] - util.FontMetrics.lineHeight) / 2), 65280);
        menuScreen.readRects(Actor.buttonRects, 6);
        GraphicsHelper.drawString(optionLabels[0], Actor.buttonRects[0] + ((Actor.buttonRects[2] - GraphicsHelper.measureText(optionLabels[0])) / 2), Actor.buttonRects[1] + ((Actor.buttonRects[3] - util.FontMetrics.lineHeight) / 2), 65280);
    }

    public static final void paintStoryText() {
        switch (textPage) {
            case 0:
                // drawTextPage returns whether the last line fits, which stops downward scrolling.
                textAtEnd = GraphicsHelper.drawTextPage(GraphicsHelper.concatStrings(storyLines, creditsLines), textX, textY, textHeight, textLineStep - util.FontMetrics.lineHeight, scrollPos, 65280);
                break;
            case 1:
                textAtEnd = GraphicsHelper.drawTextPage(storyLines, textX, textY, textHeight, textLineStep - util.FontMetrics.lineHeight, scrollPos, 65280);
                break;
            case 2:
                textAtEnd = GraphicsHelper.drawTextPage(creditsLines, textX, textY, textHeight, textLineStep - util.FontMetrics.lineHeight, scrollPos, 65280);
                break;
            default:
                break;
        }
        // Blinking arrows above and below the text show that it can scroll up or down.
        if (scrollPos > 0) {
            GraphicsHelper.drawTransformedImage(23, 115, textY - 5 - 5 - (frameTick % 6 >= 3 ? 0 : 1), 10, 5, 0, 0, 0);
        }
        if (!textAtEnd) {
            GraphicsHelper.drawTransformedImage(23, 115, textY + textHeight + 5 + (frameTick % 6 >= 3 ? 0 : 1), 10, 5, 10, 0, 0);
        }
    }

    /**
     * Runs when the menu actor reports true for its current state. Many states just move to the
     * next one, and the rest act on the choice held by the navigation fields.
     */
    public static final void handleMenuAction() {
        int state = menuScreen.getState();
        switch (state) {
            case 0:
                menuScreen.setState(2);
                return;
            case 1:
                // State 1 is reached from confirm on items 0, 1, 2 and 6 (3 to 5 are handled in
                // handleMenuNav): 0 starts the intro, 1 the save slots, 2 the options, 6 quits the
                // loop.
                switch (selectIndex) {
                    case 0:
                        // Keeps the menu screens alive past the menu's exit, because the intro
                        // still draws backgroundScreen.
                        keepMenuScreens = true;
                        setState(5, true);
                        break;
                    case 1:
                        menuScreen.setState(29);
                        break;
                    case 2:
                        menuScreen.setState(14);
                        break;
                    case 6:
                        running = false;
                        break;
                    default:
                        break;
                }
                selectIndex = 0;
                return;
            case 2:
                // Gives focus to the item list, starting with item 0 shown as state 4.
                selecting = true;
                menuScreen.setState(4);
                return;
            case 3:
                menuScreen.setState(1);
                return;
            case 4:
                return;
            case 10:
                return;
            case 11:
                // Opening the arms grid resets the cursor and loads the first hint before showing
                // the grid.
                armsCursor = 0;
                loadHintText();
                highlightScreen.setState(2);
                menuScreen.setState(state + 1);
                armsGridOpen = true;
                return;
            case 12:
                return;
            case 13:
                // Falls through to case 31. Leaving the arms grid then goes to the map when a
                // game is active, to the title otherwise, or to the in-play menu when not in state
                // 3.
                armsGridOpen = false;
            case 31:
                if (currentState == 3) {
                    if (hasActiveGame) {
                        spriteBank.loadFrames(new short[]{mapImageIndex});
                        menuScreen.setState(23);
                        return;
                    }
                    menuScreen.setState(0);
                    return;
                }
                menuScreen.setState(32);
                return;
            case 14:
                optionsActive = true;
                menuScreen.setState(state + 1);
                return;
            case 15:
                return;
            case 16:
                if (currentState == 3) {
                    menuScreen.setState(0);
                    return;
                }
                menuScreen.setState(32);
                return;
            case 17:
                scrollPos = 0;
                menuScreen.setState(state + 1);
                return;
            case 18:
                return;
            case 19:
                // When play is paused, closing the text page goes back to the in-play menu list
                // (32) instead of the title.
                if (waitingResume) {
                    menuScreen.setState(32);
                    return;
                }
                menuScreen.setState(0);
                return;
            // Starts the results count from zero, except index 5, which starts at the previous
            // best score and so counts up from it.
            case 20:
                resultsCounted = false;
                GameWorld.statIndex = 0;
                for (int i = 0; i < GameWorld.statValues.length; i++) {
                    GameWorld.statValues[i] = 0;
                }
                GameWorld.statValues[5] = GameWorld.bestScore;
                menuScreen.setState(state + 1);
                bonusUnlocked = false;
                return;
            case 21:
                // Only the entry at statIndex advances. statTicks grows by one on every even
                // frameTick and is added on each tick, so the count speeds up: steps of 1, 1, 2,
                // 2, 3 give 1, 2, 4, 6, 9.
                for (int i2 = 0; i2 < 8; i2++) {
                    if (i2 == GameWorld.statIndex) {
                        int i3;
                        if (i2 == 5) {
                            // The target for the total comes from the caps: best + cap0×10 +
                            // (cap4×(cap1+cap5−cap3)+cap6)×20. For best 0, caps0 2, cap4 1, cap1
                            // 3, cap5 0, cap3 1, cap6 0 it is 20 + 2×20 = 60.
                            i3 = GameWorld.bestScore + GameWorld.statCaps[0] * 10 + (GameWorld.statCaps[4] * (GameWorld.statCaps[1] + GameWorld.statCaps[5] - GameWorld.statCaps[3]) + GameWorld.statCaps[6]) * 20;
                        } else {
                            i3 = GameWorld.statCaps[i2];
                        }
                        if (frameTick % 2 == 0) {
                            GameWorld.statTicks++;
                        }
                        GameWorld.statValues[i2] += GameWorld.statTicks;
                        // Each crossing of the next scoreLevels value raises unlockLevel, to
                        // at most 3, and shows the bonus icon. Only one threshold is passed per
                        // tick.
                        if (i2 == 5 && GameWorld.thresholdIndex < scoreLevels.length && GameWorld.statValues[i2] >= scoreLevels[GameWorld.thresholdIndex]) {
                            GameWorld.thresholdIndex++;
                            if (GameWorld.unlockLevel < 3) {
                                bonusUnlocked = true;
                                GameWorld.unlockLevel++;
                            }
                        }
                        // Reaching the target clamps the value and moves to the next entry.
                        // Finishing index 5 allows confirm and stores the total as the new best
                        // score.
                        if (GameWorld.statValues[i2] >= i3) {
                            GameWorld.statValues[i2] = i3;
                            GameWorld.statIndex++;
                            GameWorld.statTicks = 0;
                            if (i2 == 5) {
                                resultsCounted = true;
                                GameWorld.bestScore = i3;
                            }
                        }
                    }
                }
                break;
            case 22:
                // The map frame is reloaded before the map page, because leaving the menu frees
                // it.
                spriteBank.loadFrames(new short[]{mapImageIndex});
                menuScreen.setState(23);
                return;
            case 23:
                // The map screen is built on first use and then kept until the menu exits.
                if (mapScreen == null) {
                    mapScreen = new Actor(spriteBank, 5, true);
                    mapScreen.open(0, 120, 160, false);
                }
                levelDetailOpen = true;
                menuScreen.setState(state + 1);
                // The mapScreen state is levelIndex − 1, so levelIndex is 1-based here.
                // readRects leaves the rects in the shared Actor.buttonRects, which
                // loadLevelText reads later.
                mapScreen.setState(levelIndex - 1);
                mapScreen.readRects(Actor.buttonRects, 4);
                return;
            case 28:
                // Level detail choices: 0 save slots, 1 start the level through the loader, 2
                // arms grid, 3 abandon the game and free group index 5.
                switch (detailChoice) {
                    case 0:
                        menuScreen.setState(29);
                        break;
                    case 1:
                        levelTextOpen = false;
                        nextState = 6;
                        setState(4, true);
                        break;
                    case 2:
                        menuScreen.setState(11);
                        break;
                    case 3:
                        hasActiveGame = false;
                        menuScreen.setState(0);
                        spriteBank.unloadGroupIndex(5);
                        break;
                    default:
                        break;
                }
                detailChoice = 0;
                return;
            case 29:
                selectedSlot = 0;
                delayTicks = 0;
                menuScreen.setState(state + 1);
                // With a game running the slot page saves; otherwise it loads.
                if (hasActiveGame) {
                    slotMode = 1;
                    return;
                }
                slotMode = 0;
                return;
            case 30:
                // The countdown moves on only on ticks that reach this action, so the saved
                // message stays up for ten such calls.
                if (delayTicks > 0) {
                    delayTicks--;
                    if (delayTicks == 0) {
                        menuScreen.setState(state + 1);
                        return;
                    }
                }
                break;
            case 32:
                menuScreen.setState(state + 1);
                return;
            case 33:
                return;
            case 34:
                return;
            case 35:
                return;
            case 37:
                // In-play menu choices: -1 (back) resume play, 0 story and credits, 1 options, 2
                // arms grid, 3 quit to the main menu.
                switch (inPlayChoice) {
                    case -1:
                        // waitingResume is still set during state 6's entry, so the paused world
                        // is kept; it is cleared only afterwards.
                        setState(6, true);
                        waitingResume = false;
                        break;
                    case 0:
                        setTextRect(4, 17);
                        menuScreen.setState(17);
                        textPage = 0;
                        break;
                    case 1:
                        menuScreen.setState(14);
                        break;
                    case 2:
                        menuScreen.setState(11);
                        break;
                    case 3:
                        // Quitting frees the level here, because play's own exit hook was skipped
                        // when the game paused into the menu.
                        waitingResume = false;
                        hasActiveGame = false;
                        clearLevel();
                        setState(3, true);
                        break;
                    default:
                        break;
                }
                inPlayChoice = 0;
                return;
            case 38:
                return;
            case 39:
                // Opens the new-or-continue choice with the cursor on new game and routes input to
                // updateStartChoice.
                menuScreen.setState(state + 1);
                menuCursor = 0;
                inMenuSelect = true;
                return;
            case 40:
                return;
            case 41:
                inMenuSelect = false;
                // menuCursor is -1 after back, 0 for a new game and 1 for the load page.
                switch (menuCursor) {
                    case -1:
                        menuScreen.setState(0);
                        return;
                    case 0:
                        keepMenuScreens = true;
                        setState(5, true);
                        return;
                    case 1:
                        menuScreen.setState(29);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Sends input to at most one handler per tick. The open overlay flags are checked in a fixed
     * order, and the main list and plain pages are handled last.
     */
    public static final void handleMenuNav() {
        if (menuScreen == null) {
            return;
        }
        if (inMenuSelect) {
            updateStartChoice();
            return;
        }
        if (qqMode) {
            updateSharing();
            return;
        }
        if (levelDetailOpen) {
            updateDetail();
            return;
        }
        if (levelTextOpen) {
            updateLevelText();
            return;
        }
        if (armsGridOpen) {
            navigateArms();
            return;
        }
        if (optionsActive) {
            navigateOptions();
            return;
        }
        int state = menuScreen.getState();
        // Mask 4097 pairs code 1 with the '2' key, and repeats after 5 held ticks. In the list it
        // moves up and wraps from item 0 to item 6.
        if (isPressed(4097) || isHeldLongEnough(4097, 5)) {
            if (selecting) {
                selectIndex--;
                if (selectIndex < 0) {
                    selectIndex = 6;
                }
                menuScreen.setState(4 + selectIndex);
            } else if (state == 18) {
                if (scrollPos > 0) {
                    scrollPos--;
                }
            } else if (state == 30 && delayTicks == 0) {
                // There are two slots, so up and down both swap between 0 and 1.
                selectedSlot = 1 - selectedSlot;
            }
        } else if (isPressed(262146) || isHeldLongEnough(262146, 5)) {
            if (selecting) {
                selectIndex++;
                if (selectIndex >= 7) {
                    selectIndex = 0;
                }
                menuScreen.setState(4 + selectIndex);
            } else if (state == 18) {
                if (!textAtEnd) {
                    scrollPos++;
                }
            } else if (state == 30 && delayTicks == 0) {
                selectedSlot = 1 - selectedSlot;
            }
        } else if (isPressed(16388) || isHeldLongEnough(16388, 5)) {
        } else {
            if (isPressed(65544) || isHeldLongEnough(65544, 5)) {
                return;
            }
            // Confirm: item 3 opens the arms grid, 4 the story and 5 the credits. Other items go
            // through state 3, whose action then acts on selectIndex, still set at that point.
            if (isPressed(32784) || isPressed(32)) {
                if (selecting) {
                    if (selectIndex == 3) {
                        setTextRect(4, 11);
                        menuScreen.setState(11);
                        selecting = false;
                        selectIndex = 0;
                    } else if (selectIndex == 4) {
                        setTextRect(4, 17);
                        menuScreen.setState(17);
                        textPage = 1;
                        selecting = false;
                        selectIndex = 0;
                    } else if (selectIndex == 5) {
                        setTextRect(4, 17);
                        menuScreen.setState(17);
                        selecting = false;
                        textPage = 2;
                        selectIndex = 0;
                    } else {
                        menuScreen.setState(3);
                        selecting = false;
                    }
                } else if (state == 30) {
                    if (delayTicks != 0) {
                        return;
                    }
                    if (hasActiveGame) {
                        // In save mode the chosen slot is written and the saved message is shown.
                        // delayTicks holds input off until the page moves on.
                        saveSlot(selectedSlot);
                        slotMode = 2;
                        delayTicks = 10;
                    } else if (slotHasSave[selectedSlot]) {
                        hasActiveGame = true;
                        resetGameData();
                        loadSlot(selectedSlot);
                        menuScreen.setState(state + 1);
                    }
                } else if (state == 21 && resultsCounted) {
                    menuScreen.setState(state + 1);
                }
            } else if (isPressed(64) || isPressed(128)) {
                // Back (mask 64 or 128) closes the options, text and slot pages, and the results
                // page once counting has finished.
                if (state == 15 || state == 18 || state == 30) {
                    menuScreen.setState(state + 1);
                } else if (state == 21 && resultsCounted) {
                    menuScreen.setState(state + 1);
                }
            }
        }
    }

    /**
     * The arms grid is 3×3 with a cursor of 0..8. Up and down move by a row and wrap within the
     * column: 1 up gives 1 − 3 + 9 = 7, and 7 down gives 10 % 9 = 1. Left and right step linearly
     * and wrap between 0 and 8.
     */
    public static final void navigateArms() {
        if (isPressed(4097) || isHeldLongEnough(4097, 5)) {
            armsCursor -= 3;
            if (armsCursor < 0) {
                armsCursor += 9;
            }
            loadHintText();
        } else if (isPressed(262146) || isHeldLongEnough(262146, 5)) {
            armsCursor += 3;
            if (armsCursor >= 9) {
                armsCursor %= 9;
            }
            loadHintText();
        } else if (isPressed(16388) || isHeldLongEnough(16388, 5)) {
            armsCursor--;
            if (armsCursor < 0) {
                armsCursor = 9 - 1;
            }
            loadHintText();
        } else if (isPressed(65544) || isHeldLongEnough(65544, 5)) {
            armsCursor++;
            if (armsCursor >= 9) {
                armsCursor = 0;
            }
            loadHintText();
        } else if ((isPressed(64) || isPressed(128)) && menuScreen.getState() == 12) {
            menuScreen.setState(13);
        }
    }

    /**
     * Volume control for the options page. Codes 1 and 2 are ignored, left lowers the value and
     * right or fire raises it, each wrapping over four steps.
     */
    public static final void navigateOptions() {
        boolean changed = false;
        if (!isPressed(1) && !isPressed(2)) {
            if (isPressed(16388)) {
                changed = true;
                optionIndex[0] = optionIndex[0] - 1;
                if (optionIndex[0] < 0) {
                    optionIndex[0] = optionValues[0].length - 1;
                }
            } else if (isPressed(65544) || isPressed(32784)) {
                changed = true;
                optionIndex[0] = optionIndex[0] + 1;
                if (optionIndex[0] >= optionValues[0].length) {
                    optionIndex[0] = 0;
                }
            } else if (isPressed(64) || isPressed(128)) {
                optionsActive = false;
                menuScreen.setState(16);
            }
        }
        if (changed) {
            // Any change turns sound on if it was off and starts the menu track or the current
            // stage's track.
            if (!GameMedia.soundEnabled) {
                GameMedia.soundEnabled = true;
                if (currentState == 3) {
                    GameMedia.setTrack("0.dot", -1);
                } else {
                    GameMedia.setTrack(GameWorld.levelTrack[GameWorld.levelOrder[GameWorld.stage]], -1);
                }
            }
            // Volume steps of 33: index 0 to 3 give 0, 33, 66 and 99.
            GameMedia.volume = optionIndex[0] * 33;
            GameMedia.setVolume(GameMedia.currentPlayer, GameMedia.volume);
        }
    }

    /**
     * Level detail menu. Left and right cycle four choices, shown as states 24..27. Confirm on
     * choice 1 opens the level text page; the other choices go to state 28, which acts on
     * detailChoice.
     */
    public static final void updateDetail() {
        // Up and down are ignored on this page.
        if (isPressed(4097) || isHeldLongEnough(4097, 5)) {
            return;
        }
        if (isPressed(262146) || isHeldLongEnough(262146, 5)) {
            return;
        }
        if (isPressed(16388)) {
            detailChoice--;
            if (detailChoice < 0) {
                detailChoice = 4 - 1;
            }
            menuScreen.setState(24 + detailChoice);
        } else if (isPressed(65544)) {
            detailChoice++;
            if (detailChoice >= 4) {
                detailChoice = 0;
            }
            menuScreen.setState(24 + detailChoice);
        } else if (isPressed(32784) || isPressed(32)) {
            switch (detailChoice) {
                case 0:
                    menuScreen.setState(28);
                    break;
                case 1:
                    levelTextOpen = true;
                    selectedLevelNum = levelIndex;
                    loadLevelText();
                    break;
                case 2:
                    menuScreen.setState(28);
                    break;
                case 3:
                    menuScreen.setState(28);
                    break;
                default:
                    break;
            }
            // Any confirm closes the detail choices, whichever page follows.
            levelDetailOpen = false;
        }
    }

    public static final void updateLevelText() {
        if (isPressed(16388)) {
            return;
        }
        if (isPressed(4097)) {
            return;
        }
        if (isPressed(65544)) {
            return;
        }
        if (isPressed(262146)) {
            return;
        }
        if (isPressed(32784) || isPressed(32)) {
            // Level 2 stays locked until all three unlock steps are owned. The dialog then asks
            // for the missing requests: 3 if the first step is missing, 2 if only the second is,
            // else 1.
            if (selectedLevelNum == 2 && (!ownedBits[0] || !ownedBits[1] || !ownedBits[2])) {
                showDialog(0, ownedBits[0] ? ownedBits[1] ? 1 : 2 : 3, "01", "03");
                return;
            }
            levelTextOpen = false;
            menuScreen.setState(28);
        } else if (isPressed(64) || isPressed(128)) {
            levelDetailOpen = true;
            levelTextOpen = false;
            // Back returns to the detail choices at state 25, the one showing choice 1.
            menuScreen.setState(25);
        }
    }

    /**
     * Wraps the hint for the cursor cell to the width of rect type 6 in menu state 12.
     */
    public static final void loadHintText() {
        setTextRect(6, 12);
        pageLines = GraphicsHelper.wrapText(hintLines[armsCursor], textWidth, true);
    }

    /**
     * selectedLevelNum is 1-based. The highlight is centred on that level's rect in
     * Actor.buttonRects, which must still hold the rects read when the detail menu opened.
     */
    public static final void loadLevelText() {
        highlightScreen.open(0, Actor.buttonRects[((selectedLevelNum - 1) * 4) + 0] + (Actor.buttonRects[((selectedLevelNum - 1) * 4) + 2] / 2), Actor.buttonRects[((selectedLevelNum - 1) * 4) + 1] + (Actor.buttonRects[((selectedLevelNum - 1) * 4) + 3] / 2), false);
        setTextRect(6, 24);
        pageLines = GraphicsHelper.wrapText(levelTexts[selectedLevelNum - 1], textWidth, true);
    }

    /**
     * Copies the x, y, width and height of the given rect of menuScreen into the text rect fields
     * that the text painters use.
     */
    public static final void setTextRect(int type, int anim) {
        int[] iArr = new int[40];
        menuScreen.fetchRect(iArr, type, anim, 0);
        textX = iArr[0];
        textY = iArr[1];
        textWidth = iArr[2];
        textHeight = iArr[3];
    }

    public static final void paintSkipHint() {
        paintMessages();
        // The skip label sits in the bottom-right corner; skipIntro reacts to mask 64.
        GraphicsHelper.drawString("跳过", 240 - (util.FontMetrics.cjkCharWidth * 2 + 2), 320 - (util.FontMetrics.lineHeight + 2), 65280);
    }

    public static final void advanceIntro() {
        // The background moves down one pixel per tick while the lines fade. When the last line
        // has faded out, the loader starts play.
        if (scrollMessages(1)) {
            nextState = 6;
            setState(4, true);
        }
    }

    public static final void skipIntro() {
        if (isPressed(64)) {
            nextState = 6;
            setState(4, true);
        }
    }

    public static final void paintEnding() {
        GraphicsHelper.clearClip();
        GraphicsHelper.fillRect(0, 0, 240, 320, 0);
        paintMessages();
    }

    /**
     * The ending scrolls the background from 256 up to 0, one pixel per tick. When it reaches 0, a
     * one-line closing message replaces the outro text, and once that fades out the game returns
     * to the title. The outro lines finishing early changes nothing before stage 1.
     */
    public static final void updateEnding() {
        if (scrollMessages(-1) && endStage == 1) {
            setState(3, true);
            menuScreen.setState(0);
        }
        if (scrollY <= 0) {
            scrollY = 0;
            if (endStage == 0) {
                endStage++;
                showMessages(new String[]{"完"}, 0);
            }
        }
    }

    /**
     * Starts a message sequence: background offset y, all lines invisible, fade-in from line 0,
     * and no fade-out yet.
     */
    public static final void showMessages(String[] lines, int y) {
        scrollY = y;
        fadeInLine = 0;
        fadeOutLine = -1;
        messageLines = lines;
        lineAlpha = new int[messageLines.length];
    }

    public static final void paintMessages() {
        GraphicsHelper.clearClip();
        // Fills the area above the background, which grows with the scroll offset, then draws the
        // background moved up by scrollY.
        GraphicsHelper.fillRect(0, 0, 240, 64 + scrollY, 257);
        backgroundScreen.drawAt(GraphicsHelper.currentGraphics, 0, -scrollY);
        GraphicsHelper.clearClip();
        for (int i = 0; i < messageLines.length; i++) {
            if (lineAlpha[i] > 0) {
                textColor[1] = lineAlpha[i];
                // Lines are centred on the screen as one block, with a pitch of one line height
                // plus 1. Lines with zero alpha are skipped.
                GraphicsHelper.drawString(GraphicsHelper.currentGraphics, messageLines[i], (240 - GraphicsHelper.measureText(messageLines[i])) / 2, ((320 - (messageLines.length * (util.FontMetrics.lineHeight + 1))) / 2) + (i * (util.FontMetrics.lineHeight + 1)), textColor);
            }
        }
    }

    /**
     * Advances the message fade by one tick and moves the background by dy. Lines fade in one after
     * another at 12 per tick up to 255, which takes 22 ticks each. Fade-out starts from line 0
     * once the fade-in has reached the line one third of the way down, or has finished. With 9
     * lines it starts when line 3 begins; with a single line, as soon as that line is fully in.
     * Returns true when the last line has faded out.
     */
    public static final boolean scrollMessages(int dy) {
        scrollY += dy;
        if (fadeInLine > -1) {
            lineAlpha[fadeInLine] = lineAlpha[fadeInLine] + 12;
            if (lineAlpha[fadeInLine] >= 255) {
                lineAlpha[fadeInLine] = 255;
                if (fadeInLine == messageLines.length - 1) {
                    fadeInLine = -1;
                } else {
                    fadeInLine++;
                }
                if (fadeInLine == -1 || fadeInLine >= lineAlpha.length / 3) {
                    fadeOutLine = 0;
                }
            }
        }
        if (fadeOutLine <= -1) {
            return false;
        }
        // Fade-out runs alongside the fade-in of later lines, one line at a time, from the top
        // down.
        lineAlpha[fadeOutLine] = lineAlpha[fadeOutLine] - 12;
        if (lineAlpha[fadeOutLine] > 0) {
            return false;
        }
        lineAlpha[fadeOutLine] = 0;
        // Returns true once, on the tick the last line reaches zero. Afterwards both indices are
        // -1 and every later call returns false.
        if (fadeOutLine == messageLines.length - 1) {
            fadeOutLine = -1;
            return true;
        }
        fadeOutLine++;
        return false;
    }

    public static final void drawLoadingBar() {
        GraphicsHelper.fillRect(0, 0, 240, 320, 0);
        // Draws the 209×23 bar frame, then a fill 4 pixels high whose width is the current
        // progress.
        GraphicsHelper.drawTransformedImage(0, 15, 274, 209, 23, 0, 0, 0);
        GraphicsHelper.drawTransformedImage(0, 23, 283, loadingProgress, 4, 8, 23, 0);
        GraphicsHelper.drawString("装载中", 23, 274 - (util.FontMetrics.lineHeight + (util.FontMetrics.lineHeight / 2)), 65280);
        // Draws one, two or three dots, changing every three passes.
        for (int i = 0; i < frameTick % 9 / 3 + 1; i++) {
            GraphicsHelper.drawString(".", 26 + util.FontMetrics.cjkCharWidth * 3 + (i * 5), 274 - (util.FontMetrics.lineHeight + (util.FontMetrics.lineHeight / 3)), 65280);
        }
    }

    /**
     * The bar grows by 2 per tick from 0. At exactly 20, ten ticks in, a thread runs the next
     * state's entry hook while the bar keeps moving, and then speeds it up to 4. At 192 the bar
     * waits for loadReady and then switches currentState directly. With quick set-up a load takes
     * about 10 + 43 ticks, about 4 seconds at 75 ms.
     */
    public static final void updateLoading() {
        loadingProgress += loadingSpeed;
        if (loadingProgress == 20) {
            new Thread() {
                public final void run() {
                    try {
                        GameCanvas.loadReady = false;
                        GameCanvas.setState(GameCanvas.nextState, false);
                        GameCanvas.loadReady = true;
                        GameCanvas.loadingSpeed = 4;
                    } catch (Exception e) {
                    }
                }
            }.start();
        } else if (loadingProgress >= 192) {
            if (loadReady) {
                loadingProgress = 0;
                loadingSpeed = 2;
                // The state is switched here, not through setState, because the thread has already
                // run the entry hook; the bar image is then freed.
                currentState = nextState;
                GraphicsHelper.releaseImage(0);
                return;
            }
            loadingProgress = 192;
        }
    }

    /**
     * Shop pages: 0 item list with owned status, 1 "already unlocked", 2 revive offer (opens the
     * dialog when the player's state is 0), 3 revive succeeded, 4 revive failed.
     */
    public static final void paintShop() {
        menuScreen.draw(GraphicsHelper.currentGraphics);
        for (int i = 0; i < 2; i++) {
            // The two soft-key tabs sit at x 0 and x 183, the right one mirrored, with their
            // labels 17 pixels in.
            int i2 = i == 0 ? 0 : 183;
            GraphicsHelper.drawTransformedImage(22, i2, 296, 57, 24, 0, 0, i == 0 ? 0 : 2);
            GraphicsHelper.drawTransformedImage(22, i2 + 17, 302, 23, 11, i == 0 ? 0 : 24, 24, 0);
        }
        GraphicsHelper.clearClip();
        if (shopPage == 0) {
            GraphicsHelper.drawString("商店", (240 - (util.FontMetrics.cjkCharWidth * 2)) / 2, 64, 65280);
            for (int i3 = 0; i3 < weaponLabels.length; i3++) {
                boolean z = false;
                switch (i3) {
                    case 0:
                        z = ownedA;
                        break;
                    case 1:
                        z = ownedB;
                        break;
                    case 2:
                        z = ownedC;
                        break;
                    default:
                        break;
                }
                // Items are drawn two line heights apart from y 128, with the cursor row in the
                // highlight colour.
                GraphicsHelper.drawString(weaponLabels[i3], 48, 128 + (i3 * (util.FontMetrics.lineHeight * 2)), i3 == shopCursor ? 65280 : 2651176);
                GraphicsHelper.drawString(z ? onText : offText, 144, 128 + (i3 * (util.FontMetrics.lineHeight * 2)), i3 == shopCursor ? 65280 : 2651176);
            }
        } else if (shopPage == 1) {
            GraphicsHelper.drawString(alreadyUnlocked, (240 - util.FontMetrics.font.stringWidth(alreadyUnlocked)) / 2, (320 - util.FontMetrics.lineHeight) / 2, 65280);
        } else if (shopPage == 2) {
            // Page 2 opens the revive offer from inside painting, but only while the player's
            // state is 0.
            if (GameWorld.player.state == 0) {
                showDialog(5, 2, "02", "06");
            }
        } else if (shopPage == 3) {
            GraphicsHelper.drawString("复活成功", (240 - (util.FontMetrics.cjkCharWidth * 4)) / 2, 64, 65280);
            for (int i4 = 0; i4 < healOkMsg.length; i4++) {
                GraphicsHelper.drawString(healOkMsg[i4], textLeftX, textTopY + (i4 * (util.FontMetrics.lineHeight + 2)), 65280);
            }
        } else if (shopPage == 4) {
            GraphicsHelper.drawString("复活失败", (240 - (util.FontMetrics.cjkCharWidth * 4)) / 2, 64, 65280);
            for (int i5 = 0; i5 < healFailMsg.length; i5++) {
                GraphicsHelper.drawString(healFailMsg[i5], textLeftX, textTopY + (i5 * (util.FontMetrics.lineHeight + 2)), 65280);
            }
        }
    }

    /**
     * Back leaves the shop for returnState, except on page 1, which goes back to the list. On the
     * list, confirm (mask 32) shows page 1 for an owned item, or opens a purchase dialog of kind 2
     * + cursor (2, 3 or 4) asking for two requests.
     */
    public static final void updateShop() {
        if (isPressed(64) || isPressed(128)) {
            if (shopPage != 1) {
                setState(returnState, true);
                waitingResume = false;
                shopCursor = 0;
                return;
            }
            shopPage = 0;
        } else if (isPressed(4097) || isHeldLongEnough(4097, 5)) {
            if (shopPage == 0) {
                shopCursor--;
                if (shopCursor < 0) {
                    shopCursor = weaponLabels.length - 1;
                }
            } else if (shopPage == 2 && scrollPos > 0) {
                scrollPos--;
            }
        } else if (isPressed(262146) || isHeldLongEnough(262146, 5)) {
            if (shopPage == 0) {
                shopCursor++;
                if (shopCursor >= weaponLabels.length) {
                    shopCursor = 0;
                }
            } else if (shopPage == 2 && !textAtEnd) {
                scrollPos++;
            }
        } else if (isPressed(32)) {
            if (shopPage == 0) {
                if ((shopCursor == 0 && ownedA) || (shopCursor == 1 && ownedB) || (shopCursor == 2 && ownedC)) {
                    shopPage = 1;
                    return;
                }
                showDialog(2 + shopCursor, 2, "04", new StringBuffer().append("0").append(shopCursor).toString());
                return;
            }
            // Confirm on page 3 leaves the shop, page 4 ignores it, and any other page goes back
            // to the list.
            if (shopPage != 2) {
                if (shopPage == 4) {
                    return;
                }
                if (shopPage == 3) {
                    setState(returnState, true);
                    waitingResume = false;
                    shopCursor = 0;
                    return;
                }
                shopPage = 0;
            }
        }
    }

    public static final void paintInPlayMenu() {
        GraphicsHelper.clearClip();
        GraphicsHelper.fillRect(0, 0, 240, 320, 0);
        menuScreen.draw(graphics);
        paintTabs();
        GraphicsHelper.clearClip();
        switch (menuScreen.getState()) {
            case 12:
                paintArmsGrid();
                return;
            case 15:
                paintOptions();
                return;
            case 18:
                paintStoryText();
                break;
            default:
                break;
        }
    }

    /**
     * In-play menu input. Up and down cycle four items, shown as states 33..36. Confirm or back
     * goes to state 37, whose action runs inPlayChoice, with back as -1 (resume). Left and right do
     * nothing.
     */
    public static final void updateInPlayMenu() {
        if (menuScreen == null) {
            return;
        }
        if (armsGridOpen) {
            navigateArms();
            return;
        }
        if (optionsActive) {
            navigateOptions();
            return;
        }
        int state = menuScreen.getState();
        if (isPressed(4097) || isHeldLongEnough(4097, 5)) {
            // Only the four list states move the cursor; on the text page up and down scroll
            // instead.
            if (state >= 33 && state <= 36) {
                inPlayChoice--;
                if (inPlayChoice < 0) {
                    inPlayChoice = 3;
                }
                menuScreen.setState(33 + inPlayChoice);
                return;
            }
            if (state == 18 && scrollPos > 0) {
                scrollPos--;
            }
        } else if (isPressed(262146) || isHeldLongEnough(262146, 5)) {
            if (state >= 33 && state <= 36) {
                inPlayChoice++;
                if (inPlayChoice >= 4) {
                    inPlayChoice = 0;
                }
                menuScreen.setState(33 + inPlayChoice);
                return;
            }
            if (state == 18 && !textAtEnd) {
                scrollPos++;
            }
        } else {
            if (isPressed(16388)) {
                return;
            }
            if (isPressed(65544)) {
                return;
            }
            if (isPressed(32784) || isPressed(32)) {
                menuScreen.setState(37);
                return;
            }
            if (isPressed(64) || isPressed(128)) {
                if (state == 18) {
                    menuScreen.setState(state + 1);
                    return;
                }
                if (state >= 33 && state <= 36) {
                    inPlayChoice = -1;
                    menuScreen.setState(37);
                }
            }
        }
    }

    /**
     * Allocates fresh slot arrays and reads both slot stores. An empty store leaves its slot
     * zeroed and marked as having no save.
     */
    public static final void loadSaveSlots() {
        saveLevels = new int[2][45];
        saveFlags = new boolean[2][5];
        slotHasSave = new boolean[2];
        for (int i2 = 0; i2 < 2; i2++) {
            slotHasSave[i2] = readSaveSlot(i2);
        }
    }

    /**
     * applySaveSlot writes player stats, so a player creature is made first if none exists.
     */
    public static final void loadSlot(int index) {
        if (GameWorld.player == null) {
            GameWorld.player = new Creature(spriteBank, 44, false);
        }
        applySaveSlot(index);
    }

    /**
     * Writes the 45 ints and 5 flags from writeSaveBuffer, 185 bytes, into record 1 of the slot's
     * store, adding it if the store is empty. The arrays are also kept in saveLevels and
     * saveFlags, so the slot page shows the new save without reading it back.
     */
    public static final void saveSlot(int index) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        saveInts = new int[45];
        saveBools = new boolean[5];
        try {
            writeSaveBuffer();
            for (int i = 0; i < 45; i++) {
                out.writeInt(saveInts[i]);
            }
            for (int i = 0; i < 5; i++) {
                out.writeBoolean(saveBools[i]);
            }
            saveLevels[index] = saveInts;
            saveFlags[index] = saveBools;
            slotHasSave[index] = true;
            saveBytes = bytes.toByteArray();
        } catch (IOException e) {
        }
        try {
            bytes.close();
            out.close();
        } catch (IOException e2) {
        }
        try {
            // Opening with true creates the store if it is missing. In a new store the first
            // record gets ID 1, which is why later saves overwrite record 1.
            saveStore = RecordStore.openRecordStore(new StringBuffer().append("WLZZ").append(index).toString(), true);
            if (saveStore.getNumRecords() == 0) {
                saveStore.addRecord(saveBytes, 0, saveBytes.length);
            } else {
                saveStore.setRecord(1, saveBytes, 0, saveBytes.length);
            }
        } catch (RecordStoreFullException e3) {
        } catch (RecordStoreNotFoundException e4) {
        } catch (RecordStoreException e5) {
        }
        try {
            saveStore.closeRecordStore();
            saveStore = null;
        } catch (RecordStoreNotOpenException e6) {
        } catch (RecordStoreException e7) {
        }
        saveBytes = null;
        saveInts = null;
        saveBools = null;
    }

    /**
     * Reads record 1 of the slot's store into saveLevels and saveFlags, in the order saveSlot
     * writes. It returns false only when the store holds no record. A short record stops at the
     * first read that fails and leaves the rest as they were.
     */
    public static final boolean readSaveSlot(int index) {
        try {
            saveStore = RecordStore.openRecordStore(new StringBuffer().append("WLZZ").append(index).toString(), true);
            if (saveStore.getNumRecords() == 0) {
                saveStore.closeRecordStore();
                saveStore = null;
                return false;
            }
            saveBytes = saveStore.getRecord(1);
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreNotFoundException e2) {
        } catch (RecordStoreException e3) {
        }
        try {
            saveStore.closeRecordStore();
            saveStore = null;
        } catch (RecordStoreNotOpenException e4) {
        } catch (RecordStoreException e5) {
        }
        ByteArrayInputStream bytes = new ByteArrayInputStream(saveBytes);
        DataInputStream in = new DataInputStream(bytes);
        try {
            for (int i = 0; i < 45; i++) {
                saveLevels[index][i] = in.readInt();
            }
            for (int i = 0; i < 5; i++) {
                saveFlags[index][i] = in.readBoolean();
            }
        } catch (IOException e6) {
        }
        try {
            bytes.close();
            in.close();
        } catch (IOException e7) {
        }
        saveBytes = null;
        return true;
    }

    /**
     * Save layout: ints 0–14 are scalars, 20–25 upgradeLevels, 27–29 slotValues, 31–33 slotLevels
     * and 34–36 skillCooldowns; the rest stay 0. The arrays must keep their lengths (6, 3, 3 and 3 from
     * resetGameData), or the blocks overlap or run past 45. applySaveSlot must read the same
     * offsets.
     */
    public static final void writeSaveBuffer() {
        // Fills saveInts from the run state; GameWorld.player must already exist because four of
        // its stats are read.
        saveInts[0] = levelIndex;
        saveInts[1] = GameWorld.coinsHeld;
        saveInts[2] = GameWorld.bonusCount;
        saveInts[3] = GameWorld.player.damage;
        saveInts[4] = GameWorld.player.speed;
        saveInts[5] = GameWorld.player.armor;
        saveInts[6] = GameWorld.player.range;
        saveInts[7] = GameWorld.selectedSlot;
        saveInts[8] = GameWorld.weaponTier;
        saveInts[9] = GameWorld.progressFlag;
        saveInts[10] = GameWorld.dogCount;
        saveInts[11] = GameWorld.tierSel;
        saveInts[12] = GameWorld.unlockLevel;
        saveInts[13] = GameWorld.bestScore;
        saveInts[14] = GameWorld.thresholdIndex;
        for (int i = 0; i < GameWorld.upgradeLevels.length; i++) {
            saveInts[20 + i] = GameWorld.upgradeLevels[i];
        }
        for (int i = 0; i < GameWorld.slotValues.length; i++) {
            saveInts[27 + i] = GameWorld.slotValues[i];
        }
        for (int i = 0; i < GameWorld.slotLevels.length; i++) {
            saveInts[31 + i] = GameWorld.slotLevels[i];
        }
        for (int i = 0; i < GameWorld.skillCooldowns.length; i++) {
            saveInts[34 + i] = GameWorld.skillCooldowns[i];
        }
        saveBools[0] = GameWorld.fieldOpen;
        saveBools[1] = GameWorld.tutorialDone;
    }

    public static final void applySaveSlot(int index) {
        levelIndex = saveLevels[index][0];
        GameWorld.coinsHeld = saveLevels[index][1];
        GameWorld.bonusCount = saveLevels[index][2];
        GameWorld.player.damage = saveLevels[index][3];
        GameWorld.player.speed = saveLevels[index][4];
        GameWorld.player.armor = saveLevels[index][5];
        GameWorld.player.range = saveLevels[index][6];
        GameWorld.selectedSlot = saveLevels[index][7];
        GameWorld.weaponTier = saveLevels[index][8];
        GameWorld.progressFlag = saveLevels[index][9];
        GameWorld.dogCount = saveLevels[index][10];
        GameWorld.tierSel = saveLevels[index][11];
        GameWorld.unlockLevel = saveLevels[index][12];
        GameWorld.bestScore = saveLevels[index][13];
        GameWorld.thresholdIndex = saveLevels[index][14];
        for (int i = 0; i < GameWorld.upgradeLevels.length; i++) {
            GameWorld.upgradeLevels[i] = saveLevels[index][20 + i];
        }
        for (int i = 0; i < GameWorld.slotValues.length; i++) {
            GameWorld.slotValues[i] = saveLevels[index][27 + i];
        }
        for (int i = 0; i < GameWorld.slotLevels.length; i++) {
            GameWorld.slotLevels[i] = saveLevels[index][31 + i];
        }
        for (int i = 0; i < GameWorld.skillCooldowns.length; i++) {
            GameWorld.skillCooldowns[i] = saveLevels[index][34 + i];
        }
        GameWorld.fieldOpen = saveFlags[index][0];
        GameWorld.tutorialDone = saveFlags[index][1];
        // The saved weapon tier is raised again from purchases. The track weapon counts from level
        // 3 and the laser from level 5: both give 3 and one gives 2. For example, both owned at
        // level 4 gives 2, and neither leaves the saved tier.
        if (ownedB && levelIndex >= 3 && ownedC && levelIndex >= 5) {
            GameWorld.weaponTier = 3;
        } else if ((ownedB && levelIndex >= 3) || (ownedC && levelIndex >= 5)) {
            GameWorld.weaponTier = 2;
        }
    }

    /**
     * Draws the score-sharing pages. Page 2 has no left label, page 4 shows a game description and
     * its image, page 0 shows the stored score and page 3 the typed number with a trailing
     * underscore. Side arrows show where left and right can go.
     */
    public static final void paintSharing() {
        if (menuScreen == null) {
            return;
        }
        menuScreen.draw(GraphicsHelper.currentGraphics);
        int first;
        if (shareIndex == 2) {
            first = 1;
        } else {
            first = 0;
        }
        GraphicsHelper.clearClip();
        for (int i3 = first; i3 < 2; i3++) {
            String s;
            if (i3 == 0) {
                s = softKeyLabels[shareIndex];
            } else {
                s = "取消";
            }
            GraphicsHelper.drawString(s, i3 == 0 ? 4 : 240 - GraphicsHelper.measureText(s) - 4, 320 - (util.FontMetrics.lineHeight + util.FontMetrics.lineHeight / 2), 65280);
        }
        GraphicsHelper.clearClip();
        if (shareIndex >= 4) {
            GraphicsHelper.drawString("示例精品游戏", (240 - util.FontMetrics.cjkCharWidth * 6) / 2, util.FontMetrics.lineHeight * 2, 65280);
            for (int i3 = 0; i3 < gameDescriptions[selectedGame].length; i3++) {
                GraphicsHelper.drawString(gameDescriptions[selectedGame][i3], textLeftX, util.FontMetrics.lineHeight * 3 + util.FontMetrics.lineHeight + 80 + i3 * (util.FontMetrics.lineHeight + 2), 65280);
            }
        } else {
            GraphicsHelper.drawString(shareTitles[shareIndex], (240 - util.FontMetrics.cjkCharWidth * shareTitles[shareIndex].length()) / 2, util.FontMetrics.lineHeight * 2, 65280);
            for (int i3 = 0; i3 < shareDescriptions[shareIndex].length; i3++) {
                GraphicsHelper.drawString(shareDescriptions[shareIndex][i3], textLeftX, util.FontMetrics.lineHeight * 3 + util.FontMetrics.lineHeight / 2 + i3 * (util.FontMetrics.lineHeight + 2), 65280);
            }
        }
        if (shareIndex == 0) {
            String s = new StringBuffer().append("QQ游戏积分:").append(qqScore).toString();
            GraphicsHelper.drawString(s, (240 - GraphicsHelper.measureText(s)) / 2, 192, 65280);
        } else if (shareIndex == 3) {
            String s = new StringBuffer().append((Object) qqInput).append("_").toString();
            GraphicsHelper.drawString(s, (240 - GraphicsHelper.measureText(s)) / 2, 192, 65280);
        } else if (shareIndex == 4) {
            if (jpImages[selectedGame] == null) {
                // Each game image is loaded on first view and cached until the sharing pages
                // close.
                jpImages[selectedGame] = GraphicsHelper.loadImageFile(new StringBuffer().append("/jp").append(selectedGame).append(".png").toString());
            }
            GameMedia.drawImageRegion(GraphicsHelper.currentGraphics, jpImages[selectedGame], 48, util.FontMetrics.lineHeight * 3 + util.FontMetrics.lineHeight / 2, 0, 0, 144, 80, 0);
        }
        // A left arrow shows on pages 1, 2 and 4 and a right arrow on 0, 1 and 4, matching where
        // updateSharing lets left and right move.
        if (shareIndex > 0 && shareIndex < 3 || shareIndex == 4) {
            GraphicsHelper.drawTransformedImage(23, util.FontMetrics.cjkCharWidth / 2 - (frameTick % 6 >= 3 ? 1 : 0), 155, 10, 5, 0, 0, 6);
        }
        if (shareIndex < 2 || shareIndex == 4) {
            GraphicsHelper.drawTransformedImage(23, 235 - util.FontMetrics.cjkCharWidth / 2 + (frameTick % 6 >= 3 ? 1 : 0), 155, 10, 5, 0, 0, 5);
        }
    }

    public static final void updateStartChoice() {
        // Acts only on state 40. Up or down swaps the two choices, and confirm or back moves on to
        // state 41, with back marked as -1.
        if (menuScreen.getState() != 40) {
            return;
        }
        if (!isPressed(4097) && !isPressed(262146)) {
            if (!isPressed(32) && !isPressed(32784)) {
                if (isPressed(64) || isPressed(128)) {
                    menuCursor = -1;
                    menuScreen.setState(menuScreen.getState() + 1);
                }
                return;
            }
            menuScreen.setState(menuScreen.getState() + 1);
            return;
        }
        menuCursor = 1 - menuCursor;
    }

    /**
     * Input for the sharing pages. Star (mask 512) deletes the last typed digit. Left and right
     * move between pages 0 to 2, clamped, or cycle the five games on page 4. Back leaves the
     * number page for page 0, or otherwise frees the images and returns to the matching menu
     * state.
     */
    public static final void updateSharing() {
        if (isPressed(512)) {
            if (shareIndex == 3 && qqInput.length() > 0) {
                qqInput.delete(qqInput.length() - 1, qqInput.length());
            }
        } else if (isPressed(16388) || isHeldLongEnough(16388, 5)) {
            if (shareIndex != 3) {
                if (shareIndex >= 4) {
                    selectedGame--;
                    if (selectedGame < 0) {
                        selectedGame = 4;
                    }
                } else if (shareIndex != 3) {
                    shareIndex--;
                    if (shareIndex < 0) {
                        shareIndex = 0;
                    }
                }
            }
        } else if (isPressed(65544)) {
            if (shareIndex != 3) {
                if (shareIndex >= 4) {
                    selectedGame++;
                    if (selectedGame > 4) {
                        selectedGame = 0;
                    }
                } else if (shareIndex != 3) {
                    shareIndex++;
                    if (shareIndex >= 2) {
                        shareIndex = 2;
                    }
                }
            }
        } else if (isPressed(64) || isPressed(128)) {
            if (shareIndex == 3) {
                shareIndex = 0;
            } else {
                for (int i = 0; i < jpImages.length; i++) {
                    jpImages[i] = null;
                }
                qqMode = false;
                if (hasActiveGame) {
                    menuScreen.setState(23);
                } else if (shareIndex == 4) {
                    menuScreen.setState(7);
                    selectedGame = 0;
                } else {
                    menuScreen.setState(8);
                }
            }
        } else if (isPressed(32)) {
            switch (shareIndex) {
                case 0:
                    shareIndex = 3;
                    break;
                case 1:
                    try {
                        // platformRequest hands the address to the device; if it cannot be
                        // handled, the exception is ignored and the page stays.
                        MainMidlet.instance.platformRequest("http://g.3g.qq.com/g/s?aid=g_arenaIndex&cid=gamefile");
                    } catch (ConnectionNotFoundException e) {
                    }
                    break;
                case 3:
                    // An empty number is sent as "0". The upload goes through a dialog of kind -1
                    // asking for one request, and the page returns to 1.
                    if (qqInput.length() == 0) {
                        qqInput.append("0");
                    }
                    showDialog(-1, 1, "", "");
                    shareIndex = 1;
                    break;
                case 4:
                    try {
                        MainMidlet.instance.platformRequest(new StringBuffer().append("http://g.3g.qq.com/g/s?cid=fgamejx&aid=g_downApp&downType=bySeries&resId=").append(gameIds[selectedGame]).append("&chargeMethod=S&feeType=F&brand=").append("Nokia").append("&series=").append("N73").toString());
                    } catch (ConnectionNotFoundException e2) {
                    }
                    break;
                default:
                    break;
            }
        }
        // Digits pressed on the number page are appended up to 15 characters; several digits
        // pressed in one tick are added in ascending order.
        if (shareIndex == 3 && qqInput.length() < 15) {
            for (int i2 = 0; i2 < digitKeyMasks.length; i2++) {
                if (isPressed(digitKeyMasks[i2])) {
                    qqInput.append(i2);
                }
            }
        }
    }

    /**
     * Opens the purchase dialog. For kinds 2 to 5 the requests already counted for that kind are
     * subtracted from the number asked for: kind 2 asking for 2 with shopCountA at 1 needs just 1
     * more. The two strings are stored for the request, and state 11 records where to return.
     */
    public static final void showDialog(int i, int i8, String str, String str2) {
        dialogOpen = true;
        dialogKind = i;
        switch (i) {
            case 2:
                i8 -= shopCountA;
                break;
            case 3:
                i8 -= shopCountB;
                break;
            case 4:
                i8 -= shopCountC;
                break;
            case 5:
                i8 -= shopCountD;
                break;
            default:
                break;
        }
        dialogArg = i8;
        dialogPhase = 0;
        dialogTextA = str;
        dialogTextB = str2;
        setState(11, true);
    }

    /**
     * Draws the dialog over the shop screen. Phase 0 shows the offer for the kind: unlock texts by
     * how many steps are owned, item texts in the one-request version when that kind's counter is
     * 1. The offer scrolls inside rect type 4 of state 17. Later phases show the result or a tip,
     * with upload wording in the sharing mode.
     */
    public final void paintDialog() {
        shopScreen.draw(GraphicsHelper.currentGraphics);
        for (int i = 0; i < 2; i++) {
            int i2 = i == 0 ? 0 : 183;
            GraphicsHelper.drawTransformedImage(22, i2, 296, 57, 24, 0, 0, i == 0 ? 0 : 2);
            GraphicsHelper.drawTransformedImage(22, i2 + 17, 302, 23, 11, i == 0 ? 0 : 24, 24, 0);
        }
        GraphicsHelper.clearClip();
        switch (dialogPhase) {
            case 0: {
                if (qqMode) {
                    GraphicsHelper.drawString("按左软键上传QQ积分", (240 - util.FontMetrics.font.stringWidth("按左软键上传QQ积分")) / 2, ((320 - util.FontMetrics.lineHeight) / 2) - util.FontMetrics.lineHeight, 65280);
                    GraphicsHelper.drawString(freeUploadNote, (240 - util.FontMetrics.font.stringWidth(freeUploadNote)) / 2, ((320 - util.FontMetrics.lineHeight) / 2) + (util.FontMetrics.lineHeight / 2), 65280);
                    return;
                }
                String[] strArr = null;
                switch (dialogKind) {
                    case 0:
                        if (!ownedBits[0]) {
                            strArr = msgUnlockAll1;
                        } else if (!ownedBits[1]) {
                            strArr = msgUnlockAll2;
                        } else {
                            strArr = msgUnlockAll3;
                        }
                        break;
                    case 1:
                        strArr = msgUnlock5;
                        break;
                    case 2:
                        if (shopCountA == 1) {
                            strArr = msgShieldB;
                        } else {
                            strArr = msgShieldA;
                        }
                        break;
                    case 3:
                        if (shopCountB == 1) {
                            strArr = msgTrackB;
                        } else {
                            strArr = msgTrackA;
                        }
                        break;
                    case 4:
                        if (shopCountC == 1) {
                            strArr = msgLaserB;
                        } else {
                            strArr = msgLaserA;
                        }
                        break;
                    case 5:
                        if (shopCountD == 1) {
                            strArr = msgHealB;
                        } else {
                            strArr = msgHealA;
                        }
                        break;
                    default:
                        break;
                }
                int[] iArr = new int[8];
                shopScreen.fetchRect(iArr, 4, 17, 0);
                textAtEnd = GraphicsHelper.drawTextPage(strArr, textLeftX, iArr[1], iArr[3], 2, scrollPos, 65280);
                if (scrollPos > 0) {
                    GraphicsHelper.drawTransformedImage(23, 115, iArr[1] - 5 - 2 - (frameTick % 6 >= 3 ? 0 : 1), 10, 5, 0, 0, 0);
                }
                if (!textAtEnd) {
                    GraphicsHelper.drawTransformedImage(23, 115, iArr[1] + iArr[3] + 2 + (frameTick % 6 >= 3 ? 0 : 1), 10, 5, 10, 0, 0);
                    return;
                }
                break;
            }
            case 1:
                GraphicsHelper.drawString(decryptingText, (240 - util.FontMetrics.font.stringWidth(decryptingText)) / 2, 0 + ((320 - util.FontMetrics.lineHeight) / 2), 65280);
                return;
            case 2:
                GraphicsHelper.drawString(qqMode ? uploadOk : decryptOk, (240 - util.FontMetrics.font.stringWidth(qqMode ? uploadOk : decryptOk)) / 2, 0 + ((320 - util.FontMetrics.lineHeight) / 2), 65280);
                return;
            case 3:
                GraphicsHelper.drawString(qqMode ? uploadFail : decryptFail, (240 - util.FontMetrics.font.stringWidth(qqMode ? uploadFail : decryptFail)) / 2, 0 + ((320 - util.FontMetrics.lineHeight) / 2), 65280);
                return;
            case 4:
                GraphicsHelper.drawString(featureTip, (240 - util.FontMetrics.font.stringWidth(featureTip)) / 2, 0 + ((320 - (util.FontMetrics.lineHeight * 2)) / 2), 65280);
                GraphicsHelper.drawString(featureTip2, (240 - util.FontMetrics.font.stringWidth(featureTip2)) / 2, 0 + util.FontMetrics.lineHeight + ((320 - (util.FontMetrics.lineHeight * 2)) / 2), 65280);
                return;
            case 5:
                GraphicsHelper.drawString(alreadyUnlocked, (240 - util.FontMetrics.font.stringWidth(alreadyUnlocked)) / 2, 0 + ((320 - util.FontMetrics.lineHeight) / 2), 65280);
                break;
            default:
                break;
        }
    }

    /**
     * Waits in phase 1 for the running request. Result code 1 applies one step. If more requests
     * remain, a new one is opened and the count drops; otherwise the dialog moves to success. Any
     * other result ends in failure with keys cleared. For kind 2 asking for 2: confirm leaves 1,
     * the first success counts shopCountA up and leaves 0, and the second sets ownedA.
     */
    public final void updateDialog() {
        switch (dialogPhase) {
            case 0:
                return;
            case 1:
                if (dialog.isFinished()) {
                    if (Dialog.resultCode == 1) {
                        if (dialogArg > 0) {
                            applyPurchase();
                            dialog.close();
                            dialog = null;
                            dialog = new Dialog("");
                            dialog.open();
                            dialogArg--;
                            return;
                        }
                        applyPurchase();
                        dialogPhase = 2;
                        return;
                    }
                    dialogPhase = 3;
                    dialog.close();
                    dialog = null;
                    keyState = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies one successful request for the current kind, then saves the shop record. Items
     * become owned only on the request that leaves dialogArg at 0; earlier requests raise that
     * kind's counter, so a later offer asks only for the rest.
     */
    public final void applyPurchase() {
        switch (dialogKind) {
            case 0: {
                // Each success unlocks the next unset step, so the number asked for always matches
                // the steps still missing.
                for (int i = 0; i < ownedBits.length; i++) {
                    if (!ownedBits[i]) {
                        ownedBits[i] = true;
                        saveShopData();
                        return;
                    }
                }
                saveShopData();
                return;
            }
            case 1:
                menuFlagD = true;
                break;
            case 2:
                if (dialogArg == 0) {
                    ownedA = true;
                } else {
                    shopCountA++;
                }
                // During a stage the shield sets a very large health and adds a trigger sprite at
                // the player on every request, not just the last one.
                if (GameWorld.stage > 0) {
                    GameWorld.player.health = 999999999;
                    GameWorld.addTriggerSprite(18, GameWorld.player.team, GameWorld.player.posX, GameWorld.player.posY, GameWorld.player.health / 6, 3, true, true, true, GameWorld.player.team, -1);
                }
                break;
            case 3:
                if (dialogArg == 0) {
                    ownedB = true;
                } else {
                    shopCountB++;
                }
                // Track and laser raise the weapon tier right away, on their last request, only
                // once their level is reached (2 and 4 respectively) and no upgrade is pending.
                if (dialogArg == 0 && GameWorld.stage >= 2 && pendingUpgrades == 0) {
                    GameWorld.weaponTier++;
                }
                break;
            case 4:
                if (dialogArg == 0) {
                    ownedC = true;
                } else {
                    shopCountC++;
                }
                if (dialogArg == 0 && GameWorld.stage >= 4 && pendingUpgrades == 0) {
                    GameWorld.weaponTier++;
                }
                break;
            case 5:
                // Revive counts the other way: a partial step raises shopCountD and shows the
                // failure page, and the final step grants the revive and lowers it. Asking for 2
                // from 0 therefore ends back at 0.
                if (dialogArg == 0) {
                    reviveGranted = true;
                    shopCountD--;
                } else {
                    reviveGranted = false;
                    shopCountD++;
                }
                if (reviveGranted) {
                    GameWorld.unlockLevel = 2;
                    shopPage = 3;
                    break;
                }
                shopPage = 4;
                break;
            default:
                break;
        }
        saveShopData();
    }

    /**
     * Dialog input. In phase 0, confirm starts the first request and counts it off dialogArg, back
     * closes the dialog, and up or down scroll the offer text. Phases 2–5 close on confirm or
     * either soft key. Closing returns to dialogReturnState and resets the scroll.
     */
    public final void updateDialogInput() {
        boolean z = false;
        switch (dialogPhase) {
            case 0:
                if (isPressed(32)) {
                    dialogPhase = 1;
                    dialog = new Dialog("");
                    if (qqMode) {
                        dialog.setInput(qqInput.toString(), String.valueOf(qqScore));
                    } else {
                        dialog.setText(dialogTextA, dialogTextB);
                    }
                    dialog.open();
                    // The count drops as the request starts, so when the result arrives dialogArg
                    // holds the requests still needed after this one.
                    dialogArg--;
                    break;
                }
                if (isPressed(64) || isPressed(128)) {
                    z = true;
                } else if (isPressed(4097) || isHeldLongEnough(4097, 5)) {
                    if (scrollPos > 0) {
                        scrollPos--;
                    }
                } else if (isPressed(262146) || isHeldLongEnough(262146, 5)) {
                    if (!textAtEnd) {
                        scrollPos++;
                    }
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                if (isPressed(32784) || isPressed(32) || isPressed(64) || isPressed(128)) {
                    z = true;
                }
                break;
            default:
                break;
        }
        if (z) {
            // The dialog may already be gone after a failure, so it is only closed if present.
            if (dialog != null) {
                dialog.close();
                dialog = null;
            }
            setState(dialogReturnState, true);
            scrollPos = 0;
        }
    }

    /**
     * Writes 7 flags and then 5 ints, 27 bytes, into record 1 of the purchase store, creating the
     * record if needed. loadShopData must read the same order.
     */
    public static final void saveShopData() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeBoolean(ownedBits[0]);
            dataOutputStream.writeBoolean(ownedBits[1]);
            dataOutputStream.writeBoolean(ownedBits[2]);
            dataOutputStream.writeBoolean(menuFlagD);
            dataOutputStream.writeBoolean(ownedA);
            dataOutputStream.writeBoolean(ownedB);
            dataOutputStream.writeBoolean(ownedC);
            dataOutputStream.writeInt(qqScore);
            dataOutputStream.writeInt(shopCountA);
            dataOutputStream.writeInt(shopCountB);
            dataOutputStream.writeInt(shopCountC);
            dataOutputStream.writeInt(shopCountD);
            saveBytes = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
        }
        try {
            byteArrayOutputStream.close();
            dataOutputStream.close();
        } catch (IOException e2) {
        }
        try {
            saveStore = RecordStore.openRecordStore("CZZZ_sms", true);
            if (saveStore.getNumRecords() == 0) {
                saveStore.addRecord(saveBytes, 0, saveBytes.length);
            } else {
                saveStore.setRecord(1, saveBytes, 0, saveBytes.length);
            }
        } catch (RecordStoreFullException e3) {
        } catch (RecordStoreNotFoundException e4) {
        } catch (RecordStoreException e5) {
        }
        try {
            saveStore.closeRecordStore();
            saveStore = null;
        } catch (RecordStoreNotOpenException e6) {
        } catch (RecordStoreException e7) {
        }
        saveBytes = null;
    }

    /**
     * Restores purchases and counters from the purchase store. With no record, the defaults stay.
     * loadGameData calls this once, before building the offer texts.
     */
    public static final void loadShopData() {
        try {
            saveStore = RecordStore.openRecordStore("CZZZ_sms", true);
            if (saveStore.getNumRecords() == 0) {
                return;
            }
            saveBytes = saveStore.getRecord(1);
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreNotFoundException e2) {
        } catch (RecordStoreException e3) {
        }
        try {
            saveStore.closeRecordStore();
            saveStore = null;
        } catch (RecordStoreNotOpenException e4) {
        } catch (RecordStoreException e5) {
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(saveBytes);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        try {
            ownedBits[0] = dataInputStream.readBoolean();
            ownedBits[1] = dataInputStream.readBoolean();
            ownedBits[2] = dataInputStream.readBoolean();
            menuFlagD = dataInputStream.readBoolean();
            ownedA = dataInputStream.readBoolean();
            ownedB = dataInputStream.readBoolean();
            ownedC = dataInputStream.readBoolean();
            qqScore = dataInputStream.readInt();
            shopCountA = dataInputStream.readInt();
            shopCountB = dataInputStream.readInt();
            shopCountC = dataInputStream.readInt();
            shopCountD = dataInputStream.readInt();
        } catch (IOException e6) {
        }
        try {
            byteArrayInputStream.close();
            dataInputStream.close();
        } catch (IOException e7) {
        }
        saveBytes = null;
    }
}
