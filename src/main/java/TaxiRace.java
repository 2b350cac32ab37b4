import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the menu, the race, the forms, the records and the runner, and joins them.
 */
public final class TaxiRace extends MIDlet
{
  Display display;
  MenuCanvas menu;
  RaceCanvas gameCanvas;
  PlayerForm playerForm;
  ScoreSubmitForm submitForm;
  Records records;
  GameRunner runner;

  protected final void startApp()
  {
    if (this.display != null)
    {
      this.menu.resumeMusic();
      return;
    }
    this.display = Display.getDisplay(this);
    this.records = new Records();
    this.menu = new MenuCanvas(this);
    // The menu's layout is a fixed 176x208, and screens 14 and 29 read the soft keys.
    this.menu.setFullScreenMode(true);
    this.gameCanvas = new RaceCanvas(this);
    this.playerForm = new PlayerForm(this);
    this.submitForm = new ScoreSubmitForm(this);
    this.runner = new GameRunner(this);
    this.display.setCurrent(this.menu);
    new Thread(this.runner).start();
  }

  protected final void pauseApp()
  {
  }

  protected final void destroyApp(boolean unconditional)
  {
    this.runner.stopped = true;
  }
}
