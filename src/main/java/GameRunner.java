/**
 * The game loop, on its own thread. mode 0 repaints the menu, 1 runs a race frame, 3 counts the
 * score submission's ticks.
 */
final class GameRunner implements Runnable
{
  TaxiRace game;
  int mode;
  boolean stopped;

  GameRunner(TaxiRace game)
  {
    this.game = game;
  }

  public final void run()
  {
    while (!this.stopped)
    {
      switch (this.mode)
      {
      case 0:
        this.game.menu.repaint();
        break;
      case 1:
        this.game.gameCanvas.tick();
        break;
      case 3:
        this.game.submitForm.tick();
      }
      try
      {
        // About 60 ticks a second, as the race clock counts them.
        Thread.sleep(1000 / 60);
      }
      catch (InterruptedException e)
      {
      }
    }
  }
}
