import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for the player's name and email. OK leads on to the country picker, screen 60 of the menu.
 */
final class PlayerForm extends Form
  implements CommandListener
{
  TaxiRace game;
  String name = "";
  String email = "";
  String country = "";
  int score;
  /**
   * Set by "Yes" on the submit prompt, so the country step opens the submit form afterwards.
   */
  boolean submitRequested;
  private TextField nameField;
  private TextField emailField;
  private Command okCommand;

  PlayerForm(TaxiRace game)
  {
    super("Player Details");
    this.game = game;

    // The fields start from the saved "name::email::country::" where there is one.
    String info = this.game.records.playerInfo;
    int i = info.indexOf("::");
    if (i != -1)
    {
      this.name = info.substring(0, i);
      this.email = info.substring(i + 2, info.indexOf("::", i + 2));
    }
    this.nameField = new TextField("Name", this.name, 30, TextField.ANY);
    this.emailField = new TextField("Email", this.email, 50, TextField.EMAILADDR);
    append(this.nameField);
    append(this.emailField);
    this.okCommand = new Command("OK", Command.OK, 1);
    addCommand(this.okCommand);
    setCommandListener(this);
  }

  /**
   * Takes the race's score and puts it among the top five where it beats one, best first.
   */
  final void storeScore()
  {
    this.score = this.game.gameCanvas.score;
    int[] topScores = this.game.records.topScores;
    for (int i = 0; i < topScores.length; i++)
    {
      if (this.score > topScores[i])
      {
        System.arraycopy(topScores, i, topScores, i + 1, topScores.length - 1 - i);
        topScores[i] = this.score;
        return;
      }
    }
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    this.name = this.nameField.getString();
    this.email = this.emailField.getString();
    this.game.menu.screen = 60;
    this.game.display.setCurrent(this.game.menu);
  }
}
