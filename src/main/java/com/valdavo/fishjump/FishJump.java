/*
 * Runs a libGDX tap game in which a fish, fixed at one third of the screen width, jumps from the
 * water on a tap and falls back under gravity while a fly crosses from right to left. Touching the
 * fly scores points and respawns it. If the fly reaches the left edge the round ends, the record
 * is saved to Preferences and an interstitial is sometimes requested through the injected handler.
 * The integer gamestate drives the per-frame render loop: 4 is the start screen, 0 waits on the
 * water for a tap, 1 is airborne and 3 is game over. The fish textures are swapped by score, by
 * high score or in a rainbow cycle. create must run before render, because render uses the
 * textures, fonts and preferences that create sets up.
 */
package com.valdavo.fishjump;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;

import java.util.Random;

public class FishJump extends ApplicationAdapter {

	/**
	 * Positive values mean falling, since render subtracts velocity from fishY each frame. A tap
	 * makes it negative.
	 */
	float velocity = 0;
	float fishY = 0;
	float gravity = 2.0f;
	float flyX = 0;
	float flyY = 0;
	float screenHeight;
	float cloudSpeed = 1;
	int numberClouds = 7;
	float distanceBetweenClouds;
	int flySpeed = 17;
	int flutter = 0;
	int score = 0;
	/**
	 * Starts at 4 so the first frames show the start screen.
	 */
	int gamestate = 4;
	int highScore;
	int adCounter = 0;
	/**
	 * Index into the ten-step palette cycle that fishRainbow advances. It wraps from 9 back to 0.
	 */
	int rainbowFish = 0;

	/**
	 * Supplied by the platform launcher so the shared game code can ask for an ad without platform
	 * classes.
	 */
	public  interface IActivityRequestHandler{
		public void showOrLoadInterstitial();
	}
	public IActivityRequestHandler requestHandler;
	SpriteBatch batch;
	Texture background;
	Texture startScreen;
	Texture fishUp;
	Texture fishDown;
	Texture gameover;
	Texture flyUp;
	Texture flyDown;
	Texture waterImg;
	Texture cloud;
	Texture cloud1;
	Circle fishCircle;
	Circle flyCircle;
	String scoreString;
	String highScoreString;
	Random rand = new Random();
	FreeTypeFontGenerator fontGenerator;
	BitmapFont bitmapFont;
	BitmapFont bitmapFontSmall;
	FreeTypeFontGenerator.FreeTypeFontParameter fontParameter;
	/**
	 * Parallel arrays: index i holds the x position and the height of cloud i.
	 */
	float [] cloudX = new float[numberClouds];
	float [] cloudOffset = new float[numberClouds];
	Preferences prefs;

	public FishJump(IActivityRequestHandler requestHandler){
		super();
		this.requestHandler=requestHandler;
	}


	public void startGame(){
		fishY = 0;
		flyX = Gdx.graphics.getWidth();
		// Spawn height is the screen height minus 200 minus a random share of up to three quarters
		// of it. With a height of 1920 this falls between 1720 and 280.
		flyY = Gdx.graphics.getHeight() - 200 - rand.nextFloat() * (Gdx.graphics.getHeight() *3/4);

	}

	public void generateClouds(){
		for(int i = 0; i <numberClouds; i++) {
			cloudOffset [i] = Gdx.graphics.getHeight() - 200 - rand.nextFloat() * (Gdx.graphics.getHeight() *3/4);
			// The two width/2 terms cancel, so cloud i starts at cloud.getWidth()/2 -
			// i*distanceBetweenClouds. With a cloud width of 200 and a spacing of 400 that gives
			// 100, -300, -700 and so on, lining the clouds up to the left of the screen.
			cloudX[i] = Gdx.graphics.getWidth()/2 + (cloud.getWidth()/2) - Gdx.graphics.getWidth()/2 - (i * distanceBetweenClouds);
		}
	}

	/**
	 * Loads a new texture pair only when score equals an exact multiple of ten from 10 to 90.
	 * While score stays on such a value, each call loads the pair again and disposes the previous
	 * one.
	 */
	public void fishColor(){
		Texture oldUp = fishUp, oldDown = fishDown;
		if (score == 10) {
			fishUp = new Texture("fishupgreen.png");
			fishDown = new Texture("fishdowngreen.png");
		} else if(score == 20){
			fishUp = new Texture("fishupblue.png");
			fishDown = new Texture("fishdownblue.png");
		}else if(score == 30){
			fishUp = new Texture("fishuppink.png");
			fishDown = new Texture("fishdownpink.png");
		}else if(score == 40){
			fishUp = new Texture("fishuppurple.png");
			fishDown = new Texture("fishdownpurple.png");
		}else if(score == 50){
			fishUp = new Texture("fishupred.png");
			fishDown = new Texture("fishdownred.png");
		}else if(score == 60){
			fishUp = new Texture("fishupyellow.png");
			fishDown = new Texture("fishdownyellow.png");
		}else if(score == 70){
			fishUp = new Texture("fishupdarkblue.png");
			fishDown = new Texture("fishdowndarkblue.png");
		}else if(score == 80){
			fishUp = new Texture("fishturkiz.png");
			fishDown = new Texture("fishdownturkiz.png");
		}else if(score == 90){
			fishUp = new Texture("fishupredpink.png");
			fishDown = new Texture("fishdownredpink.png");
		}
		// Comparing references tells whether a branch ran. If none did, fishUp is unchanged and
		// nothing is disposed.
		if (fishUp != oldUp){
			oldUp.dispose();
			oldDown.dispose();
		}
	}
	/**
	 * Picks the colour for the decade the stored record falls in. Values below 10 or of 100 and
	 * above keep the current textures.
	 */
	public void fishHighScoreColor(){
		Texture oldUp = fishUp, oldDown = fishDown;
		if (highScore>=10 && highScore<20){
			fishUp = new Texture("fishupgreen.png");
			fishDown = new Texture("fishdowngreen.png");
		} else if(highScore>=20&&highScore<30) {
			fishUp = new Texture("fishupblue.png");
			fishDown = new Texture("fishdownblue.png");
		}else if(highScore>=30&&highScore<40){
			fishUp = new Texture("fishuppink.png");
			fishDown = new Texture("fishdownpink.png");
		}else if(highScore>=40&&highScore<50){
			fishUp = new Texture("fishuppurple.png");
			fishDown = new Texture("fishdownpurple.png");
		}else if(highScore>=50&&highScore<60){
			fishUp = new Texture("fishupred.png");
			fishDown = new Texture("fishdownred.png");
		}else if(highScore>=60&&highScore<70){
			fishUp = new Texture("fishupyellow.png");
			fishDown = new Texture("fishdownyellow.png");
		}else if(highScore>=70&&highScore<80){
			fishUp = new Texture("fishupdarkblue.png");
			fishDown = new Texture("fishdowndarkblue.png");
		}else if(highScore>=80&&highScore<90){
			fishUp = new Texture("fishturkiz.png");
			fishDown = new Texture("fishdownturkiz.png");
		}else if(highScore>=90&&highScore<100){
			fishUp = new Texture("fishupredpink.png");
			fishDown = new Texture("fishdownredpink.png");
		}
		if (fishUp != oldUp){
			oldUp.dispose();
			oldDown.dispose();
		}
	}

	/**
	 * Always disposes the current pair, then loads the next colour: step 0 is the default fish,
	 * steps 1 to 9 are the colours, and step 9 returns to 0. render calls it once per frame, so
	 * the colour changes every frame.
	 */
	public void fishRainbow(){
		fishUp.dispose();
		fishDown.dispose();
		if(rainbowFish==1) {
			fishUp = new Texture("fishupgreen.png");
			fishDown = new Texture("fishdowngreen.png");
			rainbowFish++;
		} else if(rainbowFish==2) {
			fishUp = new Texture("fishupblue.png");
			fishDown = new Texture("fishdownblue.png");
			rainbowFish++;
		}else if(rainbowFish==3){
			fishUp = new Texture("fishuppink.png");
			fishDown = new Texture("fishdownpink.png");
			rainbowFish++;
		}else if(rainbowFish==4){
			fishUp = new Texture("fishuppurple.png");
			fishDown = new Texture("fishdownpurple.png");
			rainbowFish++;
		}else if(rainbowFish==5){
			fishUp = new Texture("fishupred.png");
			fishDown = new Texture("fishdownred.png");
			rainbowFish++;
		}else if(rainbowFish==6){
			fishUp = new Texture("fishupyellow.png");
			fishDown = new Texture("fishdownyellow.png");
			rainbowFish++;
		}else if(rainbowFish==7){
			fishUp = new Texture("fishupdarkblue.png");
			fishDown = new Texture("fishdowndarkblue.png");
			rainbowFish++;
		}else if(rainbowFish==8){
			fishUp = new Texture("fishturkiz.png");
			fishDown = new Texture("fishdownturkiz.png");
			rainbowFish++;
		}else if(rainbowFish==9){
			fishUp = new Texture("fishupredpink.png");
			fishDown = new Texture("fishdownredpink.png");
			rainbowFish=0;
		}else if(rainbowFish==0){
			fishUp = new Texture("fishup.png");
			fishDown = new Texture("fishdown.png");
			rainbowFish++;
		}
	}
	@Override
	public void create () {
		batch = new SpriteBatch();
		prefs = Gdx.app.getPreferences("game prefs");
		// The record lives under the key "highscore", and 0 is used when it is absent.
		highScore = prefs.getInteger("highscore", 0);
		startScreen = new Texture("startscreen.png");
		background = new Texture("background.png");
		waterImg = new Texture("water.png");
		fishUp = new Texture("fishup.png");
		fishDown = new Texture("fishdown.png");
		gameover = new Texture("gameover.png");
		flyUp = new Texture("flyup.png");
		flyDown = new Texture("flydown.png");
		fishCircle = new Circle();
		flyCircle = new Circle();
		cloud = new Texture("cloud.png");
		cloud1 = new Texture("cloud.png");
		scoreString = String.valueOf(score);
		bitmapFont = new BitmapFont();
		highScoreString = "High Score: " +highScore;

		flyX = Gdx.graphics.getWidth();
		flyY = Gdx.graphics.getHeight() - 200 - rand.nextFloat() * (Gdx.graphics.getHeight() *3/4);
		// Integer arithmetic: a width of 1000 gives a spacing of 400.
		distanceBetweenClouds = Gdx.graphics.getWidth()*2/5;

		fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fixedsys.ttf"));
		fontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		fontParameter.size = 130;
		fontParameter.color = Color.BLACK;
		// The default font made above is replaced by the generated 130 px font, used for the score
		// and for the start-screen record. The 70 px font is used on the game-over screen.
		bitmapFont.dispose();
		bitmapFont = fontGenerator.generateFont(fontParameter);
		fontParameter.size = 70;
		bitmapFontSmall = fontGenerator.generateFont(fontParameter);

		// Needs the cloud texture and distanceBetweenClouds, so it must come after both are set.
		generateClouds();

		screenHeight = Gdx.graphics.getHeight();
		// A record of 100 or more is handled by fishRainbow in render instead.
		if (highScore<100){
			fishHighScoreColor();
		}
	}

	@Override
	public void render () {
		batch.begin();
		batch.draw(background, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		// Recolours only during a round that has passed the saved record.
		if (score>highScore&& highScore<100) {
			fishColor();
		}

		if(score>=100||highScore>=100){
			fishRainbow();
		}


		if (gamestate==0){              //if gamestate 0, continue game and start some variables
			if (Gdx.input.justTouched()) {  // if gamestate 0, continue game and start flying up after tap

				// Only state 0 accepts a jump. With a height of 1920, velocity becomes about
				// -87.3, then grows by 2 each frame until the fish falls again.
				velocity -= screenHeight/22;
				gamestate = 1;

			}
		}
		if (gamestate==4){             // set gamestate to 0, if new game and TAP
			flySpeed = 0;
			// Centred using the gameover texture's size, not the start screen's.
			batch.draw(startScreen, Gdx.graphics.getWidth()/2-(gameover.getWidth()/2), Gdx.graphics.getHeight()/2-(gameover.getHeight()/2));
			bitmapFont.draw(batch, highScoreString, Gdx.graphics.getWidth()/2-500, Gdx.graphics.getHeight()/2-400);

			if (Gdx.input.justTouched()){
				startGame();
				velocity = 0;
				score = 0;
				gamestate = 0;
				// The fly moves 7 to 17 pixels per frame.
				flySpeed = rand.nextInt(11)+7;
			}
		}

		if(gamestate==3){               // set gamestate to 0, if gamestate3 and TAP
			flySpeed = 0;
			if (Gdx.input.justTouched()){
				startGame();
				velocity = 0;
				score = 0;
				gamestate = 0;
				flySpeed = rand.nextInt(11)+7;
			}
		}


		// Counter values 0 and 1 draw wings up. The next frame draws wings down and resets the
		// counter, giving a three-frame flap.
		if((flutter == 0)||(flutter == 1)){ // RISANJE MUHE
			batch.draw(flyUp, flyX, flyY);
			flutter++;
		}else if(flutter == 3){
			batch.draw(flyDown, flyX, flyY);
			flutter++;
		}else
		{
			batch.draw(flyDown, flyX, flyY);
			flutter = 0;
		}
		// flySpeed is 0 on the start and game-over screens, so the fly stays still there.
		flyX -= flySpeed;
		// At the top edge velocity is cleared, so gravity alone pulls the fish back down.
		if (fishY>=Gdx.graphics.getHeight()-fishDown.getHeight()){  //stops fish from jumping higher and higher...
			velocity = 0;
		}
		// Gravity is added before the move, so it already acts on the frame of the tap.
		velocity += gravity;
		fishY -= velocity;

		// At water level on the start or game-over screen the fish is parked with gravity off. In
		// any other state it is parked and the state returns to 0. Once a tap lifts it above 0
		// (for example to 87), the else branch restores gravity to 2.
		if((fishY <= 0&&gamestate==3)||(fishY<=0&&gamestate==4)){ //COLDOWN when FISH HITS water
			velocity = 0;
			gravity = 0;
			fishY = 0;
		}else if((fishY <= 0 && gamestate != 3)||(fishY <= 0 && gamestate != 4)) { //STOP game if fish on ground (press to start!)
			velocity = 0;
			gravity = 0;
			gamestate = 0;
			fishY = 0;
		} else {
			gravity = 2;
		}

		// velocity above one gravity step means falling, which picks the wings-down sprite.
		if(gravity<velocity){
			batch.draw(fishDown, Gdx.graphics.getWidth()/3, fishY); // DRAW FALING FISH
		}else{
			batch.draw(fishUp, Gdx.graphics.getWidth()/3, fishY); // DRAW JUMPING FISH
		}

		batch.draw(waterImg, 0, 0, Gdx.graphics.getWidth(), 150);

		// Both hit circles use half the sprite width as their radius and are centred on the
		// sprite.
		fishCircle.set(Gdx.graphics.getWidth()/3 + (fishDown.getWidth()/2), fishY + (fishDown.getHeight()/2), fishDown.getWidth()/2 );
		flyCircle.set(flyX + (flyUp.getWidth()/2), flyY + (flyUp.getHeight()/2),flyUp.getWidth()/2);

		//fish with fly COLLISION
		if(Intersector.overlaps(fishCircle, flyCircle)){  // fly hits fish
			if (gravity<velocity){                     //if fish falling
				// Catching the fly while falling is worth 5 points; otherwise it is worth 1.
				score= score + 5;
			}else{
				score++;
			}
			// Respawning 1100 px past the right edge adds a delay before the fly comes back into
			// view.
			flyX = Gdx.graphics.getWidth()+1100;
			flyY = Gdx.graphics.getHeight() - 200 - rand.nextFloat() * (Gdx.graphics.getHeight() *3/4); // ***** ko se meč zgodi*** !!!
			flySpeed = rand.nextInt(11)+7;

		}
		for(int i = 0; i < numberClouds; i++) {

			if (cloudX[i]>Gdx.graphics.getWidth()+cloud.getWidth()){ //ko prepotuje cel diplej
				// Once a cloud is a full cloud width past the right edge, it jumps back by the
				// length of the whole belt (7 × 400 = 2800) and gets a new height, which keeps the
				// spacing.
				cloudX[i] = cloudX[i] - (numberClouds * distanceBetweenClouds);
				cloudOffset[i] = Gdx.graphics.getHeight() - 200 - rand.nextFloat() * (Gdx.graphics.getHeight() *3/4);
			}else {
				cloudX[i] = cloudX[i] + cloudSpeed;
			}
			batch.draw(cloud, cloudX[i], cloudOffset[i] );
		}


		if(flyX<=0){ //end game s ponovnim tapom
			// Because flySpeed is 0 in state 3, this block runs on every game-over frame. The
			// state check limits ad counting to the first frame of each game over. The counter
			// goes 0→1→2, so the ad is requested at the third game over and then at every second
			// one.
			if(gamestate!=3) {

				if(adCounter==2){
				requestHandler.showOrLoadInterstitial();  //ADD
				adCounter=0;
				}
				adCounter++;
			}
			// Re-reads the stored record each frame. A newly saved score therefore shows in
			// highScoreString from the next frame on.
			highScore = prefs.getInteger("highscore", 0);

			if (score>highScore){
				prefs.putInteger("highscore", score);
				prefs.flush();
				Gdx.app.log("New highScore;", String.valueOf(prefs.getInteger("highscore", 0)));
			}else{
				Gdx.app.log("New highScore;", String.valueOf(prefs.getInteger("highscore", 0)));
			}

			highScoreString = "High Score: " +highScore;
			gamestate = 3;
			batch.draw(gameover, Gdx.graphics.getWidth()/2-(gameover.getWidth()/2), Gdx.graphics.getHeight()/2-(gameover.getHeight()/2));
			bitmapFontSmall.draw(batch, highScoreString, Gdx.graphics.getWidth()/2-(gameover.getWidth()/3), Gdx.graphics.getHeight()/2-(gameover.getHeight()/4));
		}


		scoreString = String.valueOf(score);
		// The current score is drawn at the bottom left on every frame and in every state.
		bitmapFont.draw(batch, scoreString, 100,200);


		batch.end();

	}

	@Override
	public void dispose () {
		// Releases every texture, font and the generator. fishUp and fishDown are the pair loaded
		// most recently.
		batch.dispose();
		background.dispose(); startScreen.dispose(); fishUp.dispose(); fishDown.dispose(); gameover.dispose();
		flyUp.dispose(); flyDown.dispose(); waterImg.dispose(); cloud.dispose(); cloud1.dispose();
		bitmapFont.dispose(); bitmapFontSmall.dispose(); fontGenerator.dispose();
	}
}
