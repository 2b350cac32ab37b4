/*
 * Runs the game's menu canvas as a state machine keyed by the integer screen. paint draws the
 * current screen and also carries out the moves of screens that only perform an action, while
 * keyPressed and handleSelect change screens from keys. A chosen main-menu row becomes screen
 * menuIndex + 10 and a pause-menu row becomes menuIndex + 20, so those item arrays and the screen
 * cases must stay in the same order. State is shared with the TaxiRace object: control passes to
 * its game canvas, player form and submit form. The global scorecard is fetched over HTTP on a
 * separate thread, and parseScores turns the reply into the names shown on screen 28.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MenuCanvas extends Canvas
{
  /**
   * Current screen id: 0 is the intro bar, 1 the intro image, 2 the main menu and 3 the pause
   * menu. 10 to 16 are the main-menu choices and 20 to 23 the pause-menu choices. 28 is the
   * scorecard, 29 the submit prompt, 31 the mode choice and 60 the country choice.
   */
  int screen;
  /**
   * Row order matters because handleSelect maps row k to screen k + 10, and entry 2 is rewritten
   * when the sound is toggled.
   */
  String[] mainMenuItems = { "Start Game", "Instructions", "Sound ON", "Top Score", "Global Scorecard", "About Nimbus Games", "Exit" };

  /**
   * Row k opens screen k + 20, which paint carries out.
   */
  String[] pauseMenuItems = { "Continue Game", "New Game", "Main menu", "Exit" };
  /**
   * Chosen by rivalMode on screen 31.
   */
  String[] modeItems = { "Practise", "Race" };
  String[] globalInfoText = { "Retrieval of Global", "Scorecard will depend", "on carrier networks", "and handset compatibility" };
  String[] submitInfoText = { "Submit your score to", "compete with gamers", "all round the globe.", "(This feature will", "depend on carrier ", "networks and handset", "compatibility.)" };
  String[] funFactText = { "Did you know that Fugu", "is a fatal delicacy?", "Now experience the same", "heart pounding but yet", "deliciously prepared", "menu of games @", "www.nimbusgames.example.", "What r u waiting for?", "Get Hooked!" };
  String[] controlsText = { "Initially the screen", "pans to where the", "passenger is waiting", "and to his final", "destination. Use your", "mobile keypad (2,4,", "6,8) to control your", "taxi. Press 5 to stop", "to pick up passengers.", "Pick up and drop", "passengers before the", "rival taxi company does." };

  String[] goalText = { "Drive your taxi across", "the city picking up", "passengers and dropping", "them off in the shortest", "time following the", "shortest route. Remember", "you have competition,", "a rival taxi company", "is trying to grab your", "customers promising a", "faster service. You", "need to step on the", "pedal and race across", "town, each time you", "hear Yo! Taxi" };

  /**
   * One entry for each row of countries, in the same order, so countryIndex indexes both.
   */
  String[] letters = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z" };

  int height;
  int width;
  int centerY;
  int centerX;
  /**
   * Width in pixels of the black intro bar, rising by 5 on each paint up to 100.
   */
  int introProgress;
  Image logoImage;
  Image introImage;
  Image menuBackground;
  Image pointerImage;
  int menuIndex;
  /**
   * Highlighted row of modeItems on screen 31: 0 is Practise and 1 is Race.
   */
  int rivalMode;
  /**
   * Names parsed from the global scorecard reply; only parseScores assigns it.
   */
  String[] scorecardNames;
  /**
   * Raw HTTP reply, built up one character at a time and consumed by parseScores.
   */
  private String responseText;
  int scoreCount;
  /**
   * First visible line of goalText, from 0 to 7.
   */
  int goalScroll;
  /**
   * First visible line of controlsText, from 0 to 4.
   */
  int instructionScroll;
  /**
   * First visible scorecard name, bounded by scorecardNames.length - 5.
   */
  int scorecardScroll;
  /**
   * 0 while the sound is on, 1 when it is off.
   */
  int soundOff;
  Player music;
  TaxiRace game;
  int passengers;
  /**
   * Selected letter, from 0 to 25; it is also the row of countries.
   */
  int countryIndex;
  /**
   * Selected entry within the current country row; reset to 0 whenever the letter changes.
   */
  int countryItemIndex;
  /**
   * Countries grouped by first letter. Each row ends with "other", and letters with no entries
   * hold only that.
   */
  String[][] countries;
  /**
   * Font of the race's Pause label.
   */
  Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

  public MenuCanvas(TaxiRace game)
  {
    this.game = game;
    // Fixed 176x208 layout; centerX and centerY are its centre, 88 = 176 / 2 and 104 = 208 / 2.
    this.height = 208;
    this.width = 176;
    this.centerY = 104;
    this.centerX = 88;
    loadImages();

    this.countries = new String[][]{{ "Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other" }, { "Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other" }, { "Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other" }, { "Denmark", "other" }, { "Ecuador", "Egypt", "Estonia", "Ethiopia", "other" }, { "Finland", "France", "other" }, { "Germany", "Ghana", "Greece", "other" }, { "Hong Kong", "Hungary", "other" }, { "India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other" }, { "Jamaica", "Japan", "Jordan", "other" }, { "Kazakhstan", "Kenya", "Kuwait", "other" }, { "Latvia", "Lebanon", "Libya", "Lithuania", "other" }, { "Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other" }, { "Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other" }, { "Oman", "other" }, { "Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other" }, { "Qatar", "other" }, { "Romania", "Russia", "other" }, { "Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other" }, { "Taiwan", "Tanzania", "Thailand", "Turkey", "other" }, { "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other" }, { "Venezuela", "Vietnam", "other" }, { "other" }, { "other" }, { "Yemen", "other" }, { "Zambia", "Zimbabwe", "other" } };
        try
    {
      // If creating the player fails, music stays null. Every later start or stop sits in a try
      // that drops the exception, so the menu then runs without sound.
      this.music = Manager.createPlayer(getClass().getResourceAsStream("/sound/intro.mid"), "audio/midi");
      this.music.prefetch();
      this.music.realize();
    }
    catch (IOException e)
    {
      System.out.println(e);
    }
    catch (MediaException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Reads the four images from the jar. Any exception is swallowed, so a missing image leaves its
   * field null.
   */
  final void loadImages()
  {
    try
    {
      this.logoImage = Image.createImage("/fuguLogo.png");
      this.introImage = Image.createImage("/intro.png");
      this.menuBackground = Image.createImage("/menu.png");
      this.pointerImage = Image.createImage("/pess.png");
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Draws each string lineHeight pixels below the previous one, starting at y.
   */
  private void drawList(Graphics g, String[] lines, int x, int y, int lineHeight)
  {
    for (int i = 0; i < lines.length; i++)
    {
      TextRenderer.drawText(g, lines[i], x, y + i * lineHeight, 20, TextRenderer.normalFont);
    }
  }

  /**
   * Rows are 20 pixels apart. The selected row uses the selected font plus a yellow bar 14 pixels
   * below its top, 116 wide from x = 30, which centres the bar on x = 88.
   */
  private void drawMenu(Graphics g, String[] items, int selected, int y)
  {
    for (int i = 0; i < items.length; i++)
    {
      if (i == selected)
      {
        TextRenderer.drawText(g, items[i], this.centerX, y + i * 20, 20, TextRenderer.selectedFont);
        g.setColor(255, 245, 0);
        g.fillRect(30, y + i * 20 + 14, 116, 2);
      }
      else
      {
        TextRenderer.drawText(g, items[i], this.centerX, y + i * 20, 20, TextRenderer.normalFont);
      }
    }
  }

  /**
   * Draws the current screen. Several screen ids draw nothing and only switch to another screen,
   * so their effect shows on the next paint.
   */
  public final void paint(Graphics g)
  {
    switch (this.screen)
    {
    case 0:
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.width, this.height);
      // Twenty paints fill the 100-pixel bar. Steps of 5 from 0 reach 100 exactly, which the
      // equality test below relies on.
      this.introProgress += 5;

      // Anchor 3 centres the logo on the screen centre.
      g.drawImage(this.logoImage, this.centerX, this.centerY, 3);
      g.setColor(255, 0, 0);
      g.fillRect(35, 185, 100, 8);
      g.setColor(0, 0, 0);
      g.fillRect(35, 185, this.introProgress, 8);

      if (this.introProgress == 100)
      {
        this.screen = 1;
        this.introProgress = 0;
      }
      return;
    case 1:
      // Shown until a select key moves to the main menu.
      g.drawImage(this.introImage, 0, 0, 20);
      return;
    case 2:
      g.drawImage(this.menuBackground, 0, 0, 20);

      drawMenu(g, this.mainMenuItems, this.menuIndex, 65);
      return;
    case 3:
      g.drawImage(this.menuBackground, 0, 0, 20);

      drawMenu(g, this.pauseMenuItems, this.menuIndex, 65);
      return;
    // Start Game; this screen is also reached from the pause menu's Continue (20) and New Game
    // (21).
    case 10:
      // A paused game is resumed directly instead of showing the instructions.
      if (this.game.gameCanvas.resumePending)
      {
        try
        {
          if (this.soundOff == 0)
          {
            this.music.stop();
          }
        }
        catch (Exception e)
        {
        }
        // Clearing resumePending means the next visit to screen 10 shows the goal text instead of
        // resuming again.
        this.game.gameCanvas.resumePending = false;
        this.game.gameCanvas.paused = false;
        this.game.gameCanvas.backRequested = false;
        this.game.gameCanvas.loadImages();
        this.game.runner.mode = 1;
        this.game.display.setCurrent(this.game.gameCanvas);
        return;
      }

      g.drawImage(this.menuBackground, 0, 0, 20);

      // Shows 8 of the 15 goal lines; goalScroll is capped at 7 so i + goalScroll stays at most
      // 14.
      for (int i = 0; i < 8; i++)
      {
        TextRenderer.drawText(g, this.goalText[(i + this.goalScroll)], this.centerX, 75 + i * 14, 20, TextRenderer.normalFont);
      }

      // The { and } markers are drawn only when more lines lie above or below the visible eight.
      if (this.goalScroll > 0)
      {
        TextRenderer.drawText(g, "{", this.centerX, 200, 20, TextRenderer.normalFont);
      }
      if (this.goalScroll < 7)
      {
        TextRenderer.drawText(g, "}", this.centerX, 194, 20, TextRenderer.normalFont);
      }
      return;
    case 11:
      g.drawImage(this.menuBackground, 0, 0, 20);

      for (int i = 0; i < 8; i++)
      {
        // Scrolls the same way as screen 10, but over 12 lines, so instructionScroll stops at 4.
        TextRenderer.drawText(g, this.controlsText[(i + this.instructionScroll)], this.centerX, 75 + i * 14, 20, TextRenderer.normalFont);
      }

      if (this.instructionScroll > 0)
      {
        TextRenderer.drawText(g, "{", this.centerX, 200, 20, TextRenderer.normalFont);
      }
      if (this.instructionScroll < 4)
      {
        TextRenderer.drawText(g, "}", this.centerX, 194, 20, TextRenderer.normalFont);
      }
      return;
    // The sound toggle flips here in paint rather than on the key, then returns to the main menu
    // and repaints so the new label shows.
    case 12:
      if (this.soundOff == 0)
      {
        try
        {
          this.music.stop();
        }
        catch (Exception e)
        {
        }
        this.soundOff = 1;
        // drawMenu reads this array directly, so the new label appears on the next draw.
        this.mainMenuItems[2] = "Sound OFF";
        this.screen = 2;
        repaint();
        return;
      }

      try
      {
        this.music.start();
      }
      catch (Exception e)
      {
      }

      this.soundOff = 0;
      this.mainMenuItems[2] = "Sound ON";
      this.screen = 2;

      repaint();

      return;
    case 13:
      g.drawImage(this.menuBackground, 0, 0, 20);

      // Row 0 is the header; rows 1 to 5 show topScores[0] to topScores[4].
      String[] ranks = { "Top5", "1", "2", "3", "4", "5" };

      String[] scores = { "Score", "" + this.game.records.topScores[0], "" + this.game.records.topScores[1], "" + this.game.records.topScores[2], "" + this.game.records.topScores[3], "" + this.game.records.topScores[4] };

      for (int i = 0; i < ranks.length; i++)
      {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(255, 255, 255);
        // Anchor 17 places the text top-centred at x = 50 and x = 120, with a red rule 15 pixels
        // below each row.
        g.drawString(ranks[i], 50, 80 + i * 20, 17);
        g.drawString(scores[i], 120, 80 + i * 20, 17);
        g.setColor(255, 0, 0);
        g.drawLine(15, 95 + i * 20, 155, 95 + i * 20);
      }
      return;
    // Info screen shown before the fetch. keyPressed acts here on key code -6 (Continue) and -7
    // (Back).
    case 14:
      g.drawImage(this.menuBackground, 0, 0, 20);

      drawList(g, this.globalInfoText, this.centerX - 2, 80, 14);
      TextRenderer.drawText(g, "Back", 150, 190, 20, TextRenderer.normalFont);
      TextRenderer.drawText(g, "Continue", 40, 190, 20, TextRenderer.normalFont);

      return;
    // About screen; select returns to the main menu.
    case 15:
      g.drawImage(this.menuBackground, 0, 0, 20);

      drawList(g, this.funFactText, this.centerX, 70, 14);
      return;
    // Exit: stops the music if it is playing, then ends the MIDlet through destroyApp and
    // notifyDestroyed.
    case 16:
      try
      {
        if (this.soundOff == 0)
        {
          this.music.stop();
        }
      }
      catch (Exception e)
      {
      }
      this.game.destroyApp(false);
      this.game.notifyDestroyed();
      return;
    // Continue: goes to 10 with resumePending untouched, so screen 10 resumes the paused race.
    case 20:
      this.screen = 10;
      return;
    // New Game: clearing resumePending makes screen 10 show the goal text, which leads on to a
    // fresh race.
    case 21:
      this.game.gameCanvas.resumePending = false;
      this.screen = 10;
      this.menuIndex = 0;
      return;
    // Main menu: starts again at its top row.
    case 22:
      this.menuIndex = 0;
      this.screen = 2;
      return;
    // Exit goes through screen 16.
    case 23:
      this.screen = 16;
      return;
    // Filled by parseScores; rows are 20 pixels apart from y = 92.
    case 28:
      g.drawImage(this.menuBackground, 0, 0, 20);

      TextRenderer.drawText(g, "GLOBAL SCORECARD", this.centerX, 70, 20, TextRenderer.normalFont);

      // Five names from scorecardScroll onward, fewer where the reply holds fewer; the scroll stops
      // where the last name shows.
      for (int i = 0; (i < 5) && (i + this.scorecardScroll < this.scorecardNames.length); i++)
      {
        g.setColor(255, 0, 0);
        g.drawLine(10, 105 + i * 20, 165, 105 + i * 20);
        TextRenderer.drawText(g, this.scorecardNames[(i + this.scorecardScroll)], this.centerX, 92 + i * 20, 20, TextRenderer.normalFont);
      }

      if (this.scorecardScroll > 0)
      {
        TextRenderer.drawText(g, "{", this.centerX, 200, 20, TextRenderer.normalFont);
      }
      // With fewer than five names this bound is negative, so the down marker is not drawn and
      // keyPressed never scrolls.
      if (this.scorecardScroll < this.scorecardNames.length - 5)
      {
        TextRenderer.drawText(g, "}", this.centerX, 194, 20, TextRenderer.normalFont);
      }
      return;
    // Offered after a race. -6 (Yes) opens the player form to submit, while -7 (No) only keeps a
    // local top score.
    case 29:
      g.drawImage(this.menuBackground, 0, 0, 20);

      drawList(g, this.submitInfoText, this.centerX, 80, 14);
      TextRenderer.drawText(g, "No", 150, 190, 20, TextRenderer.normalFont);
      TextRenderer.drawText(g, "Yes", 40, 190, 20, TextRenderer.normalFont);

      return;
    // Mode choice reached from screen 10; select starts the race.
    case 31:
      g.drawImage(this.menuBackground, 0, 0, 20);

      drawMenu(g, this.modeItems, this.rivalMode, 65);
      return;
    // Country picker drawn on a light grey fill. Left and right change the letter, and up and down
    // change the country.
    case 60:
      g.setColor(233, 233, 233);
      g.fillRect(0, 0, 240, 320);

      TextRenderer.drawTextStyled(g, "select your country", this.centerX, 10, 20, 0, TextRenderer.secondaryFont);
      TextRenderer.drawTextStyled(g, "{", 10, 30, 20, 0, TextRenderer.secondaryFont);
      TextRenderer.drawTextStyled(g, "}", 167, 30, 20, 0, TextRenderer.secondaryFont);

      // Shows 15 letters at a time; the strip scrolls once the selection passes the last slot.
      for (int i = 0; i < 15; i++)
      {
        if (this.countryIndex < 15)
        {
          if (i == this.countryIndex)
          {
            TextRenderer.drawTextStyled(g, this.letters[i], 18 + i * 10, 30, 20, 0, TextRenderer.secondarySelectedFont);
          }
          else
          {
            TextRenderer.drawTextStyled(g, this.letters[i], 18 + i * 10, 30, 20, 0, TextRenderer.secondaryFont);
          }
        }
        else if (i == 14)
        {
          // Past the first 15 letters the strip shifts by countryIndex - 14, and the selected
          // letter sits in slot 14. For example, countryIndex 20 shows letters g to u with u
          // highlighted.
          TextRenderer.drawTextStyled(g, this.letters[(i + (this.countryIndex - 14))], 18 + i * 10, 30, 20, 0, TextRenderer.secondarySelectedFont);
        }
        else
        {
          TextRenderer.drawTextStyled(g, this.letters[(i + (this.countryIndex - 14))], 18 + i * 10, 30, 20, 0, TextRenderer.secondaryFont);
        }
      }

      // Entries stack 10 pixels apart from y = 50; the longest row, S with 12 entries, ends at y =
      // 160.
      for (int i = 0; i < this.countries[this.countryIndex].length; i++)
      {
        if (i == this.countryItemIndex)
        {
          TextRenderer.drawTextStyled(g, this.countries[this.countryIndex][i], this.centerX, 50 + i * 10, 20, 0, TextRenderer.secondarySelectedFont);
        }
        else
        {
          TextRenderer.drawTextStyled(g, this.countries[this.countryIndex][i], this.centerX, 50 + i * 10, 20, 0, TextRenderer.secondaryFont);
        }

      }

      // Anchor 17 centres the image horizontally with its top at y = 190.
      g.drawImage(this.pointerImage, this.centerX, 190, 17);
    }
  }

  /**
   * Maps the key through getGameAction and changes the field that belongs to the current screen.
   * Menus wrap at either end, while text screens clamp their scroll. Any exception is dropped
   * inside this method.
   */
  public final void keyPressed(int keyCode)
  {
    try
    {
      switch (getGameAction(keyCode))
      {
      case LEFT:
      case KEY_NUM4:
        if (this.screen == 60)
        {
          // Left wraps from a (0) to z (25), and the country row resets to its first entry.
          this.countryIndex = (this.countryIndex <= 0 ? this.countryIndex + 25 : this.countryIndex - 1);
          this.countryItemIndex = 0;
        }
        break;
      case RIGHT:
      case KEY_NUM6:
        if (this.screen == 60)
        {
          this.countryIndex = (this.countryIndex >= 25 ? 0 : this.countryIndex + 1);
          this.countryItemIndex = 0;
        }
        break;
      case FIRE:
      case KEY_NUM5:
        handleSelect();
        break;
      case UP:
      case KEY_NUM2:
        if (this.screen == 2)
        {
          // Up from row 0 wraps to the last row: 0 + (7 - 1) = 6 for the main menu.
          this.menuIndex = (this.menuIndex <= 0 ? this.menuIndex + (this.mainMenuItems.length - 1) : this.menuIndex - 1);
        }
        else if (this.screen == 3)
        {
          this.menuIndex = (this.menuIndex <= 0 ? this.menuIndex + (this.pauseMenuItems.length - 1) : this.menuIndex - 1);
        }
        else if (this.screen == 31)
        {
          this.rivalMode = (this.rivalMode <= 0 ? this.rivalMode + (this.modeItems.length - 1) : this.rivalMode - 1);
        }
        else if (this.screen == 10)
        {
          // Text screens clamp at their first line instead of wrapping.
          if (this.goalScroll > 0) this.goalScroll -= 1;
        }
        else if (this.screen == 11)
        {
          if (this.instructionScroll > 0) this.instructionScroll -= 1;
        }
        else if (this.screen == 28)
        {
          if (this.scorecardScroll > 0) this.scorecardScroll -= 1;
        }
        else if (this.screen == 60) this.countryItemIndex = (this.countryItemIndex <= 0 ? this.countryItemIndex + (this.countries[this.countryIndex].length - 1) : this.countryItemIndex - 1);
        break;
      case DOWN:
      case KEY_NUM8:
        if (this.screen == 2)
        {
          this.menuIndex = (this.menuIndex >= this.mainMenuItems.length - 1 ? 0 : this.menuIndex + 1);
        }
        else if (this.screen == 3)
        {
          this.menuIndex = (this.menuIndex >= this.pauseMenuItems.length - 1 ? 0 : this.menuIndex + 1);
        }
        else if (this.screen == 31)
        {
          this.rivalMode = (this.rivalMode >= this.modeItems.length - 1 ? 0 : this.rivalMode + 1);
        }
        else if (this.screen == 10)
        {
          // 7 and 4 are the last starting lines that still fill eight rows (15 - 8 and 12 - 8).
          if (this.goalScroll < 7) this.goalScroll += 1;
        }
        else if (this.screen == 11)
        {
          if (this.instructionScroll < 4) this.instructionScroll += 1;
        }
        else if (this.screen == 28)
        {
          if (this.scorecardScroll < this.scorecardNames.length - 5) this.scorecardScroll += 1;
        }
        else if (this.screen == 60) this.countryItemIndex = (this.countryItemIndex >= this.countries[this.countryIndex].length - 1 ? 0 : this.countryItemIndex + 1);
        break;
      default:
        // Keys without a game action arrive here. Key codes -6 and -7 act according to the screen,
        // and -6 on any other screen acts as select.
        if ((keyCode == -6) && (this.screen == 14))
        {
          // The fetch waits on the network, so it runs on its own thread and keys go on working.
          new Thread()
          {
            public void run()
            {
              fetchGlobalScores();
            }
          }.start();
        }
        else if ((keyCode == -7) && (this.screen == 14))
        {
          // Back from the info screen.
          this.screen = 2;
        }
        else if ((keyCode == -6) && (this.screen == 29))
        {
          // handleSelect on screen 60 checks this flag to decide whether to open the submit form.
          this.game.playerForm.submitRequested = true;
          this.game.display.setCurrent(this.game.playerForm);
        }
        else if ((keyCode == -7) && (this.screen == 29))
        {
          // The score is stored only if it beats at least one of the five saved top scores.
          if ((this.game.records.topScores[0] < this.game.gameCanvas.score) || (this.game.records.topScores[1] < this.game.gameCanvas.score) || (this.game.records.topScores[2] < this.game.gameCanvas.score) || (this.game.records.topScores[3] < this.game.gameCanvas.score) || (this.game.records.topScores[4] < this.game.gameCanvas.score))
          {
            this.game.playerForm.storeScore();
            this.game.records.save();
            this.screen = 2;
          }
          else
          {
            this.screen = 2;
          }
        }
        else if (keyCode == -6)
        {
          handleSelect();
        }
        break;
      }
    }
    catch (Exception e)
    {
    }
  }

  // One fetch at a time; its reply is shown only while the info screen, 14, still waits for it.
  private synchronized void fetchGlobalScores()
  {
    InputStream in = null;
    HttpConnection connection = null;
    try
    {
      // Emptied so this reply starts from nothing.
      this.responseText = "";

      // Name and email come from the player form, percent-encoded by ScoreSubmitForm.encode.
      String url = "http://www.nimbusgames.example/backend/globalhighscore1.asp?game=TaxiRace&name=" + ScoreSubmitForm.encode(this.game.playerForm.name) + "&email=" + ScoreSubmitForm.encode(this.game.playerForm.email);
      connection = (HttpConnection)Connector.open(url);
      in = connection.openInputStream();
      connection.getLength();
      connection.getResponseCode();

      int i = 0;
      while ((i = in.read()) != -1)
      {
        // Each byte becomes one char, so the reply is read as single-byte text.
        this.responseText += (char)i;
      }
      // If the user has left screen 14 in the meantime, the reply is kept but not parsed.
      if (this.screen == 14)
      {
        parseScores();
      }
    }
    catch (Exception e)
    {
      // On any failure the info screen falls back to the main menu; other screens are left as they
      // are.
      if (this.screen == 14)
      {
        this.screen = 2;
      }
      e.printStackTrace();
    }
    finally
    {
      // The stream and connection are closed whether or not the fetch succeeded.
      try
      {
        if (in != null) in.close();
        if (connection != null) connection.close();
      }
      catch (IOException e)
      {
      }
    }
  }

  // The reply holds "~~"-terminated entries and ends with '{' followed by the entry count.
  private void parseScores()
  {
    try
    {
      // Everything after the first '{' must parse as the count; otherwise the catch below sends
      // the user to the main menu.
      this.scoreCount = Integer.parseInt(this.responseText.substring(this.responseText.indexOf('{') + 1, this.responseText.length()));

      this.scorecardNames = new String[this.scoreCount];

      int i = 0;
      // Each pass takes the text before the next "~~" and drops it along with the separator. For
      // example, "Ann 500~~Bob 400~~{2" gives count 2 and the names "Ann 500" and "Bob 400", and
      // leaves "{2", which ends the loop.
      while (this.responseText.indexOf("~~") != -1)
      {
        this.scorecardNames[i] = this.responseText.substring(0, this.responseText.indexOf("~~"));

        this.responseText = this.responseText.substring(this.responseText.indexOf("~~") + 2);
        // i stops at the last slot, so any further entries overwrite that slot rather than run
        // past the array.
        if (i < this.scoreCount - 1)
        {
          i++;
        }
      }

      // The scorecard shows once i has reached the last slot; a shorter reply returns to the main
      // menu.
      if (i == this.scoreCount - 1)
      {
        this.screen = 28;
        // Makes the game's menu the current display so that the scorecard is seen.
        this.game.display.setCurrent(this.game.menu);
      }
      else
      {
        this.screen = 2;
      }
    }
    catch (Exception e)
    {
      // A reply without a valid count returns to the main menu.
      this.screen = 2;
      e.printStackTrace();
    }
  }

  /**
   * Acts on select for the current screen; screens not listed here ignore select.
   */
  private void handleSelect()
  {
    switch (this.screen)
    {
    case 1:
      this.screen = 2;
      break;
    case 2:
      // Row k of the main menu becomes screen k + 10; for example, row 4, Global Scorecard, opens
      // 14.
      this.screen = (this.menuIndex + 10);
      if (this.screen == 10) this.menuIndex = 0;
      break;
    case 3:
      // Row k of the pause menu becomes screen k + 20, whose paint case performs the action.
      this.screen = (this.menuIndex + 20);
      break;
    // From the goal text to the mode choice.
    case 10:
      this.screen = 31;
      break;
    case 11:
      this.screen = 2;
      break;
    case 13:
      this.screen = 2;
      break;
    case 15:
      this.screen = 2;
      break;
    case 28:
      this.screen = 2;
      break;
    // Starts a fresh race. It stops the intro music and zeroes passengers and score. It then
    // resets and reloads the game canvas and shows it with resumePending off.
    case 31:
      try
      {
        if (this.soundOff == 0)
        {
          this.music.stop();
        }
      }
      catch (Exception e)
      {
      }
      this.passengers = 0;
      this.game.gameCanvas.score = 0;
      this.game.gameCanvas.resetRace();
      this.game.gameCanvas.loadImages();
      this.game.runner.mode = 1;
      this.game.gameCanvas.resumePending = false;
      this.game.display.setCurrent(this.game.gameCanvas);
      break;
    case 60:
      // Saves the chosen country, the score and the player info, joined with "::", before deciding
      // what to show next.
      this.game.playerForm.country = this.countries[this.countryIndex][this.countryItemIndex];

      this.game.playerForm.storeScore();

      this.game.records.playerInfo = this.game.playerForm.name + "::" + this.game.playerForm.email + "::" + this.game.playerForm.country + "::";

      this.game.records.save();

      if (this.game.playerForm.submitRequested)
      {
        // Sets mode 3 and makes the submit form current; showResults fills the form and adds OK.
        this.game.runner.mode = 3;

        this.game.submitForm.showResults(this.game.playerForm.score, this.game.playerForm.name);
        this.game.display.setCurrent(this.game.submitForm);
      }
      else
      {
        // Without a submit request the score is only saved locally.
        this.screen = 2;
      }
    }
  }

  /**
   * Restarts the intro music when the sound is on, except on the intro, goal, mode, submit-prompt
   * and country screens and screen 30, then repaints.
   */
  public final void resumeMusic()
  {
    try
    {
      if ((this.soundOff == 0) && (this.screen != 0) && (this.screen != 60) && (this.screen != 29) && (this.screen != 31) && (this.screen != 10) && (this.screen != 30))
      {
        this.music.start();
      }
    }
    catch (Exception e)
    {
    }

    repaint();
  }
}
