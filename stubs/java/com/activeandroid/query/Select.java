// Stand-in for ActiveAndroid's com.activeandroid.query.Select (ActiveAndroid ORM is served by no
// registry here). new Select().from(Type.class)... selects whole rows as Type instances.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public Select() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
