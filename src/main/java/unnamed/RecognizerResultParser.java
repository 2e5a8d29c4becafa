package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The recognizer's dictation JSON to plain text: the first candidate word of each segment,
 * ws[i].cw[0].w, joined in order.
 */
public class RecognizerResultParser {

    public static String parse(String json) {
        StringBuilder text = new StringBuilder();
        JSONArray words = JSONObject.parseObject(json).getJSONArray("ws");
        if (words == null) {
            return "";
        }
        for (int i = 0; i < words.size(); i++) {
            JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
            text.append(candidates.getJSONObject(0).getString("w"));
        }
        return text.toString();
    }
}
