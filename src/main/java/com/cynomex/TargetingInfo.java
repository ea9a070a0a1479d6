/*
 * Holds optional targeting data: an on/off flag, gender, an age kept as a birth date, and
 * keywords. Setters return this so calls can be chained. Null or negative inputs reset a field to
 * its unset value, and the getters turn unset values back into null or -1.
 */
package com.cynomex;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * このクラスは、パブリッシャーが広告対象ユーザーを提供します。
 */
public class TargetingInfo {
    /** ターゲティング広告を開始します。デフォルトfalse */
    private boolean enabled = false;

    /** 性別、デフォルトは未定 */
    private Gender gender = Gender.UNKNOWN;

    /** 誕生日（グレゴリオ暦）、デフォルトは未設定。 */
    private GregorianCalendar birthDate = null;

    /** このターゲティング情報はコンマで区切られた名詞は、アプリの性質を記述する。 */
    private String keywords = "";

    /**
     * 対象ユーザの年齢を設定します。
     * 
     * @param age
     *            年齢。負の場合は年齢情報を消去する。
     * @return このオブジェクト。
     */
    public TargetingInfo setBirthDate(int age) {
        // Only the year is stored, as January 1 of the current year minus the age. If the current
        // year is Y, age 30 stores Y-30, and getAge later returns 30 while the year is unchanged.
        if (age < 0)
            birthDate = null;
        else
            birthDate = new GregorianCalendar(Calendar.getInstance().get(
                    Calendar.YEAR)
                    - age, Calendar.JANUARY, 1);
        return this;
    }

    /**
     * 広告ターゲットユーザの性別を設定します。
     * 
     * @param gender
     *            広告ターゲットユーザの性別。nullの場合は{@link Gender#UNKNOWN}になる。
     * @return このオブジェクト。
     */
    public TargetingInfo setGender(Gender gender) {
        this.gender = (gender == null) ? Gender.UNKNOWN : gender;
        return this;
    }

    /**
     * 広告ターゲットユーザのキーワードを設定します。 キーワードはアプリを記述する名詞。
     * nullの場合は空文字列になる。
     * 
     * @param keywords
     *            広告の対象ユーザーキーワード
     * @return このオブジェクト。
     */
    public TargetingInfo setKeywords(String keywords) {
        if (keywords == null)
            this.keywords = "";
        else
            this.keywords = keywords;
        return this;
    }

    /**
     * ターゲティングの有効・無効を設定します。
     * 
     * @param enabled
     *            ターゲティングを有効にする場合はtrue。
     * @return このオブジェクト。
     */
    public TargetingInfo setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * 広告ターゲットユーザのキーワードを取得します。
     * 
     * @return キーワード。未設定の場合はnull。
     */
    public String getKeywords() {
        // Null and empty keywords both read back as null.
        return keywords.equals("") ? null : keywords;
    }

    /**
     * ターゲティングが有効かどうかを取得します。
     * 
     * @return ターゲティングが有効な場合はtrue
     */
    public boolean getEnabled() {
        return enabled;
    }

    /**
     * 広告ターゲットユーザの性別を取得します。
     * 
     * @return {@link Gender} ユーザーの性別。
     */
    public Gender getGender() {
        return gender;
    }

    /**
     * 広告ターゲットユーザーの年齢を取得します。
     * 
     * @return ユーザーの年齢。未設定の場合は-1。
     */
    public int getAge() {
        // The age is computed against the current year each time it is read, so it rises by one
        // when the year changes.
        return (birthDate != null) ? Calendar.getInstance().get(Calendar.YEAR)
                - birthDate.get(Calendar.YEAR) : -1;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TargetingInfo) {
            TargetingInfo ti = (TargetingInfo) o;
            // Birth dates are compared through getAge, so only their years matter. Keywords are
            // compared on the raw field, where null was already stored as an empty string.
            return ti.getAge() == getAge() && ti.getEnabled() == getEnabled()
                    && ti.getGender() == getGender() && keywords.equals(ti.keywords);
        }
        // For any object that is not a TargetingInfo, this is Object.equals, which returns false.
        return super.equals(o);
    }
}
