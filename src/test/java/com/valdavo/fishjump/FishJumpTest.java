/*
 * Drives the running game from the test thread. launch seeds a stored high score, starts the
 * launcher on its own thread, records the start-screen state once and hooks a logger that counts
 * interstitial requests. Each test then changes FishJump's fields through afterFrame, which
 * applies them on the render thread, lets one frame run and reads the outcome there; other steps
 * click the window centre with a Robot and poll with waitFor. All tests share the one game and
 * adLog, so each sets the fields it depends on first.
 */
package com.valdavo.fishjump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationLogger;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.valdavo.fishjump.desktop.DesktopLauncher;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the real game from DesktopLauncher in a window (under Xvfb) with the ad stand-in. The
 * preferences live under target/test-home, which the build sets as user.home for the tests.
 */
public class FishJumpTest {

	static FishJump game;
	/**
	 * Captured once in launch, before any test can change the game.
	 */
	static int startState;
	static String startHighScore, startFish;
	static int width, height, clickX, clickY;
	static Robot robot;
	/**
	 * Written by the logger and read by the test thread, so a concurrent list is used.
	 */
	static final List<String> adLog = new CopyOnWriteArrayList<>();

	@BeforeClass
	public static void launch() throws Exception {
		Preferences prefs = storedPrefs();
		// Stored and flushed before the game starts, so the start screen must read 99 back from
		// disk.
		prefs.putInteger("highscore", 99);
		prefs.flush();
		// The Lwjgl3Application constructor runs the game loop and returns only when the window
		// closes, so it needs its own thread; as a daemon it does not keep the JVM alive after the
		// tests.
		Thread launcher = new Thread(() -> DesktopLauncher.main(new String[0]));
		launcher.setDaemon(true);
		launcher.start();
		waitFor(() -> Gdx.app != null);
		game = afterFrame(() -> {}, () -> (FishJump) Gdx.app.getApplicationListener());
		afterFrame(() -> {
			startState = game.gamestate;
			startHighScore = game.highScoreString;
			startFish = name(game.fishUp) + " " + name(game.fishDown);
			width = Gdx.graphics.getWidth();
			height = Gdx.graphics.getHeight();
			Lwjgl3Window window = ((Lwjgl3Graphics) Gdx.graphics).getWindow();
			// Robot clicks in screen coordinates, so the window position is added to half its
			// size.
			clickX = window.getPositionX() + width / 2;
			clickY = window.getPositionY() + height / 2;
			Gdx.app.setApplicationLogger(new Lwjgl3ApplicationLogger() {
				@Override
				public void log(String tag, String message) {
					// Only interstitial messages are recorded; every message still reaches the
					// normal logger.
					if (tag.equals("InterstitialAd")) adLog.add(message);
					super.log(tag, message);
				}
			});
		}, () -> null);
		robot = new Robot();
	}

	@Test
	public void startScreenShowsStoredHighScore() {
		assertEquals(4, startState);
		assertEquals("High Score: 99", startHighScore);
	}

	@Test
	public void clickStartsRoundAndFishJumpsAndLands() throws Exception {
		// Test order is not fixed, so the start-screen state is set again before the click.
		afterFrame(() -> game.gamestate = 4, () -> null);
		click();
		waitFor(() -> game.gamestate == 0);
		assertTrue(game.flySpeed >= 7 && game.flySpeed <= 17);
		assertEquals(0, game.score);
		// Keeps the fly far off to the right, so nothing is caught while the fish jumps.
		afterFrame(() -> game.flyX = 100000, () -> null);
		click();
		waitFor(() -> game.gamestate == 1);
		waitFor(() -> game.gamestate == 0);
		assertEquals(0, game.fishY, 0);
		// At the top edge the upward speed is cleared, so only gravity acts on that frame.
		float velocity = afterFrame(() -> {
			game.gamestate = 1;
			game.gravity = 2;
			game.fishY = height - game.fishDown.getHeight();
			game.velocity = -50;
		}, () -> game.velocity);
		assertEquals(2, velocity, 0);
	}

	@Test
	public void catchingTheFlyScoresOneRisingAndFiveFalling() throws Exception {
		String rising = afterFrame(() -> {
			game.gamestate = 0;
			game.score = 0;
			game.fishY = 0;
			game.velocity = 0;
			putFlyAt(15);
		}, () -> game.scoreString + " " + game.flyX);
		// After a catch the fly restarts 1100 to the right of the window; with a 1080 wide window
		// that is 2180.
		assertEquals("1 " + (width + 1100f), rising);
		assertTrue(game.flySpeed >= 7 && game.flySpeed <= 17);
		// Falling: velocity 10 plus gravity moves the fish from 800 to 788 before the overlap test.
		String falling = afterFrame(() -> {
			game.fishY = 800;
			game.velocity = 10;
			game.gravity = 2;
			putFlyAt(818);
		}, () -> game.scoreString);
		// Five for the falling catch on top of the earlier 1.
		assertEquals("6", falling);
	}

	@Test
	public void gameOverSavesOnlyABeatenHighScore() throws Exception {
		// 150 beats the seeded 99, so it must be saved; 120 below it must not be.
		endRound(150);
		assertEquals(3, game.gamestate);
		assertEquals(150, storedPrefs().getInteger("highscore"));
		click();
		waitFor(() -> game.gamestate == 0);
		assertEquals(0, game.score);
		endRound(120);
		assertEquals(150, storedPrefs().getInteger("highscore"));
	}

	@Test
	public void interstitialOnThirdGameOverThenEverySecond() throws Exception {
		// Other tests also end rounds, so the counter starts from a known value.
		afterFrame(() -> game.adCounter = 0, () -> null);
		adLog.clear();
		List<Integer> adsAfterEachGameOver = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			endRound(0);
			adsAfterEachGameOver.add(adLog.size());
		}
		assertEquals(Arrays.asList(0, 0, 1, 1, 2), adsAfterEachGameOver);
	}

	@Test
	public void fishColours() throws Exception {
		assertEquals("fishupredpink.png fishdownredpink.png", startFish);
		// The textures a colour change replaces are released, not left behind every frame.
		Texture[] replaced = new Texture[3];
		String atTen = afterFrame(() -> {
			replaced[0] = game.fishUp;
			replaced[1] = game.fishDown;
			game.gamestate = 0;
			game.flyX = 100000;
			game.highScore = 5;
			game.score = 10;
		}, () -> name(game.fishUp) + " " + name(game.fishDown));
		assertEquals("fishupgreen.png fishdowngreen.png", atTen);
		String first = afterFrame(() -> {
			game.score = 100;
			game.rainbowFish = 0;
		}, () -> name(game.fishUp));
		assertEquals("fishup.png", first);
		String after = afterFrame(() -> replaced[2] = game.fishUp, () -> name(game.fishUp));
		assertNotEquals(name(replaced[2]), after);
		// libGDX sets a texture's handle to 0 when it is disposed.
		for (Texture texture : replaced) assertEquals(0, texture.getTextureObjectHandle());
	}

	@Test
	public void cloudPastRightEdgeMovesBackByAllSpacings() throws Exception {
		float[] before = new float[1];
		float after = afterFrame(() -> {
			before[0] = width + game.cloud.getWidth() + 1;
			game.cloudX[0] = before[0];
		}, () -> game.cloudX[0]);
		// One frame past the right edge must move the cloud back by exactly numberClouds times
		// distanceBetweenClouds.
		assertEquals(before[0] - game.numberClouds * game.distanceBetweenClouds, after, 0);
	}

	/** Holds the fly still where the fish stands at x = width / 3, with its lower edge at y. */
	static void putFlyAt(float y) {
		game.flySpeed = 0;
		// Speed 0 keeps the fly here for the frame; with width 1080 its x is 410.
		game.flyX = width / 3f + 50;
		game.flyY = y;
	}

	/** Lets the fly reach the left edge with this score, and returns after the game-over frame. */
	static void endRound(int score) throws Exception {
		afterFrame(() -> {
			game.gamestate = 0;
			game.score = score;
			game.flySpeed = 0;
			// A still fly at x 0 is already at the left edge, so that frame ends the round.
			game.flyX = 0;
		}, () -> null);
	}

	/** A fresh read of the stored preferences, as the program would find them when started again. */
	static Preferences storedPrefs() {
		// A new object loads the file again, so it sees only what the game has flushed.
		return new Lwjgl3Preferences("game prefs", ".prefs/");
	}

	static String name(Texture texture) {
		// Works only for textures loaded from a file; any other texture data fails the cast.
		return ((FileTextureData) texture.getTextureData()).getFileHandle().name();
	}

	static void click() {
		robot.mouseMove(clickX, clickY);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	/** Runs setup on the render thread, lets the game render one frame, then reads a result there. */
	static <T> T afterFrame(Runnable setup, Callable<T> read) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Gdx.app.postRunnable(() -> {
			setup.run();
			// A runnable posted while runnables are running waits for the next pass, so a frame
			// renders between setup and read.
			Gdx.app.postRunnable(() -> {
				try {
					result.complete(read.call());
				} catch (Exception e) {
					result.completeExceptionally(e);
				}
			});
		});
		// Waits at most 20 seconds; an exception from read comes back wrapped in an
		// ExecutionException.
		return result.get(20, TimeUnit.SECONDS);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			// Polls every 5 ms and fails the test once 20 seconds have passed without the
			// condition.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}
}
