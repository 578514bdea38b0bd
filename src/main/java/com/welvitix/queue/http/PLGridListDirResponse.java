package com.welvitix.queue.http;

import com.welvitix.queue.RemoteFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The entries of a folder listed by the PLGrid data service: a JSON array of objects with
 * name, is_dir, size and modified.
 */
public class PLGridListDirResponse extends PLGridResponse {

    private final List<RemoteFile> m_items = new ArrayList<RemoteFile>();

    /**
     * @param httpCode the HTTP status
     * @param body the body of the answer
     */
    public PLGridListDirResponse(int httpCode, String body) {
        super(httpCode, body == null || body.trim().startsWith("[") ? "" : body);
        if (httpCode < 200 || httpCode >= 300 || body == null) {
            return;
        }
        String text = body.trim();
        JSONArray entries = null;
        if (text.startsWith("[")) {
            entries = new JSONArray(text);
        } else if (text.startsWith("{")) {
            entries = new JSONObject(text).optJSONArray("files");
        }
        if (entries == null) {
            return;
        }
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.optJSONObject(i);
            if (e == null || !e.has("name")) {
                continue;
            }
            m_items.add(new RemoteFile(e.getString("name"), e.optBoolean("is_dir", false), e.optLong("size", 0),
                    e.isNull("modified") ? null : e.optString("modified", null)));
        }
    }

    /**
     * @param name a name
     * @return the entry of that name, or null
     */
    public RemoteFile getItem(String name) {
        for (RemoteFile file : m_items) {
            if (file.getName().equals(name)) {
                return file;
            }
        }
        return null;
    }

    /** @return the entries, in the order listed */
    public List<RemoteFile> getItems() {
        return Collections.unmodifiableList(m_items);
    }
}
