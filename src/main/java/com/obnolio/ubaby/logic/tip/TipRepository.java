package com.obnolio.ubaby.logic.tip;

import android.util.Pair;

import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.database.TipKnowledgeDbHelper;
import com.obnolio.ubaby.model.tips.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Tip数据仓储类
 */
public class TipRepository {

	// 常量定义
	private static final String TABLE_NAME = "tip";
	private static final String FAVORITE_COLUMN = "isfavorite";
	private static final String LIKE_COLUMN = "like";
	private static final String COLLECTION_COLUMN = "iscollection";
	
	// 分类常量
	private static final String CATEGORY_FILTERED_24 = "24";
	private static final String CATEGORY_FILTERED_23 = "23";

	/**
	 * 更新收藏状态
	 * @param id 文章ID
	 * @param isFavorite 收藏状态：1收藏 0取消收藏
	 */
	public static void updateFavorite(String id, String isFavorite) {
		// An empty or null id is ignored, so no update runs.
		if (id == null || id.length() <= 0) {
			return;
		}
		
		synchronized (DatabaseHelper.dbLock) {
			DatabaseHelper dbHelper = null;
			try {
				dbHelper = new DatabaseHelper(TABLE_NAME);
				Where params = new Where("id = " + id, null);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(FAVORITE_COLUMN, isFavorite);
				dbHelper.update(new Row(map), params);
			} catch (Exception e) {
				// Failures are only printed. The caller cannot tell whether the row changed.
				e.printStackTrace();
			} finally {
				if (dbHelper != null)
					dbHelper.close();
			}
		}
	}
	
	/**
	 * 更新点赞状态
	 * @param id 文章ID
	 * @param isCollection 收藏状态：1已收藏，0未收藏
	 * @param like 点赞状态
	 */
	public static void updateLike(long id, int isCollection, String like) {
		// Negative ids are ignored. An id of 0 is still updated.
		if (id <= -1) {
			return;
		}
		
		// This update uses TipKnowledgeDbHelper.syncLock and the knowledge-db version, not
		// DatabaseHelper.dbLock as updateFavorite does.
		synchronized (TipKnowledgeDbHelper.syncLock) {
			DatabaseHelper dbHelper = null;
			try {
				dbHelper = new DatabaseHelper(TABLE_NAME, TipKnowledgeDbHelper.WRITABLE);
				Where params = new Where("id = " + id, null);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(LIKE_COLUMN, like);
				map.put(COLLECTION_COLUMN, "" + isCollection);
				dbHelper.update(new Row(map), params);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbHelper != null)
					dbHelper.close();
			}
		}
	}
	
	/**
	 * 获取收藏的数据
	 * @param pageIndex 页码
	 * @param perSize 每页数据条数设定
	 */
	public ArrayList<Tip> getFavoriteTips(int pageIndex, int perSize) {
		// Only rows whose isfavorite is "1" are returned, newest id first.
		return queryTipsPage(FAVORITE_COLUMN + " = ? ", new String[] { "1" },
				pageIndex, perSize, " id desc");
	}
	
	/**
	 * 获取搜索的数据
	 * @param cat 分类
	 * @param key 关键字
	 * @param limit 限制数量
	 * @param fullSearch 全文检索：true，仅关键字检索：false
	 */
	public ArrayList<Tip> searchTips(int cat, String key, int limit,
			boolean fullSearch) {
		ArrayList<Tip> list;
		// A full search binds the same key to keyword, title and content. Results are not ordered.
		if (fullSearch) {
			list = queryTips(
					"category = ? AND (keyword like ? or title like ? or content like ?)",
					new String[] { "" + cat, "%" + key + "%", "%" + key + "%",
							"%" + key + "%" }, limit);
		} else {
			list = queryTips("category = ? AND keyword like ? ", new String[] { "" + cat,
					"%" + key + "%" }, limit);
		}
		return list;
	}

	/**
	 * 获取分类对应的文章列表
	 * @param cat 分类
	 * @param key 关键字
	 * @param page 页码
	 * @param size 每页数据条数设定
	 * @param fullSearch 未使用
	 */
	public ArrayList<Tip> getTipsByCategoryPage(int cat, String key, int page,
			int size, boolean fullSearch) {
		return queryTipsPage("category = ? AND keyword like ? ", new String[] {
				"" + cat, "%" + key + "%" }, page, size, "id asc");
	}

	/**
	 * 获取分类23中关键字相关的数据
	 * @param keywords 关键词
	 * @param exIds 排除掉的id
	 */
	public List<Tip> getCategory23Tips(Set<String> keywords, ArrayList<Long> exIds) {
		return queryTipsExcluding(keywords, exIds, CATEGORY_FILTERED_23);
	}

	/**
	 * 获取分类24中关键字相关的数据
	 * @param keywords 关键词
	 * @param exIds 排除掉的id
	 */
	public List<Tip> getCategory24Tips(Set<String> keywords, ArrayList<Long> exIds) {
		return queryTipsExcluding(keywords, exIds, CATEGORY_FILTERED_24);
	}

	/**
	 * 根据关键词和ID范围查询Tips数据，用于23和24分类列表
	 * @param keywords 关键字词列表
	 * @param notid 需要排除的Id的列表
	 * @param filterCategory 过滤分类
	 */
	public ArrayList<Tip> queryTipsExcluding(Set<String> keywords, ArrayList<Long> notid, 
			String filterCategory) {
		ArrayList<String> where = new ArrayList<String>();
		ArrayList<String> likes = new ArrayList<String>();
		ArrayList<String> likevalues = new ArrayList<String>();
		// 关键字
		for (String key : keywords) {
			if (key == null || key.length() <= 0) {
				continue;
			}
			// The keyword column is padded with commas on both sides so that a pattern needing a
			// comma before and after the key can also match the first and last entries of the
			// comma-separated list.
			likes.add(" ','||keyword||',' like ? ");
			likevalues.add(MiscUtils.wrap(key, "%,", ",%"));
		}
		// Usable keywords are joined with OR. If none are left, there is no keyword clause, and
		// every tip in the category that is not excluded matches.
		if (!likes.isEmpty()) {
			where.add(MiscUtils.joinWith(likes.toArray(), " or "));
		}
		// 排除id
		String notids = "";
		// Excluded ids go straight into the SQL text, not bind values, so likevalues holds exactly
		// one value per "?" placed in the clauses.
		if (notid != null && notid.size() > 0) {
			notids = MiscUtils.concatValues(" id not in ", "(", MiscUtils.joinComma(notid.toArray()), ")");
		}
		if (notids != null && !"".equals(notids)) {
			where.add(notids);
		}
		// 分类
		where.add(" category = ? ");
		// The category value is added last because " category = ? " is the last clause, and
		// placeholders bind in order.
		likevalues.add(filterCategory);
		// A limit of -1 means no limit, which queryTipRows caps at 10000 rows.
		return queryTips(MiscUtils.joinWrapped(where.toArray(), " AND ", "(", ")"),
				likevalues.toArray(new String[likevalues.size()]), -1);
	}

	/**
	 * 获取指定id的对象
	 * @param id 文章ID
	 */
	public Tip getTip(int id) {
		return mapToTip(findTipRow(TABLE_NAME, id));
	}

	/**
	 * 带分页参数获取列表
	 * @param where 条件设定
	 * @param whereValues 条件对应的值
	 * @param page 页码
	 * @param size 每页数据条数
	 * @param order 排序字段
	 */
	public ArrayList<Tip> queryTipsPage(String where, String[] whereValues,
			int page, int size, String order) {
		Where p = new Where(where,
				new ArrayList<String>());
		p.second.addAll(MiscUtils.toArrayList(whereValues));
		// Pages start at 1. For example, page 3 with size 20 gives offset 40. Page 0 gives a
		// negative offset.
		return queryTipList(where, whereValues, order,
				(page - 1) * size, size);
	}

	/**
	 * 获取满足条件的对象
	 * @param where 条件
	 * @param whereValues 条件对应的值
	 * @param limit 限制数量
	 */
	public ArrayList<Tip> queryTips(String where, String[] whereValues,
			int limit) {
		return queryTipsOrdered(where, whereValues, "", limit);
	}

	/**
	 * 获取满足条件的对象
	 * @param where 条件
	 * @param whereValues 条件对应的值
	 * @param order 排序字段
	 * @param limit 限制数量
	 */
	public ArrayList<Tip> queryTipsOrdered(String where, String[] whereValues,
			String order, int limit) {
		return queryTipList(where, whereValues, order, 0, limit);
	}

	/**
	 * 获取查询到的Tip列表
	 * @param where 条件
	 * @param whereValues 条件对应的值
	 * @param order 排序字段
	 * @param offset 偏移量
	 * @param limit 限制数量
	 */
	private ArrayList<Tip> queryTipList(String where, String[] whereValues,
			String order, int offset, int limit) {
		ArrayList<Tip> list = new ArrayList<Tip>();
		ArrayList<HashMap<String, String>> rows = queryTipRows(
				TABLE_NAME, where, whereValues, order, offset, limit);
		if (rows != null) {
			Tip o;
			int size = rows.size();
			for (int i = 0; i < size; ++i) {
				o = mapToTip(rows.get(i));
				if (o != null) {
					// Rows read from the tip table are always marked as not feedback.
					o.isFeedBack = false;
					list.add(o);
				}
			}
		}
		return list;
	}

	/**
	 * 从指定的数据表中获取Tip对应的数据
	 * @param table 表名
	 * @param where 条件
	 * @param whereValues 条件对应的值
	 * @param order 排序
	 * @param offset 偏移量
	 * @param limit 限制数量，-1表示不限制
	 */
	private ArrayList<HashMap<String, String>> queryTipRows(String table,
			String where, String[] whereValues, String order, int offset,
			int limit) {
		// An empty condition becomes an always-true clause, so the query selects every row.
		if (where == null || where.length() < 1) {
			where = " 1=1 ";
		}

		Pair<String, ArrayList<String>> p = new Pair<String, ArrayList<String>>(
				where, (where == null) ? null : new ArrayList<String>());
		if (where != null && whereValues != null) {
			for (int i = 0; i < whereValues.length; ++i) {
				p.second.add(whereValues[i]);
			}
		}

		// rows stays null if the query throws. queryTipList treats null as an empty result.
		ArrayList<HashMap<String, String>> rows = null;
		// -1 is the "no limit" marker, so at most 10000 rows are returned.
		if (limit == -1) {
			limit = 10000;
		}

		DatabaseHelper query = null;
		synchronized (DatabaseHelper.dbLock) {
			try {
				query = new DatabaseHelper(table);
				rows = query.query(p, order, offset, limit);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (query != null) {
					query.close();
				}
			}
		}

		return rows;
	}

	/**
	 * 获取指定id的数据
	 * @param table 表名
	 * @param id 文章ID
	 */
	private HashMap<String, String> findTipRow(String table, int id) {
		DatabaseHelper query = null;
		// Returns null when no row matches or the query fails, and getTip then returns null.
		HashMap<String, String> row = null;
		synchronized (DatabaseHelper.dbLock) {
			try {
				query = new DatabaseHelper(table);
				Pair<String, ArrayList<String>> p = new Pair<String, ArrayList<String>>(
						"id=?", new ArrayList<String>());
				p.second.add("" + id);
				row = query.queryFirst(p);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (query != null) {
					query.close();
				}
			}
		}
		return row;
	}

	/**
	 * 把Map对象转换为Tip对象
	 */
	private Tip mapToTip(HashMap<String, String> row) {
		if (row == null) {
			return null;
		}
		Tip t = new Tip();
		// id, category and isfavorite must hold integers, or Integer.parseInt throws
		// NumberFormatException. A missing or non-numeric iscollection becomes 0 instead.
		t.id = Integer.parseInt(row.get("id"));
		t.title = row.get("title");
		t.content = row.get("content");
		t.category = Integer.parseInt(row.get("category"));
		t.categorystr = row.get("categorystr");
		t.keyword = row.get("keyword");
		t.isFavorite = Integer.parseInt(row.get(FAVORITE_COLUMN)) == 1;
		t.exname = row.get("exname");
		t.exurl = row.get("exurl");
		t.extype = row.get("extype");
		t.isFav = MiscUtils.parseIntOr(row.get("iscollection"), 0) == 1;
		t.like = row.get("like");
		return t;
	}
}
