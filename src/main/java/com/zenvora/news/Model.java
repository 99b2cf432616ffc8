/*
 * Minimal holder for a single name string, set once through the constructor.
 */
package com.zenvora.news;

public class Model {

    String name;

    public Model(String name) {
        this.name = name;
    }
}
