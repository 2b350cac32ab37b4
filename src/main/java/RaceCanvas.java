/*
 * Runs one taxi race on an isometric city map whose tiles are numbered row * 100 + column.
 * resetRace builds the bus loops, the random finish, the passengers and both cars' starts. tick
 * then advances either the intro pan or one race frame, keyPressed turns keys into queued moves,
 * stored turns and pickups, and paint draws the state or hands the display to the menu after a
 * back request or at the race's end. The yellow car stays at a fixed screen point while scrollX,
 * scrollY and the tile window tileIds move the map under it. loadImages and resetRace must both
 * run before the first tick or paint.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceCanvas extends FullCanvas {

    /**
     * Every read of the menu settings (passengers, rivalMode, font), the runner and the display
     * goes through this reference. tick and paint read game.menu on every frame, so a setting
     * changed mid-race takes effect in the running race.
     */
    TaxiRace game;
	/**
	 * Set true when the player backs out to the menu mid-race, together with relabelling the first
	 * menu entry; the race fields stay as they were.
	 */
	boolean resumePending;
	/**
	 * Flipped by pound or key code -7. While it is set, tick moves nothing, the clock included,
	 * and paint draws only the white pause box instead of the scene.
	 */
	boolean paused;
	/**
	 * Set when the rival taxi reaches finishPos with all its pickups done; paint then ends the race.
	 */
	boolean finished;
	/**
	 * Set by tick when the player enters finishPos and the pickup rule is met. The next paint then
	 * clears the map arrays, unloads the images and switches to the menu.
	 */
	boolean levelDone;
	/**
	 * False through the intro blink, the pan and the 15-tick wait on the finish. Once tick sets
	 * it, the clock, buses, player and rival all run, and paint draws the cars in their tile
	 * layers.
	 */
	boolean racing;
    /**
     * True while the player car keeps driving in laneIndex. FIRE or a bus in the way clears it,
     * and the car halts at its current offset until a direction key queues a move again.
     */
    boolean moveQueued;
    /**
     * True while the player's pickup animation runs for pickupIndex; the car does not move until
     * it ends.
     */
    boolean pickingUp;
	/**
	 * True while the rival's pickup animation runs for targetIndex; the rival taxi is frozen until
	 * it ends.
	 */
	boolean rivalPickingUp;
	/**
	 * Rebuilt by the rival at each tile corner from the buses on its tile and on neighbouring
	 * tiles: lane k is set when such a bus heads in bus direction k. steerTaxi reads 0 and 3 as a
	 * busy column axis and 1 and 2 as a busy row axis.
	 */
	boolean lane0Blocked, lane1Blocked;
	boolean lane2Blocked, lane3Blocked;
	/**
	 * Limits steerTaxi to one call per corner: it is set after steering and cleared on every
	 * mid-tile step. When steering changes the heading, the next tick enters a different corner
	 * branch, which then skips steering.
	 */
	boolean steered;
	/**
	 * Set by star or key code -6. paint then switches to the menu, and tick does nothing while
	 * this stays set, so the race stays frozen where it was.
	 */
	boolean backRequested;

	/**
	 * Only resetRace draws from it, for finishPos and for each passenger's tile and side.
	 */
	Random random;
	/*          Player car */

	int carX;
	/**
	 * carX and carY are the fixed screen point of the yellow car in both the intro and the race;
	 * movement is shown by scrolling the map under it.
	 */
	int carY;
	/**
	 * Player heading, which also picks the yellow sprite: 0 raises the column, 1 lowers the row, 2
	 * raises the row, 3 lowers the column.
	 */
	int laneIndex;
	/**
	 * Cycles 0 to 4, advancing once per tick in both the intro and the race. paint adds it to the
	 * arrow's y, so the finish arrow bobs by up to 4 px.
	 */
	int animFrame;

	/**
	 * resetRace does not touch it, so every arrival at the finish adds to the same total; the
	 * total is floored at 0 after each addition.
	 */
	int score;
	/**
	 * minutes, seconds and ticks form the race clock: ticks wraps at 60 into seconds and seconds
	 * wraps at 60 into minutes, which never wrap. resetRace clears all three.
	 */
	int minutes;
	int seconds;
	int ticks;
	/**
	 * Counts up from 1 on every tick before the race. The pan starts once it passes 30, and
	 * paint's blink uses values below 28. At 0 the intro never starts.
	 */
	int introTicks;
	/**
	 * Tile the intro pan has reached. It only grows by 1, 100 or 101, which works because every
	 * finishPos has a higher row and a higher column than the start tile 204.
	 */
	int trackPos;
	/**
	 * scrollX and scrollY shift every tile that paint draws. -12, -36 is their rest value at any
	 * tile corner; the pan changes them by 8 and 4 a tick, and the player by 4 and 2 a step.
	 */
	int scrollX;
	int scrollY;

	/**
	 * Pixels the intro pan has moved into the next tile, 8 per tick. At 88 the whole-tile shift
	 * happens and it returns to 0.
	 */
	int tileOffset;
	/**
	 * Player tile. During the race it always equals tileIds[14], since every change to it shifts
	 * the whole window by the same amount.
	 */
	int playerPos;
	/**
	 * The tile the rival taxi drives to: a waiting passenger, or finishPos once all its pickups are
	 * done.
	 */
	int nextStop;

	/**
	 * A turn stored by keyPressed near a corner of the other axis; 4 means none. tick applies it
	 * once moveOffset reaches a corner where that heading may start, and resets it to 4 whenever a
	 * bus stops the car.
	 */
	int pendingDir;
	/**
	 * Drawn by resetRace from 1013, 1510, 1213, 1511 and 1313. Entering it ends the race for the
	 * player or the rival once the pickup rule holds, and paint draws the banner, sign and bobbing
	 * arrow on it.
	 */
	int finishPos;
	/**
	 * Heading in which a bus last stopped the car, or 4. A key for a different heading releases
	 * every held bus; repeating the blocked heading leaves them held.
	 */
	int prevLane;
	/**
	 * roadType of playerPos, refreshed on each tile change; the start value 0 equals
	 * roadType(204).
	 */
	int playerSegment;
	/**
	 * Player position inside playerPos, in steps of 4. Along rows it runs 0 to 84 (heading 2
	 * counts up, 1 counts down); along columns it runs 0 to -84 (0 counts down, 3 counts up). 0 is
	 * the corner where road shapes are checked, and 84 and -84 are where tiles are changed or
	 * entered.
	 */
	int moveOffset;
	/**
	 * Moves 2 for each 4 of moveOffset, so while driving it is half of |moveOffset|; for example
	 * it is 10 at -20.
	 */
	int moveSteps;
	/**
	 * Ticks spent on finishPos after the pan. At 15 the race starts and this returns to 0 for the
	 * next race.
	 */
	int finishTimer;

	/*         Rival taxi */

	int taxiState;
	/**
	 * Rival tile. taxiOffX and taxiOffY give its pixel offset from the tile corner, in steps of 4
	 * and 2. These offsets run the other way from moveOffset: positive along columns, negative
	 * along rows.
	 */
	int taxiPos;
	int taxiOffX;
	int taxiOffY;
	/**
	 * roadType of taxiPos, refreshed on each tile change; the start value 0 equals roadType(203).
	 */
	int taxiSegment;
	/**
	 * Passengers the player holds. Pickups are refused once it equals game.menu.passengers, and
	 * reaching the finish ends the race only at that value.
	 */
	int pickupCount;
	/**
	 * Passengers the rival holds. Once it equals game.menu.passengers, the rival's target becomes
	 * finishPos and its mid-tile pickup checks stop.
	 */
	int rivalPickupCount;

	/* Buses: 1 while a bus is held back */

	int[] objDone;

	/*       Buses */

	int[] objX;
	/**
	 * objX and objY are each bus's pixel offset inside its tile. objX runs between 0 and -88 in
	 * steps of 2 while objY moves 1, so a bus crosses a tile in 44 steps. tick tests windows of
	 * objX such as -20..-10 to judge where a bus is.
	 */
	int[] objY;
	/**
	 * Tile of each bus. Buses 0 and 1 both start on 707, at different offsets and headings.
	 */
	int[] objPos;
	/**
	 * Bus heading: 0 lowers the column, 1 lowers the row, 2 raises the row, 3 raises the column.
	 * Headings 1 and 2 match the cars', while 0 and 3 run opposite to the cars' 0 and 3.
	 */
	int[] objState;

	/**
	 * A 6 by 6 window of tile ids, indexed row * 6 + column, with the player's tile at index 14.
	 * paint draws 16 of them (7 to 10, 13 to 16, 19 to 22 and 25 to 28), and moving a whole tile
	 * adds the same step to every entry.
	 */
	int[] tileIds;

	/* Passengers */

	int pickupIndex;
	/**
	 * targetIndex and targetSide are the passenger the rival is heading for and its side.
	 * pickupIndex is the one the player is collecting.
	 */
	int targetIndex;
	int targetSide;

	/**
	 * One tile per passenger. resetRace places two per passenger level, so level 3 has six.
	 */
	int[] passengerPos;
	/**
	 * 0 or 1 while waiting, on a row run or a column run; 2 or 3 while being collected from that
	 * side; 4 once gone. drawPassengers shows sides 0 to 3, and only values below 2 can become the
	 * rival's target.
	 */
	int[] passengerSide;
	/**
	 * How far the passenger sprite has sunk during its pickup, one pixel a tick up to 10, when the
	 * passenger is removed.
	 */
	int[] passengerAnim;

    /**
     * Every image field is filled by loadImages and set to null by unloadImages; paint needs them
     * all loaded.
     */
    Image seaA;
    Image seaB;
    Image seaC;
    Image seaD;
    Image roadSeg;
    Image roadDash;
    Image roadEnd;
    Image bgDay;
    Image bgDusk;
    Image bgNight;
    Image bgShore;
    Image bannerA;
    Image bannerB;
    Image bridgeA;
    Image bridgeB;
    Image treeA;
    Image treeB;
    Image treeC;
    Image treeD;
    Image treeE;
    Image yellowCar0;
    Image yellowCar1;
    Image yellowCar2;
    Image yellowCar3;
    Image blueCar0;
    Image blueCar1;
    Image blueCar2;
    Image blueCar3;
    Image bus0;
    Image bus1;
    Image bus2;
    Image bus3;
    Image taxiBody;
    Image taxiSide;
    Image taxiFront;
    Image arrow;
    Image finishSign;
    Image roadMarkA;
    Image roadMarkB;
    /**
     * Building images build0 to build25, picked by index in drawTileDecor.
     */
    Image[] buildings = new Image[26];
    /**
     * Five figure images, used by drawTileDecor and by drawPassengers, which maps passenger 5 onto
     * people[1].
     */
    Image[] people = new Image[5];

    /**
     * Only keeps the game reference and creates the random source; images come from loadImages and
     * the race state from resetRace.
     */
    public RaceCanvas(TaxiRace taxirace) {
        super();
        game = taxirace;
        random = new Random();
    }
	/* All Game images are loaded here. */

	final void loadImages() {
			// All images load inside one try. An exception on any file stops loading without
			// notice, leaving that image and every later one null.
			try {
			    roadSeg=Image.createImage("/rd1.png");
                roadDash=Image.createImage("/rd2.png");
                roadEnd=Image.createImage("/rd3.png");
				bgDay=Image.createImage("/city/bg1.png");
				bgDusk=Image.createImage("/city/bg2.png");
				bgNight=Image.createImage("/city/bg3.png");
				bgShore=Image.createImage("/city/bg5.png");
				bannerA=Image.createImage("/city/banner1.png");
				bannerB=Image.createImage("/city/banner2.png");
				bridgeA=Image.createImage("/city/bridge1.png");
				bridgeB=Image.createImage("/city/bridge2.png");
				seaA=Image.createImage("/city/sea1.png");
				seaB=Image.createImage("/city/sea2.png");
				seaC=Image.createImage("/city/sea3.png");
				seaD=Image.createImage("/city/sea4.png");
				treeA=Image.createImage("/city/virescence1.png");
				treeB=Image.createImage("/city/virescence2.png");
				treeC=Image.createImage("/city/virescence3.png");
				treeD=Image.createImage("/city/virescence4.png");
				treeE=Image.createImage("/city/virescence5.png");
				yellowCar0=Image.createImage("/car/y0.png");
				yellowCar1=Image.createImage("/car/y1.png");
				yellowCar2=Image.createImage("/car/y2.png");
				yellowCar3=Image.createImage("/car/y3.png");
				blueCar0=Image.createImage("/car/b0.png");
				blueCar1=Image.createImage("/car/b1.png");
				blueCar2=Image.createImage("/car/b2.png");
				blueCar3=Image.createImage("/car/b3.png");
				bus0=Image.createImage("/car/bus0.png");
				bus1=Image.createImage("/car/bus1.png");
				bus2=Image.createImage("/car/bus2.png");
				bus3=Image.createImage("/car/bus3.png");
				taxiBody=Image.createImage("/city/taxi1.png");
				taxiSide=Image.createImage("/city/taxi2.png");
				taxiFront=Image.createImage("/city/taxi3.png");
				arrow=Image.createImage("/city/arr.png");
				finishSign=Image.createImage("/finish.png");
				for (int i=0;i<26;i++){
                    buildings[i]=Image.createImage("/city/build"+i+".png");
				}
				for(int i=0;i<5;i++){
                people[i]=Image.createImage("/people/"+i+".png");
				}
				roadMarkA=Image.createImage("/rd4.png");
				roadMarkB=Image.createImage("/rd5.png");
			}
			catch (Exception e) {
			}
	}

/* All Game images are unloaded here*/

    private void unloadImages() {
        // Drops every image reference before the menu loads its own; loadImages has to run again
        // before the race is drawn again.
        roadSeg=null;
        roadDash=null;
        roadEnd=null;
        bgDay=null;
        bgDusk=null;
        bgNight=null;
        bgShore=null;
        bannerA=null;
        bannerB=null;
        bridgeA=null;
        bridgeB=null;
        seaA=null;
        seaB=null;
        seaC=null;
        seaD=null;
        treeA=null;
        treeB=null;
        treeC=null;
        treeD=null;
        treeE=null;
        yellowCar0=null;
        yellowCar1=null;
        yellowCar2=null;
        yellowCar3=null;
        blueCar0=null;
        blueCar1=null;
        blueCar2=null;
        blueCar3=null;
        bus0=null;
        bus1=null;
        bus2=null;
        bus3=null;
        taxiBody=null;
        taxiSide=null;
        taxiFront=null;
        arrow=null;
        finishSign=null;

        for (int i=0;i<26;i++)
            buildings[i]=null;


        for(int i=0;i<5;i++)
            people[i]=null;

        roadMarkA=null;
        roadMarkB=null;
    }

	 /**
	  * Builds a fresh race: the five bus loops, both cars on their start tiles heading 2, a random
	  * finish, and, for passenger levels 1 to 3, two, four or six passengers drawn from ten tiles.
	  * The rival's first target is the passenger with the lowest tile id, or finishPos when there
	  * are no passengers. score, paused and resumePending keep their values. tick and paint both
	  * need the arrays made here.
	  */
	 public final void resetRace() {

		/***************************************************************************
		 * Ids of the map tiles around the view, as row * 100 + column.
		 **************************************************************************/

		 tileIds = new int[] { 2, 3, 4, 5, 6, 7, 102, 103, 104, 105, 106, 107,
						202, 203, 204, 205, 206, 207, 302, 303, 304, 305, 306, 307,
						402, 403, 404, 405, 406, 407, 502, 503, 504, 505, 506, 507

		 };

		 // Tiles of the buses

		 objPos = new int[] { 707, 707, 710, 1210, 1110 };

		 // Bus offsets inside their tiles

		 objX = new int[] { -32, -36, -54, -32, -54 };

		 // Every starting objX is even, so buses stepping by 2 land exactly on 0, -2, -86 and -88,
		 // the values moveObject tests to turn and change tile.
		 objY = new int[] { 16, -18, 27, 16, 27 };

		 // Bus moving directions
		 objState = new int[] { 0, 2, 3, 0, 3 };

		 // Six entries for five buses, all 0, so every bus starts moving.
		 objDone = new int[] { 0, 0, 0, 0, 0, 0 };

		 // -12, -36 is the rest scroll used at every tile corner, in the pan and in the race.
		 scrollX = -12;

		 scrollY = -36;

		 // Starts the intro; tick counts it up while racing is false.
		 introTicks = 1;

		 carX = 64;

		 carY = 84;

		 // The player starts on 204, which is tileIds[14]. Its shape, type 0, lets a car leave
		 // only on heading 2.
		 playerPos = 204;

		 pendingDir = 4;

		 // Heading 2, the only heading the start tile allows.
		 laneIndex = 2;

		 playerSegment = 0;

		 moveOffset = 0;

		 moveSteps = 0;

		 moveQueued = false;

		 lane0Blocked = lane1Blocked = lane2Blocked = lane3Blocked = false;

		 backRequested = steered = false;

		 pickupCount = rivalPickupCount = 0;

		 taxiOffY = taxiOffX = 0;

		 // The rival starts one column behind, on 203, another type 0 tile, already heading 2.
		 taxiPos = 203;

		 taxiState = 2;

		 taxiSegment = 0;

		 // 4 means no bus has stopped the car yet.
		 prevLane = 4;

		 racing = finished = levelDone = pickingUp = rivalPickingUp = false;

		 trackPos = 204;

		 tileOffset = 0;

		 minutes = seconds = ticks = animFrame = 0;

		 // Above every tile id, so the first passenger drawn always becomes the target.
		 nextStop = 10000;

		 // Math.abs(nextInt() % 5) gives 0 to 4 because % keeps the sign of a negative draw. For
		 // example, a draw of -7 gives -2, then 2, and so finish 1213.
		 switch (Math.abs(random.nextInt() % 5)) {

		 case 0:
			finishPos = 1013;
			break;

		 case 1:
			finishPos = 1510;
			break;

		 case 2:
			finishPos = 1213;
			break;

		 case 3:
			finishPos = 1511;
			break;

		 case 4:
			finishPos = 1313;
			break;
		 }

		 // Passenger level: 0 points the rival straight at the finish, and 1, 2 and 3 place 2, 4
		 // and 6 passengers. A level outside 0 to 3 matches no case and leaves nextStop at 10000.
		 switch (game.menu.passengers) {

		 case 0:
			nextStop = finishPos;
			break;

		 case 1:

			// Fresh arrays, so passengerAnim starts at 0 for every passenger.
			passengerPos = new int[2];

			passengerSide = new int[2];

			passengerAnim = new int[2];

			for (int i = 0; i < 2; i++) {

			 // Each passenger draws one of ten tiles and then its side, 0 or 1; two passengers may
			 // land on the same tile.
			 switch (Math.abs(random.nextInt() % 10)) {

			 case 0:
				passengerPos[i] = 908;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 1:
				passengerPos[i] = 1010;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 2:
				passengerPos[i] = 907;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 3:
				passengerPos[i] = 606;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 4:
				passengerPos[i] = 709;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 5:
				passengerPos[i] = 911;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 6:
				passengerPos[i] = 1111;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 7:
				passengerPos[i] = 608;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 8:
				passengerPos[i] = 507;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 9:
				passengerPos[i] = 604;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;
			 }

			 // Strict < keeps the earlier passenger on equal ids. For example, drawing 908 then
			 // 604 makes 604 the target, with targetIndex 1.
			 if (passengerPos[i] < nextStop) {

				nextStop = passengerPos[i];
				targetSide = passengerSide[i];
				targetIndex = i;
			 }
			}
			break;

		 // Same draw as level 1, for four passengers.
		 case 2:
			passengerPos = new int[4];
			passengerSide = new int[4];
			passengerAnim = new int[4];

			for (int i = 0; i < 4; i++) {

			 switch (Math.abs(random.nextInt() % 10)) {

			 case 0:
				passengerPos[i] = 908;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 1:
				passengerPos[i] = 1010;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 2:
				passengerPos[i] = 907;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 3:
				passengerPos[i] = 606;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 4:
				passengerPos[i] = 709;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 5:
				passengerPos[i] = 911;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 6:
				passengerPos[i] = 1111;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 7:
				passengerPos[i] = 608;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 8:
				passengerPos[i] = 507;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 9:
				passengerPos[i] = 604;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;
			 }

			 // With four passengers the lowest tile id still wins, and the earliest passenger wins
			 // a tie.
			 if (passengerPos[i] < nextStop) {

				nextStop = passengerPos[i];
				targetSide = passengerSide[i];
				targetIndex = i;
			 }
			}
			break;

		 // Six passengers; drawPassengers shows the sixth with people[1].
		 case 3:
			passengerPos = new int[6];
			passengerSide = new int[6];
			passengerAnim = new int[6];

			for (int i = 0; i < 6; i++) {

			 switch (Math.abs(random.nextInt() % 10)) {

			 case 0:
				passengerPos[i] = 908;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 1:
				passengerPos[i] = 1010;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;
			 case 2:
				passengerPos[i] = 907;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;
			 case 3:
				passengerPos[i] = 606;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 4:
				passengerPos[i] = 709;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 5:
				passengerPos[i] = 911;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 6:
				passengerPos[i] = 1111;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;
			 case 7:
				passengerPos[i] = 608;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 8:
				passengerPos[i] = 507;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;

			 case 9:
				passengerPos[i] = 604;
				passengerSide[i] = Math.abs(random.nextInt() % 2);
				break;
			 }

			 if (passengerPos[i] < nextStop) {

				nextStop = passengerPos[i];
				targetSide = passengerSide[i];
				targetIndex = i;
			 }
			}
			break;
		 }
	 }

	/**
	 * Each call does exactly one of four things, in this priority: the pause box, leaving for the
	 * menu, ending the race, or drawing the map and HUD. The black band at the bottom is drawn
	 * after whichever one ran.
	 */
	public final void paint(Graphics g) {

		// While paused the scene is not drawn; only the white box and the label are.
		if(paused){
			g.setColor(255, 255, 255);
			g.fillRect(5, 100, 166, 20);
			TextRenderer.drawLabel(g, "Pause", game.menu.font, 106, 20, 0, TextRenderer.darkStyle);
		}

		else if (backRequested) {

			// Swaps this canvas's images for the menu's, turns the first menu entry into "Continue
			// Game", selects it and shows the menu. The race fields are kept and backRequested
			// stays set.
			unloadImages();
			game.menu.loadImages();
            resumePending = true;
			game.menu.mainMenuItems[0] = "Continue Game";
			game.menu.menuIndex = 0;
			game.menu.screen = 3;
			// Both ways off the race screen write 0 to the runner's mode before switching the
			// display.
			game.runner.mode = 0;
			game.display.setCurrent(game.menu);
		}

		else if (finished||levelDone) {

			// Empties the map and bus arrays; resetRace must rebuild them before the next race is
			// drawn. The first menu entry goes back to starting a new game, and the menu moves to
			// screen 29.
			tileIds = new int[] { };

			objPos = new int[] { };

			objX = new int[] { };

			objY = new int[] { };

			objState = new int[] { };

			objDone = new int[] { };

			unloadImages();
			game.menu.loadImages();
            game.menu.mainMenuItems[0] = "Start Game";
			game.menu.screen = 29;
			game.runner.mode = 0;
			game.display.setCurrent(game.menu);

		}

		else {

			/**************************************************************************
			 * Ground first, then the tiles back to front with their scenery,
			 * passengers, buses, cars and the finish banner.
			 **************************************************************************/
			g.setColor(1, 120, 225);
			g.fillRect(0, 0, 240, 320);

			// Backdrops for all sixteen tiles go down first, so no tile's ground covers a
			// neighbour's sprites. One column lower in the window moves a tile by -88, +44 and one
			// row lower by +88, +44. For example, tileIds[14] is two rows and two columns below
			// tileIds[28], so it lands at x scrollX and y -121 + 176 = 55 plus scrollY.
			drawBackdrop(g, tileIds[28], scrollX, -121 + scrollY);
			drawBackdrop(g, tileIds[27], -88 + scrollX, -77 + scrollY);

			drawBackdrop(g, tileIds[26], -176 + scrollX, -33 + scrollY);

			drawBackdrop(g, tileIds[25], -264 + scrollX, 11 + scrollY);

			drawBackdrop(g, tileIds[22], 88 + scrollX,-77 + scrollY);

			drawBackdrop(g, tileIds[21], scrollX, -33 + scrollY);

			drawBackdrop(g, tileIds[20], -88 + scrollX, 11 + scrollY);

			drawBackdrop(g, tileIds[19],-176 + scrollX, 55 + scrollY);

			drawBackdrop(g, tileIds[16], 176 + scrollX, -33 + scrollY);

			drawBackdrop(g, tileIds[15], 88+ scrollX, 11 + scrollY);

			drawBackdrop(g, tileIds[14], scrollX, 55 + scrollY);

			drawBackdrop(g, tileIds[13], -88 + scrollX, 99+ scrollY);

			drawBackdrop(g, tileIds[10], 264+ scrollX, 11 + scrollY);

			drawBackdrop(g, tileIds[9], 176 + scrollX, 55+ scrollY);

			drawBackdrop(g, tileIds[8], 88 + scrollX, 99+ scrollY);

			drawBackdrop(g, tileIds[7], scrollX, 143 + scrollY);

			// Then each tile in turn, highest row first and, within a row, highest column first:
			// scenery, passengers, buses, the two cars and the finish. Sprites on nearer tiles are
			// drawn later and overlap those behind.
			drawScenery(g, tileIds[28], scrollX, -121 + scrollY);

			if (game.menu.passengers > 0)
				drawPassengers(g, tileIds[28], scrollX, -121 + scrollY);
			drawVehicles(g, tileIds[28], scrollX, -121 + scrollY);

			// The yellow car is drawn in the layer of the window tile that equals playerPos, at
			// its fixed screen point, and only once racing; the intro draws it separately at the
			// end.
			if ((playerPos == tileIds[28]) && racing)
				drawYellowCar(g, laneIndex, carX, carY);

			// Rival position: the tile's origin plus 82, 66, plus its in-tile offsets. It is drawn
			// only in rivalMode 1.
			if ((taxiPos == tileIds[28]) && (game.menu.rivalMode ==1))
				drawBlueCar(g, taxiState, taxiOffX + scrollX + 82, taxiOffY
								+ (-121 + scrollY) + 66);

			// The finish decoration has one layout for 1510 and 1511 and another, 12 to 13 px
			// further left, for the other three finishes.
			if ((finishPos == tileIds[28])) {

				if (finishPos == 1510|| finishPos == 1511) {

					g.drawImage(bannerB, 90 + scrollX, -58 + scrollY, 20);

					g.drawImage(finishSign, 68 + scrollX, -114 + scrollY, 20);

					g.drawImage(arrow, 89 + scrollX, -81 + scrollY + animFrame, 20);

				}

				else {

					g.drawImage(bannerA, 78 + scrollX, -58 + scrollY, 20);

					g.drawImage(finishSign, 55 + scrollX, -114 + scrollY, 20);

					g.drawImage(arrow, 76 + scrollX, -81 + scrollY + animFrame, 20);
				}
			}

			// tileIds[27] sits 88 left of and 44 below tileIds[28]; every later block repeats the
			// same layering at its own tile's offset.
			drawScenery(g, tileIds[27], -88 + scrollX, -77 + scrollY);

			if (game.menu.passengers > 0)
				drawPassengers(g, tileIds[27], -88 + scrollX, -77 + scrollY);

			drawVehicles(g, tileIds[27], -88 + scrollX, -77 + scrollY);

			if ((playerPos == tileIds[27]) && racing)
				drawYellowCar(g, laneIndex, carX, carY);

			if ((taxiPos == tileIds[27])&& (game.menu.rivalMode ==1))
				drawBlueCar(g, taxiState, taxiOffX - 88 + scrollX + 82, taxiOffY
								+ (-77 + scrollY) + 66);

			if ((finishPos == tileIds[27])) {

				if (finishPos == 1510|| finishPos == 1511) {

					g.drawImage(bannerB, 2 + scrollX, -14 + scrollY, 20);

					g.drawImage(finishSign, -20 + scrollX, -70 + scrollY, 20);

					g.drawImage(arrow, 1 + scrollX, -37 + scrollY + animFrame, 20);
				}

				else {

					g.drawImage(bannerA, -10 + scrollX, -14 + scrollY, 20);

					g.drawImage(finishSign, -33 + scrollX, -70 + scrollY, 20);

					g.drawImage(arrow, -12 + scrollX, -37 + scrollY + animFrame, 20);
				}
			}

			drawScenery(g, tileIds[26], -176 + scrollX, -33 + scrollY);

			if (game.menu.passengers > 0)

				drawPassengers(g, tileIds[26], -176 + scrollX, -33 + scrollY);

			drawVehicles(g, tileIds[26], -176 + scrollX, -33 + scrollY);

			if ((playerPos == tileIds[26]) && racing)
				drawYellowCar(g, laneIndex, carX, carY);

			if ((taxiPos == tileIds[26])&& (game.menu.rivalMode ==1))
				drawBlueCar(g, taxiState, taxiOffX - 176 + scrollX + 82,taxiOffY - 33 + scrollY + 66);

			if ((finishPos == tileIds[26])) {

				if (finishPos == 1510 || finishPos == 1511) {

					g.drawImage(bannerB, -86 + scrollX, 30 + scrollY, 20);

					g.drawImage(finishSign, -108 + scrollX, -26 + scrollY, 20);

					g.drawImage(arrow, -87 + scrollX, 7 + scrollY + animFrame, 20);
				}

				else {

					g.drawImage(bannerA, -98 + scrollX, 30 + scrollY, 20);

					g.drawImage(finishSign, -121 + scrollX, -26 + scrollY, 20);

					g.drawImage(arrow, -100 + scrollX, 7 + scrollY + animFrame, 20);
				}
			}

			drawScenery(g, tileIds[25], -264 + scrollX, 11 + scrollY);

			if (game.menu.passengers > 0)
				drawPassengers(g, tileIds[25], -264 + scrollX, 11 + scrollY);

			drawVehicles(g, tileIds[25], -264 + scrollX, 11 + scrollY);

			if ((playerPos == tileIds[25]) && racing)
				drawYellowCar(g, laneIndex, carX, carY);

			if ((taxiPos == tileIds[25])&& (game.menu.rivalMode == 1))
				drawBlueCar(g, taxiState, taxiOffX - 264 + scrollX + 82,taxiOffY + (11 + scrollY) + 66);

			if ((finishPos == tileIds[25])) {

				if (finishPos == 1510	|| finishPos == 1511) {

					g.drawImage(bannerB, -174 + scrollX, 74 + scrollY, 20);

					g.drawImage(finishSign, -196 + scrollX, 18 + scrollY, 20);

					g.drawImage(arrow, -175 + scrollX, 51 + scrollY + animFrame, 20);
				}

				else {

					g.drawImage(bannerA, -186 + scrollX, 74 + scrollY, 20);

					g.drawImage(finishSign, -209 + scrollX, 18 + scrollY, 20);

					g.drawImage(arrow, -188 + scrollX, 51 + scrollY + animFrame, 20);
				}
			}

			// The next row forward starts here with tileIds[22], 88 right of and 44 below
			// tileIds[28].
			drawScenery(g, tileIds[22], 88 + scrollX, -77 + scrollY);

			if (game.menu.passengers > 0)
				drawPassengers(g, tileIds[22], 88 + scrollX, -77 + scrollY);

			drawVehicles(g, tileIds[22], 88 + scrollX, -77 + scrollY);

			if ((playerPos == tileIds[22]) && racing)
				drawYellowCar(g, laneIndex, carX, carY);

			if ((taxiPos == tileIds[22])&& (game.menu.rivalMode ==1))
				drawBlueCar(g, taxiState, taxiOffX + 88 + scrollX + 82,taxiOffY + (-77 + scrollY) + 66);

			if ((finishPos == tileIds[22])) {

				if (finishPos == 1510	|| finishPos == 1511) {

					g.drawImage(bannerB, 178 + scrollX, -14 + scrollY, 20);

					g.drawImage(finishSign, 156 + scrollX, -70 + scrollY, 20);

					g.drawImage(arrow, 177 + scrollX, -37 + scrollY + animFrame, 20);
				}

				else {

					g.drawImage(bannerA, 166 + scrollX, -14 + scrollY, 20);

					g.drawImage(finishSign, 143 + scrollX, -70 + scrollY, 20);

					g.drawImage(arrow, 164 + scrollX, -37 + scrollY + animFrame, 20);
				}
			}

			drawScenery(g, tileIds[21], scrollX, -33 + scrollY);

			if (game.menu.passengers > 0)
				drawPassengers(g, tileIds[21], scrollX, -33 + scrollY);
			drawVehicles(g, tileIds[21], scrollX, -33 + scrollY);

			if ((playerPos == tileIds[21]) && racing)
				drawYellowCar(g, laneIndex, carX, carY);

			if ((taxiPos == tileIds[21]) && (game.menu.rivalMode ==1))
				drawBlueCar(g, taxiState, taxiOffX + scrollX + 82, taxiOffY
										+ (-33 + scrollY) + 66);

			if ((finishPos == tileIds[21])) {

				if (finishPos == 1510|| finishPos == 1511) {

					g.drawImage(bannerB, 90 + scrollX, 30 + scrollY, 20);

					g.drawImage(finishSign, 68 + scrollX, -26 + scrollY, 20);

					g.drawImage(arrow, 89 + scrollX, 7 + scrollY + animFrame, 20);
				}

				else {

					g.drawImage(bannerA, 78 + scrollX, 30 + scrollY, 20);

					g.drawImage(finishSign, 55 + scrollX, -26 + scrollY, 20);

					g.drawImage(arrow, 76 + scrollX, 7 + scrollY + animFrame, 20);
				}
			}

			drawScenery(g, tileIds[20], -88 + scrollX, 11 + scrollY);

			if (game.menu.passengers > 0)

				drawPassengers(g, tileIds[20], -88 + scrollX, 11 + scrollY);

			drawVehicles(g, tileIds[20], -88 + scrollX, 11 + scrollY);

			if ((playerPos == tileIds[20]) && racing)
				drawYellowCar(g, laneIndex, carX, carY);

			if ((taxiPos == tileIds[20])&& (game.menu.rivalMode == 1))
				drawBlueCar(g, taxiState, taxiOffX - 88 + scrollX + 82,
						taxiOffY + (11 + scrollY) + 66);

			if ((finishPos == tileIds[20])) {

				if (finishPos == 1510	|| finishPos == 1511) {

					g.drawImage(bannerB, 2 + scrollX, 74 + scrollY, 20);

					g.drawImage(finishSign, -20 + scrollX, 18 + scrollY, 20);

					g.drawImage(arrow, 1 + scrollX, 51 + scrollY + animFrame, 20);
				}

				else {

					g.drawImage(bannerA, -10 + scrollX, 74 + scrollY, 20);

					g.drawImage(finishSign, -33 + scrollX, 18 + scrollY, 20);

					g.drawImage(arrow, -12 + scrollX, 51 + scrollY + animFrame, 20);
				}
			}

			drawScenery(g, tileIds[19], -176 + scrollX, 55 + scrollY);

			if (game.menu.passengers > 0)

				drawPassengers(g, tileIds[19], -176 + scrollX, 55 + scrollY);
			drawVehicles(g, tileIds[19], -176 + scrollX, 55 + scrollY);

			if ((playerPos == tileIds[19]) && racing)
				drawYellowCar(g, laneIndex, carX, carY);

			if ((taxiPos == tileIds[19])&& (game.menu.rivalMode == 1))
				drawBlueCar(g, taxiState, taxiOffX - 176 + scrollX + 82,taxiOffY + (55 + scrollY) + 66);

			if ((finishPos == tileIds[19])) {

				if (finishPos == 1510 || finishPos == 1511) {

					g.drawImage(bannerB, -86 + scrollX, 118 + scrollY, 20);

					g.drawImage(finishSign, -108 + scrollX, 62 + scrollY, 20);

					g.drawImage(arrow, -87 + scrollX, 95 + scrollY + animFrame, 20);
				}

				else {

					g.drawImage(bannerA, -98 + scrollX, 118 + scrollY, 20);

					g.drawImage(finishSign, -121 + scrollX, 62 + scrollY, 20);

					g.drawImage(arrow, -100 + scrollX, 95 + scrollY + animFrame, 20);
				}
			}

			drawScenery(g, tileIds[16], 176 + scrollX, -33 + scrollY);

			if (game.menu.passengers > 0)

				drawPassengers(g, tileIds[16], 176 + scrollX, -33 + scrollY);
			drawVehicles(g, tileIds[16], 176 + scrollX, -33 + scrollY);

			if ((playerPos == tileIds[16]) && racing)
				drawYellowCar(g, laneIndex, carX, carY);

			if ((taxiPos == tileIds[16])&& (game.menu.rivalMode == 1))
				drawBlueCar(g, taxiState, taxiOffX + 176 + scrollX + 82,taxiOffY + (-33 + scrollY)	+ 66);

			if ((finishPos == tileIds[16])) {

				if (finishPos == 1510|| finishPos == 1511) {

					g.drawImage(bannerB, 266 + scrollX, 30 + scrollY, 20);

					g.drawImage(finishSign, 244 + scrollX, -26 + scrollY, 20);

					g.drawImage(arrow, 265 + scrollX, 7 + scrollY + animFrame, 20);
				}

				else {

					g.drawImage(bannerA, 254 + scrollX, 30 + scrollY, 20);

					g.drawImage(finishSign, 231 + scrollX, -26 + scrollY, 20);

					g.drawImage(arrow, 252 + scrollX, 7 + scrollY + animFrame, 20);
				}
			}

			drawScenery(g, tileIds[15], 88 + scrollX, 11 + scrollY);

			if (game.menu.passengers > 0)
				drawPassengers(g, tileIds[15], 88 + scrollX, 11 + scrollY);
			drawVehicles(g, tileIds[15], 88 + scrollX, 11 + scrollY);

			if ((playerPos == tileIds[15]) && racing)
				drawYellowCar(g, laneIndex, carX, carY);

			if ((taxiPos == tileIds[15])&& (game.menu.rivalMode == 1))
				drawBlueCar(g, taxiState, taxiOffX + 88 + scrollX + 82,
								taxiOffY + (11 + scrollY) + 66);

			if ((finishPos == tileIds[15])) {

				if (finishPos == 1510|| finishPos == 1511) {

					g.drawImage(bannerB, 178 + scrollX, 74 + scrollY, 20);

					g.drawImage(finishSign, 156 + scrollX, 18 + scrollY, 20);

					g.drawImage(arrow, 177 + scrollX, 51 + scrollY + animFrame, 20);
				}

				else {

					g.drawImage(bannerA, 166 + scrollX, 74 + scrollY, 20);

					g.drawImage(finishSign, 143 + scrollX, 18 + scrollY, 20);

					g.drawImage(arrow, 164 + scrollX, 51 + scrollY + animFrame, 20);
				}
			}

			// During the race tileIds[14] is always playerPos, so this layer is where the yellow
			// car is drawn.
			drawScenery(g, tileIds[14], scrollX, 55 + scrollY);

			if (game.menu.passengers > 0)
				drawPassengers(g, tileIds[14], scrollX, 55 + scrollY);
			drawVehicles(g, tileIds[14], scrollX, 55 + scrollY);

			if ((playerPos == tileIds[14]) && racing)
				drawYellowCar(g, laneIndex, carX, carY);

			if ((taxiPos == tileIds[14])&& (game.menu.rivalMode == 1))
				drawBlueCar(g, taxiState, taxiOffX + scrollX + 82,taxiOffY + (55 + scrollY) + 66);

			if ((finishPos == tileIds[14])) {

				if (finishPos == 1510 || finishPos == 1511) {

					g.drawImage(bannerB, 90 + scrollX, 118 + scrollY, 20);

					g.drawImage(finishSign, 68 + scrollX, 62 + scrollY, 20);

					g.drawImage(arrow, 89 + scrollX, 95 + scrollY + animFrame, 20);
				}

				else {

					g.drawImage(bannerA, 78 + scrollX, 118 + scrollY, 20);

					g.drawImage(finishSign, 55 + scrollX, 62 + scrollY, 20);

					g.drawImage(arrow, 76 + scrollX, 95 + scrollY + animFrame, 20);
				}
			}

			drawScenery(g, tileIds[13], -88 + scrollX, 99 + scrollY);

			if (game.menu.passengers > 0)
				drawPassengers(g, tileIds[13], -88 + scrollX, 99 + scrollY);

			drawVehicles(g, tileIds[13], -88 + scrollX, 99 + scrollY);

			if ((playerPos == tileIds[13]) && racing)
				drawYellowCar(g, laneIndex, carX, carY);

			if ((taxiPos == tileIds[13]) && (game.menu.rivalMode == 1))
				drawBlueCar(g, taxiState, taxiOffX - 88 + scrollX + 82,taxiOffY + (99 + scrollY) + 66);

			if ((finishPos == tileIds[13])) {

				if (finishPos == 1510|| finishPos == 1511) {

					g.drawImage(bannerB, 2 + scrollX, 162 + scrollY, 20);

					g.drawImage(finishSign, -20 + scrollX, 106 + scrollY, 20);

					g.drawImage(arrow, 1 + scrollX, 139 + scrollY + animFrame, 20);
				}

				else {

					g.drawImage(bannerA, -10 + scrollX, 162 + scrollY, 20);

					g.drawImage(finishSign, -33 + scrollX, 106 + scrollY, 20);

					g.drawImage(arrow, -12 + scrollX, 139 + scrollY + animFrame, 20);
				}
			}

			drawScenery(g, tileIds[10], 264 + scrollX, 11 + scrollY);

			if (game.menu.passengers > 0)

				drawPassengers(g, tileIds[10], 264 + scrollX, 11 + scrollY);

			drawVehicles(g, tileIds[10], 264 + scrollX, 11 + scrollY);

			if ((playerPos == tileIds[10]) && racing)
				drawYellowCar(g, laneIndex, carX, carY);

			if ((taxiPos == tileIds[10]) && (game.menu.rivalMode == 1))
				drawBlueCar(g, taxiState, taxiOffX + 264 + scrollX + 82,taxiOffY + (11 + scrollY) + 66);

			if ((finishPos == tileIds[10])) {

				if (finishPos == 1510 || finishPos == 1511) {

					g.drawImage(bannerB, 354 + scrollX, 74 + scrollY, 20);

					g.drawImage(finishSign, 332 + scrollX, 18 + scrollY, 20);

					g.drawImage(arrow, 353 + scrollX, 51 + scrollY + animFrame, 20);
				}

				else {
					g.drawImage(bannerA, 342 + scrollX, 74 + scrollY, 20);

					g.drawImage(finishSign, 319 + scrollX, 18 + scrollY, 20);

					g.drawImage(arrow, 340 + scrollX, 51 + scrollY + animFrame, 20);
				}
			}

			drawScenery(g, tileIds[9], 176 + scrollX, 55 + scrollY);

			if (game.menu.passengers > 0)
				drawPassengers(g, tileIds[9], 176 + scrollX, 55 + scrollY);

			drawVehicles(g, tileIds[9], 176 + scrollX, 55 + scrollY);

			if ((playerPos == tileIds[9]) && racing)
				drawYellowCar(g, laneIndex, carX, carY);

			if ((taxiPos == tileIds[9])&& (game.menu.rivalMode == 1))
				drawBlueCar(g, taxiState, taxiOffX + 176 + scrollX + 82,taxiOffY + (55 + scrollY) + 66);

			if ((finishPos == tileIds[9])) {

				if (finishPos == 1510 || finishPos == 1511) {

					g.drawImage(bannerB, 266 + scrollX, 118 + scrollY, 20);

					g.drawImage(finishSign, 244 + scrollX, 62 + scrollY, 20);

					g.drawImage(arrow, 265 + scrollX, 95 + scrollY + animFrame, 20);
				}

				else {

					g.drawImage(bannerA, 254 + scrollX, 118 + scrollY, 20);

					g.drawImage(finishSign, 231 + scrollX, 62 + scrollY, 20);

					g.drawImage(arrow, 252 + scrollX, 95 + scrollY + animFrame, 20);
				}
			}

			drawScenery(g, tileIds[8], 88 + scrollX, 99 + scrollY);

			if (game.menu.passengers > 0)

				drawPassengers(g, tileIds[8], 88 + scrollX, 99 + scrollY);

			drawVehicles(g, tileIds[8], 88 + scrollX, 99 + scrollY);

			if ((playerPos == tileIds[8]) && racing)
				drawYellowCar(g, laneIndex, carX, carY);

			if ((taxiPos == tileIds[8])&& (game.menu.rivalMode == 1))
				drawBlueCar(g, taxiState, taxiOffX + 88 + scrollX + 82,taxiOffY + (99 + scrollY) + 66);

			if ((finishPos == tileIds[8])) {

				if (finishPos == 1510 || finishPos == 1511) {

					g.drawImage(bannerB, 178 + scrollX, 162 + scrollY, 20);

					g.drawImage(finishSign, 156 + scrollX, 106 + scrollY, 20);

					g.drawImage(arrow, 177 + scrollX, 139 + scrollY + animFrame, 20);

				}

				else {

					g.drawImage(bannerA, 166 + scrollX, 162 + scrollY, 20);

					g.drawImage(finishSign, 143 + scrollX, 106 + scrollY, 20);

					g.drawImage(arrow, 164 + scrollX, 139 + scrollY + animFrame, 20);
				}
			}

			// tileIds[7] is the front tile, drawn last over all the others.
			drawScenery(g, tileIds[7], scrollX, 143 + scrollY);

			if (game.menu.passengers > 0)

				drawPassengers(g, tileIds[7], scrollX, 143 + scrollY);

			drawVehicles(g, tileIds[7], scrollX, 143 + scrollY);

			if ((playerPos == tileIds[7]) && racing)
				drawYellowCar(g, laneIndex, carX, carY);

			if ((taxiPos == tileIds[7])&& (game.menu.rivalMode == 1))
				drawBlueCar(g, taxiState, taxiOffX + scrollX + 82, taxiOffY
								+ (143 + scrollY) + 66);

			if ((finishPos == tileIds[7])) {

				if (finishPos == 1510 || finishPos == 1511) {

					g.drawImage(bannerB, 90 + scrollX, 206 + scrollY, 20);

					g.drawImage(finishSign, 68 + scrollX, 150 + scrollY, 20);

					g.drawImage(arrow, 89 + scrollX, 183 + scrollY + animFrame, 20);
				}

				else {

					g.drawImage(bannerA, 78 + scrollX, 206 + scrollY, 20);

					g.drawImage(finishSign, 55 + scrollX, 150 + scrollY, 20);

					g.drawImage(arrow, 76 + scrollX, 183 + scrollY + animFrame, 20);
				}
			}

            // the player car blinks during the intro
            boolean show=introTicks >=1&&introTicks<8||(introTicks >=11&&introTicks<18)
                    || (introTicks >=21&&introTicks<28);

            // During the intro the car is drawn on top of everything at its fixed point, blinking:
            // shown for introTicks 1-7, 11-17 and 21-27. During the race it is drawn in its tile
            // layer instead.
            if (!racing) {
                if (show) {
                    drawYellowCar(g, laneIndex, carX, carY);
                }
            }

            else {
                // HUD strip: the clock as minutes:seconds:ticks without zero padding, and at x 100
                // the player's pickups out of the level number; level 0 shows no count.
                g.setColor(0, 0, 0);

                g.fillRect(0, 0, 128, 14);
                TextRenderer.drawText(g, minutes + ":"+ seconds + ":"+ ticks, 5, 2, 0, TextRenderer.lightStyle);

                switch (game.menu.passengers) {

                    case 1:
                        TextRenderer.drawText(g, pickupCount+"/1", 100, 2, 0, TextRenderer.lightStyle);
                        break;

                    case 2:
                        TextRenderer.drawText(g, pickupCount + "/2", 100, 2, 0, TextRenderer.lightStyle);
                        break;

                    case 3:
                        TextRenderer.drawText(g, pickupCount+"/3", 100, 2, 0, TextRenderer.lightStyle);
                        break;
                }
            }

		}

		// Runs after every branch, including the pause and both menu switches, and blacks out the
		// 128 by 50 band starting at y 128.
		g.setColor(0, 0, 0);
		g.fillRect(0, 128, 128, 50);
	}

	/**
	 * Draws each bus whose objPos equals this tile, using the sprite for its heading. Every
	 * heading adds its own base point to objX and objY, so the same offsets place different
	 * sprites on their lanes.
	 */
	private void drawVehicles(Graphics g, int tile, int x, int y) {

		for (int i = 0; i < objPos.length; i++) {

			if (objPos[i] == tile) {

				switch (objState[i]) {

				case 0:

					g.drawImage(bus0, (169 + objX[i]) + x,
							(13 + (objY[i] - 3)) + y, 20);
					break;

				case 1:

					g.drawImage(bus1, (62 + objX[i]) + x,
							(58 + (objY[i] - 1)) + y, 20);
					break;

				case 2:

					g.drawImage(bus2, 82 + x + objX[i], 66 + y + objY[i], 20);
					break;

				case 3:

					g.drawImage(bus3, (151 + (objX[i] - 2)) + x,
							(26 + (objY[i] - 7)) + y, 20);
					break;
				}
			}
		}
	}

	/**
	 * Rival sprite for direction dir (taxiState 0 to 3), each nudged by a few pixels. Values
	 * outside 0..3 draw nothing.
	 */
	private void drawBlueCar(Graphics g, int dir, int x, int y) {

			switch(dir) {

			case 0:
				g.drawImage(blueCar0, x, y - 3, 20);
				break;

			case 1:
				g.drawImage(blueCar1, x, y - 1, 20);
				break;

			case 2:
				g.drawImage(blueCar2, x - 4, y, 20);
				break;

			case 3:
				g.drawImage(blueCar3, x, y - 6, 20);
				break;
			}
	}

	/**
	 * Player sprite for heading lane 0 to 3, nudged a pixel or two in y; any other value draws
	 * nothing.
	 */
	private void drawYellowCar(Graphics g, int lane, int x, int y) {

			switch(lane) {

			case 0:
				g.drawImage(yellowCar0, x, y + 1, 20);
				break;

			case 1:
				g.drawImage(yellowCar1, x, y - 1, 20);
				break;

			case 2:
				g.drawImage(yellowCar2, x, y, 20);
				break;

			case 3:
				g.drawImage(yellowCar3, x, y - 2, 20);
				break;
			}
	}

	/* Picks the buildings and trees standing on a tile. */
	private void drawScenery(Graphics g, int tile, int x, int y) {

			// The listed tiles draw no scenery. Any id not named here, including ids off the map,
			// gets decor type 41, nine trees in a grid.
			switch (tile) {

			case 0:
			case 1:
			case 2:
			case 100:
			case 101:
			case 102:
			case 200:
			case 201:
			case 202:
			case 300:
			case 301:
			case 302:
			case 400:
			case 401:
			case 402:
			case 500:
			case 501:
			case 502:
			case 600:
			case 601:
			case 602:
			case 700:
			case 701:
			case 702:
			case 703:
			case 712:
			case 800:
			case 801:
			case 802:
			case 803:
			case 812:
			case 900:
			case 901:
			case 902:
			case 903:
			case 1000:
			case 1001:
			case 1002:
			case 1003:
			case 1004:
			case 1005:
			case 1006:
			case 1100:
			case 1101:
			case 1102:
			case 1103:
			case 1104:
			case 1105:
			case 1106:
			case 1200:
			case 1201:
			case 1202:
			case 1203:
			case 1204:
			case 1205:
			case 1206:
			case 1300:
			case 1301:
			case 1302:
			case 1303:
			case 1304:
			case 1305:
			case 1306:
			case 1400:
			case 1401:
			case 1402:
			case 1403:
			case 1404:
			case 1405:
			case 1406:
			case 1500:
			case 1501:
			case 1502:
			case 1503:
			case 1504:
			case 1505:
			case 1506:
			case 1600:
			case 1601:
			case 1602:
			case 1603:
			case 1604:
			case 1605:
			case 1606:
				break;

			// Several tiles share one decor type; the type number, not the tile, picks the picture
			// in drawTileDecor.
			case 203:
			case 204:
			case 205:
			case 306:
			case 508:
				drawTileDecor(g, 44, x, y);
				break;

			case 303:
				drawTileDecor(g, 42, x, y);
				break;

			case 304:
				drawTileDecor(g, 0, x, y);
				break;

			case 305:
				drawTileDecor(g, 1, x, y);
				break;

			case 403:
				drawTileDecor(g, 43, x, y);
				break;

			case 404:
				drawTileDecor(g, 14, x, y);
				break;

			case 405:
				drawTileDecor(g, 15, x, y);
				break;

			case 406:
			case 704:
				drawTileDecor(g, 16, x, y);
				break;

			case 407:
			case 607:
			case 809:
			case 1012:
				drawTileDecor(g, 11, x, y);
				break;

			case 503:
			case 506:
			case 1410:
				drawTileDecor(g, 2, x, y);
				break;

			case 504:
				drawTileDecor(g, 3, x, y);
				break;

			case 505:
				drawTileDecor(g, 4, x, y);
				break;

			case 507:
			case 1007:
				drawTileDecor(g, 5, x, y);
				break;

			case 603:
				drawTileDecor(g, 7, x, y);
				break;

            case 604:
                drawTileDecor(g, 8, x, y);
                break;

			case 605:
			case 808:
				drawTileDecor(g, 9, x, y);
				break;

			case 606:
			case 709:
			case 1210:
				drawTileDecor(g, 10, x, y);
				break;

			case 608:
			case 805:
			case 1411:
				drawTileDecor(g, 12, x, y);
				break;

			case 609:
			case 1208:
			case 1409:
				drawTileDecor(g, 13, x, y);
				break;

            case 705:
            case 1010:
                drawTileDecor(g, 36, x, y);
                break;

			case 706:
				drawTileDecor(g, 17, x, y);
				break;

			case 707:
			case 910:
			case 1107:
			case 1209:
				drawTileDecor(g, 18, x, y);
				break;

			case 708:
			case 1110:
				drawTileDecor(g, 19, x, y);
				break;

            case 710:
            case 1008:
                drawTileDecor(g, 37, x, y);
                break;

            case 711:
            case 1009:
                drawTileDecor(g, 38, x, y);
                break;

            case 804:
            case 1212:
                drawTileDecor(g, 31, x, y);
                break;

			case 806:
            case 909:
			case 1309:
				drawTileDecor(g, 21, x, y);
				break;

			case 807:
				drawTileDecor(g, 22, x, y);
				break;

            case 810:
            case 1108:
                drawTileDecor(g, 39, x, y);
                break;

            case 811:
            case 1109:
                drawTileDecor(g, 40, x, y);
                break;

			case 904:
				drawTileDecor(g, 20, x, y);
				break;

			case 905:
			case 912:
			case 1312:
				drawTileDecor(g, 23, x, y);
				break;

			case 906:
				drawTileDecor(g, 24, x, y);
				break;

			case 907:
				drawTileDecor(g, 25, x, y);
				break;

			case 908:
				drawTileDecor(g, 26, x, y);
				break;

			case 911:
				drawTileDecor(g, 30, x, y);
				break;

			case 1011:
				drawTileDecor(g, 28, x, y);
				break;

			case 1111:
				drawTileDecor(g, 27, x, y);
				break;

			case 1112:
				drawTileDecor(g, 29, x, y);
				break;

			case 1211:
				drawTileDecor(g, 32, x, y);
				break;

			case 1310:
				drawTileDecor(g, 34, x, y);
				break;

			case 1311:
				drawTileDecor(g, 35, x, y);
				break;

			default:
				drawTileDecor(g, 41, x, y);
				break;
			}
	}

	/**
	 * Draws every passenger on this tile whose side is 0 to 3. Sides 0 and 2 use one stop layout
	 * (taxiSide, taxiBody and three roadMarkB) and sides 1 and 3 another (taxiFront, taxiBody and
	 * three roadMarkA). passengerAnim lowers the figure while it is collected, and side 4 draws
	 * nothing.
	 */
	private void drawPassengers(Graphics g, int tile, int x, int y) {

		for (int i = 0; i < passengerPos.length; i++) {

			if (tile == passengerPos[i]) {

				switch (passengerSide[i]) {

				case 0:
				case 2:

					g.drawImage(taxiSide, 38 + x, 25 + y, 20);
					g.drawImage(taxiBody, 33 + x, -36 + y, 20);

					// people has five entries, so indices 0 to 4 map straight across and passenger
					// 5 uses people[1].
					if (i <= 4)
						g.drawImage(people[i], 49 + x, 36 + y + passengerAnim[i],20);
					if (i > 4)
						g.drawImage(people[i - 4], 49 + x, 36 + y+ passengerAnim[i], 20);

					g.drawImage(roadMarkB, 13 + x, 43 + y, 20);
					g.drawImage(roadMarkB, 25 + x, 49 + y, 20);
					g.drawImage(roadMarkB, 37 + x, 55 + y, 20);

					break;

				case 1:
				case 3:

					g.drawImage(taxiFront, 114 + x, 26 + y, 20);
					g.drawImage(taxiBody, 102 + x, -32 + y, 20);
					if (i <= 4)

						g.drawImage(people[i], 124 + x, 40 + y + passengerAnim[i],20);

					else if (i > 4)

						g.drawImage(people[i - 4], 124 + x, 40 + y+ passengerAnim[i], 20);

					g.drawImage(roadMarkA, 133 + x, 46 + y, 20);
					g.drawImage(roadMarkA, 121 + x, 52 + y, 20);
					g.drawImage(roadMarkA, 109 + x, 58 + y, 20);

					break;
				}
			}
		}
	}

	/* Picks the ground and road pieces of a tile. */
	private void drawBackdrop(Graphics g, int tile, int x, int y) {

			// Maps a tile to a terrain type. The first listed tiles get 1 and the next group 0;
			// the other named tiles get types 2 to 21 by the roadSeg, roadDash and sea pieces they
			// need. Any other id falls back to 14, which draws bgNight alone.
			switch (tile) {

			case 0:
			case 1:
			case 100:
			case 101:
			case 200:
			case 201:
			case 300:
			case 301:
			case 400:
			case 401:
			case 500:
			case 501:
			case 600:
			case 601:
			case 700:
			case 701:
			case 800:
			case 801:
			case 802:
			case 900:
			case 901:
			case 902:
			case 1000:
			case 1001:
			case 1002:
			case 1100:
			case 1101:
			case 1102:
			case 1103:
			case 1104:
			case 1105:
			case 1200:
			case 1201:
			case 1202:
			case 1203:
			case 1204:
			case 1205:
			case 1300:
			case 1301:
			case 1302:
			case 1303:
			case 1304:
			case 1305:
			case 1400:
			case 1401:
			case 1402:
			case 1403:
			case 1404:
			case 1405:
			case 1500:
			case 1501:
			case 1502:
			case 1503:
			case 1504:
			case 1505:
			case 1600:
			case 1601:
			case 1602:
			case 1603:
			case 1604:
			case 1605:

				drawTerrain(g, 1, x, y);
				break;

			case 2:
			case 102:
			case 202:
			case 302:
			case 402:
			case 502:
			case 602:
			case 803:
			case 903:
			case 1106:
			case 1206:
			case 1306:
			case 1406:
			case 1506:
			case 1606:

				drawTerrain(g, 0, x, y);
				break;

			case 203:
			case 204:
			case 205:

				drawTerrain(g, 19, x, y);
				break;

			case 303:

				drawTerrain(g, 20, x, y);
				break;

			case 304:
			case 305:
			case 504:
			case 505:
			case 604:
			case 705:
			case 708:
			case 805:
			case 907:
			case 910:
			case 1209:
			case 1309:

				drawTerrain(g, 10, x, y);
				break;

			case 306:
			case 407:
			case 508:
			case 609:
			case 712:
			case 812:

				drawTerrain(g, 18, x, y);
				break;

			case 404:
			case 405:
			case 406:
			case 603:
			case 607:
			case 704:
			case 706:
			case 707:
			case 709:
			case 806:
			case 906:
			case 908:
			case 1007:
			case 1011:
			case 1111:
			case 1210:
			case 1211:
			case 1311:
				drawTerrain(g, 11, x, y);
				break;

			case 503:
			case 506:
			case 605:
			case 606:
			case 804:
			case 807:
			case 905:
			case 911:
			case 1110:
			case 1310:
				drawTerrain(g, 13, x, y);
				break;

			case 507:
			case 608:
			case 710:
			case 808:
			case 809:
			case 909:
			case 912:
			case 1008:
			case 1010:
			case 1012:
			case 1112:
			case 1212:
			case 1312:
			case 1410:
			case 1411:
				drawTerrain(g, 12, x, y);
				break;

			case 702:
			case 1003:

				drawTerrain(g, 5, x, y);
				break;

			case 703:
			case 1006:

				drawTerrain(g, 3, x, y);
				break;

            case 711:
            case 1009:

				drawTerrain(g, 16, x, y);
				break;

            case 810:
            case 1108:

				drawTerrain(g, 15, x, y);
				break;

            case 811:
            case 1109:

				drawTerrain(g, 14, x, y);
				break;

            case 904:

				drawTerrain(g, 21, x, y);
				break;

			case 1004:

				drawTerrain(g, 4, x, y);
				break;

			case 1005:

				drawTerrain(g, 2, x, y);
				break;

			case 1107:
			case 1208:
			case 1409:

				drawTerrain(g, 17, x, y);
				break;

			default:

				drawTerrain(g, 14, x, y);
				break;
			}
	}

	/**
	 * Draws the buildings, trees and figures of one decor type relative to the tile origin x, y. A
	 * type without a case, such as 6, draws nothing, and several types share a layout, for example
	 * 5 and 7, 8 and 15, or 16 and 36.
	 */
	private void drawTileDecor(Graphics g, int type, int x, int y) {

			switch (type) {

			case 0:
				g.drawImage(treeE, 36 + x, 37 + y, 20);
				g.drawImage(buildings[4], 65 + x, -5 + y, 20);
				g.drawImage(treeC, 82 + x, 51 + y, 20);
				g.drawImage(treeB, 93 + x, 54 + y, 20);
				g.drawImage(people[3], 117 + x, 10 + y, 20);
				break;

			case 1:
				g.drawImage(buildings[5], 52 + x, -5 + y, 20);
				g.drawImage(people[4], 15 + 31 + x, 31 + y, 20);
				g.drawImage(people[2], 46 + 34 + x, 52 + y, 20);
				break;

			case 2:
				g.drawImage(buildings[24], 15 + 40 + x, y, 20);
				g.drawImage(treeC, 86 + x, 49 + y, 20);
				g.drawImage(treeC, 130 + x, 27 + y, 20);
				g.drawImage(people[1], 31 + 48 + x, 49 + y, 20);
				break;

			case 3:
				g.drawImage(buildings[0], 15 + 30 + x, -27 + y, 20);
				g.drawImage(treeB, 69 + x, 51 + y, 20);
				g.drawImage(treeC, 80 + x, 50 + y, 20);
				break;

			case 4:
				g.drawImage(buildings[8], 15 + 32 + x, -10 + y, 20);
				break;

			case 5:
				g.drawImage(buildings[10], 15 + 42 + x, -39 + y, 20);
				g.drawImage(buildings[10], 15 + 54 + 14 + x, -26 + y, 20);
				g.drawImage(buildings[10], 15 + 66 + 28 + x, -13 + y, 20);
				g.drawImage(treeE, 52 + x, 39 + y, 20);
				g.drawImage(people[4], 55 + x, 17 + y, 20);
				break;

			case 7:
				g.drawImage(buildings[10], 15 + 42 + x, -39 + y, 20);
				g.drawImage(buildings[10], 15 + 54 + 14 + x, -26 + y, 20);
				g.drawImage(buildings[10], 15 + 66 + 28 + x, -13 + y, 20);
				g.drawImage(treeE, 52 + x, 39 + y, 20);
				g.drawImage(people[4], 55 + x, 17 + y, 20);
				break;

			case 8:
				g.drawImage(buildings[6], 15 + 26 + x, -21 + y, 20);
				break;

			case 9:
				g.drawImage(treeB, 21 + x, 26 + y, 20);
				g.drawImage(treeB, 56 + x, 8 + y, 20);
				g.drawImage(treeB, 85 + x, -9 + y, 20);
				g.drawImage(treeB, 82 + x, 56 + y, 20);
				g.drawImage(treeB, 118 + x, 39 + y, 20);
				g.drawImage(treeB, 148 + x, 23 + y, 20);
				g.drawImage(treeE, 46 + x, 42 + y, 20);
				g.drawImage(treeE, 103 + x, 8 + y, 20);
				break;

			case 10:
				g.drawImage(buildings[17], 41 + 15 + x, -26 + y, 20);
				g.drawImage(treeD, 25 + x, 12 + y, 20);
				break;

			case 11:
				g.drawImage(buildings[2], 15 + 46 + x, 4 + y, 20);
				g.drawImage(treeA, 83 + x, 45 + y, 20);
				g.drawImage(treeA, 28 + x, 17 + y, 20);
				break;

			case 12:
				g.drawImage(buildings[11], 15 + 30 + x, -15 + y, 20);
				g.drawImage(treeD, 62 + x, 34 + y, 20);
				g.drawImage(people[2], 31 + 82 + x, 37 + y, 20);
				break;

			case 13:
				g.drawImage(buildings[13], 15 + 17 + x, 3 + y, 20);
				break;

			case 14:
				g.drawImage(buildings[7], 31 + 27 + x, -27 + y, 20);
				g.drawImage(treeE, 22 + x, 28 + y, 20);
				break;

			case 15:

				g.drawImage(buildings[6], 15 + 26 + x, -21 + y, 20);
				break;

			case 16:

				g.drawImage(buildings[4], 15 + 50 + x, -5 + y, 20);
				break;

			case 17:
				g.drawImage(buildings[1], 31 + 31 + x, 0 + y, 20);
				g.drawImage(bridgeA, 131 + x, 6 + y, 20);
				g.drawImage(people[2], 31 + 48 + x, 50 + y, 20);
				g.drawImage(people[1], 31 + 58 + x, 52 + y, 20);
				break;

			case 18:
				g.drawImage(buildings[25], 56 + x, -6 + y, 20);
				g.drawImage(treeD, 24 + x, 9 + y, 20);
				break;

			case 19:
				g.drawImage(buildings[17], 41 + 15 + x, -26 + y, 20);
				// bridgeA's x, 6 + 107 + 18, is 131, the same spot it has in type 17.
				g.drawImage(bridgeA, 6 + 107 + 18 + x, 6 + y, 20);
				g.drawImage(treeD, 25 + x, 12 + y, 20);

				break;

			case 20:
				g.drawImage(buildings[3], 27 + 52 + x, -17 + y, 20);
				break;

			case 21:
				g.drawImage(buildings[18], 15 + 33 + x, -7 + y, 20);
				break;

			case 22:
				g.drawImage(buildings[9], 15 + 33 + x, -25 + y, 20);
				g.drawImage(treeB, 27 + x, 28 + y, 20);
				g.drawImage(treeB, 81 + x, 55 + y, 20);
				g.drawImage(treeB, 134 + x, 28 + y, 20);
				break;

			case 23:
				g.drawImage(buildings[23], 15 + 44 + x, 10 + y, 20);
				break;

			case 24:
				g.drawImage(buildings[14], 15 + 35 + x, -6 + y, 20);
				g.drawImage(treeD, 26 + x, 13 + y, 20);
				break;

			case 25:

				g.drawImage(buildings[15], 15 + 39 + x, -14 + y, 20);
				g.drawImage(bridgeB, 6 + x, 5 + y, 20);
				g.drawImage(people[1], 130 + x, 28 + y, 20);
				break;

			case 26:
                g.drawImage(buildings[16], 15 + 48 + x, -10 + y, 20);
                g.drawImage(bridgeB, 6 + x, 5 + y, 20);
				break;

			case 27:
				g.drawImage(buildings[15], 15 + 39 + x, -14 + y, 20);
				g.drawImage(bridgeB, 6 + x, 5 + y, 20);
				g.drawImage(people[1], 130 + x, 28 + y, 20);
				break;

			case 28:
				g.drawImage(buildings[20], 15 + 34 + x, -12 + y, 20);
				break;

			case 29:

				g.drawImage(buildings[18], 15 + 33 + x, -7 + y, 20);
				break;

			case 30:

				g.drawImage(buildings[19], 15 + 57 + x, -7 + y, 20);

				g.drawImage(treeB, 35 + x, 28 + y, 20);
				g.drawImage(treeB, 50 + x, 20 + y, 20);
				g.drawImage(treeB, 83 + x, 28 + 26 + y, 20);
				g.drawImage(treeB, 99 + x, 46 + y, 20);
				break;

			case 31:
				g.drawImage(buildings[20], 15 + 34 + x, -12 + y, 20);

				break;

			case 32:

				g.drawImage(buildings[21], 31 + 31 + x, -2 + y, 20);
				break;

			case 33:

				g.drawImage(buildings[19], 15 + 57 + x, -7 + y, 20);

				g.drawImage(treeB, 35 + x, 28 + y, 20);
				g.drawImage(treeB, 50 + x, 20 + y, 20);
				g.drawImage(treeB, 83 + x, 28 + 26 + y, 20);
				g.drawImage(treeB, 99 + x, 46 + y, 20);
				break;

			case 34:
                g.drawImage(buildings[22], 31 + 33 + x, 18 -15 + y, 20);
                g.drawImage(treeD, 43 - 8 + x, 37 - 24 + y, 20);
                g.drawImage(treeD, 89 + 32 + x, 6 + y, 20);
                g.drawImage(people[0], 36 + 49 + x, 40 + 11 + y, 20);
				break;

			case 35:
				g.drawImage(buildings[21], 31 + 31 + x, -2 + y, 20);

				break;

			case 36:
                g.drawImage(buildings[4], 15 + 50 + x, -5 + y, 20);
				break;

			case 37:
				g.drawImage(buildings[12], 15 + 42 + x, -42 + y, 20);

				g.drawImage(treeD, 66 - 36 + x, 26 -13 + y, 20);
				g.drawImage(treeD, 90 - 16 + x, 48 -13 + y, 20);
				g.drawImage(treeD, 102 + 17 + x, 41-22 + y, 20);
				break;

			case 38:
				g.drawImage(buildings[12], 15 + 42 + x, -42 + y, 20);

				g.drawImage(treeD, 52 + 12 + x, 48 -3 + y, 20);
				g.drawImage(treeD, 77 + 26 + x, 51 -22 + y, 20);
				g.drawImage(treeD, 91 + 42 + x, 44 -32 + y, 20);
				break;

			case 39:
				g.drawImage(buildings[12], 15 + 68 + x, -32 + y,20);

				g.drawImage(treeD, 40 + x, 22 + y, 20);
				g.drawImage(treeD, 78 + x, 39 + y, 20);
				break;

			case 40:
				g.drawImage(buildings[12], 15 + 68 + x, -32 + y, 20);
				break;

			case 41:
				g.drawImage(treeD, 80 + x, -4 + y, 20);
				g.drawImage(treeD, 106 + x, 7 + y, 20);
				g.drawImage(treeD, 131 + x, 22 + y, 20);

				g.drawImage(treeD, 51 + x, 9 + y, 20);
				g.drawImage(treeD, 78 + x, 22 + y, 20);
				g.drawImage(treeD, 105 + x, 36 + y, 20);

				g.drawImage(treeD, 23 + x, 24 + y, 20);
				g.drawImage(treeD, 50 + x, 37 + y, 20);
				g.drawImage(treeD, 79 + x, 51 + y, 20);
				break;

			case 42:
				g.drawImage(treeD, 10 + x, 15 + y, 20);
				g.drawImage(treeD, 77 + x, -18 + y, 20);
				g.drawImage(treeD, 39 + x, 29 + y, 20);

				g.drawImage(treeD, 106 + x, -5 + y, 20);
				g.drawImage(treeD, 68 + x, 41 + y, 20);
				g.drawImage(treeD, 99 + x, 26 + y, 20);

				g.drawImage(treeD, 128 + x, 11 + y, 20);
				break;

			case 43:
				g.drawImage(treeD, 17 + x, 23 + y, 20);
				g.drawImage(treeD, 52 + x, 4 + y, 20);
				g.drawImage(treeD, 84 + x, -10 + y, 20);

				g.drawImage(treeD, 45 + x, 37 + y, 20);
				g.drawImage(treeD, 113 + x, 3 + y, 20);
				g.drawImage(treeD, 73 + x, 50 + y, 20);

				g.drawImage(treeD, 135 + x, 19 + y, 20);
				break;

			case 44:
				g.drawImage(treeD, 80 + x, -4 + y, 20);
				g.drawImage(treeD, 106 + x, 7 + y, 20);
				g.drawImage(treeD, 131 + x, 22 + y, 20);

				g.drawImage(treeD, 38 + x, 18 + y, 20);
				g.drawImage(treeD, 65 + x, 31 + y, 20);
				g.drawImage(treeD, 94 + x, 45 + y, 20);
				break;
			}
	}

	/**
	 * Draws a tile's ground image and its road and sea pieces at the tile origin x, y. A type
	 * without a case draws nothing, not even ground.
	 */
	private void drawTerrain(Graphics g, int terr, int x, int y) {

			switch (terr) {

			case 0:
				g.drawImage(bgShore, x, y, 20);
				g.drawImage(seaA, x + 63 + 17, y + 1, 20);
				break;

			case 1:

				g.drawImage(bgShore, x, y, 20);

				break;

			case 2:

				g.drawImage(bgShore, x, y, 20);
				g.drawImage(seaB, x + 44 + 17, y + 30, 20);

				// Each road piece sits 12 px left of and 6 px below the one before, the 2:1 slope
				// of a tile edge (88 by 44), so the pieces run along the edge.
				g.drawImage(roadSeg, x + 136 + 21, y + 34, 20);

				g.drawImage(roadSeg, x + 124 + 21, y + 40, 20);
				g.drawImage(roadSeg, x + 112 + 21, y + 46, 20);
				g.drawImage(roadSeg, x + 100 + 21, y + 52, 20);

				g.drawImage(roadSeg, x + 88 + 21, y + 58, 20);

				g.drawImage(roadSeg, x + 76 + 21, y + 64, 20);
				g.drawImage(roadSeg, x + 64 + 21, y + 70, 20);

				g.drawImage(roadSeg, x + 52 + 21, y + 76, 20);

				break;

			case 3:
				g.drawImage(bgShore, x, y, 20);
				
				g.drawImage(seaB, x + 44 + 17, y + 30, 20);
				g.drawImage(seaA, x + 45 + 17, y - 8, 20);

				g.drawImage(roadSeg, x + 136 + 21, y + 34, 20);

				g.drawImage(roadSeg, x + 124 + 21, y + 40, 20);
				g.drawImage(roadSeg, x + 112 + 21, y + 46, 20);
                g.drawImage(roadSeg, x + 100 + 21, y + 52, 20);

				g.drawImage(roadSeg, x + 88 + 21, y + 58, 20);
				g.drawImage(roadSeg, x + 76 + 21, y + 64, 20);
				
				g.drawImage(roadSeg, x + 64 + 21, y + 70, 20);
				g.drawImage(roadSeg, x + 52 + 21, y + 76, 20);
				
				break;

			case 4:

				g.drawImage(bgShore, x, y, 20);
				g.drawImage(seaD, x + 62 + 17, y + 38, 20);

				g.drawImage(seaB, x + 44 + 17, y + 30, 20);
				break;

			case 5:
				g.drawImage(bgShore, x, y, 20);

				g.drawImage(seaC, x + 138 + 17, y + 34, 20);
				break;

			case 21:

                g.drawImage(bgDay, x, y, 20);

                g.drawImage(roadSeg, x + 136 + 21, y + 34, 20);

				g.drawImage(roadSeg, x + 124 + 21, y + 40, 20);
				g.drawImage(roadSeg, x + 112 + 21, y + 46, 20);
				g.drawImage(roadSeg, x + 100 + 21, y + 52, 20);

				g.drawImage(roadSeg, x + 88 + 21, y + 58, 20);
				g.drawImage(roadSeg, x + 76 + 21, y + 64, 20);
				g.drawImage(roadSeg, x + 64 + 21, y + 70, 20);
				g.drawImage(roadSeg, x + 52 + 21, y + 76, 20);

				break;

			case 10:

                g.drawImage(bgDay, x, y, 20);

				// Types 10 to 13 lay a row of roadDash from the left and a row of roadSeg from the
				// right along the same slope, closed by roadEnd; only the ground image differs
				// among them.
				g.drawImage(roadDash, x + 1, y + 37, 20);
				g.drawImage(roadDash, x + 13, y + 43, 20);
				g.drawImage(roadDash, x + 25, y + 49, 20);
				g.drawImage(roadDash, x + 37, y + 55, 20);
				g.drawImage(roadDash, x + 49, y + 61, 20);
				g.drawImage(roadDash, x + 61, y + 67, 20);

				g.drawImage(roadSeg, x + 136 + 15, y + 37, 20);
				g.drawImage(roadSeg, x + 124 + 15, y + 43, 20);
				g.drawImage(roadSeg, x + 112 + 15, y + 49, 20);
				g.drawImage(roadSeg, x + 100 + 15, y + 55, 20);
				g.drawImage(roadSeg, x + 88 + 15, y + 61, 20);
				g.drawImage(roadSeg, x + 76 + 15, y + 67, 20);

				g.drawImage(roadEnd, x + 52 + 21, y + 72, 20);

				break;

			case 11:
				g.drawImage(bgDusk, x, y, 20);

				g.drawImage(roadDash, x + 1, y + 37, 20);
				g.drawImage(roadDash, x + 13, y + 43, 20);
				g.drawImage(roadDash, x + 25, y + 49, 20);
				g.drawImage(roadDash, x + 37, y + 55, 20);
				g.drawImage(roadDash, x + 49, y + 61, 20);
				g.drawImage(roadDash, x + 61, y + 67, 20);

                g.drawImage(roadSeg, x + 136 + 15, y + 37, 20);
				g.drawImage(roadSeg, x + 124 + 15, y + 43, 20);
				g.drawImage(roadSeg, x + 112 + 15, y + 49, 20);
				g.drawImage(roadSeg, x + 100 + 15, y + 55, 20);
				g.drawImage(roadSeg, x + 88 + 15, y + 61, 20);
				g.drawImage(roadSeg, x + 76 + 15, y + 67, 20);

				g.drawImage(roadEnd, x + 52 + 21, y + 72, 20);

				break;

			case 12:

                g.drawImage(bgNight, x, y, 20);
				g.drawImage(roadDash, x + 1, y + 37, 20);
				g.drawImage(roadDash, x + 13, y + 43, 20);
				g.drawImage(roadDash, x + 25, y + 49, 20);
				g.drawImage(roadDash, x + 37, y + 55, 20);
				g.drawImage(roadDash, x + 49, y + 61, 20);
				g.drawImage(roadDash, x + 61, y + 67, 20);
				
				g.drawImage(roadSeg, x + 136 + 15, y + 37, 20);
				g.drawImage(roadSeg, x + 124 + 15, y + 43, 20);
				g.drawImage(roadSeg, x + 112 + 15, y + 49, 20);
                g.drawImage(roadSeg, x + 100 + 15, y + 55, 20);
				g.drawImage(roadSeg, x + 88 + 15, y + 61, 20);
				g.drawImage(roadSeg, x + 76 + 15, y + 67, 20);
				
				g.drawImage(roadEnd, x + 52 + 21, y + 72, 20);

				break;

			case 13:
				g.drawImage(bgNight, x, y, 20);

				g.drawImage(roadDash, x + 1, y + 37, 20);
				g.drawImage(roadDash, x + 13, y + 43, 20);
				g.drawImage(roadDash, x + 25, y + 49, 20);
				g.drawImage(roadDash, x + 37, y + 55, 20);
				g.drawImage(roadDash, x + 49, y + 61, 20);
                g.drawImage(roadDash, x + 61, y + 67, 20);

				g.drawImage(roadSeg, x + 136 + 15, y + 37, 20);
				g.drawImage(roadSeg, x + 124 + 15, y + 43, 20);
				g.drawImage(roadSeg, x + 112 + 15, y + 49, 20);
                g.drawImage(roadSeg, x + 100 + 15, y + 55, 20);
				g.drawImage(roadSeg, x + 88 + 15, y + 61, 20);
				g.drawImage(roadSeg, x + 76 + 15, y + 67, 20);

				g.drawImage(roadEnd, x + 52 + 21, y + 72, 20);

				break;

			case 14:
				g.drawImage(bgNight, x, y, 20);

				break;

			case 15:

				g.drawImage(bgNight, x, y, 20);

				g.drawImage(roadDash, x + -3, y + 35, 20);
				g.drawImage(roadDash, x + 9, y + 41, 20);
				g.drawImage(roadDash, x + 21, y + 47, 20);
				g.drawImage(roadDash, x + 33, y + 53, 20);

				g.drawImage(roadDash, x + 43, y + 58, 20);
				g.drawImage(roadDash, x + 55, y + 64, 20);
				g.drawImage(roadDash, x + 67, y + 70, 20);

				g.drawImage(roadDash, x + 79, y + 76, 20);
				break;

			case 16:

				g.drawImage(bgNight, x, y, 20);

                g.drawImage(roadSeg, x + 136 + 21, y + 34, 20);
				g.drawImage(roadSeg, x + 124 + 21, y + 40, 20);
				g.drawImage(roadSeg, x + 112 + 21, y + 46, 20);
				g.drawImage(roadSeg, x + 100 + 21, y + 52, 20);
				g.drawImage(roadSeg, x + 88 + 21, y + 58, 20);

				g.drawImage(roadSeg, x + 76 + 21, y + 64, 20);
				g.drawImage(roadSeg, x + 64 + 21, y + 70, 20);
				g.drawImage(roadSeg, x + 52 + 21, y + 76, 20);

				break;

			case 17:

				g.drawImage(bgNight, x, y, 20);

                g.drawImage(roadSeg, x + 136 + 21, y + 34, 20);
				g.drawImage(roadSeg, x + 124 + 21, y + 40, 20);
				g.drawImage(roadSeg, x + 112 + 21, y + 46, 20);
				g.drawImage(roadSeg, x + 100 + 21, y + 52, 20);
				g.drawImage(roadSeg, x + 88 + 21, y + 58, 20);

				g.drawImage(roadSeg, x + 76 + 21, y + 64, 20);
				g.drawImage(roadSeg, x + 64 + 21, y + 70, 20);
				g.drawImage(roadSeg, x + 52 + 21, y + 76, 20);

				break;

			case 18:

				g.drawImage(bgNight, x, y, 20);

				g.drawImage(roadDash, x + 1, y + 37, 20);
				g.drawImage(roadDash, x + 13, y + 43, 20);
				g.drawImage(roadDash, x + 25, y + 49, 20);
				g.drawImage(roadDash, x + 37, y + 55, 20);
				g.drawImage(roadDash, x + 49, y + 61, 20);
				g.drawImage(roadDash, x + 61, y + 67, 20);

				g.drawImage(roadEnd, x + 52 + 21, y + 72, 20);

				break;

			case 19:

				g.drawImage(bgNight, x, y, 20);
    		
			    g.drawImage(roadDash, x + -3, y + 35, 20);
				g.drawImage(roadDash, x + 9, y + 41, 20);
				g.drawImage(roadDash, x + 21, y + 47, 20);
				g.drawImage(roadDash, x + 33, y + 53, 20);
				g.drawImage(roadDash, x + 43, y + 58, 20);
				g.drawImage(roadDash, x + 55, y + 64, 20);
				g.drawImage(roadDash, x + 67, y + 70, 20);
				g.drawImage(roadDash, x + 79, y + 76, 20);
				break;

			case 20:

				g.drawImage(bgNight, x, y, 20);

                g.drawImage(roadSeg, x + 136 + 15, y + 37, 20);
                g.drawImage(roadSeg, x + 124 + 15, y + 43, 20);
				g.drawImage(roadSeg, x + 112 + 15, y + 49, 20);
				g.drawImage(roadSeg, x + 100 + 15, y + 55, 20);
                g.drawImage(roadSeg, x + 88 + 15, y + 61, 20);
				g.drawImage(roadSeg, x + 76 + 15, y + 67, 20);
				g.drawImage(roadEnd, x + 52 + 21, y + 72, 20);

				break;
			}
	}

    /* Road shape of a tile, -1 where it has no special shape. */
    private static int roadType(int tile) {
        // Shape codes decide which headings may leave a tile from its corner; tick checks them for
        // both cars. Type 1 allows every heading, 0 (203 to 205) only 2, 9 (column 13) only 3, 13
        // (1510, 1511) only 1, 7 only 0 and 3, and 8 only 1 and 2. Tiles not listed return -1,
        // which no check forbids.
        int type = -1;
        switch (tile) {
            case 203:
            case 204:
            case 205:
                type = 0;
                break;
            case 303:
            case 703:
            case 904:
            case 1005:
            case 1107:
            case 1208:
            case 1409:
                type = 2;
                break;
            case 304:
            case 305:
            case 405:
            case 406:
            case 504:
            case 505:
            case 506:
            case 507:
            case 604:
            case 605:
            case 606:
            case 607:
            case 608:
            case 704:
            case 705:
            case 706:
            case 707:
            case 708:
            case 709:
            case 805:
            case 806:
            case 807:
            case 808:
            case 809:
            case 905:
            case 906:
            case 907:
            case 908:
            case 909:
            case 910:
            case 912:
            case 1007:
            case 1008:
            case 1010:
            case 1011:
            case 1012:
            case 1111:
            case 1112:
            case 1210:
            case 1211:
            case 1212:
            case 1310:
            case 1311:
            case 1312:
            case 1410:
            case 1411:
                type = 1;
                break;
            case 306:
            case 407:
            case 508:
            case 609:
            case 712:
                type = 3;
                break;
            case 404:
            case 603:
            case 804:
            case 1110:
            case 1309:
                type = 4;
                break;
            case 503:
                type = 5;
                break;
            case 710:
            case 911:
            case 1209:
                type = 6;
                break;
            case 711:
                type = 7;
                break;
            case 810:
            case 1108:
                type = 11;
                break;
            case 812:
                type = 8;
                break;
            case 913:
            case 1013:
            case 1113:
            case 1213:
            case 1313:
                type = 9;
                break;
            case 1006:
            case 1009:
                type = 10;
                break;
            case 1412:
                type = 12;
                break;
            case 1510:
            case 1511:
                type = 13;
        }

        return type;
    }

    /* Chooses the rival taxi's next direction from the road shape, blocked lanes and its target. */
    private void steerTaxi(int segment) {

		// Only changes taxiState, using the segment (a roadType code, or 14 to turn around).
		// Column moves (0, 3) are avoided while lane0Blocked or lane3Blocked is set, and row moves
		// (1, 2) while lane1Blocked or lane2Blocked is set. Many first choices refuse to reverse
		// the current heading. The target's row is nextStop / 100 and its column nextStop % 100. A
		// segment with no case, such as -1, leaves the heading alone.
		switch (segment) {

		// Type 0 (203 to 205) may only be left on 2, and a heading of 1 is turned to it.
		case 0:
			if (taxiState == 1)
				taxiState = 2;
			break;

		// Type 1 crossing: while the target row is higher, go 2; otherwise go 0 if the target
		// column is higher and 3 if it is lower; if only the target row is lower, go 1. Each first
		// choice falls back along the other axis. Example: at 705, heading 0, with nextStop 908,
		// row 7 < 9 and nothing blocked, so it takes 2; with lane2Blocked it compares columns, 5 <
		// 8, and takes 0.
		case 1:
			if ((taxiPos / 100) < (nextStop / 100)) {

				if (!lane1Blocked && !lane2Blocked && taxiState != 1)
					taxiState = 2;

				else if (taxiPos % 100 >= nextStop % 100) {

					if (!lane3Blocked)
						taxiState = 3;
					else
						taxiState = 0;

				} else if (taxiPos % 100 < nextStop % 100) {

					if (!lane0Blocked)
						taxiState = 0;
					else
						taxiState = 3;
				}
			}

			else if ((taxiPos % 100) < (nextStop % 100)) {

				if (!lane0Blocked && !lane3Blocked && taxiState != 3)
					taxiState = 0;

				else if ((taxiPos / 100) >= (nextStop / 100)) {

					if (!lane1Blocked)
						taxiState = 1;
					else
						taxiState = 2;

				} else if ((taxiPos / 100) < (nextStop / 100)) {

					if (!lane2Blocked)
						taxiState = 2;
					else
						taxiState = 1;
				}
			}

			else if ((taxiPos % 100) > (nextStop % 100)) {

				if (!lane0Blocked && !lane3Blocked && taxiState != 0)
					taxiState = 3;

				else if ((taxiPos / 100) >= (nextStop / 100)) {

					if (!lane1Blocked)
						taxiState = 1;
					else
						taxiState = 2;

				} else if ((taxiPos / 100) < (nextStop / 100)) {

					if (!lane2Blocked)
						taxiState = 2;
					else
						taxiState = 1;
				}
			}

			else if ((taxiPos / 100) > (nextStop / 100)) {

				if (!lane1Blocked && !lane2Blocked && taxiState != 2)
					taxiState = 1;

				else if (taxiPos % 100 >= nextStop % 100) {

					if (!lane3Blocked)
						taxiState = 3;
					else
						taxiState = 0;

				} else if (taxiPos % 100 < nextStop % 100) {

					if (!lane0Blocked)
						taxiState = 0;
					else
						taxiState = 3;
				}
			}

			break;

		// Type 2 may be left only on 0 or 1. Arriving on 2 turns to 0 unless the column axis is
		// busy; arriving on 3 turns to 1 unless the row axis is busy.
		case 2:
			if (taxiState == 2) {

				if (!lane0Blocked && !lane3Blocked)
					taxiState = 0;
				else
					taxiState = 1;
			}

			else if (taxiState == 3) {

				if (!lane2Blocked && !lane1Blocked)
					taxiState = 1;
				else
					taxiState = 0;
			}
			break;

		// Type 3 may be left only on 2 or 3. Heading 0 turns to 2 and heading 1 to 3, each taking
		// the other when its axis is busy.
		case 3:
			if (taxiState == 0) {

				if (!lane2Blocked && !lane1Blocked)
					taxiState = 2;
				else
					taxiState = 3;
			}

			else if (taxiState == 1) {

				if (!lane0Blocked && !lane3Blocked)
					taxiState = 3;
				else
					taxiState = 2;
			}
			break;

		// Type 4 cannot be left on 3. Head for the target row on 2 or 1, taking 0 when that axis
		// is busy or the move would reverse; on the target row, take 0.
		case 4:
			if ((taxiPos / 100) < (nextStop / 100)) {

				if (!lane2Blocked && !lane1Blocked && taxiState != 1)
					taxiState = 2;
				else
					taxiState = 0;

			} else if ((taxiPos / 100) > (nextStop / 100)) {

				if (!lane2Blocked && !lane1Blocked && taxiState != 2)
					taxiState = 1;
				else
					taxiState = 0;
			}

			else if (!lane0Blocked && !lane3Blocked) {

				taxiState = 0;
			}

			else if ((taxiPos / 100) < (nextStop / 100)) {

				if (!lane2Blocked)
					taxiState = 2;
				else
					taxiState = 1;
			}

			else if ((taxiPos / 100) > (nextStop / 100)) {

				if (!lane1Blocked)
					taxiState = 1;
				else
					taxiState = 2;
			}
			break;

		// Type 5 may be left only on 0 or 2. Heading 1 turns to 0 and heading 3 to 2, each taking
		// the other when its axis is busy.
		case 5:
			if (taxiState == 1) {

				if (!lane0Blocked && !lane3Blocked)
					taxiState = 0;
				else
					taxiState = 2;

			} else if (taxiState == 3) {

				if (!lane1Blocked && !lane2Blocked)
					taxiState = 2;
				else
					taxiState = 0;
			}
			break;

		// Type 6 cannot be left on 1. Close the column gap on 0 or 3, falling back to 2, and take
		// 2 once the column matches and the row axis is clear.
		case 6:
			if (taxiPos % 100 < nextStop % 100) {

				if (!lane0Blocked && !lane3Blocked && taxiState != 3)
					taxiState = 0;
				else
					taxiState = 2;
			}

			else if (taxiPos % 100 > nextStop % 100) {

				if (!lane0Blocked && !lane3Blocked && taxiState != 0)
					taxiState = 3;
				else
					taxiState = 2;
			}

			else if (!lane2Blocked && !lane1Blocked) {

				taxiState = 2;
			}

			else if (taxiPos % 100 < nextStop % 100) {

				if (!lane0Blocked)
					taxiState = 0;
				else
					taxiState = 3;
			}

			else if (taxiPos % 100 > nextStop % 100) {

				if (!lane3Blocked)
					taxiState = 3;
				else
					taxiState = 3;
			}

			break;

		// Type 7 keeps to the column axis: heading 0 or 3 carries on while that axis is clear and
		// reverses when it is busy.
		case 7:
			if (taxiState == 0) {

				if (!lane0Blocked && !lane3Blocked)
					taxiState = 0;
				else
					taxiState = 3;
			} else if (taxiState == 3) {

				if (!lane0Blocked && !lane3Blocked)
					taxiState = 3;
				else
					taxiState = 0;
			}
			break;

		// Type 8 does the same on the row axis with headings 1 and 2.
		case 8:
			if (taxiState == 1) {

				if (!lane1Blocked && !lane2Blocked)
					taxiState = 1;
				else
					taxiState = 2;
			} else if (taxiState == 2) {

				if (!lane1Blocked && !lane2Blocked)
					taxiState = 2;
				else
					taxiState = 1;
			}
			break;

		// Type 9 (column 13) cannot be left on 0, so heading 0 reverses to 3.
		case 9:
			if (taxiState == 0) {
				taxiState = 3;
			}
			break;

		// Type 10 cannot be left on 2; it works like type 6, with 1 as the fallback.
		case 10:

			if (taxiPos % 100 < nextStop % 100) {

				if (!lane0Blocked && !lane3Blocked && taxiState != 3)
					taxiState = 0;
				else
					taxiState = 1;
			}

			else if (taxiPos % 100 > nextStop % 100) {

				if (!lane0Blocked && !lane3Blocked && taxiState != 0)
					taxiState = 3;
				else
					taxiState = 1;
			}

			else if (!lane2Blocked && !lane1Blocked) {

				taxiState = 1;
			}

			else if (taxiPos % 100 < nextStop % 100) {

				if (!lane0Blocked)
					taxiState = 0;
				else
					taxiState = 3;
			}

			else if (taxiPos % 100 > nextStop % 100) {

				if (!lane3Blocked)
					taxiState = 3;
				else
					taxiState = 3;
			}

			break;

		// Type 11 cannot be left on 0; it works like type 4, with 3 as the fallback.
		case 11:

			if (taxiPos / 100 < nextStop / 100) {

				if (!lane2Blocked && !lane1Blocked && taxiState != 1)
					taxiState = 2;
				else
					taxiState = 3;
			}

			else if (taxiPos / 100 > nextStop / 100) {

				if (!lane2Blocked && !lane1Blocked && taxiState != 2)
					taxiState = 1;
				else
					taxiState = 3;
			}

			else if (!lane0Blocked && !lane3Blocked) {

				taxiState = 3;
			}

			else if (taxiPos / 100 < nextStop / 100) {

				if (!lane2Blocked)
					taxiState = 2;
				else
					taxiState = 1;

			} else if (taxiPos / 100 > nextStop / 100) {

				if (!lane1Blocked)
					taxiState = 1;
				else
					taxiState = 2;
			}
			break;

		// Type 12 may be left only on 1 or 3. Heading 0 turns to 1 and heading 2 to 3, each taking
		// the other when its axis is busy.
		case 12:
			if (taxiState == 0) {

				if (!lane1Blocked && !lane2Blocked)
					taxiState = 1;
				else
					taxiState = 3;

			} else if (taxiState == 2) {

				if (!lane0Blocked && !lane3Blocked)
					taxiState = 3;
				else
					taxiState = 1;
			}

			break;

		// Type 13 (1510, 1511) may be left only on 1, so heading 2 becomes 1.
		case 13:
			if (taxiState == 2)
				taxiState = 1;
			break;

		case 14:
			// turn around
			switch (taxiState) {

			// tick uses this when a bus comes head-on inside a tile: the rival reverses along the
			// same axis.
			case 0:
				taxiState = 3;
				break;

			case 1:
				taxiState = 2;
				break;

			case 2:
				taxiState = 1;
				break;

			case 3:
				taxiState = 0;
				break;
			}
			break;
		}
	}

    /**
     * A turn is taken at once only at a tile corner (moveOffset 0, or +-84 for UP and RIGHT), or
     * as a reversal on the current axis. Near a corner of the other axis it is stored in
     * pendingDir; elsewhere it is dropped. Pressing the direction the car is already moving in
     * does nothing.
     */
    public final void keyPressed(int keyCode) {

        // UP sets heading 2, LEFT 3, RIGHT 0 and DOWN 1. Every accepted turn also releases all
        // held buses, unless it repeats the heading in which a bus last stopped the car.
        switch (getGameAction(keyCode)) {

            case UP:
            case KEY_NUM2:
                // 84 is the far corner of a row run, either just after a heading-1 jump or just
                // before a heading-2 tile change, so heading 2 starts or resumes there at once.
                if (moveOffset == 84) {

                    if ((laneIndex == 2) && moveQueued)
                        break;

                    laneIndex = 2;
                    moveQueued = true;

                    if (prevLane != 2) {

                        objDone = new int[]{0, 0, 0, 0, 0, 0};
                        prevLane = 4;
                    }
                } else if (moveOffset == 0) {

                    if ((laneIndex == 2) && moveQueued) {

                        break;
                    }

                    laneIndex = 2;
                    moveQueued = true;

                    if (prevLane != 2) {

                        objDone = new int[]{0, 0, 0, 0, 0, 0};
                        prevLane = 4;
                    }
                } else if (((moveOffset <= -72) && (moveOffset > -84))
                        || (moveOffset < 0 && moveOffset >= -20)) {

                    // Close to a column corner (-72 to -80, or -20 to -4), the turn is stored for
                    // tick. Example: heading 0 at -76 steps to -80 and then -84, changes tile with
                    // offset 0, and the next tick turns to heading 2.
                    pendingDir = 2;
                } else if (laneIndex == 1 || laneIndex == 2) {

                    // On the row axis itself (heading 1 or 2), the car turns or reverses at once
                    // mid-tile and any stored turn is dropped; midway along a column run the key
                    // is ignored.
                    laneIndex = 2;
                    moveQueued = true;

                    if (prevLane != 2) {

                        objDone = new int[]{0, 0, 0, 0, 0, 0};
                        prevLane = 4;
                    }

                    pendingDir = 4;
                }

                break;

            case LEFT:
            case KEY_NUM4:

                // Heading 3 starts only from 0, where tick's corner branch jumps the car into the
                // previous column at -84.
                if (moveOffset == 0) {

                    if ((laneIndex == 3) && moveQueued) {

                        break;
                    }

                    laneIndex = 3;
                    moveQueued = true;

                    if (prevLane != 3) {

                        objDone = new int[]{0, 0, 0, 0, 0, 0};
                        prevLane = 4;
                    }
                } else if (((moveOffset >= 72) && (moveOffset < 84))
                        || (moveOffset > 0 && moveOffset <= 20)) {

                    // Close to a row corner (72 to 80, or 4 to 20), the turn is stored for tick.
                    pendingDir = 3;
                } else if (laneIndex == 0 || laneIndex == 3) {

                    laneIndex = 3;
                    moveQueued = true;

                    if (prevLane != 3) {

                        objDone = new int[]{0, 0, 0, 0, 0, 0};
                        prevLane = 4;
                    }

                    pendingDir = 4;
                }

                break;

            case RIGHT:
            case KEY_NUM6:
                // Heading 0 may start at either column corner, 0 or -84.
                if (moveOffset == 0) {

                    if ((laneIndex == 0) && moveQueued) {

                        break;
                    }

                    laneIndex = 0;
                    moveQueued = true;

                    if (prevLane != 0) {

                        objDone = new int[]{0, 0, 0, 0, 0, 0};
                        prevLane = 4;
                    }
                } else if (moveOffset == -84) {

                    if ((laneIndex == 0) && moveQueued) {

                        break;
                    }

                    laneIndex = 0;
                    moveQueued = true;
                    if (prevLane != 0) {

                        objDone = new int[]{0, 0, 0, 0, 0, 0};
                        prevLane = 4;
                    }
                } else if (((moveOffset >= 72) && (moveOffset < 84))
                        || (moveOffset > 0 && moveOffset <= 20)) {

                    pendingDir = 0;
                } else if (laneIndex == 3 || laneIndex == 0) {

                    laneIndex = 0;
                    moveQueued = true;

                    if (prevLane != 0) {

                        objDone = new int[]{0, 0, 0, 0, 0, 0};
                        prevLane = 4;
                    }

                    pendingDir = 4;
                }

                break;

            case DOWN:
            case KEY_NUM8:

                // Heading 1 starts only from 0; at 84, DOWN is handled by the reversal branch
                // below.
                if (moveOffset == 0) {

                    if ((laneIndex == 1) && moveQueued) {

                        break;
                    }

                    laneIndex = 1;
                    moveQueued = true;

                    if (prevLane != 1) {

                        objDone = new int[]{0, 0, 0, 0, 0, 0};
                        prevLane = 4;
                    }
                } else if (((moveOffset <= -72) && (moveOffset > -84))
                        || (moveOffset < 0 && moveOffset >= -20)) {

                    pendingDir = 1;
                } else if (laneIndex == 2 || laneIndex == 1) {

                    laneIndex = 1;
                    moveQueued = true;

                    if (prevLane != 1) {

                        objDone = new int[]{0, 0, 0, 0, 0, 0};
                        prevLane = 4;
                    }

                    pendingDir = 4;
                }

                break;

            // FIRE always stops a moving car. It also collects a passenger on this tile if the car
            // is halfway along the matching run: offsets 40 to 50 for side 0, -50 to -40 for side
            // 1. Only the first match is taken, and FIRE does nothing while the car is stopped.
            case FIRE:
            case KEY_NUM5:
                if (moveQueued) {

                    moveQueued = false;

                    // This count check also keeps the loop off passengerPos when no passengers
                    // were placed, since pickupCount then stays 0.
                    if (pickupCount != game.menu.passengers) {

                        for (int i = 0; i < passengerPos.length; i++) {

                            if ((passengerSide[i] == 0)
                                    && (passengerPos[i] == playerPos)) {

                                if (moveOffset >= 40 && moveOffset <= 50) {

                                    pickupCount++;
                                    pickupIndex = i;
                                    pickingUp = true;
                                    // 2 marks the passenger as being collected; tick moves it to 4
                                    // after ten ticks of animation.
                                    passengerSide[i] = 2;

                                    // If the rival was heading for this passenger, it retargets to
                                    // the last one still waiting, since the loop keeps
                                    // overwriting. With none waiting, the target fields keep their
                                    // values.
                                    if (i == targetIndex) {

                                        for (int j = 0; j < passengerSide.length; j++) {

                                            if (passengerSide[j] < 2) {

                                                nextStop = passengerPos[j];
                                                targetSide = passengerSide[j];
                                                targetIndex = j;

                                            }
                                        }
                                    }

                                    return;
                                }
                            } else if ((passengerSide[i] == 1)
                                    && (moveOffset >= -50 && moveOffset <= -40)) {

                                if (passengerPos[i] == playerPos) {

                                    pickupCount++;
                                    pickupIndex = i;
                                    pickingUp = true;
                                    passengerSide[i] = 3;

                                    if (i == targetIndex) {

                                        for (int j = 0; j < passengerSide.length; j++) {

                                            if (passengerSide[j] < 2) {

                                                nextStop = passengerPos[j];
                                                targetSide = passengerSide[j];
                                                targetIndex = j;
                                            }
                                        }
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }

                break;

            default:

                // Keys with no game action are matched by raw code: -6 or star asks paint to leave
                // for the menu, and -7 or pound toggles the pause.
                switch (keyCode) {

                    case -6:
                    case KEY_STAR:
                        backRequested = true;
                        break;

                    case -7:
                    case KEY_POUND:
                        paused=!paused;
                        break;

                }

                break;

        }

    }

    /**
     * Advances bus obj one step (2 px, 1 px) in direction dir, where x is its current objX.
     * Leaving a tile resets the offsets and moves objPos. For directions 0 and 1, turnObjectN runs
     * on the last step before leaving a tile; for 2 and 3 it runs right after entering one. This
     * lets each bus turn at the corners of its loop.
     */
    private void moveObject(int dir, int x, int obj) {

		// Worked heading 0: bus 0 starts at objX -32, objY 16. It needs 27 steps to reach -86,
		// then one more to -88 with the turn check, and on the next call it moves to tile objPos -
		// 1 at 0, 0.
		switch (dir) {

		case 0:
			if (x == -88) {

				objX[obj] = 0;
				objY[obj] = 0;
				objPos[obj] -= 1;

			} else if (x == -86) {

				objX[obj] -= 2;
				objY[obj]++;

				// The turn check sees the tile the bus is about to leave, so on headings 0 and 1
				// the corner tile is the last one before the turn.
				switch (obj) {
				case 0:
					turnObject0(objPos[obj]);
					break;
				case 1:
					turnObject1(objPos[obj]);
					break;
				case 2:
					turnObject2(objPos[obj]);
					break;
				case 3:
					turnObject3(objPos[obj]);
					break;
				case 4:
					turnObject4(objPos[obj]);
					break;
				}

			} else {

				objX[obj] -= 2;
				objY[obj]++;
			}

			break;

		case 1:
			if (x == 0) {

				objX[obj] = -88;
				objY[obj] = -44;
				objPos[obj] -= 100;

			} else if (x == -2) {

				objX[obj] += 2;
				objY[obj]++;

				switch (obj) {
				case 0:
					turnObject0(objPos[obj]);
					break;
				case 1:
					turnObject1(objPos[obj]);
					break;
				case 2:
					turnObject2(objPos[obj]);
					break;
				case 3:
					turnObject3(objPos[obj]);
					break;
				case 4:
					turnObject4(objPos[obj]);
					break;
				}

			} else {

				objX[obj] += 2;
				objY[obj]++;
			}

			break;

		case 2:
			if (x == -88) {

				objX[obj] = 0;
				objY[obj] = 0;
				objPos[obj] += 100;

				// On headings 2 and 3 the check sees the tile just entered, at its starting
				// offset.
				switch (obj) {
				case 0:
					turnObject0(objPos[obj]);
					break;
				case 1:
					turnObject1(objPos[obj]);
					break;
				case 2:
					turnObject2(objPos[obj]);
					break;
				case 3:
					turnObject3(objPos[obj]);
					break;
				case 4:
					turnObject4(objPos[obj]);
					break;
				}

			} else {

				objX[obj] -= 2;
				objY[obj]--;
			}

			break;

		case 3:
			if (x == 0) {

				objX[obj] = -88;
				objY[obj] = 44;
				objPos[obj] += 1;

				switch (obj) {
				case 0:
					turnObject0(objPos[obj]);
					break;
				case 1:
					turnObject1(objPos[obj]);
					break;
				case 2:
					turnObject2(objPos[obj]);
					break;
				case 3:
					turnObject3(objPos[obj]);
					break;
				case 4:
					turnObject4(objPos[obj]);
					break;
				}

			} else {

				objX[obj] += 2;
				objY[obj]--;
			}

			break;
		}

	}

	/**
	 * Bus 0 loops 708, 704, 504, 508 and back. At each corner tile it takes the next heading and
	 * jumps to that heading's start offset; at 704 it is also placed on 604, and at 708 on 707.
	 * The state guard makes a repeat call at the same corner do nothing.
	 */
	private void turnObject0(int pos) {

		switch (pos) {

		case 704:
			if (objState[0] != 1) {

				objState[0] = 1;
				objX[0] = -88;
				objY[0] = -44;
				objPos[0] = 604;
			}
			break;

		case 508:
			if (objState[0] != 2) {

				objState[0] = 2;
				objX[0] = 0;
				objY[0] = 0;
			}
			break;

		case 504:
			if (objState[0] != 3) {

				objState[0] = 3;
				objX[0] = -88;
				objY[0] = 44;
			}
			break;

		case 708:
			if (objState[0] != 0) {

				objState[0] = 0;
				objX[0] = 0;
				objY[0] = 0;
				objPos[0] = 707;
			}
			break;
		}
	}

	/**
	 * Same scheme as turnObject0 for bus 1, with corners 1005, 607, 605 and 1007.
	 */
	private void turnObject1(int pos) {

		// Its route is 1007, 1005, 605, 607 and back, starting on 707 heading 2.
		switch (pos) {

		case 1005:
			if (objState[1] != 1) {

				objState[1] = 1;
				objX[1] = -88;
				objY[1] = -44;
				objPos[1] = 905;
			}
			break;

		case 607:
			if (objState[1] != 2) {

				objState[1] = 2;
				objX[1] = 0;
				objY[1] = 0;
			}
			break;

		case 605:

			if (objState[1] != 3) {

				objState[1] = 3;
				objX[1] = -88;
				objY[1] = 44;
			}
			break;

		case 1007:
			if (objState[1] != 0) {

				objState[1] = 0;
				objX[1] = 0;
				objY[1] = 0;
				objPos[1] = 1006;
			}
			break;
		}
	}

	/**
	 * Bus 2 loops 912, 908, 708, 712: heading 0 along row 9, heading 1 down the rows to 708,
	 * heading 3 along row 7 to 712, and heading 2 back to 912, where it is placed on 911. It
	 * starts on 710 heading 3.
	 */
	private void turnObject2(int pos) {

		switch (pos) {

		case 908:
			if (objState[2] != 1) {

				objState[2] = 1;
				objX[2] = -88;
				objY[2] = -44;
				objPos[2] = 808;
			}
			break;

		case 712:
			if (objState[2] != 2) {

				objState[2] = 2;
				objX[2] = 0;
				objY[2] = 0;
			}
			break;

		case 708:
			if (objState[2] != 3) {

				objState[2] = 3;
				objX[2] = -88;
				objY[2] = 44;
			}
			break;

		case 912:
			if (objState[2] != 0) {

				objState[2] = 0;
				objX[2] = 0;
				objY[2] = 0;
				objPos[2] = 911;
			}

			break;
		}
	}

	/**
	 * Bus 3 loops 1208, 1008, 1011, 1211: heading 1 from 1108 to 1008, heading 3 to 1011, heading
	 * 2 to 1211, then heading 0 from 1210 back to 1208. It starts on 1210 heading 0.
	 */
	private void turnObject3(int pos) {

		switch (pos) {

		case 1208:
			if (objState[3] != 1) {

				objState[3] = 1;
				objX[3] = -88;
				objY[3] = -44;
				objPos[3] = 1108;
			}
			break;

		case 1011:
			if (objState[3] != 2) {

				objState[3] = 2;
				objX[3] = 0;
				objY[3] = 0;
			}
			break;

		case 1008:
			if (objState[3] != 3) {

				objState[3] = 3;
				objX[3] = -88;
				objY[3] = 44;
			}
			break;

		case 1211:
			if (objState[3] != 0) {

				objState[3] = 0;
				objX[3] = 0;
				objY[3] = 0;
				objPos[3] = 1210;
			}

			break;
		}
	}

	/**
	 * Bus 4 loops 1110, 1112, 1412, 1410: heading 3 to 1112, heading 2 to 1412, heading 0 from
	 * 1411 to 1410, then heading 1 from 1310 back to 1110. It starts on 1110 heading 3.
	 */
	private void turnObject4(int pos) {

		switch (pos) {

		case 1410:
			if (objState[4] != 1) {

				objState[4] = 1;
				objX[4] = -88;
				objY[4] = -44;
				objPos[4] = 1310;
			}
			break;

		case 1112:
			if (objState[4] != 2) {

				objState[4] = 2;
				objX[4] = 0;
				objY[4] = 0;
			}
			break;

		case 1110:
			if (objState[4] != 3) {

				objState[4] = 3;
				objX[4] = -88;
				objY[4] = 44;
			}
			break;

		case 1412:
			if (objState[4] != 0) {

				objState[4] = 0;
				objX[4] = 0;
				objY[4] = 0;
				objPos[4] = 1411;
			}

			break;
		}
	}

	 /**
	  * Advances one frame; nothing moves while paused or after a back request. Before the race it
	  * runs the intro. During the race it advances the clock and arrow, moves buses that are not
	  * held, ends finished pickup animations, applies a stored turn, steps the player and then
	  * steps the rival. Several bus checks return early, which skips the rival's step and the
	  * repaint for that frame.
	  */
	 public final void tick() {

		if (!paused && !backRequested) {

			if (!racing) {

				// intro: the view pans to the finish
				if (introTicks > 0) {
					introTicks++;
					animFrame++;

					if (animFrame == 5)
						animFrame = 0;

					// After 30 ticks the view pans toward finishPos at 8 px a tick, 11 ticks per
					// tile. It moves diagonally (+101) while both row and column are short, then
					// by rows (+100) or columns (+1). Example: from 204 to 1013 it pans eight
					// diagonal tiles to 1012 and then one column, 99 ticks in all.
					if (introTicks > 30) {
						if ((trackPos / 100 < finishPos / 100)
								&& (trackPos % 100 < finishPos % 100)) {

							// One row and one column up cancel in x on screen: (88, 44) plus (-88,
							// 44) is (0, 88), so only scrollY moves.
							tileOffset += 8;
							scrollY += 8;

							// The tile shift takes over the scrolled distance, so the scroll
							// returns to rest.
							if (tileOffset == 88) {
								trackPos += 101;
								tileOffset = 0;
								scrollX = -12;
								scrollY = -36;

								for (int i = 0; i < tileIds.length; i++)

									tileIds[i] += 101;
							}
						}

						else {
							if (trackPos / 100 < finishPos / 100) {

								tileOffset += 8;
								scrollY += 4;
								scrollX += 8;

								if (tileOffset == 88) {
									trackPos += 100;
									tileOffset = 0;
									scrollX = -12;
									scrollY = -36;

									for (int i = 0; i < tileIds.length; i++)

										tileIds[i] += 100;
								}
							}

							else if (trackPos % 100 < finishPos % 100) {

								scrollY += 4;
								scrollX -= 8;

								tileOffset += 8;

								if (tileOffset == 88) {
									trackPos++;
									tileOffset = 0;
									scrollX = -12;
									scrollY = -36;

									for (int i = 0; i < tileIds.length; i++)

										tileIds[i]++;
								}
							}

							// On the finish the pan waits 15 ticks, then starts the race and puts
							// tileIds back on the start. scrollX and scrollY are already at rest
							// from the last tile shift.
							if (trackPos == finishPos) {
								finishTimer++;

								if (finishTimer == 15) {
									finishTimer = 0;
									racing = true;

									tileIds = new int[] { 2, 3,4, 5, 6, 7, 102, 103, 104, 105,
											106, 107, 202, 203, 204, 205, 206, 207, 302, 303, 304, 305, 306,
											307, 402, 403, 404, 405, 406, 407, 502, 503, 504, 505, 506, 507

									};
								}
							}
						}
					}
				}
			}

			else {
				// Race clock, 60 ticks to the second.
				ticks++;

				if (ticks == 60) {
					ticks = 0;
					seconds++;
					if (seconds == 60) {
						seconds = 0;
						minutes++;
					}
				}
				animFrame++;

				if (animFrame == 5)
					animFrame = 0;

				// Held buses (objDone 1) skip their step. objDone is cleared by an accepted key
				// for a new heading (see prevLane) and by every stored turn that tick applies.
				for (int i = 0; i < objPos.length; i++) {

					if (objDone[i] == 0) {

						moveObject(objState[i], objX[i], i);
					}
				}
				// The player's pickup runs for ten ticks; meanwhile the car cannot drive, since
				// the player step needs pickingUp to be false.
				if (pickingUp) {

					passengerAnim[pickupIndex]++;

					if (passengerAnim[pickupIndex] == 10) {

						pickingUp = false;
						passengerSide[pickupIndex] = 4;

					}
				}
				// Rival pickup animation: 10 ticks, then the rival retargets. Once it has all its
				// pickups, the new target is finishPos.
				if (rivalPickingUp) {

					passengerAnim[targetIndex]++;

					if (passengerAnim[targetIndex] == 10) {

						passengerSide[targetIndex] = 4;

						if (rivalPickupCount == game.menu.passengers)
							nextStop = finishPos;
						else
							for (int i = 0; i < passengerSide.length; i++) {
								// Keeps the last waiting passenger in array order, not the
								// nearest; with none waiting, the target fields keep their values.
								if (passengerSide[i] < 2) {

									nextStop = passengerPos[i];
									targetSide = passengerSide[i];
									targetIndex = i;
								}
							}

						rivalPickingUp = false;
					}
				}

				// Applies a stored turn once the car stands on a corner where that heading may
				// start: 0 at 0 or -84, 2 at 84 or 0, and 1 and 3 at 0 only. Applying it releases
				// every held bus.
				switch (pendingDir) {

				case 0:
					if (moveOffset == 0) {

						laneIndex = 0;
						moveQueued = true;

						objDone = new int[] { 0, 0, 0, 0, 0, 0 };
						pendingDir = 4;

					} else if (moveOffset == -84) {

						laneIndex = 0;
						moveQueued = true;

						objDone = new int[] { 0, 0, 0, 0, 0, 0 };
						pendingDir = 4;

					}
					break;

				case 1:
					if (moveOffset == 0) {

						laneIndex = 1;
						moveQueued = true;

						objDone = new int[] { 0, 0, 0, 0, 0, 0 };
						pendingDir = 4;

					}
					break;

				case 2:
					if (moveOffset == 84) {

						laneIndex = 2;
						moveQueued = true;

						objDone = new int[] { 0, 0, 0, 0, 0, 0 };
						pendingDir = 4;

					} else if (moveOffset == 0) {

						laneIndex = 2;
						moveQueued = true;

						objDone = new int[] { 0, 0, 0, 0, 0, 0 };
						pendingDir = 4;

					}

					break;

				case 3:
					if (moveOffset == 0) {

						laneIndex = 3;
						moveQueued = true;

						objDone = new int[] { 0, 0, 0, 0, 0, 0 };
						pendingDir = 4;
					}

					break;

				}

				// Player step, only while a move is queued and no pickup is playing. Each heading
				// has corner branches, where road shapes are checked and tiles change, and a
				// mid-tile branch that checks nearby buses and then steps 4 px.
				if (moveQueued && !pickingUp) {

					switch (laneIndex) {

					case 0:

						// Heading 0 from offset 0: the first step out of the corner, taken only if
						// this tile's shape lets heading 0 leave. No bus is checked on this step.
						if (moveOffset == 0) {

							/* Only drive on where the road continues this way */
							if (!(playerSegment == 0 || playerSegment == 3
									|| playerSegment == 8 || playerSegment == 9
									|| playerSegment == 11 || playerSegment == 12 || playerSegment == 13)) {

								// Each step moves the map 4 left and 2 down under the fixed car;
								// 21 steps take the offset from 0 to -84.
								scrollY += 2;
								scrollX -= 4;

								moveOffset -= 4;
								moveSteps += 2;
							}
						}

						else if (moveOffset == -84) {

							if (laneIndex == 0) {

								// Before crossing into the next column: a bus on this tile heading
								// 0 (toward the car) is held and stops the car; one heading 1 is
								// held; and one heading 3 (the car's way) stops the car but keeps
								// going. A bus heading 2 on the tile one row lower is held.
								for (int i = 0; i < objPos.length; i++) {

									if (playerPos == objPos[i]) {

										switch (objState[i]) {

										case 0:

											objDone[i] = 1;

											moveQueued = false;
											prevLane = 0;

											pendingDir = 4;
											return;

										case 1:

											objDone[i] = 1;
											break;

										case 3:

											moveQueued = false;
											prevLane = 0;

											pendingDir = 4;
											return;

										}
									} else if (playerPos - 100 == objPos[i]
											&& objState[i] == 2) {

										objDone[i] = 1;
									}
								}

								// The tile change: offset and steps go back to 0, playerPos and
								// the whole window move one column on, the scroll returns to rest,
								// and the new tile's shape is looked up.
								moveOffset = 0;
								moveSteps = 0;

								playerPos += 1;

								scrollX = -12;
								scrollY = -36;

								for (int i = 0; i < tileIds.length; i++)

									tileIds[i] += 1;

								playerSegment = roadType(playerPos);

								// Reaching finishPos adds 10000 minus 500 per second and 5 per
								// tick. For example, 0:12:30 adds 10000 - 6000 - 150 = 3850, and
								// from 0:20 on the addition is zero or less. The score is added on
								// entry even when the pickup rule is not yet met.
								if (playerPos == finishPos) {

									score += 10000 - (minutes * 60 + seconds) * 500 - ticks * 5;
									if (score < 0)
										score = 0;

									// Without a rival, or without passengers, any arrival ends the
									// race; otherwise pickupCount must equal the level, 1 to 3.
									if (game.menu.rivalMode == 0)
										levelDone = true;

									else if (game.menu.passengers == 0)
										levelDone = true;

									else if ((game.menu.passengers == 1) && (pickupCount == 1))
										levelDone = true;

									else if ((game.menu.passengers == 2) && (pickupCount == 2))
										levelDone = true;

									else if ((game.menu.passengers == 3) && (pickupCount == 3))
										levelDone = true;
								}
							}
						}

						else {

							// Mid-tile on heading 0: a bus on this tile heading 0 comes head-on,
							// so it is held and stops the car. Buses about to cross are held
							// without stopping it: those on the next column heading 0 or 1 with
							// objX in -20..-10, and one heading 2 on tile playerPos - 101 with
							// objX in -78..-68.
							for (int i = 0; i < objPos.length; i++) {

								if (playerPos == objPos[i]) {

									if (objState[i] == 0) {

										objDone[i] = 1;

										moveQueued = false;
										prevLane = 0;

										pendingDir = 4;
										return;
									}
								} else if (playerPos + 1 == objPos[i]) {

									switch (objState[i]) {

									case 0:
										if (objX[i] >= -20 && objX[i] <= -10) {

											objDone[i] = 1;
										}
										break;

									case 1:
										if (objX[i] >= -20 && objX[i] <= -10) {

											objDone[i] = 1;
										}
										break;

									}
								} else if (playerPos - 101 == objPos[i]) {

									if (objState[i] == 2) {

										if (objX[i] <= -68 && objX[i] >= -78) {

											objDone[i] = 1;
										}
									}
								}
							}

							if (laneIndex == 0) {

								scrollY += 2;
								scrollX -= 4;

								moveOffset -= 4;
								moveSteps += 2;
							}
						}
						break;

					case 1:

						// Heading 1 at offset 0, before jumping into the row below: a bus on this
						// tile heading 0 is held. In the row below, one heading 1 (the car's way)
						// stops the car, and one heading 2 (toward it) is held and stops it.
						if (moveOffset == 0) {

							for (int i = 0; i < objPos.length; i++) {

								if (playerPos == objPos[i]) {

									if (objState[i] == 0) {

										objDone[i] = 1;
									}
								}

								else if (playerPos - 100 == objPos[i]) {

									if (objState[i] == 1) {

										moveQueued = false;
										prevLane = 1;

										pendingDir = 4;
										return;

									}

									if (objState[i] == 2) {

										objDone[i] = 1;
										moveQueued = false;
										prevLane = 1;

										pendingDir = 4;
										return;
									}
								}
							}

							/* Only drive on where the road continues this way */
							if (!(playerSegment == 0 || playerSegment == 3
									|| playerSegment == 5 || playerSegment == 6
									|| playerSegment == 7 || playerSegment == 9)
									&& laneIndex == 1) {

								// Heading 1 changes tile as it starts: it jumps into the row below
								// at offset 84 with scroll 72, 6, which is rest plus 84 and 42,
								// and counts back down to 0. The finish check therefore runs on
								// entry, at the tile's far corner.
								moveOffset = 84;
								moveSteps = 42;

								playerPos -= 100;

								scrollX = 72;
								scrollY = 6;

								for (int i = 0; i < tileIds.length; i++)

									tileIds[i] -= 100;

								laneIndex = 1;

								playerSegment = roadType(playerPos);

								if (playerPos == finishPos) {

									score += 10000 - (minutes * 60 + seconds) * 500 - ticks * 5;
									if (score < 0)
										score = 0;

									if (game.menu.rivalMode == 0)
										levelDone = true;

									else if (game.menu.passengers == 0)
										levelDone = true;

									else if ((game.menu.passengers == 1) && (pickupCount == 1))
										levelDone = true;

									else if ((game.menu.passengers == 2) && (pickupCount == 2))
										levelDone = true;

									else if ((game.menu.passengers == 3) && (pickupCount == 3))
										levelDone = true;
								}
							}
						}

						else {

							// Mid-tile on heading 1: a bus on this tile heading 2 comes head-on,
							// so it is held and stops the car, while one heading 0 with objX in
							// -78..-68 is only held. A bus heading 0 on the previous column at
							// -20..-10 is held, and one heading 2 in the row below at -78..-68 is
							// held and stops the car.
							for (int i = 0; i < objPos.length; i++) {

								if (playerPos == objPos[i]) {

									if (objState[i] == 0 && objX[i] <= -68 && objX[i] >= -78) {

										objDone[i] = 1;
									}

									if (objState[i] == 2) {

										objDone[i] = 1;

										moveQueued = false;
										prevLane = 1;

										pendingDir = 4;
										return;
									}
								}

								else if (playerPos - 1 == objPos[i]) {

									if (objState[i] == 0 && objX[i] >= -20 && objX[i] <= -10) {

										objDone[i] = 1;
									}
								}

								else if (playerPos - 100 == objPos[i] && objState[i] == 2
										&& objX[i] <= -68 && objX[i] >= -78) {

									objDone[i] = 1;

									moveQueued = false;
									prevLane = 1;

									pendingDir = 4;
									return;
								}
							}

							if (laneIndex == 1) {

								// Each step moves the map 4 left and 2 up.
								scrollY -= 2;
								scrollX -= 4;

								moveOffset -= 4;
								moveSteps -= 2;
							}
						}
						break;

					case 2:

						// Before crossing into the row above: a bus on this tile heading 0 is
						// held, one heading 1 (toward the car) is held and stops it, and one
						// heading 2 (its way) stops it. A bus heading 3 on the previous column is
						// held.
						if (moveOffset == 84) {

							for (int i = 0; i < objPos.length; i++) {

								if (playerPos == objPos[i]) {

									switch (objState[i]) {

									case 0:
										objDone[i] = 1;
										break;

									case 1:

										objDone[i] = 1;

										moveQueued = false;
										prevLane = 2;

										pendingDir = 4;
										return;

									case 2:

										moveQueued = false;
										prevLane = 2;

										pendingDir = 4;
										return;

									}
								} else if (playerPos - 1 == objPos[i] && objState[i] == 3) {

									objDone[i] = 1;
								}
							}

							// Tile change one row up: after 21 steps of +4, +2 the scroll has
							// reached 72, 6, and it goes back to rest as the window moves by 100.
							if (laneIndex == 2) {

								moveOffset = 0;
								moveSteps = 0;

								playerPos += 100;

								scrollX = -12;
								scrollY = -36;

								for (int i = 0; i < tileIds.length; i++)

									tileIds[i] += 100;

								playerSegment = roadType(playerPos);

								if (playerPos == finishPos) {

									score += 10000 - (minutes * 60 + seconds) * 500 - ticks * 5;
									if (score < 0)
										score = 0;

									if (game.menu.rivalMode == 0)
										levelDone = true;

									else if (game.menu.passengers == 0)
										levelDone = true;

									else if ((game.menu.passengers == 1) && (pickupCount == 1))
										levelDone = true;

									else if ((game.menu.passengers == 2) && (pickupCount == 2))
										levelDone = true;

									else if ((game.menu.passengers == 3) && (pickupCount == 3))
										levelDone = true;
								}
							}
						}

						else if (moveOffset == 0) {

							/* Only drive on where the road continues this way */
							if (!(playerSegment == 2 || playerSegment == 7
									|| playerSegment == 9 || playerSegment == 10
									|| playerSegment == 12 || playerSegment == 13)) {

								// First step out of the corner on heading 2, taken only if this
								// tile's shape allows it.
								scrollY += 2;
								scrollX += 4;

								moveOffset += 4;
								moveSteps += 2;
							}
						}

						else {

							// Mid-tile on heading 2: a bus on this tile heading 1 comes head-on,
							// so it is held and stops the car. In the row above, one heading 1 at
							// -20..-10 is held and stops the car, and one heading 0 at -78..-68 is
							// held. A bus heading 3 on tile playerPos + 99 at -20..-10 is held.
							for (int i = 0; i < objPos.length; i++) {

								if (playerPos == objPos[i]) {

									if (objState[i] == 1) {

										objDone[i] = 1;
										moveQueued = false;
										prevLane = 2;
										pendingDir = 4;
										return;
									}
								} else if (playerPos + 100 == objPos[i]) {

									switch (objState[i]) {

									case 0:
										if (objX[i] <= -68 && objX[i] >= -78) {

											objDone[i] = 1;
										}

										break;

									case 1:

										if (objX[i] >= -20 && objX[i] <= -10) {

											objDone[i] = 1;
											moveQueued = false;
											prevLane = 2;

											pendingDir = 4;
											return;

										}

										break;

									}
								} else if (playerPos + 99 == objPos[i]) {

									if (objState[i] == 3) {

										if (objX[i] >= -20 && objX[i] <= -10) {

											objDone[i] = 1;
										}
									}
								}
							}

							if (laneIndex == 2) {

								scrollY += 2;
								scrollX += 4;

								moveOffset += 4;
								moveSteps += 2;
							}
						}
						break;

					case 3:

						if (moveOffset == 0) {

							// Heading 3 at offset 0, before jumping into the previous column: a
							// bus on this tile heading 1 is held. On the previous column, one
							// heading 0 (the car's way) stops the car, and one heading 3 (toward
							// it) is held and stops it. A bus heading 2 in the row below is held.
							for (int i = 0; i < objPos.length; i++) {

								if (playerPos == objPos[i]) {

									if (objState[i] == 1) {

										objDone[i] = 1;
									}
								}

								else if (playerPos - 1 == objPos[i]) {

									if (objState[i] == 0) {

										moveQueued = false;
										prevLane = 3;

										pendingDir = 4;
										return;

									}

									if (objState[i] == 3) {

										objDone[i] = 1;
										moveQueued = false;
										prevLane = 3;

										pendingDir = 4;
										return;

									}
								}

								else if (playerPos - 100 == objPos[i] && objState[i] == 2) {

									objDone[i] = 1;
								}
							}

							/* Only drive on where the road continues this way */
							if (!(playerSegment == 0 || playerSegment == 2
									|| playerSegment == 4 || playerSegment == 5
									|| playerSegment == 8 || playerSegment == 13)
									&& laneIndex == 3) {

								// Heading 3 jumps into the previous column at -84 with scroll -96,
								// 6 (rest minus 84 and plus 42) and counts up to 0.
								moveOffset = -84;
								moveSteps = 42;

								playerPos -= 1;

								scrollX = -96;
								scrollY = 6;

								for (int i = 0; i < tileIds.length; i++)

									tileIds[i] -= 1;

								playerSegment = roadType(playerPos);

								if (playerPos == finishPos) {

									score += 10000 - (minutes * 60 + seconds) * 500 - ticks * 5;
									if (score < 0)
										score = 0;

									if (game.menu.rivalMode == 0)
										levelDone = true;

									else if (game.menu.passengers == 0)
										levelDone = true;

									else if ((game.menu.passengers == 1) && (pickupCount == 1))
										levelDone = true;

									else if ((game.menu.passengers == 2) && (pickupCount == 2))
										levelDone = true;

									else if ((game.menu.passengers == 3) && (pickupCount == 3))
										levelDone = true;
								}
							}
						}

						else {

							// Mid-tile on heading 3: a bus heading 3 on this tile or on the
							// previous column comes toward the car, so it is held and stops the
							// car. One heading 1 here at -20..-10 and one heading 2 in the row
							// below at -78..-68 are held without stopping it.
							for (int i = 0; i < objPos.length; i++) {

								if (playerPos == objPos[i]) {

									if ((objState[i] == 1) && objX[i] >= -20
											&& objX[i] <= -10) {

										objDone[i] = 1;

									}

									else if (objState[i] == 3) {

										objDone[i] = 1;

										moveQueued = false;
										prevLane = 3;

										pendingDir = 4;
										return;

									}
								}

								else if (playerPos - 1 == objPos[i]) {

									if (objState[i] == 3) {

										objDone[i] = 1;

										moveQueued = false;
										prevLane = 3;

										pendingDir = 4;
										return;

									}
								}

								else if (playerPos - 100 == objPos[i] && objState[i] == 2
										&& objX[i] <= -68 && objX[i] >= -78) {

									objDone[i] = 1;
								}
							}

							if (laneIndex == 3) {

								// Each step moves the map 4 right and 2 up.
								scrollY -= 2;
								scrollX += 4;

								moveOffset += 4;
								moveSteps -= 2;

							}
						}
						break;
					}
				}

				// The rival only runs in rivalMode 1, and stands still during its pickup animation.
				if ((game.menu.rivalMode == 1)&&(!rivalPickingUp)) {

					// Rival headings match the player's (0 raises the column, 1 lowers the row, 2
					// raises the row, 3 lowers the column), moving 4 and 2 px per step. Corner
					// branches change tiles, test the finish, rebuild the lane flags, aim at the
					// stop and steer; mid-tile branches watch for head-on buses and the pickup
					// window.
					switch (taxiState) {

					case 0:

						// Heading 0 leaves the corner only if the tile's shape allows it, using
						// the same shape lists as the player.
						if (taxiOffX == 0) {

							/* Only drive on where the road continues this way */
							if (!(taxiSegment == 0 || taxiSegment == 3 || taxiSegment == 8
									|| taxiSegment == 9 || taxiSegment == 11
									|| taxiSegment == 12 || taxiSegment == 13)) {

								taxiOffX += 4;
								taxiOffY -= 2;

							}
						}

						else if (taxiOffX == 84) {

							// Arrives in the next column at offset 0.
							taxiOffX = 0;
							taxiOffY = 0;

							taxiPos += 1;
							taxiSegment = roadType(taxiPos);

							// Finishing needs the level's number of rival pickups, or no
							// passengers at all. On finishPos the lane and steering work is
							// skipped either way.
							if (taxiPos == finishPos) {

								if (game.menu.passengers == 0) {

									finished = true;
								}

								else if ((game.menu.passengers == 1) && (rivalPickupCount == 1)) {

									finished = true;
								}

								else if ((game.menu.passengers == 2) && (rivalPickupCount == 2)) {

									finished = true;
								}

								else if ((game.menu.passengers == 3) && (rivalPickupCount == 3)) {

									finished = true;
								}

							}

							else {

								// Lane flags are rebuilt from scratch here: buses on this tile set
								// the flag of their heading, and a bus heading 1 or 2 in the row
								// below sets that flag.
								lane0Blocked = false;
								lane1Blocked = false;
								lane2Blocked = false;
								lane3Blocked = false;

								for (int i = 0; i < objPos.length; i++) {

									if (taxiPos == objPos[i]) {
										switch (objState[i]) {

										case 0:

											lane0Blocked = true;
											break;

										case 1:

											lane1Blocked = true;
											break;

										case 2:

											lane2Blocked = true;
											break;

										case 3:

											lane3Blocked = true;
											break;

										}
									}

									else if (taxiPos - 100 == objPos[i]) {

										switch (objState[i]) {

										case 1:

											lane1Blocked = true;
											break;

										case 2:

											lane2Blocked = true;
											break;

										}
									}
								}

								// On the stop's tile the rival first faces the run beside its
								// passenger: 2 for side 0, which is on a row run, and 0 for side
								// 1, which is on a column run. steerTaxi runs next and can still
								// change this on some shapes.
								if ((game.menu.passengers > 0)&& (taxiPos == nextStop)) {

									if (targetSide == 0) {

										taxiState = 2;

									}

									else {

										taxiState = 0;

									}
								}

								// 1008 counts lane 2 as blocked whatever the buses do, so
								// steerTaxi takes its fallback wherever it tests that flag.
								if (taxiPos == 1008) {

									lane2Blocked = true;
								}

								// steered makes this the only steering call at this corner; the
								// next mid-tile step clears it.
								if (!steered) {

									steerTaxi(taxiSegment);
									steered = true;
								}
							}

						}

						else {

							// Mid-tile on heading 0: a bus on this tile heading 0 comes head-on,
							// so it is held and the rival reverses. The return ends the tick here,
							// before repaint.
							steered = false;

							for (int i = 0; i < objPos.length; i++) {

								if (taxiPos == objPos[i] && objState[i] == 0) {

									objDone[i] = 1;
									steerTaxi(14);
									return;
								}

							}

							// Side 0 is only met on row runs, where offsets are negative and hit
							// -48 and -44. Side 1 is only met on column runs, at 36 and 40.
							// rivalPickingUp then freezes the taxi until the passenger is gone and
							// the target is updated.
							if ((game.menu.passengers > 0)
									&& (rivalPickupCount!= game.menu.passengers)
									&& (taxiPos == nextStop)) {

								if (targetSide == 0) {

									if (taxiOffX > -50 && taxiOffX < -40) {

										rivalPickupCount++;
										rivalPickingUp = true;
										passengerSide[targetIndex] = 2;

									}
								}

								else if (taxiOffX > 32 && taxiOffX < 42) {

									rivalPickupCount++;
									rivalPickingUp = true;
									passengerSide[targetIndex] = 3;

								}
							}

							if (taxiState == 0) {

								taxiOffX += 4;
								taxiOffY -= 2;
							}
						}

						break;

					case 1:

						// For heading 1, offset 0 is both where the rival arrives and where it
						// leaves. The finish, lane and steering work runs here; then, if the
						// heading is still 1 and the shape allows it, the rival jumps into the row
						// below at -84, -42.
						if (taxiOffX == 0) {

							if (taxiPos == finishPos) {

								if (game.menu.passengers == 0) {

									finished = true;

								}

								else if ((game.menu.passengers == 1) && (rivalPickupCount == 1)) {

									finished = true;

								}

								else if ((game.menu.passengers == 2) && (rivalPickupCount == 2)) {

									finished = true;

								}

								else if ((game.menu.passengers == 3) && (rivalPickupCount == 3)) {

									finished = true;
								}
							}

							else {

								lane0Blocked = false;
								lane1Blocked = false;
								lane2Blocked = false;
								lane3Blocked = false;

								for (int i = 0; i < objPos.length; i++) {

									if (taxiPos == objPos[i]) {

										if (objState[i] == 0) {

											lane0Blocked = true;

										}

										else if (objState[i] == 3) {
											lane3Blocked = true;
										}

										else if (objState[i] == 1) {

											lane1Blocked = true;
										}

										else if (objState[i] == 2) {
											lane2Blocked = true;
										}
									}

									else if (taxiPos - 1 == objPos[i]) {

										if (objState[i] == 3)
											lane3Blocked = true;

										if (objState[i] == 0)
											lane0Blocked = true;

									}

									else if (taxiPos - 100 == objPos[i]) {

										if (objState[i] == 1) {

											lane1Blocked = true;
										}

										else if (objState[i] == 2) {
											// This bus heads toward the rival from the row below,
											// so it is also held.
											objDone[i] = 1;
											lane2Blocked = true;

										}
									}
								}

								if ((game.menu.passengers > 0)
										&& (taxiPos == nextStop)) {

									if (targetSide == 0) {
										taxiState = 2;
									} else {
										taxiState = 0;
									}

								}

								// 1410 and 1411 count lane 2 as blocked whatever the buses do.
								if (taxiPos == 1410 || taxiPos == 1411) {

									lane2Blocked = true;
								}

								if (!steered) {

									steerTaxi(taxiSegment);
									steered = true;
								}
							}

							/* Only drive on where the road continues this way */
							if (!(taxiSegment == 0 || taxiSegment == 3
									|| taxiSegment == 5 || taxiSegment == 6
									|| taxiSegment == 7 || taxiSegment == 9)
									&& taxiState == 1) {

								taxiOffX = -84;
								taxiOffY = -42;

								taxiPos -= 100;
								taxiState = 1;
								taxiSegment = roadType(taxiPos);
							}

						}

						else {

							// Mid-tile on heading 1: a bus on this tile heading 2 comes head-on,
							// so it is held and turns the rival around; one heading 0 with objX in
							// -78..-68 is only held.
							steered = false;

							for (int i = 0; i < objPos.length; i++) {

								if (taxiPos == objPos[i]) {

									if ((objState[i] == 0)
											&& (objX[i] <= -68 && objX[i] >= -78)) {

										objDone[i] = 1;
									}

									if (objState[i] == 2) {

										objDone[i] = 1;
										steerTaxi(14);

										return;
									}
								}
							}

							if ((game.menu.passengers > 0)
									&& (rivalPickupCount != game.menu.passengers)
									&& (taxiPos == nextStop)) {

								if (targetSide == 0) {

									if (taxiOffX > -50 && taxiOffX < -40) {

										rivalPickupCount += 1;
										rivalPickingUp = true;
										passengerSide[targetIndex] = 2;

									}

								} else if (taxiOffX > 32 && taxiOffX < 42) {

									rivalPickupCount += 1;
									rivalPickingUp = true;
									passengerSide[targetIndex] = 3;

								}
							}

							if (taxiState == 1) {

								taxiOffX += 4;
								taxiOffY += 2;
							}
						}
						break;

					case 2:

						// Arrives in the row above at offset 0.
						if (taxiOffX == -84) {

							taxiOffX = 0;
							taxiOffY = 0;
							taxiPos += 100;
							taxiSegment = roadType(taxiPos);
							if (taxiPos == finishPos) {

								if (game.menu.passengers == 0) {

									finished = true;

								}

								else if ((game.menu.passengers == 1) && (rivalPickupCount == 1)) {

									finished = true;

								}

								else if ((game.menu.passengers == 2) && (rivalPickupCount == 2)) {

									finished = true;

								}

								else if ((game.menu.passengers == 3) && (rivalPickupCount == 3)) {

									finished = true;
								}
							}

							else {

								lane0Blocked = false;
								lane1Blocked = false;
								lane2Blocked = false;
								lane3Blocked = false;

								for (int i = 0; i < objPos.length; i++) {

									if ((taxiPos) == objPos[i]) {

										switch (objState[i]) {

										case 0:

											lane0Blocked = true;
											break;

										case 1:

											lane1Blocked = true;
											break;

										case 2:

											lane2Blocked = true;
											break;

										case 3:

											lane3Blocked = true;
											break;

										}
									}

									else if (taxiPos - 1 == objPos[i]) {

										if (objState[i] == 3) {

											lane3Blocked = true;

										}

										else if (objState[i] == 0) {

											lane0Blocked = true;

										}
									}
								}

								if ((game.menu.passengers > 0)
										&& (taxiPos == nextStop)) {

									if (targetSide == 0) {

										taxiState = 2;

									}

									else {

										taxiState = 0;

									}

								}

								// 303 to 305 count lane 1 as blocked whatever the buses do.
								if ((taxiPos == 303) || (taxiPos == 304)
										|| (taxiPos == 305)) {

									lane1Blocked = true;
								}

								if (!steered) {
									steerTaxi(taxiSegment);

									steered = true;
								}
							}

						}

						else if (taxiOffX == 0) {

							/* Only drive on where the road continues this way */
							if (!(taxiSegment == 2 || taxiSegment == 7 || taxiSegment == 9
									|| taxiSegment == 10 || taxiSegment == 12 || taxiSegment == 13)) {

								// First step out of the corner on heading 2, taken only if the
								// shape allows it.
								taxiOffX -= 4;
								taxiOffY -= 2;
							}

						}

						else {
							// Mid-tile on heading 2: a bus on this tile heading 1 comes head-on,
							// so it is held and the rival reverses, which ends the tick.
							steered = false;
							for (int i = 0; i < objPos.length; i++) {
								if ((taxiPos) == objPos[i] && objState[i] == 1) {
									objDone[i] = 1;
									steerTaxi(14);
									return;
								}

							}

							if ((game.menu.passengers > 0)
									&& (rivalPickupCount != game.menu.passengers)
									&& (taxiPos == nextStop)) {

								if (targetSide == 0) {

									if (taxiOffX > -50 && taxiOffX < -40) {

										rivalPickupCount += 1;
										rivalPickingUp = true;
										passengerSide[targetIndex] = 2;

									}
								}

								else if (taxiOffX > 32 && taxiOffX < 42) {

									rivalPickupCount += 1;
									rivalPickingUp = true;
									passengerSide[targetIndex] = 3;

								}
							}

							if (taxiState == 2) {

								taxiOffX -= 4;
								taxiOffY -= 2;

							}

						}
						break;

					case 3:

						// For heading 3, offset 0 is both arrival and departure. Away from the
						// finish the lanes and steering are updated, and on the finish the race
						// may end. Then, if the heading is still 3 and the shape allows it, the
						// rival jumps into the previous column at 84, -42.
						if (taxiOffX == 0) {

							if (taxiPos != finishPos) {

								lane0Blocked = false;
								lane1Blocked = false;
								lane2Blocked = false;
								lane3Blocked = false;

								for (int i = 0; i < objPos.length; i++) {

									if (taxiPos == objPos[i]) {

										if (objState[i] == 1) {

											lane1Blocked = true;
										}

										if (objState[i] == 2) {
											lane2Blocked = true;
										}
									}

									else if (taxiPos - 1 == objPos[i]) {

										if (objState[i] == 0) {

											lane0Blocked = true;
										}

										if (objState[i] == 3) {

											// This bus heads toward the rival from the previous
											// column, so it is also held.
											objDone[i] = 1;
											lane3Blocked = true;
										}
									}

									else if (taxiPos - 100 == objPos[i]) {

										if (objState[i] == 2) {

											lane2Blocked = true;
										}

										if (objState[i] == 1) {

											lane1Blocked = true;
										}
									}

								}

								if ((game.menu.passengers > 0)
										&& (taxiPos == nextStop)) {

									if (targetSide == 0) {
										taxiState = 2;

									} else {
										taxiState = 0;
									}

								}

								// Tiles 912 to 1312 count lane 0 as blocked whatever the buses do.
								if (taxiPos == 912 || taxiPos == 1012
										|| taxiPos == 1112 || taxiPos == 1212
										|| taxiPos == 1312) {

									lane0Blocked = true;
								}

								if (!steered) {

									steerTaxi(taxiSegment);
									steered = true;
								}
							}

							else if (game.menu.passengers == 0) {

								finished = true;

							}

							else if ((game.menu.passengers == 1) && (rivalPickupCount == 1)) {

								finished = true;

							}

							else if ((game.menu.passengers == 2) && (rivalPickupCount == 2)) {

								finished = true;

							}

							else if ((game.menu.passengers == 3) && (rivalPickupCount == 3)) {

								finished = true;
							}

							/* Only drive on where the road continues this way */
							if (!(taxiSegment == 0 || taxiSegment == 2
									|| taxiSegment == 4 || taxiSegment == 5
									|| taxiSegment == 8 || taxiSegment == 13)
									&& taxiState == 3) {

								// Starting values for crossing the previous column; steps of -4
								// and +2 bring both back to 0 after 21 steps.
								taxiOffX = 84;
								taxiOffY = -42;

								taxiPos -= 1;
								taxiSegment = roadType(taxiPos);

							}
						}

					 else {

							// Mid-tile on heading 3: a bus on this tile heading 3 comes head-on,
							// so it is held and the rival reverses; one heading 1 with objX in
							// -20..-10 is only held.
							steered = false;

							for (int i = 0; i < objPos.length; i++)

								if (taxiPos == objPos[i]) {

									if ((objState[i] == 1)
											&& (objX[i] >= -20 && objX[i] <= -10)) {

										objDone[i] = 1;

									}

									else if (objState[i] == 3) {
										objDone[i] = 1;
										steerTaxi(14);
										return;
									}
								}

							if ((game.menu.passengers > 0)
									&& (rivalPickupCount != game.menu.passengers)
									&& (taxiPos == nextStop)) {

								if (targetSide == 0) {

									if (taxiOffX > -50 && taxiOffX < -40) {

										rivalPickupCount += 1;
										rivalPickingUp = true;
										passengerSide[targetIndex] = 2;

									}
								}

								else if (taxiOffX > 32 && taxiOffX < 42) {

									rivalPickupCount += 1;
									rivalPickingUp = true;
									passengerSide[targetIndex] = 3;

								}
							}

							if (taxiState == 3) {

								taxiOffX -= 4;
								taxiOffY += 2;
							}
						}
						break;
					}
				}
			}
		}
		// Runs at the end of every tick that does not return early, paused or not.
		repaint();
	}
}
