/*
 * Checks that text is exactly one complete JSON value by letting Gson's JsonElement adapter parse
 * it.
 */
package com.evtatec.lvyouquan.Consultant.Util;

import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.StringReader;

/**
 * 判断服务器返回的文本是否是合法的JSON
 */
public class JsonValidator {
    private static final TypeAdapter<JsonElement> ADAPTER = GsonUtil.create().getAdapter(JsonElement.class);

    /**
     * True only for one whole, well-formed JSON value; null, empty or cut-off text is false.
     */
    public boolean validate(String input) {
        if (StringUtil.isBlank(input)) {
            return false;
        }
        try {
            JsonReader reader = new JsonReader(new StringReader(input));
            ADAPTER.read(reader);
            // After one value the reader must be at END_DOCUMENT, so trailing text after the first
            // value never yields true; parse errors are caught and give false.
            return reader.peek() == JsonToken.END_DOCUMENT;
        } catch (Exception e) {
            return false;
        }
    }
}
