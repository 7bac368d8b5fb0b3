package com.jalvezo.visualtourism.stub.server;

/**
 * Makes the app's GraphQL text acceptable to a spec parser: an empty argument list such as
 * {@code quit()} loses its parentheses, and the {@code \/} escape that Android's JSONObject.quote
 * writes inside strings becomes a plain slash. Several roots of the same name (two
 * {@code userQuery{...}} blocks) need nothing: GraphQL merges same-named fields.
 */
final class Quirks {
    private Quirks() {
    }

    static String fix(String q) {
        StringBuilder out = new StringBuilder(q.length());
        boolean inString = false;
        int i = 0;
        while (i < q.length()) {
            char c = q.charAt(i);
            if (inString) {
                if (c == '\\' && i + 1 < q.length()) {
                    char n = q.charAt(i + 1);
                    if (n == '/') {
                        out.append('/');
                    } else {
                        out.append(c).append(n);
                    }
                    i += 2;
                    continue;
                }
                if (c == '"') {
                    inString = false;
                }
                out.append(c);
                i++;
                continue;
            }
            if (c == '"') {
                inString = true;
                out.append(c);
                i++;
                continue;
            }
            if (c == '(') {
                int j = i + 1;
                while (j < q.length() && (Character.isWhitespace(q.charAt(j)) || q.charAt(j) == ',')) {
                    j++;
                }
                if (j < q.length() && q.charAt(j) == ')') {
                    i = j + 1;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }
}
