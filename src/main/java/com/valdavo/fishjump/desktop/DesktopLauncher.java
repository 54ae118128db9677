/*
 * Starts FishJump in a 1080 by 1920 window, limited to 60 frames per second in the foreground, and
 * gives it an InterstitialAdStandIn for its interstitial requests.
 */
package com.valdavo.fishjump.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.valdavo.fishjump.FishJump;

public class DesktopLauncher {
	public static void main(String[] arg) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("FishJump");
		config.setWindowedMode(1080, 1920);
		config.setForegroundFPS(60);
		new Lwjgl3Application(new FishJump(new InterstitialAdStandIn()), config);
	}
}
