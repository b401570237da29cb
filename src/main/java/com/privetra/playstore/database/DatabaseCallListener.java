package com.privetra.playstore.database;

import com.privetra.playstore.database.data.Data;

// THIS INTERFACE IS USED TO CALLBACK FROM DatabaseCallTask
public interface DatabaseCallListener {
    /**
     * SUCCESS PATH; data IS CAST TO THE CONCRETE Data SUBCLASS.
     */
    void onDatabaseCallRespond(DatabaseCallTask databaseCallTask, Data data);
    void onDatabaseCallFail(DatabaseCallTask databaseCallTask, Exception e);
}
