// Stand-in for the app's server, written for tests and local runs: builds the HTML pages the
// app shows in its web views. Item bodies and help texts are HTML from the data file.
package stubserver;

import stubserver.Store.Item;
import stubserver.Store.Member;
import stubserver.Store.Shop;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class Pages {
    private final Store st;
    private final String base;

    Pages(Store st, String base) {
        this.st = st;
        this.base = base;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    /** A link; the href is used as given (its queries are built from URL-encoded values). */
    static String a(String href, String text) {
        return "<a href=\"" + href.replace("\"", "%22") + "\">" + esc(text) + "</a>";
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html lang=\"ja\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
                + "</title></head>\n<body>\n" + body + "\n</body></html>\n";
    }

    static String ul(List<String> items, String empty) {
        if (items.isEmpty()) return "<p>" + esc(empty) + "</p>";
        StringBuilder b = new StringBuilder("<ul>\n");
        for (String i : items) b.append("<li>").append(i).append("</li>\n");
        return b.append("</ul>").toString();
    }

    static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + esc(value) + "\">";
    }

    static String error(String msg) {
        return msg == null ? "" : "<p class=\"error\">" + esc(msg) + "</p>\n";
    }

    private static List<String> links(List<Item> items, String shopNum, java.util.function.Function<Item, String> href) {
        return items.stream().filter(i -> shopNum == null || i.shop.equals(shopNum))
                .map(i -> a(href.apply(i), i.title + (i.membersOnly ? " (会員限定)" : ""))).toList();
    }

    static String contentHref(Item c) {
        return "calico:///top_news?contentNum=" + c.num + "&contentType=" + c.type;
    }

    static String freepageHref(Item f) {
        return "calico:///top_freepage?contentNum=" + f.num;
    }

    static String blogHref(Item b) {
        return "calico:///blog_details?num=" + b.num + "&url=" + enc(b.url);
    }

    static String mapHref(Shop s) {
        return "calico:///top_map?longitude=" + s.longitude + "&latitude=" + s.latitude + "&zoom=" + s.zoom;
    }

    String top(Shop s) {
        String n = s.projectShopNum;
        StringBuilder b = new StringBuilder("<h1>" + esc(s.name) + "</h1>\n<p><img src=\"" + esc(s.logourl)
                + "\" alt=\"" + esc(s.name) + "\" width=\"64\" height=\"64\"></p>\n<p>" + esc(s.shopintro) + "</p>\n");
        b.append("<h2>お知らせ</h2>\n").append(ul(links(st.contents, n, Pages::contentHref), "お知らせはありません"));
        b.append("\n<h2>メニュー</h2>\n").append(ul(List.of(a("calico:///top_news", "お知らせ一覧"),
                a("calico:///top_shop", "店舗情報"), a("calico:///top_facebook", "Facebook"),
                a("calico:///top_share", "シェア"), a(mapHref(s), "地図"), a("calico:///top_mylist", "マイリスト"),
                a("calico:///top_freepage", "フリーページ"), a("calico:///top_search", "検索"),
                a("calico:///top_blog", "ブログ")), ""));
        b.append("\n<h2>フリーページ</h2>\n").append(ul(links(st.freepages, n, Pages::freepageHref), "ありません"));
        b.append("\n<h2>フリーコンテンツ</h2>\n").append(ul(links(st.freecontents, n,
                i -> "calico:///top_freecontent?contentNum=" + i.num), "ありません"));
        b.append("\n<h2>ブログ</h2>\n").append(ul(links(st.blogs, n, Pages::blogHref), "ありません"));
        b.append("\n<h2>お問い合わせ</h2>\n").append(ul(List.of(a("tel:" + s.tel, s.tel), a("mailto:" + s.mail, s.mail)), ""));
        List<String> sib = s.siblings.stream().map(st::shopById).filter(x -> x != null)
                .map(x -> a("calico:///shop_sibling?projectShopNum=" + x.projectShopNum + "&projectId=" + x.projectId, x.name)).toList();
        b.append("\n<h2>関連店舗</h2>\n").append(ul(sib, "ありません"));
        return page(s.name, b.toString());
    }

    String content(Item c, Shop s, Map<String, String> p) {
        StringBuilder b = new StringBuilder("<h1>" + esc(c.title) + "</h1>\n" + c.body + "\n");
        if ("enquete".equals(c.type)) {
            b.append("<form method=\"post\" action=\"").append(base).append("enquete/answer\">\n")
                    .append(hidden("enqueteNum", c.num)).append(hidden("projectShopNum", s.projectShopNum))
                    .append(hidden("memberMail", p.getOrDefault("memberMail", "")))
                    .append(hidden("uuid", p.getOrDefault("uuid", ""))).append('\n');
            for (String o : c.options)
                b.append("<p><label><input type=\"radio\" name=\"answer\" value=\"").append(esc(o)).append("\"> ")
                        .append(esc(o)).append("</label></p>\n");
            b.append("<p><input type=\"submit\" value=\"回答する\"></p>\n</form>\n");
        }
        if (c.adUrl != null) b.append("<p>").append(a("calico:///show_ad?url=" + enc(c.adUrl), "詳しくはこちら")).append("</p>\n");
        return page(c.title, b.toString());
    }

    static String item(Item i) {
        return page(i.title, "<h1>" + esc(i.title) + "</h1>\n" + (i.date == null ? "" : "<p>" + esc(i.date) + "</p>\n") + i.body);
    }

    String newsList(Shop s) {
        return page("お知らせ", "<h1>お知らせ</h1>\n" + ul(links(st.contents, s.projectShopNum, Pages::contentHref), "お知らせはありません"));
    }

    String freepageList(Shop s) {
        return page("フリーページ", "<h1>フリーページ</h1>\n" + ul(links(st.freepages, s.projectShopNum, Pages::freepageHref), "ありません"));
    }

    String blogList(Shop s) {
        List<String> l = st.blogs.stream().filter(i -> i.shop.equals(s.projectShopNum))
                .map(i -> a(blogHref(i), i.title) + " " + esc(i.date)).toList();
        return page("ブログ", "<h1>ブログ</h1>\n" + ul(l, "記事はありません"));
    }

    static String shopDetail(Shop s) {
        return page(s.name, "<h1>" + esc(s.name) + "</h1>\n<p>" + esc(s.shopintro) + "</p>\n<p>" + esc(s.address) + "</p>\n"
                + ul(List.of(a("tel:" + s.tel, s.tel), a("mailto:" + s.mail, s.mail), a(mapHref(s), "地図を見る")), ""));
    }

    static String facebook(Shop s) {
        return page("Facebook", "<h1>Facebook</h1>\n<p>" + a(s.facebookUrl, s.name + " のFacebookページ") + "</p>");
    }

    static String share(Shop s) {
        return page("シェア", "<h1>シェア</h1>\n<p>" + esc(s.shareUrl) + "</p>\n<p>" + a("calico:///share", "このお店をシェアする") + "</p>");
    }

    String mylist(Member m) {
        if (m == null) return page("マイリスト", "<h1>マイリスト</h1>\n<p>マイリストを使うにはログインが必要です。</p>");
        List<String> l = m.mylist.stream().map(st::shopByNum).filter(x -> x != null)
                .map(x -> a("calico:///shop_mylist?projectShopNum=" + x.projectShopNum + "&projectId=" + x.projectId, x.name)).toList();
        return page("マイリスト", "<h1>マイリスト</h1>\n" + ul(l, "マイリストは空です"));
    }

    String searchForm(Shop s) {
        StringBuilder b = new StringBuilder("<h1>" + esc(s.shopsearch) + "</h1>\n<form method=\"get\" action=\"calico:///fire_search\">\n"
                + "<p><input type=\"text\" name=\"search\"></p>\n<p><select name=\"type\"><option value=\"\">すべて</option>");
        TreeSet<String> cats = new TreeSet<>();
        for (Shop x : st.shops) cats.add(x.category);
        for (String c : cats) b.append("<option value=\"").append(esc(c)).append("\">").append(esc(c)).append("</option>");
        return page("検索", b.append("</select></p>\n<p><input type=\"submit\" value=\"検索\"></p>\n</form>").toString());
    }

    String searchResult(String search, String type) {
        List<String> l = st.shops.stream().filter(x -> (x.name.contains(search) || x.shopintro.contains(search))
                        && (type.isEmpty() || type.equals(x.category)))
                .map(x -> esc(x.name) + "<br>" + esc(x.address) + "<br>" + a("tel:" + x.tel, x.tel)).toList();
        return page("検索結果", "<h1>検索結果</h1>\n" + ul(l, "該当するお店はありません"));
    }

    String shopList() {
        List<String> l = st.shops.stream().filter(x -> !x.closed).map(x -> a("calico:///shop_login?projectId=" + x.projectId, x.name)).toList();
        return page("お店一覧", "<h1>お店一覧</h1>\n" + ul(l, "お店はありません")
                + "\n<form method=\"get\" action=\"calico:///shop_login\">\n<p>ショップID <input type=\"text\" name=\"projectId\"></p>\n"
                + "<p><input type=\"submit\" value=\"開く\"></p>\n</form>");
    }

    static String signup(String mail, String err) {
        return page("会員登録", "<h1>会員登録</h1>\n" + error(err) + "<form method=\"get\" action=\"calico:///user/regist\">\n"
                + "<p>メールアドレス <input type=\"email\" name=\"memberMail\" value=\"" + esc(mail) + "\"></p>\n"
                + "<p>パスワード(6文字以上) <input type=\"password\" name=\"memberPwd\"></p>\n"
                + "<p><input type=\"submit\" value=\"登録する\"></p>\n</form>");
    }

    /** The add-information form that a member fills in to join a shop (or to sign up with Facebook). */
    static String addInfo(Shop s, String facebookId, String mail, String err) {
        StringBuilder b = new StringBuilder("<h1>会員情報の登録</h1>\n");
        if (s != null) b.append("<p>").append(esc(s.name)).append(" の会員になります。</p>\n");
        b.append(error(err)).append("<form method=\"get\" action=\"calico:///shop/regist\">\n");
        if (s != null) b.append(hidden("projectId", s.projectId)).append(hidden("projectShopNum", s.projectShopNum));
        if (!facebookId.isEmpty()) b.append(hidden("facebookId", facebookId));
        if (!mail.isEmpty()) b.append(hidden("memberMail", mail));
        return page("会員情報の登録", b.append("\n<p>ニックネーム(必須) <input type=\"text\" name=\"nickname\" required></p>\n")
                .append("<p><input type=\"submit\" value=\"登録する\"></p>\n</form>").toString());
    }

    static String userEdit(Member m) {
        return page("会員情報の変更", "<h1>会員情報の変更</h1>\n<form method=\"get\" action=\"calico:///user/edit\">\n"
                + hidden("update", "1") + "\n<p>お名前 <input type=\"text\" name=\"memberName\" value=\"" + esc(m.name) + "\"></p>\n"
                + "<p><input type=\"submit\" value=\"保存する\"></p>\n</form>");
    }
}
