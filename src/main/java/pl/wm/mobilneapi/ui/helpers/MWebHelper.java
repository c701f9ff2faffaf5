/*
 * Builder appends HTML body pieces and CSS text, then wraps them once in a UTF-8 page with a
 * device-width viewport. The result is fixed after build.
 */
package pl.wm.mobilneapi.ui.helpers;

import android.content.Context;

/**
 * A full HTML document from a body and a style sheet, for WebView.loadDataWithBaseURL.
 */
public class MWebHelper {

    private final String html;

    private MWebHelper(String html) {
        this.html = html;
    }

    public String getHtml() {
        return html;
    }

    public static class Builder {
        private String content = "";
        private String style = "";

        public Builder(Context context) {
        }

        public Builder addContent(String content) {
            // Null pieces are skipped so they never become the text "null". Calls append in the
            // order they are made.
            if (content != null) {
                this.content += content;
            }
            return this;
        }

        public Builder addStyle(String style) {
            if (style != null) {
                this.style += style;
            }
            return this;
        }

        public MWebHelper build() {
            // Style and content are inserted as they are, without escaping.
            return new MWebHelper("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                    + "<style>" + style + "</style></head><body>" + content + "</body></html>");
        }
    }
}
