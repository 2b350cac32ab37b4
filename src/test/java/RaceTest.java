/*
 * Plays races on the race canvas by calling tick and keyPressed directly. It checks the start
 * sequence, steering and turns at corners, buses that block the taxi, pausing, leaving for the
 * menu and resuming, the finish score, passengers and the rival taxi. Setup brings the menu to
 * screen 2. startRace then stops the runner and ticks the opening pan by hand until racing is set,
 * so every later tick is the test's own. Many tests set race fields such as positions, offsets and
 * the clock directly, so that a single tick lands in the case under test.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class RaceTest
{
  private TaxiRace game;
  private MenuCanvas menu;
  private RaceCanvas race;

  @Before
  public void start() throws InterruptedException
  {
    this.game = Phone.start();
    this.menu = this.game.menu;
    this.race = this.game.gameCanvas;
    Phone.waitFor(() -> this.menu.screen == 1);
    // FIRE leaves the intro for the main menu; the runner keeps running here so it can serve later
    // repaints and the hand-over into the race.
    this.menu.keyPressed(this.menu.getKeyCode(Canvas.FIRE));
  }

  @After
  public void stop()
  {
    this.game.destroyApp(true);
  }

  private void menuKey(int gameAction)
  {
    this.menu.keyPressed(this.menu.getKeyCode(gameAction));
  }

  private void raceKey(int keyCode)
  {
    // Race keys go in as raw codes, because tests also send the soft keys -6 and -7 and the # and
    // * keys, which have no game action.
    this.race.keyPressed(keyCode);
  }

  private void ticks(int n)
  {
    for (int i = 0; i < n; i++)
    {
      this.race.tick();
    }
  }

  /** From the main menu: Start Game, past the goal text, the mode, then the pan; the runner stops. */
  private void startRace(int rivalMode) throws InterruptedException
  {
    // The first FIRE opens the goal text, screen 10, and the second passes it to the mode choice.
    // Down picks the second mode when rivalMode is 1, and the last FIRE starts the race's pan.
    menuKey(Canvas.FIRE);
    menuKey(Canvas.FIRE);
    if (rivalMode == 1)
    {
      menuKey(Canvas.DOWN);
    }
    menuKey(Canvas.FIRE);
    // The runner must stop before the pan is ticked, or its own ticks would advance the race
    // behind the test; the 1000-tick cap keeps a stuck pan from looping forever.
    Phone.stopRunner(this.game);
    for (int i = 0; i < 1000 && !this.race.racing; i++)
    {
      this.race.tick();
    }
    assertTrue(this.race.racing);
  }

  /** Paints the race over a black screen. */
  private Image paintRace()
  {
    Image image = Image.createImage(176, 220);
    Graphics g = image.getGraphics();
    // Filling black first means any pixel the race leaves unpainted reads as 0, which the pause
    // test relies on at (88, 50).
    g.setColor(0);
    g.fillRect(0, 0, 176, 220);
    this.race.paint(g);
    return image;
  }

  private int rgb(Image image, int x, int y)
  {
    int[] pixel = new int[1];
    image.getRGB(pixel, 0, 1, x, y, 1, 1);
    return pixel[0] & 0xFFFFFF;
  }

  /** Paints the race's hand-over to the menu and waits until the menu shows. */
  private void leaveRace() throws InterruptedException
  {
    paintRace();
    // callSerially is served after the queued display switch, so the check that the menu is
    // current is not made too early.
    Phone.settle(this.game);
    assertSame(this.menu, this.game.display.getCurrent());
  }

  /** Paints the menu until the race runs again, as the menu's repaints would. */
  private void paintMenuUntilResumed()
  {
    // Five menu paints bound the wait, because the race resumes from a paint rather than from the
    // key press; the assert fails if mode 1 is never reached.
    for (int i = 0; i < 5 && this.game.runner.mode != 1; i++)
    {
      this.menu.paint(Image.createImage(176, 220).getGraphics());
    }
    assertEquals(1, this.game.runner.mode);
  }

  @Test
  public void startGameShowsTheGoalTextThenTheModeChoiceThenAFreshRace() throws InterruptedException
  {
    // A leftover score of 500 must be cleared to 0 when the new race begins.
    this.race.score = 500;
    menuKey(Canvas.FIRE);
    assertEquals(10, this.menu.screen);
    menuKey(Canvas.UP);
    assertEquals(0, this.menu.goalScroll);
    // Nine Downs stop at goalScroll 7, so the goal text's scroll has an upper limit as well as the
    // lower one at 0.
    for (int i = 0; i < 9; i++)
    {
      menuKey(Canvas.DOWN);
    }
    assertEquals(7, this.menu.goalScroll);
    menuKey(Canvas.FIRE);
    assertEquals(31, this.menu.screen);
    menuKey(Canvas.FIRE);
    assertEquals(0, this.race.score);
    assertEquals(1, this.game.runner.mode);
    Phone.waitFor(() -> this.game.display.getCurrent() == this.race);
    // The runner ticks the intro.
    Phone.waitFor(() -> this.race.introTicks > 5);
    Phone.stopRunner(this.game);
    paintRace();
  }

  @Test
  public void thePanReachesTheFinishThenTheRaceStartsWithItsClockAtX5() throws InterruptedException
  {
    startRace(0);
    // After the pan the view rests on the finish. Slot 14 of tileIds holds the taxi's position,
    // 204 at the start, as the later check against playerPos confirms.
    assertEquals(this.race.finishPos, this.race.trackPos);
    assertEquals(204, this.race.tileIds[14]);
    ticks(1);
    assertEquals(1, this.race.ticks);
    Image image = paintRace();
    int left = 0;
    // Walks right until row 6 or row 8 shows white, finding the clock's first pixel; it must start
    // at x 5 to 7.
    while (left < 60 && rgb(image, left, 6) != 0xFFFFFF && rgb(image, left, 8) != 0xFFFFFF)
    {
      left++;
    }
    assertTrue("clock at " + left, 5 <= left && left <= 7);
  }

  @Test
  public void arrowsDriveTheTaxiAndFireStopsIt() throws InterruptedException
  {
    startRace(0);
    raceKey(this.race.getKeyCode(Canvas.UP));
    // 22 ticks of Up carry the taxi one row, from 204 to 304. A row step adds 100 to the position,
    // while a column step adds 1, as beforeTheFinish's finishPos - 1 shows.
    ticks(22);
    assertEquals(304, this.race.playerPos);
    assertEquals(this.race.playerPos, this.race.tileIds[14]);
    ticks(10);
    // After FIRE, moveOffset stays as it was over further ticks, so the taxi stands still.
    raceKey(this.race.getKeyCode(Canvas.FIRE));
    int offset = this.race.moveOffset;
    ticks(5);
    assertEquals(offset, this.race.moveOffset);
  }

  @Test
  public void turnsAreTakenAtCornersStoredNearThemAndDroppedElsewhere() throws InterruptedException
  {
    startRace(0);
    raceKey(this.race.getKeyCode(Canvas.UP));
    ticks(2);
    // Near the corner just left: the turn waits for the next corner.
    raceKey(this.race.getKeyCode(Canvas.RIGHT));
    assertEquals(0, this.race.pendingDir);
    assertEquals(2, this.race.laneIndex);
    // Two plus 21 ticks reach 304 and the stored Right turn is taken there. laneIndex follows the
    // heading in this test: 2 going up, 0 after Right, 3 after Left.
    ticks(21);
    assertEquals(304, this.race.playerPos);
    assertEquals(0, this.race.laneIndex);
    assertEquals(4, this.race.pendingDir);
    ticks(10);
    // Mid-tile: a turn onto the other axis is dropped, a reversal is taken at once.
    raceKey(this.race.getKeyCode(Canvas.UP));
    assertEquals(4, this.race.pendingDir);
    assertEquals(0, this.race.laneIndex);
    raceKey(this.race.getKeyCode(Canvas.LEFT));
    assertEquals(3, this.race.laneIndex);
    // At a corner a new direction is taken at once.
    ticks(11);
    assertEquals(0, this.race.moveOffset);
    raceKey(this.race.getKeyCode(Canvas.UP));
    assertEquals(2, this.race.laneIndex);
  }

  @Test
  public void aBusAheadIsHeldAndStopsTheTaxiUntilAnotherLaneReleasesIt() throws InterruptedException
  {
    startRace(0);
    // A bus in state 1 is put on the taxi's starting tile 204, so the first move meets it.
    this.race.objPos[0] = 204;
    this.race.objState[0] = 1;
    raceKey(this.race.getKeyCode(Canvas.UP));
    ticks(2);
    // Meeting the bus clears moveQueued and sets objDone[0] to 1. Further Up presses leave the
    // bus's x unchanged, while Down clears objDone and lets the bus move on the next tick.
    assertFalse(this.race.moveQueued);
    assertEquals(1, this.race.objDone[0]);
    int busX = this.race.objX[0];
    raceKey(this.race.getKeyCode(Canvas.UP));
    ticks(3);
    assertEquals(busX, this.race.objX[0]);
    assertEquals(1, this.race.objDone[0]);
    raceKey(this.race.getKeyCode(Canvas.DOWN));
    assertEquals(0, this.race.objDone[0]);
    ticks(1);
    assertTrue(busX != this.race.objX[0]);
  }

  @Test
  public void backingUpARowMidTileABusComingFromTheRowBehindIsHeldAndStopsTheTaxi() throws InterruptedException
  {
    startRace(0);
    // The bus is a row behind at x -66 in state 2, while the taxi is 40 into a move in lane 1. One
    // tick must hold the bus and stop the taxi with its offset unchanged.
    this.race.objPos[0] = this.race.playerPos - 100;
    this.race.objState[0] = 2;
    this.race.objX[0] = -66;
    this.race.laneIndex = 1;
    this.race.moveOffset = 40;
    this.race.moveQueued = true;
    ticks(1);
    assertEquals(1, this.race.objDone[0]);
    assertFalse(this.race.moveQueued);
    assertEquals(40, this.race.moveOffset);
  }

  @Test
  public void poundPausesWithOnlyThePauseBoxAndFreezesTheClock() throws InterruptedException
  {
    startRace(1);
    ticks(5);
    // After # the next 30 ticks must leave the clock at 5 and the rival taxi's position and x
    // offset as they stood.
    raceKey(Canvas.KEY_POUND);
    int taxiPos = this.race.taxiPos;
    int taxiOffX = this.race.taxiOffX;
    ticks(30);
    assertEquals(5, this.race.ticks);
    assertEquals(taxiOffX, this.race.taxiOffX);
    assertEquals(taxiPos, this.race.taxiPos);
    Image image = paintRace();
    // (6, 101) is white from the Pause box and (88, 50) stays black because the race isn't drawn
    // while paused; over 20 non-white pixels in the box's middle show its text was drawn.
    assertEquals(0xFFFFFF, rgb(image, 6, 101));
    assertEquals(0, rgb(image, 88, 50));
    int dark = 0;
    for (int x = 60; x < 116; x++)
    {
      for (int y = 101; y < 120; y++)
      {
        dark += rgb(image, x, y) != 0xFFFFFF ? 1 : 0;
      }
    }
    assertTrue(dark > 20);
    // -7 resumes, and the next tick counts again, from 5 to 6.
    raceKey(-7);
    ticks(1);
    assertEquals(6, this.race.ticks);
  }

  @Test
  public void starThenContinueGameDrivesOnFromWhereTheRaceStood() throws InterruptedException
  {
    startRace(0);
    raceKey(this.race.getKeyCode(Canvas.UP));
    ticks(30);
    // * leaves for the menu; the ten ticks after it don't move the clock past 30.
    raceKey(Canvas.KEY_STAR);
    ticks(10);
    assertEquals(30, this.race.ticks);
    leaveRace();
    assertEquals(3, this.menu.screen);
    assertEquals(0, this.game.runner.mode);
    // The menu comes back on the pause menu's Continue Game row, and the main menu's first row is
    // renamed to match.
    assertEquals("Continue Game", this.menu.pauseMenuItems[this.menu.menuIndex]);
    assertEquals("Continue Game", this.menu.mainMenuItems[0]);
    menuKey(Canvas.FIRE);
    paintMenuUntilResumed();
    // The position of 304 survives the resume, and the first tick after it takes the clock from 30
    // to 31, so nothing was reset.
    assertEquals(304, this.race.playerPos);
    ticks(1);
    assertEquals(31, this.race.ticks);
    assertEquals(304, this.race.playerPos);
    paintRace();
    assertEquals(1, this.game.runner.mode);
  }

  @Test
  public void leftSoftKeyThenMainMenuThenContinueGameResumesTheRace() throws InterruptedException
  {
    startRace(0);
    ticks(30);
    // -6 leaves the race as * does. Two Downs and FIRE then pick the pause menu's third row,
    // reaching the main menu, whose first row still continues the race.
    raceKey(-6);
    leaveRace();
    menuKey(Canvas.DOWN);
    menuKey(Canvas.DOWN);
    menuKey(Canvas.FIRE);
    this.menu.paint(Image.createImage(176, 220).getGraphics());
    assertEquals(2, this.menu.screen);
    assertEquals(0, this.menu.menuIndex);
    menuKey(Canvas.FIRE);
    paintMenuUntilResumed();
    ticks(1);
    assertEquals(31, this.race.ticks);
  }

  @Test
  public void starThenNewGameLeadsToAFreshRace() throws InterruptedException
  {
    startRace(0);
    this.race.score = 700;
    ticks(30);
    raceKey(Canvas.KEY_STAR);
    leaveRace();
    // Down and FIRE pick New Game, the pause menu's second row; the two paints bring up the goal
    // text while the runner stays in mode 0.
    menuKey(Canvas.DOWN);
    menuKey(Canvas.FIRE);
    this.menu.paint(Image.createImage(176, 220).getGraphics());
    this.menu.paint(Image.createImage(176, 220).getGraphics());
    assertEquals(10, this.menu.screen);
    assertEquals(0, this.game.runner.mode);
    menuKey(Canvas.FIRE);
    menuKey(Canvas.FIRE);
    // The old race's score of 700 and its paused state must not carry into the fresh race.
    assertEquals(0, this.race.score);
    assertFalse(this.race.racing);
    assertFalse(this.race.backRequested);
    assertEquals(1, this.race.introTicks);
  }

  /** A Race-mode race set up anew with passengers 1, past its pan. */
  private void raceWithOnePassenger() throws InterruptedException
  {
    startRace(1);
    this.menu.passengers = 1;
    // resetRace runs after passengers is set, so the race is rebuilt for one passenger; racing is
    // then set by hand to skip the pan.
    this.race.resetRace();
    this.race.racing = true;
  }

  /** Puts the taxi on the corner one column before the finish, heading for it. */
  private void beforeTheFinish(int seconds, int ticks)
  {
    this.race.playerPos = this.race.finishPos - 1;
    // An offset of -84 in lane 0 with a queued move puts the taxi one tick from arriving on
    // finishPos.
    this.race.moveOffset = -84;
    this.race.laneIndex = 0;
    this.race.moveQueued = true;
    this.race.seconds = seconds;
    this.race.ticks = ticks;
  }

  @Test
  public void reachingTheFinishScores10000LessTheTimeAndShowsTheSubmitPrompt() throws InterruptedException
  {
    startRace(0);
    beforeTheFinish(12, 29);
    ticks(1);
    assertEquals(this.race.finishPos, this.race.playerPos);
    // The score is 10000 less 500 a second and 5 a tick: 12 s and 30 ticks (29 plus the arriving
    // tick) give 10000 - 6000 - 150 = 3850.
    assertEquals(10000 - 12 * 500 - 30 * 5, this.race.score);
    assertTrue(this.race.levelDone);
    paintRace();
    // Painting the finished race hands over to the menu's submit prompt, screen 29, with the main
    // menu's first row reading Start Game again.
    assertEquals(29, this.menu.screen);
    assertEquals(0, this.game.runner.mode);
    assertEquals("Start Game", this.menu.mainMenuItems[0]);
    Phone.waitFor(() -> this.game.display.getCurrent() == this.menu);
  }

  @Test
  public void aLateFinishScoresNothing() throws InterruptedException
  {
    startRace(0);
    this.race.score = 0;
    // At 25 s the formula gives 10000 - 12500, below zero, and the score must end at 0 instead.
    beforeTheFinish(25, 0);
    ticks(1);
    assertEquals(0, this.race.score);

    // A minute and five seconds is later still.
    this.race.resetRace();
    this.race.racing = true;
    beforeTheFinish(5, 0);
    this.race.minutes = 1;
    ticks(1);
    assertEquals(this.race.finishPos, this.race.playerPos);
    assertEquals(0, this.race.score);
  }

  @Test
  public void inARaceThePlayerFinishesOnlyWithEveryPassenger() throws InterruptedException
  {
    raceWithOnePassenger();
    // With pickupCount 0 the taxi reaches finishPos, but the level isn't done; with 1, equal to
    // passengers, it is.
    beforeTheFinish(1, 0);
    ticks(1);
    assertEquals(this.race.finishPos, this.race.playerPos);
    assertFalse(this.race.levelDone);

    this.race.pickupCount = 1;
    beforeTheFinish(1, 0);
    ticks(1);
    assertTrue(this.race.levelDone);
  }

  @Test
  public void thePlayerPicksUpAWaitingPassengerWithFireAtTheKerb() throws InterruptedException
  {
    raceWithOnePassenger();
    // A passenger waits on tile 204, side 0. FIRE at moveOffset 36 picks up nothing and at 44
    // picks up, so the pickup needs the taxi further along the kerb.
    this.race.passengerPos[0] = 204;
    this.race.passengerSide[0] = 0;
    this.race.moveQueued = true;
    this.race.laneIndex = 2;
    this.race.moveOffset = 36;
    raceKey(this.race.getKeyCode(Canvas.FIRE));
    assertEquals(0, this.race.pickupCount);
    this.race.moveQueued = true;
    this.race.moveOffset = 44;
    raceKey(this.race.getKeyCode(Canvas.FIRE));
    assertEquals(1, this.race.pickupCount);
    assertEquals(2, this.race.passengerSide[0]);
    // The passenger's side goes from 0 to 2 at the pickup, then to 4 after ten ticks.
    ticks(10);
    assertEquals(4, this.race.passengerSide[0]);
  }

  @Test
  public void theRivalCollectsItsPassengerThenDrivesForTheFinishAndEndsTheRace() throws InterruptedException
  {
    raceWithOnePassenger();
    // With no buses and the rival standing at its next stop on the passenger's side, two ticks
    // start its pickup.
    this.race.objPos = new int[0];
    this.race.taxiState = 0;
    this.race.taxiPos = this.race.nextStop;
    this.race.targetSide = 1;
    this.race.passengerSide[this.race.targetIndex] = 1;
    this.race.taxiOffX = 32;
    ticks(2);
    assertEquals(1, this.race.rivalPickupCount);
    assertTrue(this.race.rivalPickingUp);
    // Once the pickup ends and every passenger is taken, the rival's next stop becomes the finish.
    // Put one column short with offset 84, it ends the race in one tick.
    ticks(10);
    assertFalse(this.race.rivalPickingUp);
    assertEquals(this.race.finishPos, this.race.nextStop);

    this.race.taxiPos = this.race.finishPos - 1;
    this.race.taxiOffX = 84;
    ticks(1);
    assertTrue(this.race.finished);
    paintRace();
    assertEquals(29, this.menu.screen);
  }

  @Test
  public void inPractiseTheRivalNeitherMovesNorIsDrawn() throws InterruptedException
  {
    startRace(0);
    // In practise mode (rivalMode 0) the rival stays at 204 with offset 0 for 30 ticks. Switching
    // rivalMode to 1 only for a paint must change over 50 pixels in rows 14 to 127, where the
    // rival would be drawn.
    this.race.taxiPos = 204;
    ticks(30);
    assertEquals(204, this.race.taxiPos);
    assertEquals(0, this.race.taxiOffX);
    Image practise = paintRace();
    this.menu.rivalMode = 1;
    Image race = paintRace();
    int differ = 0;
    for (int x = 0; x < 176; x++)
    {
      for (int y = 14; y < 128; y++)
      {
        differ += rgb(practise, x, y) != rgb(race, x, y) ? 1 : 0;
      }
    }
    assertTrue(differ > 50);
  }
}
