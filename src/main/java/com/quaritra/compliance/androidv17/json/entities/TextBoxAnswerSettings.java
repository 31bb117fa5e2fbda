/*
 * Regex validation settings for a text-box answer, built from an advanced-settings JSON string.
 * The fields are set only by Gson and are read through the getters.
 */
package com.quaritra.compliance.androidv17.json.entities;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TextBoxAnswerSettings {

    @Expose
    @SerializedName("RegexEnabled")
    private boolean regexEnabled;

    @Expose
    @SerializedName("RegexPattern")
    private String regexPattern;

    @Expose
    @SerializedName("RegexErrorMessage")
    private String regexErrorMessage;

    public boolean getRegexEnabled() {
        return this.regexEnabled;
    }

    public String getRegexPattern() {
        return this.regexPattern;
    }

    public String getRegexErrorMessage() {
        return this.regexErrorMessage;
    }

    /**
     * Null or empty input returns defaults, with regexEnabled false and a null pattern and
     * message. Any other string is parsed by Gson, and malformed JSON throws JsonSyntaxException.
     */
    public static TextBoxAnswerSettings fromAdvancedSettings(String advancedSettings) {
        if (!Strings.isNullOrEmpty(advancedSettings)) {
            return new Gson().fromJson(advancedSettings, TextBoxAnswerSettings.class);
        }

        return new TextBoxAnswerSettings();
    }
}
