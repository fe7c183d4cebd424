// Stand-in backend request: the parameters of one app call, its session user and the customer it acts for.
package com.evnetix.server;

import com.google.gson.*;

import java.math.*;
import java.util.*;

public class Req {
    public final String path;
    public final Map<String, String> params;
    /** Last path segment for paths registered with "/{id}". */
    public String id;
    /** The logged-in user (null on open calls and pages without a live token). */
    public Store.User user;
    /** The customer acted for: the user, or for a salesman the customer named by partnerGrantId. */
    public Store.User actor;

    public Req(String path, Map<String, String> params) {
        this.path = path;
        this.params = params;
    }

    public String s(String k) {
        String v = params.get(k);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    public String s(String k, String def) {
        String v = s(k);
        return v == null ? def : v;
    }

    public int i(String k, int def) {
        String v = s(k);
        return v == null ? def : (int) Double.parseDouble(v);
    }

    public BigDecimal dec(String k) {
        String v = s(k);
        return v == null ? null : new BigDecimal(v);
    }

    public JsonObject json(String k) {
        String v = s(k);
        return v == null ? new JsonObject() : JsonParser.parseString(v).getAsJsonObject();
    }

    /** pageInfo of one page of all: pageNum from 1, pageSize default 10. */
    public Map<String, Object> page(List<?> all) {
        int n = Math.max(1, i("pageNum", 1)), size = Math.max(1, i("pageSize", 10));
        int from = Math.min(all.size(), (n - 1) * size), to = Math.min(all.size(), from + size);
        return map("list", all.subList(from, to), "total", all.size(), "pageNum", n, "pageSize", size,
                "pages", (all.size() + size - 1) / size, "isLastPage", to >= all.size());
    }

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A success envelope with the given fields at the root. */
    public static Map<String, Object> root(Object... kv) {
        Map<String, Object> m = map("success", true, "state", "success", "message", "操作成功");
        m.putAll(map(kv));
        return m;
    }

    public static Fail fail(String message) {
        return new Fail("error", message);
    }

    public static class Fail extends RuntimeException {
        public final String state;

        public Fail(String state, String message) {
            super(message);
            this.state = state;
        }
    }
}
