// Stand-in for the app's server, written for tests and local runs: its data (read from
// /server-data.json on the class path) and the state that calls change, kept in memory only.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final class Shop {
        String projectId, projectShopNum, name, color, btnColor, logourl, shareUrl, shopintro, shopsearch;
        String tel, mail, address, longitude, latitude, zoom, facebookUrl, category;
        JsonArray menuinfo = new JsonArray();
        List<String> siblings = new ArrayList<>();
        boolean closed;
    }

    static final class Member {
        String mail, pwd, facebookId = "", name = "";
        List<String> shops = new ArrayList<>(), mylist = new ArrayList<>();
    }

    /** A content (news, coupon, enquete), free page, free content or blog entry. */
    static final class Item {
        String num, shop, type, title, body = "", adUrl, date, url;
        boolean membersOnly;
        List<String> options = new ArrayList<>();
    }

    static final class Push {
        String num, shop, contentType = "", contentNum = "", comment, date;

        String key() {
            return shop + "_" + num;
        }
    }

    static final class Answer {
        String enqueteNum, who, answer;
    }

    List<Shop> shops;
    List<Member> members;
    List<Item> contents, freepages, freecontents, blogs;
    List<Push> pushes;
    List<Answer> enqueteAnswers;
    Map<String, String> help;

    /** Keys "who|projectShopNum_num" of pushes read / deleted; who is a mail, "uuid:..." or "". */
    final transient Set<String> read = new HashSet<>(), deleted = new HashSet<>();
    final transient List<Map<String, String>> logs = new ArrayList<>();

    static Store load(String base) {
        try (InputStream in = Store.class.getResourceAsStream("/server-data.json")) {
            if (in == null) throw new IllegalStateException("/server-data.json not on the class path");
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
            return new Gson().fromJson(text, Store.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    Shop shopByNum(String num) {
        for (Shop s : shops) if (s.projectShopNum.equals(num)) return s;
        return null;
    }

    Shop shopById(String id) {
        for (Shop s : shops) if (s.projectId.equals(id)) return s;
        return null;
    }

    Member byMail(String mail) {
        for (Member m : members) if (m.mail.equalsIgnoreCase(mail)) return m;
        return null;
    }

    Member byFacebook(String id) {
        for (Member m : members) if (id.equals(m.facebookId)) return m;
        return null;
    }

    static Item find(List<Item> items, String num) {
        for (Item i : items) if (i.num.equals(num)) return i;
        return null;
    }

    Push push(String num, String shopNum) {
        Push any = null;
        for (Push p : pushes) {
            if (!p.num.equals(num)) continue;
            if (p.shop.equals(shopNum)) return p;
            any = p;
        }
        return any;
    }

    /** Pushes of the given shops that {@code who} has not deleted, newest first. */
    List<Push> pushesFor(Set<String> shopNums, String who) {
        List<Push> out = new ArrayList<>();
        for (Push p : pushes) if (shopNums.contains(p.shop) && !deleted.contains(who + "|" + p.key())) out.add(p);
        out.sort((a, b) -> a.date.equals(b.date) ? Integer.parseInt(b.num) - Integer.parseInt(a.num) : b.date.compareTo(a.date));
        return out;
    }

    Set<String> joinedShopNums(Member m) {
        Set<String> nums = new HashSet<>();
        for (String id : m.shops) {
            Shop s = shopById(id);
            if (s != null) nums.add(s.projectShopNum);
        }
        return nums;
    }

    int notRead(Member m) {
        int n = 0;
        String who = m.mail.toLowerCase();
        for (Push p : pushesFor(joinedShopNums(m), who)) if (!read.contains(who + "|" + p.key())) n++;
        return n;
    }

    boolean answered(String enqueteNum, String who) {
        for (Answer a : enqueteAnswers) if (a.enqueteNum.equals(enqueteNum) && a.who.equalsIgnoreCase(who)) return true;
        return false;
    }

    static String sha1(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
