/*
 * Stand-in for the game's score server (www.nimbusgames.example), which can't be reached here.
 * Start it with `java stubs/ScoreServer.java PORT` and the game with -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT: the game's URLs stay as they are and this answers them by their path.
 * /backend/scoresubmission.asp keeps each submitted name, score, email and country while it runs;
 * /backend/globalhighscore1.asp answers the ten best kept scores, best first, as "NAME SCORE~~"
 * entries then "{10", with placeholder rows where fewer than ten are kept.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer
{
  /** Kept entries, best score first: name, score, email, country. */
  private final List<String[]> scores = new ArrayList<String[]>();

  public static void main(String[] args) throws IOException
  {
    start(Integer.parseInt(args[0]));
    System.out.println("score server on port " + args[0]);
  }

  public static HttpServer start(int port) throws IOException
  {
    final ScoreServer store = new ScoreServer();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/backend/scoresubmission.asp", exchange -> {
      Map<String, String> query = query(exchange);
      store.add(new String[] { query.get("name"), query.get("score"), query.get("email"), query.get("country") });
      reply(exchange, "OK");
    });
    server.createContext("/backend/globalhighscore1.asp", exchange -> reply(exchange, store.top10()));
    server.start();
    return server;
  }

  private synchronized void add(String[] entry)
  {
    int score = Integer.parseInt(entry[1]);
    int i = 0;
    while (i < this.scores.size() && Integer.parseInt(this.scores.get(i)[1]) >= score)
    {
      i++;
    }
    this.scores.add(i, entry);
  }

  private synchronized String top10()
  {
    StringBuilder reply = new StringBuilder();
    for (int i = 0; i < 10; i++)
    {
      reply.append(i < this.scores.size() ? this.scores.get(i)[0] + " " + this.scores.get(i)[1] : "--- 0").append("~~");
    }
    return reply.append("{10").toString();
  }

  private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException
  {
    Map<String, String> query = new HashMap<String, String>();
    String raw = exchange.getRequestURI().getRawQuery();
    for (String pair : (raw == null ? "" : raw).split("&"))
    {
      int eq = pair.indexOf('=');
      if (eq > 0)
      {
        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return query;
  }

  private static void reply(HttpExchange exchange, String body) throws IOException
  {
    byte[] bytes = body.getBytes("UTF-8");
    exchange.sendResponseHeaders(200, bytes.length);
    OutputStream out = exchange.getResponseBody();
    out.write(bytes);
    out.close();
  }
}
