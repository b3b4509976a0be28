// Stands in for the data layer of the app's backend, which can't be had: users, posts, comments,
// praises, follows, messages, verify codes and files, kept in memory, seeded from one data file,
// and turned into the JSON shapes the app parses.
package com.velbedex.stubs.server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import static com.velbedex.stubs.server.Json.m;
import static com.velbedex.stubs.server.Json.str;

final class Store {
  static final class User {
    String id, nick = "", header = "", sex = "2", desc = "", openid;
    final Set<String> follows = new LinkedHashSet<>(), praised = new LinkedHashSet<>(); // praised: feed ids
  }

  static final class Feed {
    String id, cid, uid, title, channel = "tl_hot", prescription = "3", raw, articleType = "0", articleUrl = "";
    long ts;
    int seq, comments;
    boolean deleted;
    List<Object> content;
    final Set<String> praisers = new LinkedHashSet<>(); // oldest first
  }

  static final class Comment {
    String id, feedId, uid, text, root = "", replyTo = "", raw;
    long ts;
    List<Object> media;
    final List<String> replies = new ArrayList<>(); // on a root comment: all replies under it
    final Set<String> praisers = new LinkedHashSet<>();
  }

  static final class Msg {
    long ts;
    String to, type, from, commentId, repliedId, feedId, text;
  }

  static final class Blob {
    final byte[] data;
    final int w, h;

    Blob(byte[] data, int w, int h) {
      this.data = data;
      this.w = w;
      this.h = h;
    }
  }

  static final class Code {
    String code;
    long expires;
    int sends, tries;
  }

  final String mediaBase;
  final Map<String, Object> config = new LinkedHashMap<>();
  final List<Object> channels = new ArrayList<>();
  final Map<String, User> users = new LinkedHashMap<>();
  final Map<String, String> uidByOpenid = new HashMap<>(), pendingUid = new HashMap<>(); // openid -> uid
  final Map<String, Feed> feeds = new LinkedHashMap<>(), feedByCid = new HashMap<>();
  final Map<String, Comment> comments = new LinkedHashMap<>();
  final List<Msg> msgs = new ArrayList<>();
  final Map<String, Blob> files = new ConcurrentHashMap<>();
  final Map<String, Code> codes = new HashMap<>();
  final Map<String, String> phoneTokens = new HashMap<>(), pushIds = new HashMap<>();
  final SecureRandom rnd = new SecureRandom();
  private long clock;
  private int seq = 1000;

  Store(String mediaBase) {
    this.mediaBase = mediaBase;
  }

  /** Time in ms, strictly increasing, so that it is a unique paging cursor. */
  long now() {
    return clock = Math.max(clock + 1, System.currentTimeMillis());
  }

  String token(String prefix) {
    return prefix + Long.toHexString(rnd.nextLong() >>> 1);
  }

  String nextId(String prefix) {
    return prefix + (++seq);
  }

  private String id(String given, String prefix) {
    if (given == null || given.isEmpty()) return nextId(prefix);
    String d = given.replaceAll("\\D", "");
    if (!d.isEmpty() && d.length() < 9) seq = Math.max(seq, Integer.parseInt(d));
    return given;
  }

  static String time(long ts) {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ts));
  }

  String url(String file) {
    return file.isEmpty() || file.contains("://") ? file : mediaBase + file;
  }

  @SuppressWarnings("unchecked")
  static List<Object> list(Object o) {
    return o instanceof List ? (List<Object>) o : new ArrayList<>();
  }

  @SuppressWarnings("unchecked")
  static Map<String, Object> map(Object o) {
    return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
  }

  // ---------------------------------------------------------------- seed

  void seed(Map<String, Object> seed) throws java.io.IOException {
    config.putAll(map(seed.get("config")));
    for (Object o : list(seed.get("files"))) {
      Map<String, Object> f = map(o);
      List<Object> a = list(f.getOrDefault("png", f.get("gif")));
      List<Integer> cs = new ArrayList<>();
      for (Object c : a.subList(Math.min(2, a.size()), a.size())) cs.add(Integer.parseInt(str(c), 16));
      int w = a.isEmpty() ? 0 : ((Number) a.get(0)).intValue(), h = a.isEmpty() ? 0 : ((Number) a.get(1)).intValue();
      putFile(str(f.get("name")), f.containsKey("base64") ? Base64.getMimeDecoder().decode(str(f.get("base64")))
          : f.containsKey("png") ? Media.png(w, h, cs.get(0)) : Media.gif(w, h, cs));
    }
    Map<String, Object> ch = map(seed.get("channels"));
    config.putIfAbsent("channelVersion", str(ch.get("version")));
    for (Object o : list(ch.get("list"))) {
      Map<String, Object> c = map(o);
      channels.add(m("channelId", c.get("channelId"), "channelName", c.get("channelName"),
          "channelType", c.getOrDefault("channelType", 0L), "channelUrl", c.get("channelUrl"), "group", str(c.get("group")),
          "order", (long) channels.size(), "isNew", false, "isTop", Boolean.TRUE.equals(c.get("isTop"))));
    }
    long base = System.currentTimeMillis(), k = 0;
    for (Object o : list(seed.get("users"))) {
      Map<String, Object> u = map(o);
      User x = newUser(str(u.get("id")), str(u.get("openid")));
      x.nick = str(u.get("nick"));
      x.sex = str(u.getOrDefault("sex", "1"));
      x.desc = str(u.get("desc"));
      x.header = url(str(u.get("header")));
      for (Object f : list(u.get("follows"))) x.follows.add(str(f));
    }
    for (Object o : list(seed.get("posts"))) {
      Map<String, Object> p = map(o);
      List<Object> media = new ArrayList<>();
      for (Object md : list(p.get("media"))) media.add(seedMedia(map(md)));
      Feed f = publish(str(p.get("uid")), str(p.get("title")), media, null,
          base - ((Number) p.get("ageMin")).longValue() * 60000 - k++, str(p.get("id")));
      f.channel = str(p.getOrDefault("channel", f.channel));
      f.articleType = str(p.getOrDefault("article_type", f.articleType));
      f.articleUrl = str(p.get("article_url"));
      for (Object by : list(p.get("praisedBy"))) praiseFeed(f, str(by), true);
    }
    for (Object o : list(seed.get("comments"))) {
      Map<String, Object> c = map(o);
      Comment x = addComment(feeds.get(str(c.get("post"))), str(c.get("uid")), str(c.get("text")), new ArrayList<>(),
          comments.get(str(c.get("replyTo"))), null, base - ((Number) c.get("ageMin")).longValue() * 60000 - k++, str(c.get("id")));
      for (Object by : list(c.get("praisedBy"))) praiseComment(x, str(by), true);
    }
  }

  /** A seed media entry ("file", maybe "type", "head_img", "duration") filled in from the stored file. */
  private Map<String, Object> seedMedia(Map<String, Object> in) {
    String file = str(in.get("file"));
    boolean gif = file.endsWith(".gif");
    Blob b = files.get(str(in.getOrDefault("head_img", file)));
    Map<String, Object> md = m("type", gif ? "gif" : "picture", "head_img", "", "duration", "");
    md.putAll(in);
    md.putAll(m("width", str(b.w), "height", str(b.h), "isGif", gif ? "1" : "0",
        "gifHeadImg", gif ? file + ".png" : "", "time", "", "from", "", "domain", mediaBase));
    return md;
  }

  // ---------------------------------------------------------------- changes

  User newUser(String id, String openid) {
    User u = new User();
    u.id = id(id, "u");
    u.openid = openid;
    users.put(u.id, u);
    if (!openid.isEmpty()) uidByOpenid.put(openid, u.id);
    return u;
  }

  /** Stores bytes under a name; a GIF also gets its first frame as "<name>.png". */
  Blob putFile(String name, byte[] data) {
    java.awt.image.BufferedImage img = Media.read(data);
    Blob b = new Blob(data, img == null ? 0 : img.getWidth(), img == null ? 0 : img.getHeight());
    files.put(name, b);
    if (name.endsWith(".gif") && img != null) files.put(name + ".png", new Blob(Media.encode(img, "png"), b.w, b.h));
    return b;
  }

  /** A new post, or the same one again when the same author sent the same text (a client retry). */
  Feed publish(String uid, String title, List<Object> content, String raw, long ts, String id) {
    for (Feed f : feeds.values()) if (raw != null && raw.equals(f.raw) && uid.equals(f.uid) && !f.deleted) return f;
    Feed f = new Feed();
    f.id = id(id, "f");
    f.seq = seq;
    f.cid = "c" + f.id.replaceAll("\\D", "");
    f.uid = uid;
    f.title = title;
    f.content = content;
    f.raw = raw;
    f.ts = ts;
    feeds.put(f.id, f);
    feedByCid.put(f.cid, f);
    return f;
  }

  boolean praiseFeed(Feed f, String uid, boolean on) {
    User u = users.get(uid);
    boolean changed = on ? f.praisers.add(uid) : f.praisers.remove(uid);
    if (on) u.praised.add(f.id); else u.praised.remove(f.id);
    if (changed && on) message(f.uid, "praise", uid, null, null, f.id, "赞了你的帖子");
    if (!on) msgs.removeIf(g -> "praise".equals(g.type) && uid.equals(g.from) && g.commentId == null && f.id.equals(g.feedId));
    return changed;
  }

  /** A new comment on a post, or a reply to comment "to"; the same one again on a client retry. */
  Comment addComment(Feed f, String uid, String text, List<Object> media, Comment to, String raw, long ts, String id) {
    for (Comment c : comments.values()) if (raw != null && raw.equals(c.raw) && uid.equals(c.uid)) return c;
    Comment c = new Comment();
    c.id = id(id, "r");
    c.feedId = f.id;
    c.uid = uid;
    c.text = text;
    c.media = media;
    c.raw = raw;
    c.ts = ts;
    comments.put(c.id, c);
    f.comments++;
    if (to != null) {
      c.replyTo = to.id;
      c.root = to.root.isEmpty() ? to.id : to.root;
      comments.get(c.root).replies.add(c.id);
    }
    message(to == null ? f.uid : to.uid, "reply", uid, c.id, to == null ? null : to.id, f.id, "");
    return c;
  }

  boolean praiseComment(Comment c, String uid, boolean on) {
    boolean changed = on ? c.praisers.add(uid) : c.praisers.remove(uid);
    if (changed && on) message(c.uid, "praise", uid, c.id, null, c.feedId, "赞了你的评论");
    if (!on) msgs.removeIf(g -> "praise".equals(g.type) && uid.equals(g.from) && c.id.equals(g.commentId));
    return changed;
  }

  private void message(String to, String type, String from, String commentId, String repliedId, String feedId, String text) {
    if (to.equals(from)) return;
    Msg g = new Msg();
    g.ts = now();
    g.to = to;
    g.type = type;
    g.from = from;
    g.commentId = commentId;
    g.repliedId = repliedId;
    g.feedId = feedId;
    g.text = text;
    msgs.add(g);
  }

  /** Live posts, newest first. */
  List<Feed> liveFeeds() {
    List<Feed> l = new ArrayList<>();
    for (Feed f : feeds.values()) if (!f.deleted) l.add(f);
    l.sort((a, b) -> a.ts != b.ts ? Long.compare(b.ts, a.ts) : b.seq - a.seq);
    return l;
  }

  List<String> fans(String uid) {
    List<String> l = new ArrayList<>();
    for (User u : users.values()) if (u.follows.contains(uid)) l.add(u.id);
    return l;
  }

  // ---------------------------------------------------------------- JSON views

  Map<String, Object> userJson(String uid) {
    User u = users.getOrDefault(uid, new User());
    return m("userId", uid, "nick_name", u.nick, "header", u.header, "sex", u.sex, "desc", u.desc, "showType", "");
  }

  Map<String, Object> userRow(String uid) {
    return m("userId", uid, "userInfo", userJson(uid));
  }

  Map<String, Object> feedJson(Feed f) {
    List<Object> praise = new ArrayList<>(), hot = new ArrayList<>(), imgs = new ArrayList<>();
    List<String> ps = new ArrayList<>(f.praisers);
    Collections.reverse(ps);
    for (String p : ps.subList(0, Math.min(10, ps.size()))) praise.add(userRow(p));
    List<Comment> top = new ArrayList<>();
    for (Comment c : comments.values()) if (c.feedId.equals(f.id) && c.root.isEmpty() && !c.praisers.isEmpty()) top.add(c);
    top.sort((a, b) -> b.praisers.size() - a.praisers.size());
    for (Comment c : top.subList(0, Math.min(2, top.size()))) hot.add(commentJson(c, false));
    for (Object o : f.content) {
      Map<String, Object> md = map(o), src = md.get("org_data") instanceof Map ? map(md.get("org_data")) : md;
      String file = str(src.get("video".equals(src.get("type")) ? "head_img" : "file")), dom = str(src.get("domain"));
      if (!file.isEmpty()) imgs.add(file.contains("://") ? file : (dom.isEmpty() ? mediaBase : dom.replaceAll("/?$", "/")) + file);
    }
    int activity = f.praisers.size() + f.comments;
    return m("feedId", f.id, "praiseCount", str(f.praisers.size()), "comment_count", str(f.comments),
        "article_type", f.articleType, "article_url", f.articleUrl,
        "feedContent", m("title", f.title, "pub_time", time(f.ts), "hot", activity >= 10 ? "3" : activity >= 3 ? "2" : "1",
            "prescription", f.prescription, "tag", "", "cid", f.cid, "pub_uid", f.uid, "content", f.content),
        "user_info", userJson(f.uid), "hot_comments", hot,
        "share_info", m("link", "http://www.appsite.example/app/feed.html?feedId=" + f.id, "title", f.title,
            "type", "", "imgurl", imgs.isEmpty() ? "" : imgs.get(0), "desc", f.title, "wb_desc", f.title,
            "wb_imgs", imgs, "wx_miniShareUrl", ""),
        "praise_list", praise);
  }

  Map<String, Object> commentJson(Comment c, boolean withReplies) {
    Map<String, Object> j = m("replyId", c.id, "praiseCount", str(c.praisers.size()), "reply_count", (long) c.replies.size(),
        "content", m("text", c.text, "pub_time", time(c.ts), "uid", c.uid, "hot", c.praisers.size() >= 3 ? "1" : "0",
            "parent_id", c.replyTo, "content", c.media),
        "user_info", userJson(c.uid), "parentid", c.root, "reply_list", new ArrayList<>());
    if (!c.replyTo.equals(c.root)) j.put("parent_user_info", userJson(comments.get(c.replyTo).uid));
    for (String r : withReplies ? c.replies.subList(0, Math.min(3, c.replies.size())) : Collections.<String>emptyList()) {
      list(j.get("reply_list")).add(commentJson(comments.get(r), false));
    }
    return j;
  }

  Map<String, Object> msgJson(long ts, String type, String text, Comment reply, Comment replied, String feedId, String from) {
    Map<String, Object> j = m("time_stamp", str(ts), "type", type, "message", str(text));
    if (reply != null) j.put("reply_info", commentJson(reply, false));
    if (replied != null) j.put("replied_comment_info", commentJson(replied, false));
    Feed f = feeds.get(feedId);
    j.put("feed_info", f == null || f.deleted ? null : feedJson(f));
    j.put("user_info", userJson(from));
    return j;
  }
}
