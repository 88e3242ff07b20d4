/*
 * Category model with seven public String fields. It can be filled from positional values or from
 * a JSONObject. Equality and hashing compare all seven fields null-safely, so two categories built
 * either way count as equal exactly when every field matches.
 */
package com.obnolio.dayima.v2.model.forum;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {

	public String id;

	public String title;

	public String num;

	public String displayorder;

	public String dateline;

	public String pic;

	public String descs;

	/**
	 * Needs at least seven values in the fixed order id, title, num, displayorder, dateline, pic,
	 * descs. Fewer values throw ArrayIndexOutOfBoundsException, and any extras are ignored.
	 */
	public Category(String... v) {
		this.id = v[0];
		this.title = v[1];
		this.num = v[2];
		this.displayorder = v[3];
		this.dateline = v[4];
		this.pic = v[5];
		this.descs = v[6];
	}

	/**
	 * Each key is read the same way. A missing key or a JSON null leaves the field null, a
	 * readable value is stored as a String, and a JSONException sets the field to an empty string.
	 * The result can therefore mix null fields and empty fields.
	 */
	public Category(JSONObject jso) {
		// A null object fails at once with an unchecked exception instead of producing an empty
		// category.
		if (null == jso) {
			throw new RuntimeException("category json object cannot be null");
		}

		if (!jso.isNull("id")) {
			try {
				this.id = jso.getString("id");
			} catch (JSONException e) {
				this.id = "";
			}
		}

		if (!jso.isNull("title")) {
			try {
				this.title = jso.getString("title");
			} catch (JSONException e) {
				this.title = "";
			}
		}

		if (!jso.isNull("num")) {
			try {
				this.num = jso.getString("num");
			} catch (JSONException e) {
				this.num = "";
			}
		}

		if (!jso.isNull("displayorder")) {
			try {
				this.displayorder = jso.getString("displayorder");
			} catch (JSONException e) {
				this.displayorder = "";
			}
		}

		if (!jso.isNull("dateline")) {
			try {
				this.dateline = jso.getString("dateline");
			} catch (JSONException e) {
				this.dateline = "";
			}
		}

		if (!jso.isNull("pic")) {
			try {
				this.pic = jso.getString("pic");
			} catch (JSONException e) {
				this.pic = "";
			}
		}

		if (!jso.isNull("descs")) {
			try {
				this.descs = jso.getString("descs");
			} catch (JSONException e) {
				this.descs = "";
			}
		}

	}

	@Override
	public String toString() {
		return "Category [id=" + id + ", title=" + title + ", num=" + num + ", displayorder=" + displayorder + ", dateline=" + dateline + ", pic="
				+ pic + ", descs=" + descs + "]";
	}

    /**
     * Uses the usual 31-multiplier fold over the same seven fields that equals compares, so equal
     * objects always share a hash. With every field null, result goes 1, 31, 961 and on to 31^7 =
     * 27512614111, which wraps in int arithmetic to 1742810335.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dateline == null) ? 0 : dateline.hashCode());
        result = prime * result + ((descs == null) ? 0 : descs.hashCode());
        result = prime * result + ((displayorder == null) ? 0 : displayorder.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((num == null) ? 0 : num.hashCode());
        result = prime * result + ((pic == null) ? 0 : pic.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes, rather than using instanceof, keeps a subclass instance from
        // ever equalling a plain Category, so the relation stays symmetric.
        if (getClass() != obj.getClass())
            return false;
        Category other = (Category) obj;
        // Each field is checked the same way. Two nulls match, a null never matches a non-null
        // value, and otherwise String.equals decides. The first mismatch returns false.
        if (dateline == null) {
            if (other.dateline != null)
                return false;
        } else if (!dateline.equals(other.dateline))
            return false;
        if (descs == null) {
            if (other.descs != null)
                return false;
        } else if (!descs.equals(other.descs))
            return false;
        if (displayorder == null) {
            if (other.displayorder != null)
                return false;
        } else if (!displayorder.equals(other.displayorder))
            return false;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (num == null) {
            if (other.num != null)
                return false;
        } else if (!num.equals(other.num))
            return false;
        if (pic == null) {
            if (other.pic != null)
                return false;
        } else if (!pic.equals(other.pic))
            return false;
        if (title == null) {
            if (other.title != null)
                return false;
        } else if (!title.equals(other.title))
            return false;
        return true;
    }
}
