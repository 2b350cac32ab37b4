/*
 * Shows the player's name, email, country and score and sends them to the scores server over HTTP.
 * showResults fills the form and adds OK. OK or Try Again sets ticks to 1, each call of tick
 * advances it, and the tenth tick runs submitScore. Success clears the form and returns to the
 * main menu with runner mode 0, while failure swaps OK for Try Again and shows an error line.
 */
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class ScoreSubmitForm extends Form
  implements CommandListener
{
  TaxiRace game;
  private Command okCommand;
  private Command retryCommand;
  private Command cancelCommand;
  private String name;
  private int score;
  public int ticks;
  /**
   * Counts presses of OK or Try Again since the last reset. Only the first press starts a submit,
   * so repeated presses don't start more.
   */
  private int submitCount;

  ScoreSubmitForm(TaxiRace game)
  {
    super("Submit Points");
    this.game = game;
    this.okCommand = new Command("OK", Command.SCREEN, 1);
    this.retryCommand = new Command("Try Again", Command.SCREEN, 1);
    this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    addCommand(this.cancelCommand);
    setCommandListener(this);
  }

  // Counts ticks after a submit request; the request is sent on the tenth tick.
  final void tick()
  {
    // ticks stays 0 until a submit starts. From 1 it reaches 10 after nine calls and then keeps
    // counting, so each start sends only once.
    if (this.ticks > 0)
    {
      this.ticks += 1;
    }

    if (this.ticks == 10)
    {
      submitScore();
    }
  }

  private void submitScore()
  {
    HttpConnection connection = null;
    try
    {
      // Spaces in the name become underscores; name, email and country are percent-encoded.
      String url = "http://www.nimbusgames.example/backend/scoresubmission.asp?game=TaxiRace&name=" + encode(this.name.replace(' ', '_')) + "&score=" + this.score + "&series=N60&email=" + encode(this.game.playerForm.email) + "&country=" + encode(this.game.playerForm.country);

      connection = (HttpConnection)Connector.open(url);
      // Reading the response code makes the request go out; a status other than OK is a failure.
      if (connection.getResponseCode() != HttpConnection.HTTP_OK)
      {
        throw new IOException("Score not accepted");
      }
      // Removes every item before returning to the menu, so the next showResults starts from an
      // empty form.
      while (size() > 0)
      {
        delete(size() - 1);
      }

      removeCommand(this.okCommand);
      removeCommand(this.retryCommand);
      this.game.menu.screen = 2;
      this.game.runner.mode = 0;
      this.game.display.setCurrent(this.game.menu);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      removeCommand(this.okCommand);
      addCommand(this.retryCommand);
      while (size() > 0)
      {
        delete(size() - 1);
      }

      // Reset so that Try Again can start another submit.
      this.submitCount = 0;
      append("Connection Failed\n");
    }
    finally
    {
      try
      {
        if (connection != null) connection.close();
      }
      catch (IOException e)
      {
      }
    }
  }

  /**
   * A query value as its UTF-8 bytes, percent-encoded but for letters, digits and "-_.~".
   */
  static String encode(String value)
  {
    StringBuffer buffer = new StringBuffer();
    try
    {
      byte[] bytes = value.getBytes("UTF-8");
      for (int i = 0; i < bytes.length; i++)
      {
        int j = bytes[i] & 0xFF;
        if (((j >= 'a') && (j <= 'z')) || ((j >= 'A') && (j <= 'Z')) || ((j >= '0') && (j <= '9')) || ("-_.~".indexOf(j) != -1))
        {
          buffer.append((char)j);
        }
        else
        {
          // Adding 256 forces three hex digits, the last two being the byte. For example, a space
          // (32) gives "120" and so "%20", and byte 233 gives "1e9" and so "%E9".
          buffer.append('%').append(Integer.toHexString(256 + j).substring(1).toUpperCase());
        }
      }
    }
    catch (UnsupportedEncodingException e)
    {
    }
    return buffer.toString();
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    if (command == this.cancelCommand)
    {
      // Removes the form's items and the OK and Try Again commands, then returns to the main menu.
      while (size() > 0)
      {
        delete(size() - 1);
      }

      removeCommand(this.okCommand);
      removeCommand(this.retryCommand);
      this.submitCount = 0;
      this.game.menu.screen = 2;
      this.game.runner.mode = 0;
      this.game.display.setCurrent(this.game.menu);
    }
    else if (command == this.okCommand)
    {
      this.submitCount += 1;

      if (this.submitCount == 1)
      {
        this.ticks = 1;
        append("Submiting your score please wait...");
      }
    }
    else if (command == this.retryCommand)
    {
      this.submitCount += 1;

      if (this.submitCount == 1)
      {
        this.ticks = 1;
        // Keeps the first item, the failure line, and replaces the rest with the wait message.
        while (size() > 1)
        {
          delete(size() - 1);
        }

        append("Submiting your score please wait...");
      }
    }
  }

  final void showResults(int score, String name)
  {
    this.score = score;
    this.ticks = 0;
    this.submitCount = 0;
    this.name = name;
    // Appends to whatever the form already holds; success and cancel empty it first.
    append("Name: " + name + "\nEmail: " + this.game.playerForm.email + "\nContry: " + this.game.playerForm.country + "\nScore: " + this.score + "\n");

    addCommand(this.okCommand);
  }
}
