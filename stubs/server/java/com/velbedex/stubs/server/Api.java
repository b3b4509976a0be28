// Stands in for the request handlers of the app's backend, which can't be had: one handler per
// request path the app calls, each answering from the in-memory state and the request.
package com.velbedex.stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.velbedex.stubs.server.Store.Code;
import com.velbedex.stubs.server.Store.Comment;
import com.velbedex.stubs.server.Store.Feed;
import com.velbedex.stubs.server.Store.Msg;
import com.velbedex.stubs.server.Store.User;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import static com.velbedex.stubs.server.Json.m;
import static com.velbedex.stubs.server.Json.str;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

final class Api {
  static final int PAGE = 10, LIST = 20;

  interface Handler {
    /** A Map is sent as JSON, a String as an HTML page. */
    Object handle(Req r);
  }

  /**
   * One request's parameters, from wherever the app may put them: the query (the last of a
   * repeated key wins), a urlencoded or multipart body (gzipped or not), request headers,
   * and the Cookie.
   */
  static final class Req {
    final String path;
    final Headers h;
    final Map<String, String> query = new HashMap<>(), form = new HashMap<>(), cookie = new HashMap<>();
    byte[] file;

    Req(HttpExchange ex) throws IOException {
      path = ex.getRequestURI().getPath();
      h = ex.getRequestHeaders();
      decode(ex.getRequestURI().getRawQuery(), query);
      byte[] body = readAll(ex.getRequestBody());
      if ("gzip".equalsIgnoreCase(h.getFirst("Content-Encoding")) && body.length > 0) {
        body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
      }
      String text = new String(body, ISO_8859_1), ct = str(h.getFirst("Content-Type"));
      if (ct.toLowerCase().startsWith("multipart/") || text.contains("Content-Disposition: form-data")) {
        multipart(body, text, ct);
      } else {
        decode(new String(body, UTF_8).trim(), form);
      }
      for (String c : str(h.getFirst("Cookie")).split(";")) {
        int e = c.indexOf('=');
        if (e > 0) cookie.put(c.substring(0, e).trim(), c.substring(e + 1).trim());
      }
    }

    /**
     * The app's uploads declare one boundary and use another, with URL-encoded text field
     * values. So the file runs from the blank line after the file
     * part's headers to the declared boundary if the body has it, else to the last CRLF "--".
     */
    private void multipart(byte[] body, String text, String ct) {
      Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
      String boundary = bm.find() && text.contains("--" + bm.group(1)) ? "\r\n--" + bm.group(1) : null;
      int fn = text.indexOf("filename=");
      Matcher f = Pattern.compile("Content-Disposition: form-data; name=\"([^\"]*)\"\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n",
          Pattern.DOTALL).matcher(fn < 0 ? text : text.substring(0, fn));
      while (f.find()) {
        String v = new String(f.group(2).getBytes(ISO_8859_1), UTF_8);
        form.put(f.group(1), boundary != null ? v : dec(v));
      }
      int start = fn < 0 ? -1 : text.indexOf("\r\n\r\n", fn);
      if (start < 0) return;
      int end = boundary != null ? text.indexOf(boundary, start + 4) : text.lastIndexOf("\r\n--");
      file = Arrays.copyOfRange(body, start + 4, end < start + 4 ? body.length : end);
    }

    static void decode(String raw, Map<String, String> into) {
      for (String kv : raw == null ? new String[0] : raw.split("&")) {
        int e = kv.indexOf('=');
        if (e != 0 && !kv.isEmpty()) into.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
      }
    }

    static String dec(String s) {
      try {
        return URLDecoder.decode(s, "UTF-8");
      } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
        return s;
      }
    }

    /** The named parameter from the query, the body, or a request header (UTF-8 or %-encoded), in that order. */
    String p(String k) {
      if (query.containsKey(k)) return query.get(k);
      if (form.containsKey(k)) return form.get(k);
      String v = h.getFirst(k);
      if (v == null) return null;
      String u = new String(v.getBytes(ISO_8859_1), UTF_8);
      v = u.contains("\uFFFD") ? v : u;
      return v.matches("[\\w.~*+%-]*%[0-9A-Fa-f]{2}[\\w.~*+%-]*") ? dec(v) : v;
    }

    /** The parameter trimmed, "" when absent or "null". */
    String s(String k) {
      String v = p(k);
      return v == null || "null".equals(v) ? "" : v.trim();
    }

    long n(String k, long absent) {
      try {
        return s(k).isEmpty() ? absent : Math.max(0, Long.parseLong(s(k)));
      } catch (NumberFormatException e) {
        return absent;
      }
    }
  }

  private final Store st;
  private final Map<String, Handler> routes = new HashMap<>();
  private final Map<String, String> wxTokens = new java.util.concurrent.ConcurrentHashMap<>();
  private final List<Object> dnsInfo;
  private final String versionKey;

  /** dnsInfo: the HTTP-DNS list that the config hands out, or null to turn HTTP-DNS off. */
  Api(Store st, List<Object> dnsInfo, String versionKey) {
    this.st = st;
    this.dnsInfo = dnsInfo;
    this.versionKey = versionKey;
    String n = "/biz_nyg/nyg/";
    routes.put("/report/getConfig", this::config);
    routes.put(n + "report/getChlInfo", r -> ok("version", st.config.get("channelVersion"), "channelInfo", st.channels));
    routes.put(n + "report/pushIDReport", this::pushId);
    routes.put(n + "getFeedTimeLine", this::timeline);
    routes.put(n + "getFollowFeedTimeLine", this::followTimeline);
    routes.put(n + "getRankFeedTimeLine", this::rank);
    routes.put(n + "getFeedIdsContent", this::detail);
    routes.put("/api/getFeedIdsContent", this::detail);
    routes.put(n + "praise", this::praise);
    routes.put(n + "getFeedPraiseList", this::praiseList);
    routes.put(n + "feed/deleteUserFeed", this::delete);
    routes.put(n + "feed/publishFeed", this::publish);
    routes.put(n + "feed/getUserPublishFeedTimeLine", this::userPosts);
    routes.put(n + "getUserPraiseFeedList", this::userPraised);
    routes.put(n + "comment/getReplyOfCommentList", this::comments);
    routes.put(n + "comment/getReplyOfReplyList", this::replies);
    routes.put(n + "comment/publishReplyOfComment", this::pubComment);
    routes.put(n + "comment/publishReplyOfReply", this::pubComment);
    routes.put(n + "praiseComment", this::praiseComment);
    routes.put(n + "utils/uploadImgFile", r -> upload(r, false));
    routes.put("/utils/uploadVideoFile", r -> upload(r, true));
    routes.put(n + "user/sendVerifyCode", this::sendCode);
    routes.put(n + "user/verifyCode", this::verifyCode);
    routes.put(n + "user/getWxLogin", this::wxLogin);
    routes.put("/sns/userinfo", this::wxUserInfo);
    routes.put(n + "user/getUserInfoFromOpenid", this::byOpenid);
    routes.put(n + "user/getUserLoginInfo", this::firstLogin);
    routes.put(n + "user/getUserInfo", r -> st.users.containsKey(uid(r, "uid"))
        ? ok("user_info", st.userRow(uid(r, "uid"))) : fail("-1", "no such user"));
    routes.put(n + "user/updateUserHeadImg", this::updateUser);
    routes.put(n + "getUserDetail", this::userDetail);
    routes.put(n + "follow", r -> follow(r, true));
    routes.put(n + "unfollow", r -> follow(r, false));
    routes.put(n + "getFollowUserList", this::followList);
    routes.put("/biz/app/comment/getRepliedList", this::messages);
    routes.put("/biz/app/comment/getUserPublishedComment", this::myComments);
    String[][] pages = {{n + "feedback", "意见反馈"}, {n + "task", "任务"}, {n + "reportH5", "举报"}, {"/app/privacy.html", "隐私政策"},
        {"/privacy.html", "隐私政策"}, {"/app/contract.html", "用户协议"}, {"/app/feed.html", ""}};
    for (String[] pg : pages) {
      routes.put(pg[0], r -> {
        Feed f = st.feeds.get(r.s("feedId"));
        String t = !pg[1].isEmpty() ? pg[1] : f == null || f.deleted ? "404" : f.title.replace("&", "&amp;").replace("<", "&lt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><p>" + t
            + (pg[1].isEmpty() ? "" : " (test backend)") + "</p></body></html>";
      });
    }
  }

  static byte[] readAll(java.io.InputStream in) throws IOException {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    return out.toByteArray();
  }

  Handler route(String path) {
    return routes.get(path);
  }

  // ---------------------------------------------------------------- helpers

  static Map<String, Object> ok(Object... kv) {
    return fail("0", "", kv);
  }

  static Map<String, Object> fail(String ret, String msg, Object... kv) {
    Map<String, Object> r = m("ret", ret, "errmsg", msg);
    r.putAll(m(kv));
    return r;
  }

  /** The first non-empty of the named parameters, else the user whose openid is in the Cookie. */
  private String uid(Req r, String... keys) {
    for (String k : keys) if (!r.s(k).isEmpty()) return r.s(k);
    return str(st.uidByOpenid.get(str(r.cookie.get("openid"))));
  }

  /** At most n items after the cursor item (from the start when there is no cursor). */
  private static <T> List<T> after(List<T> l, String cursor, Predicate<T> isCursor, int n) {
    int from = cursor.isEmpty() ? 0 : l.size();
    for (int k = 0; k < l.size() && !cursor.isEmpty(); k++) if (isCursor.test(l.get(k))) from = k + 1;
    return new ArrayList<>(l.subList(from, Math.min(l.size(), from + n)));
  }

  private static <T> List<T> pageNo(List<T> l, long p, int n) {
    int from = (int) Math.min(l.size(), p * n);
    return new ArrayList<>(l.subList(from, Math.min(l.size(), from + n)));
  }

  private List<Object> feedList(List<Feed> l) {
    List<Object> out = new ArrayList<>();
    for (Feed f : l) out.add(st.feedJson(f));
    return out;
  }

  /** A page of the posts older than lastId, in a newest-first list. */
  private List<Feed> olderThan(List<Feed> l, String lastId) {
    Feed c = st.feeds.get(lastId);
    if (c != null) l.removeIf(f -> f.ts > c.ts || f.ts == c.ts && f.seq >= c.seq);
    return lastId.isEmpty() || c != null ? pageNo(l, 0, PAGE) : new ArrayList<>();
  }

  private User user(Req r, String... keys) {
    return st.users.get(uid(r, keys));
  }

  // ---------------------------------------------------------------- config

  private Object config(Req r) {
    Map<String, Object> d = new LinkedHashMap<>(st.config);
    if (d.containsKey("version")) d.put(versionKey, d.remove("version"));
    d.put("isUserIp", dnsInfo == null ? "0" : "1");
    if (dnsInfo != null) d.put("dnsInfo", dnsInfo);
    return ok("data", Json.write(d));
  }

  private Object pushId(Req r) {
    if (r.s("clientid").isEmpty()) return fail("-1", "missing clientid");
    st.pushIds.put(uid(r, "user"), r.s("clientid"));
    return ok();
  }

  // ---------------------------------------------------------------- posts

  private Object timeline(Req r) {
    String ch = r.s("channel");
    List<Feed> l = st.liveFeeds();
    if (!ch.isEmpty() && !"tl_hot".equals(ch)) l.removeIf(f -> !ch.equals(f.channel));
    return ok("feedTimeLine", feedList(olderThan(l, "1".equals(r.s("forward")) ? r.s("lastId") : "")));
  }

  private Object followTimeline(Req r) {
    User u = user(r, "user");
    List<Feed> l = st.liveFeeds();
    l.removeIf(f -> u == null || !u.follows.contains(f.uid));
    return ok("feedTimeLine", feedList(pageNo(l, r.n("p", 0), PAGE)));
  }

  private Object rank(Req r) {
    List<Feed> byPraise = st.liveFeeds(), byComments = st.liveFeeds();
    byPraise.sort((a, b) -> b.praisers.size() - a.praisers.size());
    byComments.sort((a, b) -> b.comments - a.comments);
    return ok("feedTimeLine", Arrays.asList(m("name", "点赞榜", "value", feedList(pageNo(byPraise, 0, PAGE))),
        m("name", "评论榜", "value", feedList(pageNo(byComments, 0, PAGE)))));
  }

  private Object detail(Req r) {
    List<Feed> l = new ArrayList<>();
    for (String id : r.s("feed_id").split(",")) {
      Feed f = st.feeds.get(id.trim());
      if (f != null && !f.deleted) l.add(f);
    }
    return l.isEmpty() ? fail("-1", "no such post", "data", l) : ok("data", feedList(l));
  }

  private Object praise(Req r) {
    Feed f = st.feeds.get(r.s("feed_id"));
    if (f == null || f.deleted) return fail("-1", "no such post");
    if (user(r, "uid") == null) return fail("-1", "login required");
    boolean changed = st.praiseFeed(f, uid(r, "uid"), r.p("op") == null);
    return fail(changed ? "0" : "1", "", "praiseCount", str(f.praisers.size()));
  }

  private Object praiseList(Req r) {
    Feed f = st.feeds.get(r.s("feed_id"));
    if (f == null) return fail("-1", "no such post", "list", Collections.emptyList());
    List<String> ps = new ArrayList<>(f.praisers);
    Collections.reverse(ps);
    List<Object> rows = new ArrayList<>();
    for (String u : after(ps, r.s("last_uid"), r.s("last_uid")::equals, LIST)) rows.add(st.userRow(u));
    return ok("page_count", (long) LIST, "comment_count", (long) f.comments, "list", rows);
  }

  private Object delete(Req r) {
    Feed f = st.feeds.get(r.s("fid"));
    if (f == null || f.deleted) return fail("-1", "no such post");
    if (!f.uid.equals(uid(r, "user", "uid"))) return fail("-2", "only the author may delete a post");
    f.deleted = true;
    return ok();
  }

  private Object publish(Req r) {
    String uid = uid(r, "uid"), raw = r.s("feed_content");
    if (!st.users.containsKey(uid)) return m("ret", -2L, "errmsg", "login required");
    Map<String, Object> c = Json.obj(raw);
    if (c == null || str(c.get("title")).trim().isEmpty() && Store.list(c.get("content")).isEmpty()) {
      return m("ret", -1L, "errmsg", "feed_content must be a JSON object with a title or content");
    }
    Feed f = st.publish(uid, str(c.get("title")), Store.list(c.get("content")), raw, st.now(), null);
    f.prescription = str(c.getOrDefault("prescription", "3"));
    return m("ret", 0L, "errmsg", "", "feedId", f.id, "data", m("id", f.id, "time", f.ts, "cid", f.cid));
  }

  private Object userPosts(Req r) {
    String uid = uid(r, "user");
    List<Feed> l = st.liveFeeds();
    l.removeIf(f -> !f.uid.equals(uid));
    return ok("feedTimeLine", feedList(pageNo(l, r.n("p", 0), PAGE)));
  }

  private Object userPraised(Req r) {
    User u = user(r, "user");
    List<Feed> l = new ArrayList<>();
    for (String id : u == null ? Collections.<String>emptySet() : u.praised) {
      if (!st.feeds.get(id).deleted) l.add(0, st.feeds.get(id));
    }
    return ok("feedTimeLine", feedList(after(l, r.s("last_fid"), f -> f.id.equals(r.s("last_fid")), PAGE)));
  }

  // ---------------------------------------------------------------- comments

  private Feed thread(String cid) {
    return st.feedByCid.getOrDefault(cid, st.feeds.get(cid));
  }

  private Object comments(Req r) {
    Feed f = thread(r.s("cid"));
    if (f == null) return fail("-1", "no such thread", "data", Collections.emptyList());
    List<Comment> l = new ArrayList<>();
    for (Comment c : st.comments.values()) if (c.feedId.equals(f.id) && c.root.isEmpty()) l.add(0, c);
    List<Object> data = new ArrayList<>();
    for (Comment c : after(l, r.s("last_rid"), c -> c.id.equals(r.s("last_rid")), LIST)) data.add(st.commentJson(c, true));
    return ok("page_max_count", (long) LIST, "comment_count", (long) f.comments, "data", data);
  }

  private Object replies(Req r) {
    Comment root = st.comments.get(r.s("rid"));
    if (root != null && !root.root.isEmpty()) root = st.comments.get(root.root);
    if (root == null) return fail("-1", "no such comment", "data", Collections.emptyList());
    List<Object> data = new ArrayList<>();
    for (String id : after(root.replies, r.s("last_rid"), r.s("last_rid")::equals, LIST)) {
      data.add(st.commentJson(st.comments.get(id), false));
    }
    return ok("page_max_count", (long) LIST, "comment_count", (long) root.replies.size(), "data", data);
  }

  private Object pubComment(Req r) {
    String uid = uid(r, "uid"), raw = r.s("content");
    Feed f = thread(r.s("cid"));
    Comment to = r.path.endsWith("Reply") ? st.comments.get(r.s("rid")) : null;
    Map<String, Object> c = Json.obj(raw);
    String text = c != null ? str(c.get("text")) : raw;
    List<Object> media = c != null ? Store.list(c.get("content")) : new ArrayList<>();
    if (!st.users.containsKey(uid)) return fail("-1", "login required");
    if (f == null || f.deleted || to == null && r.path.endsWith("Reply")) return fail("-1", "no such post or comment");
    if (text.trim().isEmpty() && media.isEmpty()) return fail("-1", "empty comment");
    return ok("rid", st.addComment(f, uid, text, media, to, raw + r.path + r.s("rid"), st.now(), null).id);
  }

  private Object praiseComment(Req r) {
    Comment c = st.comments.get(r.s("rid"));
    if (c == null) return fail("-1", "no such comment");
    if (user(r, "uid") == null) return fail("-1", "login required");
    boolean changed = st.praiseComment(c, uid(r, "uid"), r.p("op") == null);
    return fail(changed ? "0" : "1", "", "praiseCount", str(c.praisers.size()));
  }

  // ---------------------------------------------------------------- uploads

  private Object upload(Req r, boolean video) {
    if (r.file == null || r.file.length == 0) return fail("-1", "no file part");
    String ext = Media.ext(r.file), name = st.nextId("m") + "." + (video && "bin".equals(ext) ? "mp4" : ext), url = st.url(name);
    Store.Blob b = st.putFile(name, r.file);
    boolean gif = "gif".equals(ext);
    Map<String, Object> info = m("domain", st.mediaBase, "file", name, "url", url, "origUrl", url,
        "width", str(b.w), "height", str(b.h), "type", video ? "video" : "picture", "isGif", gif ? "1" : "0",
        "gifHeadImg", gif ? name + ".png" : "", "time", "", "from", "");
    return ok("img", url, "pic_url", url, "video", video ? url : "", "info", info);
  }

  // ---------------------------------------------------------------- login and users

  private Object sendCode(Req r) {
    String phone = r.s("phoneNum");
    Code c = st.codes.computeIfAbsent(phone, k -> new Code());
    long now = System.currentTimeMillis(), ret = !phone.matches("1\\d{10}") ? -4 : c.sends >= 10 ? -3 : 0;
    if (ret == 0) {
      if (c.code == null || now > c.expires) c.code = String.format("%06d", st.rnd.nextInt(1000000));
      c.expires = now + 10 * 60000;
      c.tries = 0;
      c.sends++;
      System.out.println("[stub-server] verify code for " + phone + ": " + c.code);
    }
    return m("ret", ret, "info", ret == 0 ? "" : ret == -4 ? "bad phone number" : "too many codes",
        "interval", 60L, "last_vercode_num", 10L - c.sends);
  }

  private Object verifyCode(Req r) {
    Code c = st.codes.get(r.s("phoneNum"));
    long ret = c == null || c.code == null ? -1 : System.currentTimeMillis() > c.expires ? -4
        : !c.code.equals(r.s("code")) ? (++c.tries >= 5 ? -1 : -5) : 0;
    if (ret != -5 && c != null) c.code = null;
    String token = ret != 0 ? "" : st.phoneTokens.computeIfAbsent(r.s("phoneNum"), k -> st.token("pt"));
    return m("ret", ret, "token", token, "info", ret == 0 ? "" : "wrong or expired code", "interval", 0L,
        "last_try_num", c == null ? 0L : 5L - c.tries);
  }

  private Object wxLogin(Req r) {
    // The openid, unionid and token all derive from the hash of the login code. Each new code
    // therefore yields a new WeChat identity, whereas WeChat keeps one openid per user and app.
    String code = r.s("code"), h = Integer.toHexString(code.hashCode()), token = st.token("at");
    if (code.isEmpty()) return fail("-1", "missing code");
    wxTokens.put(token, h);
    return ok("info", m("base_info", m("access_token", token, "openid", "wx" + h, "refresh_token", "r" + token,
        "expires_in", "7200", "unionid", "un" + h, "scope", "snsapi_userinfo", "errcode", "")));
  }

  /** WeChat's own user-info API, answered for the tokens that getWxLogin issued. */
  private Object wxUserInfo(Req r) {
    String h = wxTokens.get(r.s("access_token"));
    if (h == null || !r.s("openid").equals("wx" + h)) return m("errcode", 40001, "errmsg", "invalid access_token");
    // WeChat's user-info API returns the account's own profile. Here the nickname is built from
    // the code hash, and the avatar and location fields are always empty.
    return m("openid", "wx" + h, "nickname", "微信用户" + h.substring(0, Math.min(4, h.length())), "sex", 1,
        "headimgurl", "", "city", "", "province", "", "country", "", "unionid", "un" + h);
  }

  private String openid(Req r) {
    return r.s("openId").isEmpty() ? str(r.cookie.get("openid")) : r.s("openId");
  }

  private Object byOpenid(Req r) {
    String openid = openid(r), uid = st.uidByOpenid.get(openid);
    if (openid.isEmpty()) return fail("-1", "missing openId");
    if (uid != null) return ok("userId", uid, "userInfo", m("userInfo", st.userJson(uid)));
    return ok("userId", st.pendingUid.computeIfAbsent(openid, k -> st.nextId("u")), "userInfo", "");
  }

  private static void applyProfile(User u, Map<String, Object> info) {
    u.nick = str(info.getOrDefault("nick_name", "")).isEmpty() ? u.nick : str(info.get("nick_name"));
    u.header = str(info.getOrDefault("header", "")).isEmpty() ? u.header : str(info.get("header"));
    u.sex = str(info.getOrDefault("sex", "")).isEmpty() ? u.sex : str(info.get("sex"));
    u.desc = info.get("desc") == null ? u.desc : str(info.get("desc"));
  }

  private Object firstLogin(Req r) {
    String openid = openid(r), asked = r.s("uid");
    for (Map.Entry<String, String> e : st.pendingUid.entrySet()) {
      if (openid.isEmpty() && e.getValue().equals(asked)) openid = e.getKey();
    }
    if (openid.isEmpty()) return fail("-1", "missing openId");
    User u = st.users.get(str(st.uidByOpenid.get(openid)));
    if (u == null) {
      String id = st.pendingUid.remove(openid);
      u = st.newUser(id != null ? id : asked.isEmpty() || st.users.containsKey(asked) ? null : asked, openid);
      u.nick = "用户" + openid.substring(Math.max(0, openid.length() - 4));
      u.sex = "1";
      applyProfile(u, Store.map(Json.obj(r.s("user_info"))));
    }
    return ok("userId", u.id, "userInfo", st.userJson(u.id));
  }

  private Object updateUser(Req r) {
    User u = user(r, "uid");
    Map<String, Object> info = Json.obj(r.s("user_info"));
    if (u == null || info == null) return fail("-1", u == null ? "no such user" : "user_info must be a JSON object");
    applyProfile(u, info);
    return ok();
  }

  private Object userDetail(Req r) {
    String uid = uid(r, "user");
    User u = st.users.getOrDefault(uid, new User());
    boolean known = st.users.containsKey(uid);
    return m("ret", known ? 0L : -1L, "errmsg", known ? "" : "no such user", "userInfo", m("uid", uid, "nick_name", u.nick,
        "header", u.header, "sex", u.sex, "available", known, "desc", u.desc),
        "fansCnt", (long) st.fans(uid).size(), "followCnt", (long) u.follows.size());
  }

  private Object follow(Req r, boolean on) {
    User me = user(r, "uid");
    String target = r.s("follow");
    if (me == null) return fail("-1", "login required");
    if (!st.users.containsKey(target) || target.equals(me.id)) return fail("-1", "no such user to follow");
    if (on) me.follows.add(target); else me.follows.remove(target);
    return ok();
  }

  private Object followList(Req r) {
    String uid = uid(r, "user");
    User u = st.users.getOrDefault(uid, new User());
    List<String> ids = "2".equals(r.s("t")) ? st.fans(uid) : new ArrayList<>(u.follows);
    if ("1".equals(r.s("all"))) return ok("all", "1", "type", r.s("type"), "uid", uid, "usersInfo", ids);
    List<Object> rows = new ArrayList<>();
    for (String id : pageNo(ids, r.n("p", 0), LIST)) rows.add(st.userRow(id));
    return ok("pageCount", (long) LIST, "usersInfo", rows);
  }

  // ---------------------------------------------------------------- messages

  private Object messages(Req r) {
    String uid = uid(r, "uid");
    long before = r.n("time_stamp", Long.MAX_VALUE);
    List<Object> list = new ArrayList<>();
    for (int k = st.msgs.size() - 1; k >= 0 && list.size() < LIST; k--) {
      Msg g = st.msgs.get(k);
      if (g.to.equals(uid) && g.ts < before) {
        list.add(st.msgJson(g.ts, g.type, g.text, st.comments.get(str(g.commentId)), st.comments.get(str(g.repliedId)),
            g.feedId, g.from));
      }
    }
    return ok("count", (long) list.size(), "list", list);
  }

  private Object myComments(Req r) {
    String uid = uid(r, "uid");
    long before = r.n("time_stamp", Long.MAX_VALUE);
    List<Comment> mine = new ArrayList<>();
    for (Comment c : st.comments.values()) if (c.uid.equals(uid) && c.ts < before) mine.add(c);
    mine.sort((a, b) -> Long.compare(b.ts, a.ts));
    List<Object> list = new ArrayList<>();
    for (Comment c : pageNo(mine, 0, LIST)) list.add(st.msgJson(c.ts, "comment", "", c, st.comments.get(c.replyTo), c.feedId, uid));
    return ok("count", (long) list.size(), "list", list);
  }
}
