/*
 * Covers what follows a race: keeping a score in the local top five, the player form and country
 * picker, submitting online, showing and scrolling the scorecard, and the failure and cancel
 * paths. Setup starts a local HTTP server and points the JVM's HTTP proxy at it, so the game's
 * requests reach a server the test controls. answer swaps in a server that records each request's
 * query. Soft-key codes go straight to the menu: on screens 29 and 14, -6 goes ahead and -7
 * declines.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ScoreTest
{
  private TaxiRace game;
  private MenuCanvas menu;
  private HttpServer server;

  @Before
  public void start() throws Exception
  {
    // The game's URLs stay as they are; the JVM's proxy settings lead them to the stand-in.
    this.server = ScoreServer.start(0);
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", "" + this.server.getAddress().getPort());
    this.game = Phone.start();
    this.menu = this.game.menu;
    Phone.waitFor(() -> this.menu.screen == 1);
    key(Canvas.FIRE);
  }

  @After
  public void stop()
  {
    this.game.destroyApp(true);
    this.server.stop(0);
  }

  private void key(int gameAction)
  {
    this.menu.keyPressed(this.menu.getKeyCode(gameAction));
  }

  /** Leads the game's requests to a server that keeps the last query, decoded, and answers this reply. */
  private Map<String, String> answer(String reply) throws Exception
  {
    Map<String, String> query = new HashMap<String, String>();
    // The running server is stopped and replaced so the new handler can fill the returned map; the
    // proxy port then follows the new server.
    this.server.stop(0);
    this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    this.server.createContext("/", exchange -> {
      for (String pair : exchange.getRequestURI().getRawQuery().split("&"))
      {
        // Each name=value pair of the raw query is URL-decoded as UTF-8, so the map holds the
        // values as the game meant to send them.
        query.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
      }
      exchange.sendResponseHeaders(200, reply.length());
      exchange.getResponseBody().write(reply.getBytes());
      exchange.close();
    });
    this.server.start();
    System.setProperty("http.proxyPort", "" + this.server.getAddress().getPort());
    return query;
  }

  /** After a race with this score: Yes, the player's details, FIRE on the country picker. */
  private void enterDetails(int score, String name, String email) throws InterruptedException
  {
    this.game.gameCanvas.score = score;
    this.menu.screen = 29;
    // Screen 29 is the submit prompt; -6 answers Yes and brings up the player form.
    this.menu.keyPressed(-6);
    Phone.settle(this.game);
    assertSame(this.game.playerForm, this.game.display.getCurrent());
    ((TextField) this.game.playerForm.get(0)).setString(name);
    ((TextField) this.game.playerForm.get(1)).setString(email);
    // OK on the form moves the menu to the country picker, screen 60; FIRE there accepts the
    // highlighted country and opens the submit form.
    Phone.command(this.game, "OK");
    assertEquals(60, this.menu.screen);
    key(Canvas.FIRE);
    Phone.settle(this.game);
    assertSame(this.game.submitForm, this.game.display.getCurrent());
  }

  private void submit(int score, String name, String email) throws InterruptedException
  {
    enterDetails(score, name, email);
    Phone.command(this.game, "OK");
    // The submission finishes asynchronously, so the test waits for the runner to be back in mode
    // 0 and the menu on screen 2.
    Phone.waitFor(() -> this.game.runner.mode == 0 && this.menu.screen == 2);
  }

  @Test
  public void noStoresAScoreThatBeatsOneOfTheTopFiveBestFirst()
  {
    this.game.records.topScores = new int[] { 500, 400, 300, 200, 100 };
    int[] scores = { 350, 50, 900 };
    for (int i = 0; i < scores.length; i++)
    {
      this.game.gameCanvas.score = scores[i];
      this.menu.screen = 29;
      // -7 declines submitting and stores the score locally. 350 lands third; 50 beats none and is
      // dropped; 900 goes first, pushing 100 and then 200 off the end.
      this.menu.keyPressed(-7);
      assertEquals(2, this.menu.screen);
    }
    assertArrayEquals(new int[] { 900, 500, 400, 350, 300 }, this.game.records.topScores);
    // A fresh Records read from the store shows the list was saved, not only changed in memory.
    assertArrayEquals(new int[] { 900, 500, 400, 350, 300 }, new Records().topScores);
  }

  @Test
  public void submittedScoresComeBackOnTheGlobalScorecardBestFirst() throws InterruptedException
  {
    submit(500, "ann", "ann@example.com");
    // The saved details take the country the picker shows first, and the submitted score has also
    // entered the local top five.
    assertEquals("ann::ann@example.com::Algeria::", this.game.records.playerInfo);
    assertEquals(500, this.game.records.topScores[0]);
    submit(900, "bob", "bob@example.com");

    // Four Downs and FIRE open main menu row 4, screen 14. -6 there fetches the scorecard, which
    // arrives as screen 28 with ten rows, best first.
    for (int i = 0; i < 4; i++)
    {
      key(Canvas.DOWN);
    }
    key(Canvas.FIRE);
    assertEquals(14, this.menu.screen);
    this.menu.keyPressed(-6);
    Phone.waitFor(() -> this.menu.screen == 28);
    assertEquals("bob 900", this.menu.scorecardNames[0]);
    assertEquals("ann 500", this.menu.scorecardNames[1]);
    assertEquals(10, this.menu.scorecardNames.length);
    // With ten rows, seven Downs stop at scroll 5 and seven Ups return to 0, so both ends hold.
    for (int i = 0; i < 7; i++)
    {
      key(Canvas.DOWN);
    }
    assertEquals(5, this.menu.scorecardScroll);
    for (int i = 0; i < 7; i++)
    {
      key(Canvas.UP);
    }
    assertEquals(0, this.menu.scorecardScroll);
    key(Canvas.FIRE);
    assertEquals(2, this.menu.screen);
  }

  @Test
  public void aFailedSubmissionShowsConnectionFailedAndTryAgainSendsAgain() throws Exception
  {
    // The port is kept so a server can come back on it after the first attempt fails.
    int port = this.server.getAddress().getPort();
    this.server.stop(0);
    enterDetails(700, "cy", "cy@example.com");
    Phone.command(this.game, "OK");
    Phone.waitFor(() -> this.game.submitForm.size() == 1 && ((StringItem) this.game.submitForm.get(0)).getText().startsWith("Connection Failed"));

    this.server = ScoreServer.start(port);
    // Try Again resends to the server now listening again, and the fetched scorecard starts with
    // the retried score.
    Phone.command(this.game, "Try Again");
    Phone.waitFor(() -> this.game.runner.mode == 0 && this.menu.screen == 2);
    this.menu.screen = 14;
    this.menu.keyPressed(-6);
    Phone.waitFor(() -> this.menu.screen == 28);
    assertEquals("cy 700", this.menu.scorecardNames[0]);
  }

  @Test
  public void theSubmissionSendsDetailsWithSpacesAndReservedCharactersIntact() throws Exception
  {
    Map<String, String> query = answer("OK");
    // On the picker: c, then up past "other" to "Czech Republic", where the next visit starts.
    this.menu.screen = 60;
    key(Canvas.RIGHT);
    key(Canvas.RIGHT);
    key(Canvas.UP);
    key(Canvas.UP);
    submit(600, "ann & co", "a+b=c@example.com");
    // Spaces in the name arrive as underscores, while the &, + and = in both fields survive
    // encoding intact.
    assertEquals("ann_&_co", query.get("name"));
    assertEquals("a+b=c@example.com", query.get("email"));
    assertEquals("Czech Republic", query.get("country"));
    assertEquals("600", query.get("score"));
  }

  @Test
  public void aScorecardOfFewerThanTenRowsShowsAndScrollsAndItsFetchSendsTheDetailsIntact() throws Exception
  {
    // A two-row reply; the fetch's query must carry the form's name and email unchanged.
    Map<String, String> query = answer("ann 500~~bob 300~~{2");
    this.game.playerForm.name = "ann & co";
    this.game.playerForm.email = "a+b=c@example.com";
    this.menu.screen = 14;
    this.menu.keyPressed(-6);
    Phone.waitFor(() -> this.menu.screen == 28);
    assertEquals("ann & co", query.get("name"));
    assertEquals("a+b=c@example.com", query.get("email"));
    // Six paints and Downs leave the scroll at 0, because two rows need no scrolling.
    for (int i = 0; i < 6; i++)
    {
      this.menu.paint(Image.createImage(176, 220).getGraphics());
      key(Canvas.DOWN);
    }
    assertEquals(0, this.menu.scorecardScroll);
    key(Canvas.FIRE);
    assertEquals(2, this.menu.screen);
  }

  @Test(timeout = 10000)
  public void keysGoOnWhileTheScorecardWaitsAndALateReplyLeavesTheScreenAsItIs() throws Exception
  {
    // A bare socket with a backlog of 1 takes the request but answers only when the test chooses,
    // so keys can be pressed while the fetch waits.
    try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
    {
      System.setProperty("http.proxyPort", "" + slow.getLocalPort());
      this.menu.screen = 14;
      this.menu.keyPressed(-6);
      // The fetch doesn't block keys: the screen stays 14 until a reply, and -7 and then the
      // Instructions row still work.
      assertEquals(14, this.menu.screen);
      this.menu.keyPressed(-7);
      assertEquals(2, this.menu.screen);
      key(Canvas.DOWN);
      key(Canvas.FIRE);
      assertEquals(11, this.menu.screen);
      try (Socket request = slow.accept())
      {
        BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream()));
        // The request headers are read up to the blank line before a minimal HTTP/1.0 reply is
        // written.
        while (!in.readLine().isEmpty())
        {
        }
        request.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nsolo 100~~{1".getBytes());
      }
      // Half a second lets the late reply arrive; it must not pull the menu from Instructions,
      // screen 11, to the scorecard.
      Thread.sleep(500);
      assertEquals(11, this.menu.screen);
    }
  }

  @Test
  public void cancelAndAnUnreachableScorecardReturnToTheMainMenu() throws InterruptedException
  {
    enterDetails(700, "cy", "cy@example.com");
    // Cancel on the submit form returns to the main menu with the runner back in mode 0.
    Phone.command(this.game, "Cancel");
    assertEquals(2, this.menu.screen);
    assertEquals(0, this.game.runner.mode);

    this.menu.screen = 14;
    this.menu.keyPressed(-7);
    assertEquals(2, this.menu.screen);
    // With the server stopped, the scorecard fetch fails and the menu falls back to screen 2.
    this.server.stop(0);
    this.menu.screen = 14;
    this.menu.keyPressed(-6);
    Phone.waitFor(() -> this.menu.screen == 2);
  }

  @Test
  public void theCountryPickerWrapsLettersAndRows()
  {
    this.menu.screen = 60;
    // Left from the first letter wraps to index 25, the last of 26, and Up from the first row
    // wraps to row 6.
    key(Canvas.LEFT);
    assertEquals(25, this.menu.countryIndex);
    key(Canvas.RIGHT);
    assertEquals(0, this.menu.countryIndex);
    key(Canvas.UP);
    assertEquals(6, this.menu.countryItemIndex);
    key(Canvas.DOWN);
    assertEquals(0, this.menu.countryItemIndex);
  }
}
