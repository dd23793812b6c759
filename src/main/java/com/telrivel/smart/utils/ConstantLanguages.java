/*
 * Holds language code constants. The Chinese codes here ("zh", "zh-hant") differ in form from the
 * tags that AppUtils.getLanguage returns.
 */
package com.telrivel.smart.utils;

public class ConstantLanguages {
    public static final String SIMPLIFIED_CHINESE = "zh";
    public static final String TRADITIONAL_CHINESE = "zh-hant";
    public static final String ENGLISH = "en";
    public static final String HINDI = "hi";
    public static final String FRANCE = "fr";
    public static final String GERMAN = "de";
    public static final String ITALIAN = "it";
}
