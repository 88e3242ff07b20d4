/*
 * Wraps a symptom record whose data string holds entries joined by "||". It turns that string into
 * display text or into a map. The getFriendlyStr variants swap the separator for a space or "、",
 * and may put a string-resource label and a caller prefix in front. getSymRecords splits the
 * entries into a set-like map. Each text and map method returns an empty string or empty map when
 * data is null.
 */
package com.obnolio.ubaby.model.event;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;

import java.util.HashMap;

public class SymEvent extends Event {
    String data;
    PeriodType eventType = PeriodType.PERIOD_SYM;
    int eventTypeId = (int) PeriodType.PERIOD_SYM.getId();

    public SymEvent(String data) {
        this.data = data;
    }


    @Override
    public PeriodType getEventType() {
        return PeriodType.PERIOD_SYM;
    }

    @Override
    public long getEventTypeId() {
        return PeriodType.PERIOD_SYM.getId();
    }

    public String getFriendlyStr() {
        String desc = "";
        if (data != null) {
            // Example: "a||b" becomes "a b".
            desc = data.replace("||", " ");
        }
        return desc;
    }

    public String getFriendlyStr2() {
        String desc = "";
        if (data != null) {
            // Example: data "a||b" gives the text_concat_72 label, then "：a、b".
            desc = MiscUtils.concatValues(MiscUtils.getStringResource(R.string.text_concat_72), "：", data.replace("||", "、"));
        }
        return desc;
    }

    public String getFriendlyStr3(String prefix) {
        String desc = "";
        if (data != null) {
            desc = MiscUtils.concatValues(prefix, MiscUtils.getStringResource(R.string.text_concat_73), "：", data.replace("||", "、"));
        }
        return desc;
    }

    public String getFriendlyStr4(String prefix) {
        String desc = "";
        if (data != null) {
            // Unlike the other variants, this keeps the raw "||" separators and puts one right
            // after the colon. The result is prefix, label, "：||", then data unchanged.
            desc = MiscUtils.concatValues(prefix, MiscUtils.getStringResource(R.string.text_concat_73), "：||", data);
        }
        return desc;
    }

    public HashMap<String, String> getSymRecords() {
        HashMap<String, String> map = new HashMap<String, String>();
        if (data != null) {
            // String.split takes a regex, so the pipes are escaped. Example: "a||||b" yields "a",
            // "", "b", and the empty piece is skipped by the length check.
            for (String str : data.split("\\|\\|")) {
                if (str.length() > 0) {
                    // Every value is "1", so the map works as a set of symptom names; duplicate
                    // entries collapse into one key.
                    map.put(str, "1");
                }
            }
        }
        return map;
    }
}
