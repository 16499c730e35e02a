/*
 * Parses a JSON document of localized pop-up texts into a title and content pair for the app's
 * current language. parse picks the per-language object from the root by
 * AppContextHolder.getLanguage, reads its title and content strings, and on any exception logs and
 * returns empty strings instead of throwing. PopContent itself is a value holder whose equals and
 * hashCode compare both fields, with null equal to null.
 */
package app.privacy;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import cn.velverio.component.log.FtLog;

import org.json.JSONObject;

import app.core.AppContextHolder;

public final class PopContent {
    public static final PopContentCompanion Companion = new PopContentCompanion(null);

    private String content;
    private String title;

    public static final class PopContentCompanion {
        private PopContentCompanion() {
        }

        /**
         * Precondition: data must be non-null. The result is never null; a malformed root such as
         * "{" leaves both fields as empty strings, and a missing title or content key also reads
         * as an empty string.
         */
        public final PopContent parse(String data) {
            Intrinsics.checkNotNullParameter(data, "data");
            String content = "";
            String title = "";
            try {
                JSONObject rootJson = new JSONObject(data);
                JSONObject languageJson;

                String language = AppContextHolder.getLanguage();
                // Language codes map to keys: en to en, ja to ja, sc to zh_cn, while null and
                // every other code use zh_hk. The switch on hashCode only narrows the choice, so
                // each case still checks equals, and another string with the same hash also falls
                // to zh_hk.
                if (language != null) {
                    switch (language.hashCode()) {
                        case 3241:
                            if (language.equals("en")) {
                                languageJson = rootJson.optJSONObject("en");
                                break;
                            }
                            languageJson = rootJson.optJSONObject("zh_hk");
                            break;
                        case 3383:
                            if (language.equals("ja")) {
                                languageJson = rootJson.optJSONObject("ja");
                                break;
                            }
                            languageJson = rootJson.optJSONObject("zh_hk");
                            break;
                        case 3664:
                            if (language.equals("sc")) {
                                languageJson = rootJson.optJSONObject("zh_cn");
                                break;
                            }
                            languageJson = rootJson.optJSONObject("zh_hk");
                            break;
                        default:
                            languageJson = rootJson.optJSONObject("zh_hk");
                            break;
                    }
                } else {
                    languageJson = rootJson.optJSONObject("zh_hk");
                }
                // A missing or non-object language entry becomes an empty object, so the reads
                // below give empty strings, e.g. a root with only zh_hk and language en yields
                // title "" and content "".
                if (languageJson == null) {
                    languageJson = new JSONObject();
                }

                title = languageJson.optString("title");
                content = languageJson.optString("content");
            } catch (Exception e) {
                FtLog.i("PrivacyPopHelper", "getPopContent :" + e);
            }
            return new PopContent(content, title);
        }

        /**
         * The marker argument is ignored; it only lets the public Companion field be built by
         * passing null.
         */
        public  PopContentCompanion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    public final String getContent() {
        return this.content;
    }


    public final String getTitle() {
        return this.title;
    }

    public  PopContent(String content, String title) {
        this.content = content;
        this.title = title;
    }

    @Override
    public boolean equals(Object other) {
        if ((this == other)) return true;
        if (!(other instanceof PopContent)) return false;
        PopContent it = (PopContent) other;
        if (!Intrinsics.areEqual(this.content, it.content)) return false;
        if (!Intrinsics.areEqual(this.title, it.title)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two fields with multiplier 31, null counting as 0, e.g. content null and
        // title "a" gives 0 * 31 + 97 = 97.
        int result = (this.content == null ? 0 : this.content.hashCode());
        result = result * 31 + (this.title == null ? 0 : this.title.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "PopContentStr(content=" + this.content + ", title=" + this.title + ")";
    }
}
