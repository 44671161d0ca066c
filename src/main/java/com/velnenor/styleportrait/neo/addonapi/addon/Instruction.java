/*
 * Base for add-on instructions: the constructor sets category to the runtime class's simple name,
 * which is the key Style.fromJson uses to pick a subclass.
 */
package com.velnenor.styleportrait.neo.addonapi.addon;

import com.google.gson.Gson;

public class Instruction {
    public String category;

    public Instruction() {
        super();
        category = this.getClass().getSimpleName();
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
