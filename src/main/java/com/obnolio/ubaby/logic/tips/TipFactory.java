/*
 * Reads and updates tip and tip-category rows through the DB wrapper, turning each row map into a
 * Tip or TipCategory. Query methods build a where string with ? placeholders plus matching
 * argument values. Most of them pass through the fromDatabase overloads into findData, which fills
 * in defaults, opens a DB on the table, runs findAll under DB.muti_thread_lock and closes it
 * again. Keyword matching mostly wraps the comma-separated keyword column in commas so that only
 * whole entries match. Writers update single columns under a lock, and exceptions are printed and
 * swallowed, so callers see null or empty results rather than errors.
 */
package com.obnolio.ubaby.logic.tips;

import android.util.Pair;

import com.obnolio.libcore.database.Row;
import com.obnolio.im.ctrl.db.Rows;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.database.DB;
import com.obnolio.ubaby.database.KnowledgeDB;
import com.obnolio.ubaby.model.tips.Tip;
import com.obnolio.ubaby.model.tips.TipCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Holds no fields, and each call opens and closes its own DB handle, so any instance can serve any
 * caller and the static methods need no instance.
 */
public class TipFactory {

    /**
     * Delegates to getTipsByKeywords with no category filter and no limit, so any tip whose
     * keyword list contains one of the given words is returned.
     */
    public List<Tip> getTipsForIndex(Set<String> keywords) {
        return getTipsByKeywords(keywords);
    }

    /**
     * Picks one tip at random from category "22" whose keyword list holds any given word and whose
     * id is not in excludQeuestion. It returns null when nothing matches. With an empty keyword
     * set, only the category and exclusion filters apply.
     */
    public Tip getSingleKeywordsTip(Set<String> keywords, ArrayList<Long> excludQeuestion) {
        ArrayList<Tip> tips = getTipsByKeywordButExcludId(keywords, excludQeuestion, "22");
        Tip tip = null;
        if (tips != null && tips.size() > 0) {
            int size = tips.size();
            Random random = new Random();
            // nextInt(size) yields 0 to size - 1, so for three candidates the index is 0, 1 or 2.
            int rdm = random.nextInt(size);
            if(rdm == size){
                rdm = size-1;
            } else if(rdm < 0){
                rdm = 0;
            }
            tip = tips.get(rdm);
        }
        return tip;
    }

    /**
     * Runs the same candidate query as getSingleKeywordsTip but returns the whole list. The list
     * is empty, not null, when nothing matches or the query fails, because the private
     * fromDatabase always builds a fresh list.
     */
    public List<Tip> getSingleKeywordsTips(Set<String> keywords, ArrayList<Long> excludQeuestion) {
        ArrayList<Tip> tips = getTipsByKeywordButExcludId(keywords, excludQeuestion, "22");
        return tips;
    }

    /**
     * 根据知識Id 获取 知识列表
     *
     * @param tipIds
     * @return
     */
    public ArrayList<Tip> getTipsByIds(ArrayList<Integer> tipIds) {
        // "1=1" adds no restriction; the ids become an "id in (...)" part in the protected
        // fromDatabase. A null or empty id list leaves only 1=1, so every tip up to findData's
        // 10000-row cap comes back.
        ArrayList<Tip> tips = fromDatabase(tipIds, "1=1", null, null, -1);
        return tips;
    }

    /**
     * Same query as getSingleKeywordsTips but for category "23".
     */
    public List<Tip> getPregnantTipsForIndex(Set<String> keywords, ArrayList<Long> excludQeuestion) {
        ArrayList<Tip> tips = getTipsByKeywordButExcludId(keywords, excludQeuestion, "23");
        return tips;
    }

    /**
     * Same query as getSingleKeywordsTips but for category "24".
     */
    public List<Tip> getPostnatalTipsForIndex(Set<String> keywords, ArrayList<Long> excludQeuestion) {
        ArrayList<Tip> tips = getTipsByKeywordButExcludId(keywords, excludQeuestion, "24");
        return tips;
    }

    /**
     * Wraps the single word in a set so the category "23" query can be reused, then chooses one
     * match at random as getSingleKeywordsTip does. A null or empty keyword is skipped by the
     * query builder, which leaves only the category and exclusion filters.
     */
    public Tip getPregnantTipForIndex(String keyword, ArrayList<Long> excludeIds) {
        Set<String> keywords = new HashSet<String>();
        keywords.add(keyword);
        ArrayList<Tip> tips = getTipsByKeywordButExcludId(keywords, excludeIds, "23");
        Tip tip = null;
        if (tips != null && tips.size() > 0) {
            int size = tips.size();
            Random random = new Random();
            int rdm = random.nextInt(size);
            if (rdm == size) {
                rdm = size - 1;
            } else if (rdm < 0) {
                rdm = 0;
            }
            tip = tips.get(rdm);
        }
        return tip;
    }

    /**
     * Stamps showtime with the current Unix time in whole seconds; for example, 1700000000123 ms
     * is stored as "1700000000". A null or empty id does nothing.
     */
    public void updateShowTime(final String tipId) {
            if (null != tipId && tipId.length() > 0) {
                // Holding DB.muti_thread_lock serialises this write with every other database call
                // in this class except updateTipPraiseStatus, which uses
                // KnowledgeDB.knowledgedb_lock.
                synchronized (DB.muti_thread_lock) {
                    DB db = null;
                    try {
                        db = new DB("tip");
                        Where where = new Where("id = " + tipId, null);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("showtime", System.currentTimeMillis() / 1000 + "");
                        Row row = new Row(map);
                        db.update(row, where);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closing in finally releases the handle even when update throws; db stays
                        // null if the constructor itself failed.
                        if (db != null)
                            db.close();
                    }
                }
            }
    }

    /**
     * Stores fc in isfavorite exactly as given. createTip later reads the column with
     * Integer.parseInt, so "1" reads as favorite, any other integer reads as not favorite, and a
     * non-numeric value makes that read throw.
     */
    public static void  updateFavorite(final String tid, final String fc) {
        if (null != tid && tid.length() > 0) {
            synchronized (DB.muti_thread_lock) {
                DB db = null;
                try {
                    db = new DB("tip");
                    Where where = new Where("id = " + tid, null);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("isfavorite", fc);
                    Row row = new Row(map);
                    db.update(row, where);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null)
                        db.close();
                }
            }
        }
    }

    /**
     * Writes like and iscollection in one update. Id 0 and above are accepted, while negative ids
     * are ignored. The table is opened with KnowledgeDB.WRITABLE under
     * KnowledgeDB.knowledgedb_lock, so this write is not serialised against calls that hold
     * DB.muti_thread_lock.
     */
    public static void updateTipPraiseStatus(final long tid, int iscollection, String like) {
        if (tid > -1) {
            synchronized (KnowledgeDB.knowledgedb_lock) {
                DB db = null;
                try {
                    db = new DB("tip", KnowledgeDB.WRITABLE);
                    Where where = new Where("id = " + tid, null);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("like", like);
                    // createTip reads iscollection back as true only when it parses to 1, so
                    // passing 1 marks the tip as collected.
                    map.put("iscollection", iscollection + "");
                    Row row = new Row(map);
                    db.update(row, where);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null)
                        db.close();
                }
            }
        }
    }

    /**
     * Returns up to count tips with id at or above startid, in no explicit order; a count of -1
     * means up to 10000 rows.
     */
    public ArrayList<Tip> getTips(int startid, int count) {
        return fromDatabase("id>=?", new String[]{"" + startid}, count);
    }

    /**
     * A null where becomes 1=1 in findData, so this returns the count tips with the highest ids.
     */
    public ArrayList<Tip> getLastTips(int count) {
        return fromDatabase(null, null, " id desc", count);
    }

    /**
     * page is 1-based: page 2 with perpage 10 starts at row offset 10, and rows come newest id
     * first.
     */
    public ArrayList<Tip> geTipsByCategory(int category, int page, int perpage) {
        return fromDatabase("category = ? ", new String[]{"" + category}, page, perpage, " id desc ");
    }

    /**
     * Matches only rows whose isfavorite equals "1", the same value createTip reads as a favorite.
     */
    public ArrayList<Tip> getFavoriteTips(int page, int perpage) {
        return fromDatabase("isfavorite = ? ", new String[]{"1"}, page, perpage, " id desc");
    }

    public ArrayList<Tip> getTipsByCategory(int category, int count) {
        return fromDatabase("category = ? ", new String[]{"" + category}, count);
    }

    /**
     * With isCrossSearch, the word may appear anywhere in the keyword, title or content column;
     * otherwise only the keyword column is tested. The %word% pattern also matches partial
     * entries, unlike the comma-bordered matching used elsewhere.
     */
    public ArrayList<Tip> getTipsByCategoryAndKeyword(int category, String keyword, int count, boolean isCrossSearch) {
        if (isCrossSearch) {
            return fromDatabase("category = ? AND (keyword like ? or title like ? or content like ?)", new String[]{"" + category, "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%"}, count);
        }
        return fromDatabase("category = ? AND keyword like ? ", new String[]{"" + category, "%" + keyword + "%"}, count);
    }

    /**
     * Matches on the keyword column only and sorts by id ascending; the row offset is (page - 1) *
     * perpage.
     */
    public ArrayList<Tip> getTipsByCategoryAndKeyword(int category, String keyword, int page, int perpage, boolean isCrossSearch) {
        return fromDatabase("category = ? AND keyword like ? ", new String[]{"" + category, "%" + keyword + "%"}, page, perpage, "id asc");
    }

    /**
     * Returns tips whose title contains the word but whose keyword column does not, so these
     * results never overlap a keyword-column search. start is a raw row offset and num the row
     * count.
     */
    public ArrayList<Tip> getTipsByKeywordFromTitle(int category, String keyword, int start, int num) {
        return fromDatabase("category = ? AND keyword not like ? AND title like ?", new String[]{"" + category, "%" + keyword + "%", "%" + keyword + "%"}, "id asc", start, num);
    }

    /**
     * Adds "title not like" to the title query's conditions, so keyword, title and content matches
     * form three disjoint tiers. For example, a tip with the word in both title and content
     * appears only in the title tier.
     */
    public ArrayList<Tip> getTipsByKeywordFromContent(int category, String keyword, int start, int num) {
        return fromDatabase("category = ? AND keyword not like ? AND title not like ? AND content like ?", new String[]{"" + category, "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%"}, "id asc", start, num);
    }

    /**
     * Combines up to three parts with AND: an OR of keyword tests, an id exclusion list and a
     * category test, the last always present. Results are capped at 10000 rows.
     */
    public ArrayList<Tip> getTipsByKeywordButExcludId(Set<String> keywords, ArrayList<Long> excludQeuestion, String category) {
        ArrayList<String> wheres = new ArrayList<String>();
        ArrayList<String> wheresValue = new ArrayList<String>();
        ArrayList<String> wheresStrings = new ArrayList<String>();
        // Null and empty entries are skipped together with their values, which keeps the ?
        // placeholders and the argument list in step.
        for (String item : keywords) {
            if (item != null && item.length() > 0) {
                wheresStrings.add(" ','||keyword||',' like ? ");
                wheresValue.add(Misc.quoteString(item, "%,", ",%"));
            }
        }

        // When every keyword was skipped, no keyword part is added, so the result is limited only
        // by category and exclusions.
        if (!wheresStrings.isEmpty()) {
            String connection = Misc.join(wheresStrings.toArray(), " or ");
            wheres.add(connection);
        }

        String where2 = "";
        if (excludQeuestion != null && excludQeuestion.size() > 0) {
            // Excluded ids are written into the SQL text rather than bound, so wheresValue holds
            // only the keyword patterns, one per placeholder.
            where2 = Misc.concat(" id not in ", "(", Misc.join(excludQeuestion.toArray()), ")");
        }
        if (where2 != null && !"".equals(where2)) {
            wheres.add(where2);
        }
        // The category is quoted into the text, so it is compared as a string literal, for example
        // " category = '23'".
        String category1 = " category = '" + category + "'";
        wheres.add(category1);
        // Each part is wrapped in parentheses before the AND join, which keeps the ORed keyword
        // tests from binding with the other parts: (a or b) AND (id not in (...)) AND (category =
        // '22').
        String where = Misc.joinWithQuote(wheres.toArray(), " AND ", "(", ")");
        String[] whereArgs = new String[wheresValue.size()];
        ArrayList<Tip> items = fromDatabase(where, wheresValue.toArray(whereArgs), -1);
        return items;

    }

    /**
     * Loads categories ordered by displayorder ascending, up to 10000 rows.
     */
    public ArrayList<TipCategory> getTipCategories() {
        ArrayList<TipCategory> items = new ArrayList<TipCategory>();
        ArrayList<HashMap<String, String>> list = findData("tipcategory", null, null, " displayorder asc ", 0, -1);
        if (list != null) {
            int length = list.size();
            HashMap<String, String> listItem = null;
            for (int i = 0; i < length; i++) {
                listItem = list.get(i);
                TipCategory item = createTipCategory(listItem);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    public ArrayList<TipCategory> getTipCategoriesBypage(int page, int perpage) {
        ArrayList<TipCategory> items = new ArrayList<TipCategory>();
        // An empty where string becomes 1=1 in findData, just as null does; page is 1-based, so
        // page 1 starts at offset 0.
        ArrayList<HashMap<String, String>> list = findData("tipcategory", "", null, " displayorder asc ", (page - 1) * perpage, perpage);
        if (list != null) {
            int length = list.size();
            HashMap<String, String> listItem = null;
            for (int i = 0; i < length; i++) {
                listItem = list.get(i);
                TipCategory item = createTipCategory(listItem);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Returns null when no row has this id or the lookup throws, because createTip returns null
     * for a null map.
     */
    public Tip getTip(int id) {
        HashMap<String, String> listItem = getDbRowById("tip", id);
        return createTip(listItem);
    }

    /**
     * 根据关键字获取tip
     *
     * @param keyword
     * @return
     */
    public Tip getTipByKeyword(String keyword) {
        // Returns a tip whose comma-separated keyword list holds this exact entry, or null when
        // none does; with no order given, which matching row comes back is up to the database.
        HashMap<String, String> listItem = getDbRowByKeyWord("tip", keyword);
        return createTip(listItem);
    }

    /**
     * A tip matches when its keyword list contains any of the given words; with no usable words,
     * the query matches nothing and the list is empty.
     */
    public ArrayList<Tip> getTipsByKeywords(Set<String> keywords) {
        ArrayList<HashMap<String, String>> list = getRowsFromKeyWords("tip", keywords);
        ArrayList<Tip> items = new ArrayList<Tip>();
        if (list != null) {
            for (HashMap<String, String> listItem : list) {
                items.add(createTip(listItem));
            }
        }
        return items;
    }

    /**
     * Uses the same matching as above, but limit goes straight to DB.findAll without the -1 to
     * 10000 conversion that findData applies.
     */
    public ArrayList<Tip> getTipsByKeywords(Set<String> keywords, int limit) {
        ArrayList<HashMap<String, String>> list = getRowsFromKeyWords("tip", keywords, limit);
        ArrayList<Tip> items = new ArrayList<Tip>();
        if (list != null) {
            for (HashMap<String, String> listItem : list) {
                items.add(createTip(listItem));
            }
        }
        return items;
    }

    /**
     * start is used as the row offset and offset as the row count; results are ordered by id
     * descending.
     */
    public ArrayList<Tip> getTipsByKeywords(Set<String> keywords, int start, int offset) {
        ArrayList<HashMap<String, String>> list = getRowsFromKeyWords("tip", keywords, start, offset);
        ArrayList<Tip> items = new ArrayList<Tip>();
        if (list != null) {
            for (HashMap<String, String> listItem : list) {
                items.add(createTip(listItem));
            }
        }
        return items;
    }

    /**
     * Uses the same keyword match as getTipsByKeywords but keeps only the id column of each row,
     * read as an int.
     */
    public ArrayList<Integer> getTipsIdsByKeywords(Set<String> keywords) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        Rows rows = new Rows(getRowsFromKeyWords("tip", keywords));
        if (rows != null) {
            for (Row row : rows) {
                result.add(row.getInt("id"));
            }
        }
        return result;
    }

    public TipCategory getTipCategoryById(int id) {
        HashMap<String, String> listItem = getDbRowById("tipcategory", id);
        if (listItem == null) {
            return null;
        }
        return createTipCategory(listItem);
    }

    /**
     * 通过标签获取知识ID
     */
    public ArrayList<Long> searchTipsIdsByKeywords(Set<String> keywords) {
        // Each keyword becomes "(keyword like ?)" with a %word% value, and the tests are ORed
        // together, so partial entries match too. Unlike the comma-bordered queries, null or empty
        // entries are not skipped here.
        ArrayList<Long> result = new ArrayList<Long>();

        ArrayList<String> conditions = new ArrayList<String>();
        ArrayList<String> conditionsValue = new ArrayList<String>();
        for (String item : keywords) {
            conditions.add("(keyword like ?)");
            conditionsValue.add(Misc.quoteString(item, "%", "%"));
        }

        String where = Misc.join(conditions.toArray(), " or ");

        Where sqlParams = new Where(where, conditionsValue);
        Rows rows = null;
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB("tip");
                // findAll is called with no order or limit, so every match comes back in database
                // order.
                rows = new Rows(db.findAll(sqlParams));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
            }
        }
        if (rows != null) {
            for (Row row : rows) {
                // Ids are read as long here, whereas searchTipsIdsByTitles reads them as int.
                result.add(row.getLong("id"));
            }
        }

        return result;
    }

    /**
     * 通过标题查询知识ID
     */
    public static ArrayList<Integer> searchTipsIdsByTitles(List<String> keywords) {
        ArrayList<Integer> result = new ArrayList<Integer>();

        ArrayList<String> conditions = new ArrayList<String>();
        ArrayList<String> conditionsValue = new ArrayList<String>();
        for (String item : keywords) {
            conditions.add("(title like ?)");
            conditionsValue.add(Misc.quoteString(item, "%", "%"));
        }

        String where = Misc.join(conditions.toArray(), " or ");
        Where sqlParams = new Where(where, conditionsValue);
        Rows rows = null;
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB("tip");
                rows = new Rows(db.findAll(sqlParams));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
            }
        }

        if (rows != null) {
            for (Row row : rows) {
                result.add(row.getInt("id"));
            }
        }
        return result;
    }

    /**
     * Merges two searches over the same queries: keyword-column matches come first, then title
     * matches not already present. Duplicate queries are collapsed by the HashSet for the keyword
     * search only.
     */
    public ArrayList<Long> searchTipsIdsByQueries(List<String> queries) {
        // 标签
        HashSet<String> keywords2 = new HashSet<String>();
        keywords2.addAll(queries);
        ArrayList<Long> searchidsByKeywords = searchTipsIdsByKeywords(keywords2);
        // 标题
        ArrayList<Integer> searchIdsByTitles = searchTipsIdsByTitles(queries);

        ArrayList<Long> idsList = new ArrayList<Long>();
        idsList.addAll(searchidsByKeywords);
        for (Integer itemInt : searchIdsByTitles) {
            // Widening to long matters here: idsList holds Long, and a boxed Integer never equals
            // a Long, so without it contains would miss every duplicate. For example, id 7 found
            // by both searches is added once.
            long itemId = itemInt;
            if (!idsList.contains(itemId)) idsList.add(itemId);

        }
        return idsList;
    }


    /**
     * Returns null for a null row. id, category and isfavorite go through Integer.parseInt, which
     * throws NumberFormatException when the column is missing or not numeric; iscollection goes
     * through Misc.parseInt with 0 as the fallback argument.
     */
    private Tip createTip(HashMap<String, String> listItem) {
        Tip tip = null;
        if (listItem != null) {
            tip = new Tip();
            tip.id = Integer.parseInt(listItem.get("id"));
            tip.title = listItem.get("title");
            tip.content = listItem.get("content");
            tip.category = Integer.parseInt(listItem.get("category"));
            tip.categorystr = listItem.get("categorystr");
            tip.keyword = listItem.get("keyword");
            // Only the integer 1 marks a favorite; "0" or "2" both read as false.
            tip.isFavorite = Integer.parseInt(listItem.get("isfavorite")) == 1;
            tip.exname = listItem.get("exname");
            tip.exurl = listItem.get("exurl");
            tip.extype = listItem.get("extype");
            tip.isFav = Misc.parseInt(listItem.get("iscollection"), 0) == 1;
            tip.like = listItem.get("like");
        }
        return tip;
    }


    /**
     * Turns a 1-based page into a row offset and delegates; for example, page 3 with perPage 20
     * starts at row 40.
     */
    public ArrayList<Tip> fromDatabase(String where, String[] whereValue, int page, int perPage, String order) {

        Where sqlparems = new Where(where, new ArrayList<String>());
        sqlparems.second.addAll(Misc.toArrayList(whereValue));
        ArrayList<Tip> items = fromDatabase(where, whereValue, order, (page - 1) * perPage, perPage);
        return items;

    }

    /**
     * Unordered form: an empty order string is passed on as is, and the rows start at 0.
     */
    public ArrayList<Tip> fromDatabase(String where, String[] whereValue, int limit) {
        return fromDatabase(where, whereValue, "", limit);
    }

    public ArrayList<Tip> fromDatabase(String where, String[] whereValue, String order, int limit) {
        return fromDatabase(where, whereValue, order, 0, limit);
    }

    /**
     * Every list query above goes through here. The result is never null and stays empty when
     * findData fails or finds nothing. Each tip built here gets isFeedBack set to false.
     */
    private ArrayList<Tip> fromDatabase(String where, String[] whereValue, String order, int start, int limit) {
        ArrayList<Tip> items = new ArrayList<Tip>();
        ArrayList<HashMap<String, String>> list = findData("tip", where, whereValue, order, start, limit);
        if (list != null) {
            int length = list.size();
            HashMap<String, String> listItem = null;
            for (int i = 0; i < length; i++) {
                listItem = list.get(i);
                Tip item = createTip(listItem);
                if (item != null) {
                    item.isFeedBack = false;
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Puts an "id in (...)" part in front of the given where clause, with each part wrapped in
     * parentheses and joined by AND, then reads from row 0.
     */
    protected ArrayList<Tip> fromDatabase(ArrayList<Integer> tipsId, String where, String[] whereValue, String order, int limit) {
        ArrayList<String> wheres = new ArrayList<String>();

        String where1 = "";
        if (tipsId != null && tipsId.size() > 0) {
            where1 = Misc.concat(" id in ", "(", Misc.join(tipsId.toArray()), ")");
        }
        if (where1.length() > 0)
            wheres.add(where1);

        if (where != null && where.length() > 0)
            wheres.add(where);
        where = Misc.joinWithQuote(wheres.toArray(), " AND ", "(", ")");
        return fromDatabase(where, whereValue, order, 0, limit);
    }


    /**
     * Central read: replaces a null or empty where with 1=1, binds whereValue in order, maps a
     * limit of -1 to 10000 and runs findAll on the named table under DB.muti_thread_lock. It
     * returns null if the query throws.
     */
    private ArrayList<HashMap<String, String>> findData(String table, String where, String[] whereValue, String order, int start, int limit) {
        ArrayList<HashMap<String, String>> list = null;
        if (where == null || where.length() < 1) {
            where = " 1=1 ";
        }
        Pair<String, ArrayList<String>> sqlparems = new Pair<String, ArrayList<String>>(where, where != null ? new ArrayList<String>() : null);
        if (where != null && whereValue != null) {
            // Arguments are bound in array order, so they must follow the ? placeholders from left
            // to right.
            for (int i = 0; i < whereValue.length; i++) {
                sqlparems.second.add(whereValue[i]);
            }
        }
        // -1 表示不限条数
        if (limit == -1) {
            // Any other negative limit passes through unchanged.
            limit = 10000;
        }
        DB db = null;
        synchronized (DB.muti_thread_lock) {
            try {
                db = new DB(table);
                list = db.findAll(sqlparems, order, start, limit);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
            }
        }
        return list;
    }

    private HashMap<String, String> getDbRowById(String table, int id) {
        HashMap<String, String> listItem = null;

        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB(table);
                // The id is bound as a string argument rather than placed into the SQL text.
                Pair<String, ArrayList<String>> sqlparems = new Pair<String, ArrayList<String>>("id=?", new ArrayList<String>());
                sqlparems.second.add(id + "");
                // findOne yields at most one row, and null when none matches.
                listItem = db.findOne(sqlparems);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
            }
        }
        return listItem;
    }


    private HashMap<String, String> getDbRowByKeyWord(String table, String keyword) {
        HashMap<String, String> listItem = null;
        // Wrapping the column in commas lets a comma-bordered pattern match only whole list
        // entries: a stored "sleep,feeding" becomes ",sleep,feeding,", which matches "%,feeding,%"
        // but not "%,feed,%".
        Where sqlprems = new Where(" ','||keyword||',' like ? ", new ArrayList<String>());
        sqlprems.second.add("%," + keyword + ",%");

        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB(table);
                listItem = db.findOne(sqlprems);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
            }
        }
        return listItem;
    }

    private ArrayList<HashMap<String, String>> getRowsFromKeyWords(String table, Set<String> keywords) {

        ArrayList<String> wheres = new ArrayList<String>();
        ArrayList<String> wheresValue = new ArrayList<String>();

        for (String item : keywords) {
            if (item != null && item.length() > 0) {
                wheres.add(" ','||keyword||',' like ? ");
                wheresValue.add(Misc.quoteString(item, "%,", ",%"));
            }
        }
        String conditions = Misc.join(wheres.toArray(), " or ");
        // When no usable keyword remains, the condition becomes 1 =2, which is false for every
        // row, so the query returns nothing instead of the whole table.
        if (Misc.isEmptyObject(conditions)) {
            conditions = " 1 =2 ";
        }
        Where sqlprems = new Where(conditions, wheresValue);

        ArrayList<HashMap<String, String>> list = null;
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB(table);
                list = db.findAll(sqlprems);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
            }
        }
        return list;
    }

    /**
     * Uses the same condition building as the two-argument form, plus a row limit.
     */
    private ArrayList<HashMap<String, String>> getRowsFromKeyWords(String table, Set<String> keywords, int limit) {

        ArrayList<String> wheres = new ArrayList<String>();
        ArrayList<String> wheresValue = new ArrayList<String>();

        for (String item : keywords) {
            if (item != null && item.length() > 0) {
                wheres.add(" ','||keyword||',' like ? ");
                wheresValue.add(Misc.quoteString(item, "%,", ",%"));
            }
        }
        String conditions = Misc.join(wheres.toArray(), " or ");
        if (Misc.isEmptyObject(conditions)) {
            conditions = " 1 =2 ";
        }
        Where sqlprems = new Where(conditions, wheresValue);

        ArrayList<HashMap<String, String>> list = null;
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB(table);
                // The limit reaches findAll directly, without findData's handling of -1.
                list = db.findAll(sqlprems, limit);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
            }
        }
        return list;
    }

    /**
     * Uses the same condition building as the two-argument form, plus paging.
     */
    private ArrayList<HashMap<String, String>> getRowsFromKeyWords(String table, Set<String> keywords, int start, int limit) {
        ArrayList<String> wheres = new ArrayList<String>();
        ArrayList<String> wheresValue = new ArrayList<String>();
        for (String item : keywords) {
            if (item != null && item.length() > 0) {
                wheres.add(" ','||keyword||',' like ? ");
                wheresValue.add(Misc.quoteString(item, "%,", ",%"));
            }
        }
        String conditions = Misc.join(wheres.toArray(), " or ");
        if (Misc.isEmptyObject(conditions)) {
            conditions = " 1 =2 ";
        }
        Where sqlprems = new Where(conditions, wheresValue);
        ArrayList<HashMap<String, String>> list = null;
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB(table);
                // Orders by id descending so higher ids come first; start is the row offset and
                // limit the row count.
                list = db.findAll(sqlprems, " id desc ", start, limit);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
            }
        }
        return list;
    }

    /**
     * Copies id, title and keyword as strings. The map must not be null: getTipCategoryById checks
     * for that first, and the list loops pass rows taken from findData.
     */
    private TipCategory createTipCategory(HashMap<String, String> listItem) {
        TipCategory tipcategory = new TipCategory();
        tipcategory.id = listItem.get("id");
        tipcategory.title = listItem.get("title");
        tipcategory.keyword = listItem.get("keyword");

        return tipcategory;
    }
}
