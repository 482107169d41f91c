// Stands in for the book service's database: the catalogue that BookServer answers from, read from the
// plain data file catalogue.json on the class path.
package bookserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Catalogue {

    public static class Book {
        public String id, name, author, gender, category, hero, keywords, tags, score, createTime, updateTime, description;
        public long words;
        public int complete;   // 1 = 完结
        public int price;      // coins per paid chapter
        public int wholePrice; // > 0: sold only as a whole book, for this many coins
        public List<Chapter> chapters = new ArrayList<>();

        /** The chapter with this 1-based id, or null. */
        public Chapter chapter(int id) {
            return id >= 1 && id <= chapters.size() ? chapters.get(id - 1) : null;
        }
    }

    public static class Chapter {
        public String title;
        public int vip; // 1 = paid
        public List<String> text = new ArrayList<>();

        public int words() {
            int n = 0;
            for (String p : text) n += p.length();
            return n;
        }
    }

    public static class Category {
        public String id, name, gender;
    }

    public static class Module {
        public String linkId, type, styleId, title;
        public List<String> books = new ArrayList<>();
        public List<JsonObject> banners = new ArrayList<>();
    }

    public static class Rank {
        public String linkId, title, sort; // sort: score | words | createTime
    }

    public static class Page {
        public String id, title;
        public List<String> text = new ArrayList<>();
    }

    public List<Category> categories;
    public List<Book> books;
    public Map<String, List<Module>> modules; // by gender KKG / KKM
    public JsonArray menu;
    public Map<String, List<Rank>> ranks;     // by gender
    public Map<String, List<String>> recommend; // by gender
    public List<String> hotWords;
    public List<JsonObject> coinPackages, vipPackages, payChannels;
    public List<String> feedbackScenes;
    public JsonObject kf, tts;
    public List<Map<String, String>> help;
    public List<Page> pages;

    public static Catalogue load() {
        try (Reader r = new InputStreamReader(Catalogue.class.getClassLoader().getResourceAsStream("catalogue.json"),
                StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, Catalogue.class);
        } catch (Exception e) {
            throw new IllegalStateException("catalogue.json not readable", e);
        }
    }

    public Book book(String id) {
        for (Book b : books) if (b.id.equals(id)) return b;
        return null;
    }

    public Category category(String id) {
        for (Category c : categories) if (c.id.equals(id)) return c;
        return null;
    }

    public Module module(String linkId) {
        for (List<Module> l : modules.values())
            for (Module m : l) if (m.linkId.equals(linkId)) return m;
        return null;
    }

    public List<Book> booksOf(String gender) {
        List<Book> l = new ArrayList<>();
        for (Book b : books) if (b.gender.equals(gender)) l.add(b);
        return l;
    }

    public Page page(String id) {
        for (Page p : pages) if (p.id.equals(id)) return p;
        return null;
    }
}
