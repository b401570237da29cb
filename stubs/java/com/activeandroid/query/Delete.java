// Stand-in for ActiveAndroid's com.activeandroid.query.Delete (ActiveAndroid ORM is served by no
// registry here). new Delete().from(Type.class)[.where(...)].execute() deletes the matching rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
