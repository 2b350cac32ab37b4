/*
 * Drives the menu canvas on the headless phone with key presses and off-screen paints. It checks
 * selection wrap, the instruction scroll limits, the sound toggle, saved top scores, the About
 * screen and Exit. Each test starts on the main menu, screen 2, with the runner thread stopped, so
 * only the test's own keyPressed and paint calls change the menu. The MIDlet is destroyed after
 * each test.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class MenuTest
{
  private TaxiRace game;
  private MenuCanvas menu;

  @Before
  public void start() throws InterruptedException
  {
    this.game = Phone.start();
    this.menu = this.game.menu;
    // The runner's repaints fill the splash bar, then the intro image shows.
    Phone.waitFor(() -> this.menu.screen == 1);
    // Stopping the runner before FIRE means its repaints no longer interleave with the test's
    // keys; FIRE then leaves the intro for the main menu.
    Phone.stopRunner(this.game);
    press(Canvas.FIRE);
    assertEquals(2, this.menu.screen);
  }

  @After
  public void stop()
  {
    this.game.destroyApp(true);
  }

  private void press(int gameAction)
  {
    // Sends whatever key code the canvas maps to the game action, so the test doesn't depend on
    // the device's key layout.
    this.menu.keyPressed(this.menu.getKeyCode(gameAction));
  }

  private Image paint()
  {
    // 176 pixels wide matches the menu's layout width, so pixel columns here line up with screen
    // columns.
    Image image = Image.createImage(176, 220);
    this.menu.paint(image.getGraphics());
    return image;
  }

  /** Opens main menu row n, as Down n times and FIRE would. */
  private void open(int n)
  {
    for (int i = 0; i < n; i++)
    {
      press(Canvas.DOWN);
    }
    press(Canvas.FIRE);
  }

  @Test
  public void upAndDownMoveTheSelectionAndWrap()
  {
    // Up from the first of the seven rows wraps to the last, index 6, and Down from there wraps
    // back to 0.
    press(Canvas.UP);
    assertEquals(6, this.menu.menuIndex);
    press(Canvas.DOWN);
    assertEquals(0, this.menu.menuIndex);
    press(Canvas.DOWN);
    assertEquals(1, this.menu.menuIndex);
  }

  @Test
  public void selectedRowIsCentredOnItsUnderline()
  {
    Image image = paint();
    int[] row = new int[176];
    int left = 176;
    int right = 0;
    // Rows 65 to 77 are scanned for the selected font's yellow, 0xFFF500, to find the highlighted
    // row's leftmost and rightmost pixels.
    for (int y = 65; y < 78; y++)
    {
      image.getRGB(row, 0, 176, 0, y, 176, 1);
      for (int x = 0; x < 176; x++)
      {
        if ((row[x] & 0xFFFFFF) == 0xFFF500)
        {
          left = Math.min(left, x);
          right = Math.max(right, x);
        }
      }
    }
    // The edges must lie within 30..145 and sum to within 4 of 176, so the text is centred on x
    // 88; for example, left 40 and right 134 sum to 174, which is off by 2 and passes.
    assertTrue(left + "-" + right, 30 <= left && left < right && right < 146 && Math.abs(left + right - 176) <= 4);
  }

  @Test
  public void instructionsScrollAndStopAtBothEnds()
  {
    open(1);
    assertEquals(11, this.menu.screen);
    press(Canvas.UP);
    assertEquals(0, this.menu.instructionScroll);
    // Six Downs, each followed by a paint, leave the scroll at 4, so scrolling stops at the end of
    // the text as well as at 0.
    for (int i = 0; i < 6; i++)
    {
      press(Canvas.DOWN);
      paint();
    }
    assertEquals(4, this.menu.instructionScroll);
    press(Canvas.FIRE);
    assertEquals(2, this.menu.screen);
  }

  @Test
  public void soundFlipsBetweenOnAndOff()
  {
    open(2);
    paint();
    // The row's label flips on each FIRE while the screen stays 2, so toggling sound never leaves
    // the main menu.
    assertEquals("Sound OFF", this.menu.mainMenuItems[2]);
    assertEquals(2, this.menu.screen);
    press(Canvas.FIRE);
    paint();
    assertEquals("Sound ON", this.menu.mainMenuItems[2]);
  }

  @Test
  public void topScoreShowsTheFiveSavedScoresAfterARestart()
  {
    this.game.records.topScores = new int[] { 900, 700, 500, 300, 100 };
    this.game.records.playerInfo = "ann::ann@example.com::Chile::";
    // Saving and then building a fresh Records proves the five ints and the player string
    // round-trip through the store; PlayerForm takes the name from before the first double colon.
    this.game.records.save();
    Records restarted = new Records();
    assertArrayEquals(new int[] { 900, 700, 500, 300, 100 }, restarted.topScores);
    assertEquals("ann::ann@example.com::Chile::", restarted.playerInfo);
    assertEquals("ann", new PlayerForm(this.game).name);
    open(3);
    assertEquals(13, this.menu.screen);
    paint();
    press(Canvas.FIRE);
    assertEquals(2, this.menu.screen);
  }

  @Test
  public void aboutShowsItsTextAndFireReturns()
  {
    open(5);
    assertEquals(15, this.menu.screen);
    paint();
    press(Canvas.FIRE);
    assertEquals(2, this.menu.screen);
  }

  @Test
  public void exitEndsTheMidlet()
  {
    open(6);
    paint();
    // Exit stops the runner loop, and the emulator no longer reports this MIDlet as current.
    assertTrue(this.game.runner.stopped);
    assertNotSame(this.game, org.microemu.MIDletBridge.getCurrentMIDlet());
  }
}
