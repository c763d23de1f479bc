// Stand-in for the app's server, written for tests and local runs: the rules of each path the
// app calls. Every reply is computed from the data, the in-memory state and the request.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.Store.Answer;
import stubserver.Store.Item;
import stubserver.Store.Member;
import stubserver.Store.Push;
import stubserver.Store.Shop;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

final class Api {
    record Reply(int code, String type, byte[] body) {
        static Reply text(int code, String type, String s) {
            return new Reply(code, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An ng answer: {"status":"ng","msg":...}. */
    static final class Ng extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Ng(String msg) {
            super(msg, null, false, false);
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final Store st;
    private final Pages pages;

    Api(Store st, String base) {
        this.st = st;
        this.pages = new Pages(st, base);
    }

    Reply handle(String path, Map<String, String> p) {
        try {
            return route(path, p);
        } catch (Ng e) {
            JsonObject o = new JsonObject();
            o.addProperty("status", "ng");
            o.addProperty("msg", e.getMessage());
            return json(o);
        }
    }

    private Reply route(String path, Map<String, String> p) {
        if (path.startsWith("freecontent/")) return item(st.freecontents, path.substring(12), p);
        if (path.startsWith("summary/freepage/")) return item(st.freepages, path.substring(17), p);
        switch (path) {
            case "shoplogin": {
                Shop s = shop(p);
                Member m = member(p);
                if (m != null && !m.shops.contains(s.projectId)) return html(Pages.addInfo(s, "", "", null));
                return ok(settings(s, m));
            }
            case "tablebar": {
                Shop s = shop(p);
                JsonObject o = new JsonObject();
                o.addProperty("info", GSON.toJson(settings(s, member(p))));
                return ok(o);
            }
            case "top": {
                member(p);
                return html(pages.top(shop(p)));
            }
            case "notice/detail": return noticeDetail(p);
            case "enqueteStatus": return enqueteStatus(p);
            case "enquete/answer": return enqueteAnswer(p);
            case "user/index": return html(Pages.signup("", null));
            case "user/regist": return userRegist(p);
            case "login": {
                Member m = member(p);
                if (m == null || !m.pwd.equalsIgnoreCase(get(p, "memberPwd"))) throw new Ng("noMember");
                JsonObject o = new JsonObject();
                o.addProperty("memberMail", m.mail);
                o.addProperty("notRead", st.notRead(m));
                return ok(o);
            }
            case "resetpwd": {
                Member m = st.byMail(get(p, "memberMail"));
                if (m == null) throw new Ng("noMember");
                String pw = randomPassword();
                m.pwd = Store.sha1(Store.sha1(pw));
                System.out.println("resetpwd: new password of " + m.mail + " is " + pw);
                return ok(new JsonObject());
            }
            case "facebooklogin": {
                Shop s = shopIfGiven(p);
                Member m = st.byFacebook(get(p, "facebookId"));
                if (m == null || get(p, "facebookId").isEmpty())
                    return html(Pages.addInfo(s, get(p, "facebookId"), get(p, "memberMail"), null));
                JsonObject o = settings(s, m);
                o.addProperty("memberMail", m.mail);
                o.addProperty("notRead", st.notRead(m));
                return ok(o);
            }
            case "shop/regist": return shopRegist(p);
            case "push": {
                member(p);
                Push ps = st.push(get(p, "pushNum"), get(p, "projectShopNum"));
                if (ps == null) throw new Ng("server");
                st.read.add(reader(p) + "|" + ps.key());
                return ok(new JsonObject());
            }
            case "pushlist": return pushList(p);
            case "push/delete": {
                member(p);
                for (String key : get(p, "deleteList").split(","))
                    if (!key.isBlank()) st.deleted.add(who(p) + "|" + key.trim());
                return ok(new JsonObject());
            }
            case "summary/mylist/add": {
                Member m = member(p);
                if (m == null) throw new Ng("noMember");
                Shop b = st.shopByNum(get(p, "branchProjectShopNum"));
                if (b == null) throw new Ng("noShop");
                if (b.closed) throw new Ng("fallen");
                if (m.mylist.contains(b.projectShopNum)) throw new Ng("added");
                m.mylist.add(b.projectShopNum);
                return ok(new JsonObject());
            }
            case "log":
                st.logs.add(new LinkedHashMap<>(p));
                return ok(new JsonObject());
            case "notice": member(p); return html(pages.newsList(shop(p)));
            case "shop/detail": member(p); return html(Pages.shopDetail(shop(p)));
            case "facebook": member(p); return html(Pages.facebook(shop(p)));
            case "share": member(p); return html(Pages.share(shop(p)));
            case "freepage": member(p); return html(pages.freepageList(shop(p)));
            case "shopsearch": member(p); return html(pages.searchForm(shop(p)));
            case "blog": member(p); return html(pages.blogList(shop(p)));
            case "summary/mylist": {
                Member m = member(p);
                shop(p);
                return html(pages.mylist(m));
            }
            case "search": {
                member(p);
                shop(p);
                return html(pages.searchResult(get(p, "search").trim(), get(p, "type")));
            }
            case "help": {
                member(p);
                String text = st.help.get(get(p, "contentType"));
                if (text == null) throw new Ng("server");
                return html(Pages.page("privacy".equals(get(p, "contentType")) ? "プライバシーポリシー" : "ご利用方法", text));
            }
            case "user/edit": {
                Member m = member(p);
                if (m == null) throw new Ng("noMember");
                if (!"1".equals(p.get("update"))) return html(Pages.userEdit(m));
                m.name = get(p, "memberName").trim();
                return ok(new JsonObject());
            }
            case "shoplist": member(p); return html(pages.shopList());
            default: return null;
        }
    }

    // ---- helpers ----

    static String get(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    /** The member named by memberMail (null for a guest); without memberPwd the mail alone must exist. */
    private Member member(Map<String, String> p) {
        String mail = get(p, "memberMail");
        if (mail.isEmpty()) return null;
        Member m = st.byMail(mail);
        if (m == null || (p.containsKey("memberPwd") && !m.pwd.equalsIgnoreCase(p.get("memberPwd")))) throw new Ng("noMember");
        return m;
    }

    /** The shop by projectShopNum if one has it, else by projectId. */
    private Shop shop(Map<String, String> p) {
        String num = get(p, "projectShopNum");
        Shop s = st.shopByNum(num);
        if (s == null) s = st.shopById(get(p, "projectId"));
        if (s == null) throw new Ng(num.isEmpty() || num.equals("0") ? "projectId" : "noShop");
        return s;
    }

    private Shop shopIfGiven(Map<String, String> p) {
        String num = get(p, "projectShopNum");
        return get(p, "projectId").isEmpty() && (num.isEmpty() || num.equals("0")) ? null : shop(p);
    }

    /** Who a push flag or an enquete answer belongs to: the mail, else "uuid:" + uuid, else "". */
    private static String who(Map<String, String> p) {
        String mail = get(p, "memberMail"), uuid = get(p, "uuid");
        return !mail.isEmpty() ? mail.toLowerCase() : uuid.isEmpty() ? "" : "uuid:" + uuid;
    }

    /** Whose read flag a push gets: the member's mail; guests share one, as the app's "push" call names none. */
    private static String reader(Map<String, String> p) {
        return get(p, "memberMail").toLowerCase();
    }

    private static Reply json(JsonObject o) {
        return Reply.text(200, "application/json", GSON.toJson(o));
    }

    private static Reply ok(JsonObject extra) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        extra.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return json(o);
    }

    private static Reply html(String page) {
        return Reply.text(200, "text/html", page);
    }

    /** The shop settings the app stores after a login; all empty when there is no shop. */
    private static JsonObject settings(Shop s, Member m) {
        JsonObject o = new JsonObject();
        boolean none = s == null;
        o.addProperty("color", none ? "" : s.color);
        o.addProperty("logourl", none ? "" : s.logourl);
        o.addProperty("shopname", none ? "" : s.name);
        o.add("menuinfo", none ? new JsonArray() : s.menuinfo.deepCopy());
        o.addProperty("shareUrl", none ? "" : s.shareUrl);
        o.addProperty("in_mylist", none ? "" : m != null && m.mylist.contains(s.projectShopNum) ? "1" : "0");
        o.addProperty("btnColor", none ? "" : s.btnColor);
        o.addProperty("shopintro", none ? "" : s.shopintro);
        o.addProperty("shopsearch", none ? "" : s.shopsearch);
        return o;
    }

    private static String randomPassword() {
        SecureRandom r = new SecureRandom();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 8; i++) b.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(r.nextInt(31)));
        return b.toString();
    }

    // ---- larger paths ----

    private Reply item(java.util.List<Item> items, String num, Map<String, String> p) {
        Member m = member(p);
        Item i = Store.find(items, num);
        if (i == null) throw new Ng("server");
        if (i.membersOnly && m == null) throw new Ng("noPermission");
        return html(Pages.item(i));
    }

    private Reply noticeDetail(Map<String, String> p) {
        Member m = member(p);
        shop(p);
        // Contents are numbered across shops; a child shop's content comes with the portal's current projectId.
        Item c = Store.find(st.contents, get(p, "contentNum"));
        if (c == null || !c.type.equals(get(p, "contentType"))) throw new Ng("server");
        Shop s = st.shopByNum(c.shop);
        if (c.membersOnly && m == null) throw new Ng("guestUser");
        if (c.membersOnly && !m.shops.contains(s.projectId)) throw new Ng("noPermission");
        return html(pages.content(c, s, p));
    }

    private Item enquete(String num) {
        Item c = Store.find(st.contents, num);
        return c != null && "enquete".equals(c.type) ? c : null;
    }

    private Reply enqueteStatus(Map<String, String> p) {
        String num = get(p, "enqueteNum");
        if (num.isEmpty() && p.containsKey("pushNum")) {
            Push ps = st.push(get(p, "pushNum"), get(p, "projectShopNum"));
            if (ps != null && "enquete".equals(ps.contentType)) num = ps.contentNum;
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", enquete(num) != null && st.answered(num, who(p)) ? 1 : 0);
        return json(o);
    }

    private Reply enqueteAnswer(Map<String, String> p) {
        member(p);
        Item c = enquete(get(p, "enqueteNum"));
        if (c == null) throw new Ng("server");
        String answer = get(p, "answer"), who = who(p), msg;
        if (st.answered(c.num, who)) msg = "このアンケートには回答済みです。";
        else if (!c.options.contains(answer)) msg = "選択肢をひとつ選んでください。";
        else {
            Answer a = new Answer();
            a.enqueteNum = c.num;
            a.who = who;
            a.answer = answer;
            st.enqueteAnswers.add(a);
            msg = "ご回答ありがとうございました。";
        }
        return html(Pages.page(c.title, "<h1>" + Pages.esc(c.title) + "</h1>\n<p>" + msg + "</p>"));
    }

    private Reply userRegist(Map<String, String> p) {
        String mail = get(p, "memberMail").trim(), pw = get(p, "memberPwd");
        String err = !mail.matches("[^@\\s]+@[^@\\s]+") ? "メールアドレスが正しくありません。"
                : pw.length() < 6 ? "パスワードは6文字以上で入力してください。"
                : st.byMail(mail) != null ? "このメールアドレスはすでに登録されています。" : null;
        if (err != null) return html(Pages.signup(mail, err));
        Member m = new Member();
        m.mail = mail;
        m.pwd = Store.sha1(Store.sha1(pw));
        st.members.add(m);
        JsonObject o = new JsonObject();
        o.addProperty("memberMail", mail);
        o.addProperty("memberPwd", Base64.getEncoder().encodeToString(pw.getBytes(StandardCharsets.UTF_8)));
        return ok(o);
    }

    private Reply shopRegist(Map<String, String> p) {
        Shop s = shopIfGiven(p);
        String mail = get(p, "memberMail"), fb = get(p, "facebookId"), nickname = get(p, "nickname").trim();
        if (nickname.isEmpty()) return html(Pages.addInfo(s, fb, mail, "ニックネームを入力してください。"));
        Member m = st.byMail(mail);
        if (m == null && !fb.isEmpty() && !mail.isEmpty() && !get(p, "memberPwd").isEmpty()) {
            m = new Member();
            m.mail = mail;
            m.pwd = get(p, "memberPwd").toLowerCase();
            m.facebookId = fb;
            st.members.add(m);
        }
        if (m == null || !m.pwd.equalsIgnoreCase(get(p, "memberPwd"))) throw new Ng("noMember");
        m.name = nickname;
        if (s != null && !m.shops.contains(s.projectId)) m.shops.add(s.projectId);
        JsonObject o = settings(s, m);
        o.addProperty("memberMail", m.mail);
        return ok(o);
    }

    private Reply pushList(Map<String, String> p) {
        Member m = member(p);
        Shop guestShop = m == null ? shopOrNull(p) : null;
        Set<String> nums = m != null ? st.joinedShopNums(m) : guestShop == null ? Set.of() : Set.of(guestShop.projectShopNum);
        String who = who(p);
        JsonArray data = new JsonArray();
        for (Push ps : st.pushesFor(nums, who)) {
            Shop s = st.shopByNum(ps.shop);
            JsonObject o = new JsonObject();
            o.addProperty("num", ps.num);
            o.addProperty("project_shop_num", ps.shop);
            o.addProperty("project_id", s.projectId);
            o.addProperty("content_type", ps.contentType);
            o.addProperty("content_num", ps.contentNum);
            o.addProperty("push_comment", ps.comment);
            o.addProperty("push_publish_date", ps.date);
            o.addProperty("read_flag", st.read.contains(reader(p) + "|" + ps.key()) ? "1" : "0");
            o.addProperty("store_icon", s.logourl);
            o.addProperty("store_name", s.name);
            data.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return ok(o);
    }

    private Shop shopOrNull(Map<String, String> p) {
        try {
            return shop(p);
        } catch (Ng e) {
            return null;
        }
    }
}
