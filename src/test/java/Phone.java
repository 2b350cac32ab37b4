import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Starts TaxiRace on MicroEmulator's headless device, with a fresh memory record store, and works it as a player would. */
final class Phone
{
  static TaxiRace start()
  {
    Headless.main(new String[] { "--appclassloader", "system", "TaxiRace" });
    return (TaxiRace) MIDletBridge.getCurrentMIDlet();
  }

  /** Stops the runner's thread, so that the test alone ticks and paints. */
  static void stopRunner(TaxiRace game) throws InterruptedException
  {
    game.runner.stopped = true;
    Thread.sleep(100);
  }

  /** Picks the command with this label on the current screen, as its soft key would. */
  static void command(TaxiRace game, String label)
  {
    DisplayAccess display = MIDletBridge.getMIDletAccess(game).getDisplayAccess();
    for (Object item : display.getCurrentUI().getCommandsUI())
    {
      Command command = ((CommandUI) item).getCommand();
      if (command.getLabel().equals(label))
      {
        display.commandAction(command, display.getCurrent());
        return;
      }
    }
    fail("no command " + label);
  }

  /** Waits until the display has served the repaints and events queued so far. */
  static void settle(TaxiRace game) throws InterruptedException
  {
    CountDownLatch served = new CountDownLatch(1);
    game.display.callSerially(served::countDown);
    assertTrue(served.await(5, TimeUnit.SECONDS));
  }

  static void waitFor(BooleanSupplier condition) throws InterruptedException
  {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
    {
      Thread.sleep(10);
    }
    assertTrue(condition.getAsBoolean());
  }
}
