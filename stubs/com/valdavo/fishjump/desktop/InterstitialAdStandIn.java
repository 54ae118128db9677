// Stand-in for the interstitial-ad service, which is not rebuilt here: it shows no ad and only
// logs each interstitial that FishJump asks for.
package com.valdavo.fishjump.desktop;

import com.badlogic.gdx.Gdx;
import com.valdavo.fishjump.FishJump;

public class InterstitialAdStandIn implements FishJump.IActivityRequestHandler {
	@Override
	public void showOrLoadInterstitial() {
		Gdx.app.log("InterstitialAd", "show interstitial");
	}
}
