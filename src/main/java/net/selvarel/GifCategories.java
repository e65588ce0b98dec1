/*
 * Holds the built-in GIF grid data, which the static initializer fills once when the class loads.
 * The data is a category grid list, a localized name for each category tile, and a hot list. Both
 * URL lists end with the bundled logo asset, which the grid adapter always draws in its last cell.
 * Both lists are passed to GiphyServiceApi.toServiceUrls after they are filled. The key strings
 * tell the adapter which kind of grid it is drawing, and urlsByType exposes the two URL lists
 * under integer type codes.
 */
package net.selvarel;

import com.fennotix.MainApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import emoji.input.freekeyboard.R;

/**
 * Static-only holder; nothing here needs an instance.
 */
public class GifCategories {
    /**
     * Thirty GIF URLs followed by the logo. Index i here pairs with index i of categoryNames, so
     * edit the two lists together and keep the logo last.
     */
    public static List<String> gifUrls = new ArrayList<String>();
    /**
     * Thirty names, one for each GIF in gifUrls. The adapter reads this list by cell position to
     * label tiles and to report which category was tapped.
     */
    public static ArrayList<String> categoryNames = new ArrayList<String>();
    /**
     * Fifteen GIF URLs followed by the logo, with no paired names.
     */
    public static List<String> hotGifUrls = new ArrayList<String>();
    /**
     * Compared with the adapter's category argument. Only this value makes tiles show a hashtag
     * label and report the category name when tapped, instead of sending the GIF.
     */
    public static String categoryKey = "category";
    public static String hotKey = "hot";
    /**
     * Used by the search screen. Any key other than categoryKey gives send-on-tap behaviour.
     */
    public static String gifSearchKey = "gifsearch";
    /**
     * Maps type 1 to gifUrls and type 2 to hotGifUrls. The map holds the same list objects, so it
     * sees the lists as they stand after the static block.
     */
    final static Map<Integer, List<String>> urlsByType = new HashMap<Integer, List<String>>();

    static {
        gifUrls.add("http://media2.giphy.com/media/l0HlEOf5L0m2YEbW8/200w.gif");
        gifUrls.add("http://media4.giphy.com/media/I7kkegrRyNrk4/200w.gif");
        gifUrls.add("https://media4.giphy.com/media/l46C8VEdBBNWvtrkQ/200w.gif");
        gifUrls.add("http://media1.giphy.com/media/NENKWiQoPJqo/200w.gif");
        gifUrls.add("http://media1.giphy.com/media/l46ChWqJNhf9XXh3a/200w.gif");
        gifUrls.add("http://media3.giphy.com/media/vix9j7k0f9jPO/200w.gif");
        gifUrls.add("http://media3.giphy.com/media/3o7qDKb4LTyxcq2D0k/200w.gif");
        gifUrls.add("http://media2.giphy.com/media/3o6gEe4ytIEWzIo1bO/200w.gif");
        gifUrls.add("http://media1.giphy.com/media/3o7WTDVMidWRDzP9ss/200w.gif");
        gifUrls.add("https://media3.giphy.com/media/R2xrJPfDcFrvW/200w.gif");
        gifUrls.add("http://media1.giphy.com/media/26FxypSnWsXS69nTW/200w.gif");
        gifUrls.add("http://media0.giphy.com/media/G38AtGkMsd5U4/200w.gif");
        gifUrls.add("https://media3.giphy.com/media/26AHtOSUIDsTJO7cs/200w.gif");
        gifUrls.add("http://media2.giphy.com/media/3o6Zthpz2BDq1QsnyE/200w.gif");
        gifUrls.add("http://media2.giphy.com/media/OjIleC53n6Jd6/200w.gif");
        gifUrls.add("https://media0.giphy.com/media/onUStyK9v2Bpu/200w.gif");
        gifUrls.add("http://media1.giphy.com/media/l41YcK2vUa65GSqjK/200w.gif");
        gifUrls.add("http://media3.giphy.com/media/3oEjI7jdtWUrFJBEl2/200w.gif");
        gifUrls.add("http://media3.giphy.com/media/l2JIlmnkrqJRKcFdm/200w.gif");
        gifUrls.add("http://media0.giphy.com/media/3oz8xUlXan455MtWGQ/200w.gif");
        gifUrls.add("http://media4.giphy.com/media/l2SpO07D5QDiqN4ys/200w.gif");
        gifUrls.add("http://media1.giphy.com/media/fpXxIjftmkk9y/200w.gif");
        gifUrls.add("http://media2.giphy.com/media/l46CoNMbv5mxD09aw/200w.gif");
        gifUrls.add("http://media1.giphy.com/media/26ufluOE0YiINp86A/200w.gif");
        gifUrls.add("http://media4.giphy.com/media/EWdsP9gHR9OFy/200w.gif");
        gifUrls.add("http://media2.giphy.com/media/3o6Mbi5PL1wwnS6OwE/200w.gif");
        gifUrls.add("http://media1.giphy.com/media/3o7TKV7VIGUjd86N3i/200w.gif");
        gifUrls.add("http://media1.giphy.com/media/1EIDdj8Xl9LWg/200w.gif");
        gifUrls.add("https://media1.giphy.com/media/l3E6rc5Qk85f3c8jm/200w.gif");
        gifUrls.add("https://media2.giphy.com/media/QG2YclW7AxINq/200w.gif");
        // The logo must stay the final entry, because the adapter renders the last position as a
        // fixed, non-clickable logo whatever URL is there.
        gifUrls.add("file:///android_asset/api_giphy_logo.png");

        // Names are read once, at class load, from string resources via MainApp.getInstance(). The
        // application instance must therefore exist before this class is first used.
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.jg));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.hq));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.jd));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.gp));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.i6));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.ew));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.hc));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.h_));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.gv));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.hk));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.fy));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.gw));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.gq));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.f1));

        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.is));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.hi));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.fz));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.je));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.fg));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.ik));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.ij));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.i9));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.hm));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.f0));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.in));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.hs));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.f6));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.jf));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.iw));
        categoryNames.add(MainApp.getInstance().getResources().getString(R.string.gs));

        hotGifUrls.add("https://media3.giphy.com/media/8WJw9kAG3wonu/200w.gif");
        hotGifUrls.add("http://media1.giphy.com/media/3o6gDSvtj10H4Aw71C/200w.gif");
        hotGifUrls.add("http://media3.giphy.com/media/wmEFhlivchtxS/200w.gif");
        hotGifUrls.add("http://media2.giphy.com/media/3o72FiEpQVooIcE5wI/200w.gif");
        hotGifUrls.add("http://media3.giphy.com/media/xTiTncUiSDSGeTGkbC/200w.gif");
        hotGifUrls.add("http://media3.giphy.com/media/3o6gEcilxUgCMbzWsU/200w.gif");
        hotGifUrls.add("http://media4.giphy.com/media/FnxHqXpcyYN32/200w.gif");
        hotGifUrls.add("http://media0.giphy.com/media/l0MYBs0oimQnYDXmo/200w.gif");
        hotGifUrls.add("https://media1.giphy.com/media/pnzUNWmqaPE4w/200w.gif");
        hotGifUrls.add("http://media4.giphy.com/media/HV1TuQ31qkFQA/200w.gif");
        hotGifUrls.add("http://media3.giphy.com/media/NdYpkYhjlOtRm/200w.gif");
        hotGifUrls.add("https://media0.giphy.com/media/3oGRFkmoqoui9nzL2g/200w.gif");
        hotGifUrls.add("http://media3.giphy.com/media/3orifbVe3X5BZife00/200w.gif");
        hotGifUrls.add("https://media0.giphy.com/media/l2JJJ8W2XGTMmyJOw/200w.gif");
        hotGifUrls.add("http://media3.giphy.com/media/5fBH6zoAQg9dHK2ttsc/200w.gif");
        // As in gifUrls, the logo is appended last.
        hotGifUrls.add("file:///android_asset/api_giphy_logo.png");

        // Conversion runs only after every entry, including the logo, has been added, so it sees
        // the complete lists.
        GiphyServiceApi.toServiceUrls(gifUrls);
        GiphyServiceApi.toServiceUrls(hotGifUrls);
        // Registered after conversion, so lookups by type see the lists as toServiceUrls left
        // them.
        urlsByType.put(1, GifCategories.gifUrls);
        urlsByType.put(2, GifCategories.hotGifUrls);
    }
}
