/*
 * Turns emoji descriptor strings into items and splits them into fixed-size pages, padding the
 * last page with blank items. One shared instance holds the text-to-folder map, the flat item list
 * and the page list. parseEmojis clears and refills all three and returns the page field itself,
 * so a list returned earlier is the same object and changes on the next parse.
 */
package com.obnolio.dayima.v2.util.exview.emoji;

import android.content.Context;

import com.obnolio.dayima.v2.util.exview.action.EmojiItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmojiPageManager {
    private int pageSize = 8;
    private static EmojiPageManager instance;
    private HashMap<String, String> textMap = new HashMap<String, String>();
    private List<EmojiItem> items = new ArrayList<EmojiItem>();
    public List<List<EmojiItem>> pages = new ArrayList<List<EmojiItem>>();

    private EmojiPageManager() {
    }

    public static EmojiPageManager getInstance() {
        if (instance == null) {
            instance = new EmojiPageManager();
        }
        return instance;
    }

    /**
     * Takes effect only on the next parseEmojis call; pages already built are not resized.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Each entry is split at commas, and its first part is split at the last dot into folder and
     * name, e.g. "a.b.smile,[smile]" gives folder "a.b", name "smile", and maps "[smile]" to
     * "a.b". A null array returns null. An entry with no dot throws inside the try, and the page
     * list is returned empty.
     */
    public List<List<EmojiItem>> parseEmojis(String[] emojis, Context context) {
        if (null == emojis) {
            return null;
        }
        textMap.clear();
        items.clear();
        pages.clear();
        try {
            for (int i = 0; i < emojis.length; i++) {
                EmojiItem item = new EmojiItem();
                String[] data = emojis[i].split(",");
                String folder = data[0].substring(0, data[0].lastIndexOf("."));
                String png = data[0].substring(data[0].lastIndexOf(".") + 1);
                if (data.length > 1) {
                    textMap.put(data[1], folder);
                    item.setText(data[1]);
                }
                item.setFolder(folder);
                item.setName(png);
                items.add(item);
            }

            // Integer division drops the remainder, so 0.1 is added when one exists to let ceil
            // round up. For example, 17 items with size 8 gives 2 + 0.1, which becomes 3 pages. A
            // page size of 0 throws and is caught, leaving no pages.
            double i = items.size() / pageSize;
            double j = 0;
            if (items.size() % pageSize != 0) {
                j = 0.1;
            }
            i += j;
            int pageCount = (int) Math.ceil(i);
            for (int p = 0; p < pageCount; p++) {
                pages.add(buildPage(p));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pages;
    }

    /**
     * Copies one slice of items and pads it to pageSize with blank EmojiItems. For page 2 of 17
     * items, start is 16 and end is 17, giving one real item plus 7 blanks.
     */
    private List<EmojiItem> buildPage(int page) {
        int start = page * pageSize;
        int end = start + pageSize;
        end = end > items.size() ? items.size() : end;
        List<EmojiItem> pageItems = new ArrayList<EmojiItem>();
        pageItems.addAll(items.subList(start, end));
        if (pageItems.size() < pageSize) {
            for (int i = pageItems.size(); i < pageSize; i++) {
                pageItems.add(new EmojiItem());
            }
        }
        return pageItems;
    }

}
