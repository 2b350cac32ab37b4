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

/**
 * Canvas for every menu screen, chosen by screen: 0 splash, 1 intro image, 2 main menu, 3 pause
 * menu, 10-16 main menu choices, 20-23 pause menu choices, 28 global scorecard, 29 submit prompt,
 * 31 mode choice, 60 country picker.
 */
public final class MenuCanvas extends Canvas
{
  int screen;
  /**
   * Order matters: handleSelect maps row index n to screen n + 10. Entry 2 is rewritten by the
   * sound toggle.
   */
  String[] mainMenuItems = { "Start Game", "Instructions", "Sound ON", "Top Score", "Global Scorecard", "About Nimbus Games", "Exit" };

  /**
   * Row index n maps to screen n + 20.
   */
  String[] pauseMenuItems = { "Continue Game", "New Game", "Main menu", "Exit" };
  String[] modeItems = { "Practise", "Race" };
  String[] globalInfoText = { "Retrieval of Global", "Scorecard will depend", "on carrier networks", "and handset compatibility" };
  String[] submitInfoText = { "Submit your score to", "compete with gamers", "all round the globe.", "(This feature will", "depend on carrier ", "networks and handset", "compatibility.)" };
  String[] funFactText = { "Did you know that Fugu", "is a fatal delicacy?", "Now experience the same", "heart pounding but yet", "deliciously prepared", "menu of games @", "www.nimbusgames.example.", "What r u waiting for?", "Get Hooked!" };
  String[] controlsText = { "Initially the screen", "pans to where the", "passenger is waiting", "and to his final", "destination. Use your", "mobile keypad (2,4,", "6,8) to control your", "taxi. Press 5 to stop", "to pick up passengers.", "Pick up and drop", "passengers before the", "rival taxi company does." };

  String[] goalText = { "Drive your taxi across", "the city picking up", "passengers and dropping", "them off in the shortest", "time following the", "shortest route. Remember", "you have competition,", "a rival taxi company", "is trying to grab your", "customers promising a", "faster service. You", "need to step on the", "pedal and race across", "town, each time you", "hear Yo! Taxi" };

  /**
   * One letter per row of countries; countryIndex runs 0..25 over both.
   */
  String[] letters = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z" };

  int height;
  int width;
  int topMargin;
  int leftMargin;
  int introProgress;
  Image logoImage;
  Image introImage;
  Image menuBackground;
  Image pointerImage;
  int menuIndex;
  int rivalMode;
  String[] scorecardNames;
  private String responseText;
  int scoreCount;
  int aboutScroll;
  int instructionScroll;
  int scorecardScroll;
  int soundOff;
  Player music;
  TaxiRace game;
  int passengers;
  int countryIndex;
  int countryItemIndex;
  String[][] countries;
  /**
   * Font of the race's Pause label.
   */
  Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

  public MenuCanvas(TaxiRace paramGame)
  {
    this.game = paramGame;
    // Fixed 176x208 layout; topMargin and leftMargin are its centre, 104 = 208 / 2 and 88 = 176 /
    // 2.
    this.height = 208;
    this.width = 176;
    this.topMargin = 104;
    this.leftMargin = 88;
    loadImages();

    // 26 rows, one per letter a to z. Every row ends in "other", so no row is empty and
    // countryItemIndex 0 is always valid.
    this.countries = new String[][]{{ "Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other" }, { "Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other" }, { "Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other" }, { "Denmark", "other" }, { "Ecuador", "Egypt", "Estonia", "Ethiopia", "other" }, { "Finland", "France", "other" }, { "Germany", "Ghana", "Greece", "other" }, { "Hong Kong", "Hungary", "other" }, { "India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other" }, { "Jamaica", "Japan", "Jordan", "other" }, { "Kazakhstan", "Kenya", "Kuwait", "other" }, { "Latvia", "Lebanon", "Libya", "Lithuania", "other" }, { "Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other" }, { "Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other" }, { "Oman", "other" }, { "Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other" }, { "Qatar", "other" }, { "Romania", "Russia", "other" }, { "Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other" }, { "Taiwan", "Tanzania", "Thailand", "Turkey", "other" }, { "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other" }, { "Venezuela", "Vietnam", "other" }, { "other" }, { "other" }, { "Yemen", "other" }, { "Zambia", "Zimbabwe", "other" } };
        try
    {
      // If creation fails, music stays null; every later start or stop runs inside a catch-all.
      this.music = Manager.createPlayer(getClass().getResourceAsStream("/sound/intro.mid"), "audio/midi");
      this.music.prefetch();
      this.music.realize();
    }
    catch (IOException localIOException)
    {
      System.out.println(new StringBuffer().append("").append(localIOException).toString());
    }
    catch (MediaException localMediaException)
    {
      localMediaException.printStackTrace();
    }
  }

  final void loadImages()
  {
    // A failed load is ignored and leaves the remaining image fields null.
    try
    {
      this.logoImage = Image.createImage("/fuguLogo.png");
      this.introImage = Image.createImage("/intro.png");
      this.menuBackground = Image.createImage("/menu.png");
      this.pointerImage = Image.createImage("/pess.png");
    }
    catch (Exception localException)
    {
    }
  }

  private void drawList(Graphics paramGraphics, String[] paramArrayOfString, int paramInt1, int paramInt2, int paramInt3)
  {
    for (int i = 0; i < paramArrayOfString.length; i++)
    {
      TextRenderer.drawText(paramGraphics, paramArrayOfString[i], paramInt1, paramInt2 + i * paramInt3, 20, TextRenderer.normalFont);
    }
  }

  private void drawMenu(Graphics paramGraphics, String[] paramArrayOfString, int paramInt1, int paramInt2)
  {
    for (int i = 0; i < paramArrayOfString.length; i++)
    {
      if (i == paramInt1)
      {
        TextRenderer.drawText(paramGraphics, paramArrayOfString[i], this.leftMargin, paramInt2 + i * 20, 20, TextRenderer.selectedFont);
        paramGraphics.setColor(255, 245, 0);
        // Underline for the selected row, 14 px below the top of its text.
        paramGraphics.fillRect(30, paramInt2 + i * 20 + 14, 116, 2);
      }
      else
      {
        TextRenderer.drawText(paramGraphics, paramArrayOfString[i], this.leftMargin, paramInt2 + i * 20, 20, TextRenderer.normalFont);
      }
    }
  }

  public final void paint(Graphics paramGraphics)
  {
    switch (this.screen)
    {
    case 0:
      paramGraphics.setColor(255, 255, 255);
      paramGraphics.fillRect(0, 0, this.width, this.height);
      // Advances 5 per paint, so the bar fills after 20 paints; the test below needs exactly 100,
      // which steps of 5 from 0 reach.
      this.introProgress += 5;

      // Anchor 3 is HCENTER | VCENTER, so the logo is centred on the screen.
      paramGraphics.drawImage(this.logoImage, this.leftMargin, this.topMargin, 3);
      paramGraphics.setColor(255, 0, 0);
      paramGraphics.fillRect(35, 185, 100, 8);
      paramGraphics.setColor(0, 0, 0);
      paramGraphics.fillRect(35, 185, this.introProgress, 8);

      if (this.introProgress == 100)
      {
        this.screen = 1;
        this.introProgress = 0;
      }
      return;
    case 1:
      paramGraphics.drawImage(this.introImage, 0, 0, 20);
      return;
    case 2:
      paramGraphics.drawImage(this.menuBackground, 0, 0, 20);

      drawMenu(paramGraphics, this.mainMenuItems, this.menuIndex, 65);
      return;
    case 3:
      paramGraphics.drawImage(this.menuBackground, 0, 0, 20);

      drawMenu(paramGraphics, this.pauseMenuItems, this.menuIndex, 65);
      return;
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
        catch (Exception localException1)
        {
        }
        this.game.gameCanvas.resumePending = false;
        this.game.gameCanvas.paused = false;
        this.game.gameCanvas.backRequested = false;
        this.game.gameCanvas.loadImages();
        this.game.runner.mode = 1;
        this.game.display.setCurrent(this.game.gameCanvas);
        return;
      }

      paramGraphics.drawImage(this.menuBackground, 0, 0, 20);

      // Shows 8 of the 15 goal lines; aboutScroll is capped at 7 so i + aboutScroll stays at most
      // 14.
      for (int i = 0; i < 8; i++)
      {
        TextRenderer.drawText(paramGraphics, this.goalText[(i + this.aboutScroll)], this.leftMargin, 75 + i * 14, 20, TextRenderer.normalFont);
      }

      if (this.aboutScroll > 0)
      {
        // Markers drawn when more text lies above or below.
        TextRenderer.drawText(paramGraphics, "{", this.leftMargin, 200, 20, TextRenderer.normalFont);
      }
      if (this.aboutScroll < 7)
      {
        TextRenderer.drawText(paramGraphics, "}", this.leftMargin, 194, 20, TextRenderer.normalFont);
      }
      return;
    case 11:
      paramGraphics.drawImage(this.menuBackground, 0, 0, 20);

      // Shows 8 of the 12 control lines; instructionScroll is capped at 4, reaching index 11.
      for (int i = 0; i < 8; i++)
      {
        TextRenderer.drawText(paramGraphics, this.controlsText[(i + this.instructionScroll)], this.leftMargin, 75 + i * 14, 20, TextRenderer.normalFont);
      }

      if (this.instructionScroll > 0)
      {
        TextRenderer.drawText(paramGraphics, "{", this.leftMargin, 200, 20, TextRenderer.normalFont);
      }
      if (this.instructionScroll < 4)
      {
        TextRenderer.drawText(paramGraphics, "}", this.leftMargin, 194, 20, TextRenderer.normalFont);
      }
      return;
    case 12:
      // Screen 12 is a toggle run during paint: it flips sound, relabels menu entry 2 and goes
      // straight back to the main menu.
      if (this.soundOff == 0)
      {
        try
        {
          this.music.stop();
        }
        catch (Exception localException2)
        {
        }
        this.soundOff = 1;
        this.mainMenuItems[2] = "Sound OFF";
        this.screen = 2;
        repaint();
        return;
      }

      try
      {
        this.music.start();
      }
      catch (Exception localException3)
      {
      }

      this.soundOff = 0;
      this.mainMenuItems[2] = "Sound ON";
      this.screen = 2;

      repaint();

      return;
    case 13:
      paramGraphics.drawImage(this.menuBackground, 0, 0, 20);

      String[] arrayOfString1 = { "Top5", "1", "2", "3", "4", "5" };

      // Values come from records.topScores, top five only.
      String[] arrayOfString2 = { "Score", new StringBuffer().append("").append(this.game.records.topScores[0]).toString(), new StringBuffer().append("").append(this.game.records.topScores[1]).toString(), new StringBuffer().append("").append(this.game.records.topScores[2]).toString(), new StringBuffer().append("").append(this.game.records.topScores[3]).toString(), new StringBuffer().append("").append(this.game.records.topScores[4]).toString() };

      for (int i = 0; i < arrayOfString1.length; i++)
      {
        paramGraphics.setFont(Font.getFont(0, 0, 8));
        paramGraphics.setColor(255, 255, 255);
        paramGraphics.drawString(arrayOfString1[i], 50, 80 + i * 20, 17);
        paramGraphics.drawString(arrayOfString2[i], 120, 80 + i * 20, 17);
        paramGraphics.setColor(255, 0, 0);
        paramGraphics.drawLine(15, 95 + i * 20, 155, 95 + i * 20);
      }
      return;
    case 14:
      paramGraphics.drawImage(this.menuBackground, 0, 0, 20);

      drawList(paramGraphics, this.globalInfoText, this.leftMargin - 2, 80, 14);
      TextRenderer.drawText(paramGraphics, "Back", 150, 190, 20, TextRenderer.normalFont);
      TextRenderer.drawText(paramGraphics, "Continue", 40, 190, 20, TextRenderer.normalFont);

      return;
    case 15:
      paramGraphics.drawImage(this.menuBackground, 0, 0, 20);

      drawList(paramGraphics, this.funFactText, this.leftMargin, 70, 14);
      return;
    case 16:
      try
      {
        if (this.soundOff == 0)
        {
          this.music.stop();
        }
      }
      catch (Exception localException4)
      {
      }
      this.game.destroyApp(false);
      this.game.notifyDestroyed();
      return;
    case 20:
      // Screens 20-23 are passed through on the next paint. Continue goes to 10, which resumes the
      // game when resumePending is set.
      this.screen = 10;
      return;
    case 21:
      // Clearing resumePending makes screen 10 show the instructions, leading to a new game,
      // instead of resuming.
      this.game.gameCanvas.resumePending = false;
      this.screen = 10;
      this.menuIndex = 0;
      return;
    case 22:
      this.menuIndex = 0;
      this.screen = 2;
      return;
    case 23:
      this.screen = 16;
      return;
    case 28:
      paramGraphics.drawImage(this.menuBackground, 0, 0, 20);

      TextRenderer.drawText(paramGraphics, "GLOBAL SCORECARD", this.leftMargin, 70, 20, TextRenderer.normalFont);

      // Five names from scorecardScroll onward, fewer where the reply holds fewer; the scroll stops
      // where the last name shows.
      for (int i = 0; (i < 5) && (i + this.scorecardScroll < this.scorecardNames.length); i++)
      {
        paramGraphics.setColor(255, 0, 0);
        paramGraphics.drawLine(10, 105 + i * 20, 165, 105 + i * 20);
        TextRenderer.drawText(paramGraphics, this.scorecardNames[(i + this.scorecardScroll)], this.leftMargin, 92 + i * 20, 20, TextRenderer.normalFont);
      }

      if (this.scorecardScroll > 0)
      {
        TextRenderer.drawText(paramGraphics, "{", this.leftMargin, 200, 20, TextRenderer.normalFont);
      }
      if (this.scorecardScroll < this.scorecardNames.length - 5)
      {
        TextRenderer.drawText(paramGraphics, "}", this.leftMargin, 194, 20, TextRenderer.normalFont);
      }
      return;
    case 29:
      paramGraphics.drawImage(this.menuBackground, 0, 0, 20);

      drawList(paramGraphics, this.submitInfoText, this.leftMargin, 80, 14);
      TextRenderer.drawText(paramGraphics, "No", 150, 190, 20, TextRenderer.normalFont);
      TextRenderer.drawText(paramGraphics, "Yes", 40, 190, 20, TextRenderer.normalFont);

      return;
    case 31:
      paramGraphics.drawImage(this.menuBackground, 0, 0, 20);

      drawMenu(paramGraphics, this.modeItems, this.rivalMode, 65);
      return;
    case 60:
      paramGraphics.setColor(233, 233, 233);
      paramGraphics.fillRect(0, 0, 240, 320);

      TextRenderer.drawTextStyled(paramGraphics, "select your country", 88, 10, 20, 0, TextRenderer.secondaryFont);
      TextRenderer.drawTextStyled(paramGraphics, "{", 10, 30, 20, 0, TextRenderer.secondaryFont);
      TextRenderer.drawTextStyled(paramGraphics, "}", 167, 30, 20, 0, TextRenderer.secondaryFont);

      // Shows 15 letters at a time; the strip scrolls once the selection passes the last slot.
      for (int i = 0; i < 15; i++)
      {
        if (this.countryIndex < 15)
        {
          if (i == this.countryIndex)
          {
            TextRenderer.drawTextStyled(paramGraphics, this.letters[i], 18 + i * 10, 30, 20, 0, TextRenderer.secondarySelectedFont);
          }
          else
          {
            TextRenderer.drawTextStyled(paramGraphics, this.letters[i], 18 + i * 10, 30, 20, 0, TextRenderer.secondaryFont);
          }
        }
        else if (i == 14)
        {
          // Once the selection passes 'o', it stays in the last slot and the strip shifts. For
          // countryIndex 20 ('u'), slots show letters 6 to 20.
          TextRenderer.drawTextStyled(paramGraphics, this.letters[(i + (this.countryIndex - 14))], 18 + i * 10, 30, 20, 0, TextRenderer.secondarySelectedFont);
        }
        else
        {
          TextRenderer.drawTextStyled(paramGraphics, this.letters[(i + (this.countryIndex - 14))], 18 + i * 10, 30, 20, 0, TextRenderer.secondaryFont);
        }
      }

      // Whole row for the current letter, 10 px per entry.
      for (int i = 0; i < this.countries[this.countryIndex].length; i++)
      {
        if (i == this.countryItemIndex)
        {
          TextRenderer.drawTextStyled(paramGraphics, this.countries[this.countryIndex][i], 88, 50 + i * 10, 20, 0, TextRenderer.secondarySelectedFont);
        }
        else
        {
          TextRenderer.drawTextStyled(paramGraphics, this.countries[this.countryIndex][i], 88, 50 + i * 10, 20, 0, TextRenderer.secondaryFont);
        }

      }

      paramGraphics.drawImage(this.pointerImage, 88, 190, 17);
    }
  }

  public final void keyPressed(int paramInt)
  {
    try
    {
      // MIDP game actions: 1 UP, 6 DOWN, 2 LEFT, 5 RIGHT, 8 FIRE.
      int i = getGameAction(paramInt);
      switch (i)
      {
      case 2:
      case 52:
        if (this.screen == 60)
        {
          // Left from 'a' wraps to 'z'. The item index resets because rows differ in length.
          this.countryIndex = (this.countryIndex <= 0 ? this.countryIndex + 25 : this.countryIndex - 1);
          this.countryItemIndex = 0;
        }
        break;
      case 5:
      case 54:
        if (this.screen == 60)
        {
          this.countryIndex = (this.countryIndex >= 25 ? 0 : this.countryIndex + 1);
          this.countryItemIndex = 0;
        }
        break;
      case 8:
      case 53:
        handleSelect();
        break;
      case 1:
      case 50:
        if (this.screen == 2)
        {
          // Up from the first row wraps to the last: 0 + (7 - 1) = 6.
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
          // Text screens stop at their ends instead of wrapping.
          if (this.aboutScroll > 0) this.aboutScroll -= 1;  else
            break;
        }
        else if (this.screen == 11)
        {
          if (this.instructionScroll > 0) this.instructionScroll -= 1;  else
            break;
        }
        else if (this.screen == 28)
        {
          if (this.scorecardScroll > 0) this.scorecardScroll -= 1;  else
            break;
        }
        else if (this.screen == 60) this.countryItemIndex = (this.countryItemIndex <= 0 ? this.countryItemIndex + (this.countries[this.countryIndex].length - 1) : this.countryItemIndex - 1);
        break;
      case 6:
      case 56:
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
          if (this.aboutScroll < 7) this.aboutScroll += 1;  else
            break;
        }
        else if (this.screen == 11)
        {
          if (this.instructionScroll < 4) this.instructionScroll += 1;  else
            break;
        }
        else if (this.screen == 28)
        {
          if (this.scorecardScroll < this.scorecardNames.length - 5) this.scorecardScroll += 1;  else
            break;
        }
        else if (this.screen == 60) this.countryItemIndex = (this.countryItemIndex >= this.countries[this.countryIndex].length - 1 ? 0 : this.countryItemIndex + 1);
        break;
      default:
        // Key -6 matches the left-hand label drawn on screens 14 and 29 ("Continue", "Yes"), and
        // -7 the right-hand one ("Back", "No").
        if ((paramInt == -6) && (this.screen == 14))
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
        else if ((paramInt == -7) && (this.screen == 14))
        {
          this.screen = 2;
        }
        else if ((paramInt == -6) && (this.screen == 29))
        {
          // Marks the entry as a submission, so the country step opens the submit form afterwards.
          this.game.playerForm.submitRequested = true;
          this.game.display.setCurrent(this.game.playerForm);
        }
        else if ((paramInt == -7) && (this.screen == 29))
        {
          // The score is stored locally only if it beats at least one of the five top scores.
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
        else if (paramInt == -6)
        {
          // On other screens key -6 acts like FIRE.
          handleSelect();
        }
        break;
      }
    }
    catch (Exception localException)
    {
    }
  }

  // One fetch at a time; its reply is shown only while the info screen, 14, still waits for it.
  private synchronized void fetchGlobalScores()
  {
    InputStream localInputStream = null;
    HttpConnection localHttpConnection = null;
    try
    {
      this.responseText = "";

      String str = new StringBuffer().append("http://www.nimbusgames.example/backend/globalhighscore1.asp?game=TaxiRace&name=").append(ScoreSubmitForm.encode(this.game.playerForm.name)).append("&email=").append(ScoreSubmitForm.encode(this.game.playerForm.email)).toString();
      localHttpConnection = (HttpConnection)Connector.open(str);
      localInputStream = localHttpConnection.openInputStream();
      localHttpConnection.getLength();
      localHttpConnection.getResponseCode();

      int i = 0;
      while ((i = localInputStream.read()) != -1)
      {
        // Each byte read becomes one char.
        this.responseText = new StringBuffer().append(this.responseText).append((char)i).toString();
      }
      if (this.screen == 14)
      {
        parseScores();
      }
    }
    catch (Exception localException)
    {
      // Any failure in connecting or reading returns to the main menu.
      if (this.screen == 14)
      {
        this.screen = 2;
      }
      localException.printStackTrace();
    }
    finally
    {
      try
      {
        if (localInputStream != null) localInputStream.close();
        if (localHttpConnection != null) localHttpConnection.close();
      }
      catch (IOException localIOException)
      {
      }
    }
  }

  // The reply holds "~~"-terminated entries and ends with '{' followed by the entry count.
  private void parseScores()
  {
    try
    {
      // Count is the text after the first '{'. For "ann 50~~bob 40~~{2" it is 2, giving entries
      // "ann 50" and "bob 40".
      this.scoreCount = Integer.parseInt(this.responseText.substring(this.responseText.indexOf('{') + 1, this.responseText.length()));

      this.scorecardNames = new String[this.scoreCount];

      int i = 0;
      while (this.responseText.indexOf("~~") != -1)
      {
        this.scorecardNames[i] = this.responseText.substring(0, this.responseText.indexOf("~~"));

        this.responseText = this.responseText.substring(this.responseText.indexOf("~~") + 2);
        // i stops at the last slot, so entries beyond the count overwrite that slot instead of
        // overrunning the array.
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
        this.game.display.setCurrent(this.game.menu);
      }
      else
      {
        this.screen = 2;
      }
    }
    catch (Exception localException)
    {
      // A reply without a valid count returns to the main menu.
      this.screen = 2;
      localException.printStackTrace();
    }
  }

  private void handleSelect()
  {
    switch (this.screen)
    {
    case 1:
      this.screen = 2;
      break;
    case 2:
      // Rows map to 10 Start, 11 Instructions, 12 Sound, 13 Top Score, 14 Global Scorecard, 15
      // About, 16 Exit. Start also resets menuIndex for the instructions screen.
      this.screen = (this.menuIndex + 10);
      if (this.screen != 10) break;
      this.menuIndex = 0; break;
    case 3:
      // Rows map to 20 Continue, 21 New Game, 22 Main menu, 23 Exit.
      this.screen = (this.menuIndex + 20);
      break;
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
    case 31:
      try
      {
        if (this.soundOff == 0)
        {
          this.music.stop();
        }
      }
      catch (Exception localException)
      {
      }
      // A fresh race: score zeroed and resumePending cleared, so the next visit to screen 10 shows
      // instructions rather than resuming.
      this.passengers = 0;
      this.game.gameCanvas.score = 0;
      this.game.gameCanvas.resetRace();
      this.game.gameCanvas.loadImages();
      this.game.runner.mode = 1;
      this.game.gameCanvas.resumePending = false;
      this.game.display.setCurrent(this.game.gameCanvas);
      break;
    case 60:
      // Country is taken from the current letter's row and the highlighted item.
      this.game.playerForm.country = this.countries[this.countryIndex][this.countryItemIndex];

      this.game.playerForm.storeScore();

      // Saved as "name::email::country::", each field followed by "::".
      this.game.records.playerInfo = new StringBuffer().append(this.game.playerForm.name).append("::").append(this.game.playerForm.email).append("::").append(this.game.playerForm.country).append("::").toString();

      this.game.records.save();

      // submitRequested is set only by "Yes" on screen 29; otherwise the country step just returns
      // to the main menu.
      if (this.game.playerForm.submitRequested)
      {
        this.game.runner.mode = 3;

        this.game.submitForm.showResults(this.game.playerForm.score, this.game.playerForm.name);
        this.game.display.setCurrent(this.game.submitForm);
      }
      else
      {
        this.screen = 2;
      }
    }
  }

  public final void resumeMusic()
  {
    try
    {
      // Music is not restarted on the splash, instructions, screen 30, submit prompt, mode choice
      // or country picker.
      if ((this.soundOff == 0) && (this.screen != 0) && (this.screen != 60) && (this.screen != 29) && (this.screen != 31) && (this.screen != 10) && (this.screen != 30))
      {
        this.music.start();
      }
    }
    catch (Exception localException)
    {
    }

    repaint();
  }
}
