/*
 * List item with two titles. It can be built either from both titles or from an id alone, leaving
 * the titles null.
 */
package com.dratalio.android.cartool;

public class Consumption extends CommonObject {
    @Override
    public String getTitle() {
        return Title;
    }

    @Override
    public String getTitle2() {
        return Title2;
    }

    String Title;
    String Title2;

    public Consumption(String Title, String Title2) {
        this.Title = Title;
        this.Title2 = Title2;
    }

    public Consumption(int id) {
        this.id = id;
    }

}
