/*
 * Stores notifications in a local SQLite table through ActiveAndroid and builds them from two
 * sources: an app-side Notification entity and a Parse ParseObject. Both create methods fill the
 * columns, save the row and return it, and update finds a row by objectId and overwrites it from a
 * ParseObject. Timestamps are kept as strings in the layout Date.toString produces, whichever path
 * writes them. The user-filtered reads reverse the query order, and the paged read slices that
 * list in memory.
 */
package com.privetra.playstore.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.privetra.playstore.entity.Notification;
import com.privetra.playstore.utility.DateConvertor;
import com.privetra.playstore.utility.Logcat;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Each row holds one notification. The objectId column is unique with FAIL on conflict, so a
 * second insert with an objectId already stored is refused rather than merged, and
 * update(ParseObject) is the way to change a stored row.
 */
@Table(name = "Notification")
public class NotificationModel extends Model {

    // PUBLIC ATTRIBUTE
    @Column(name = "objectId", unique = true, onUniqueConflict = Column.ConflictAction.FAIL)
    public String objectId;

    @Column(name = "Message")
    public String message;

    @Column(name = "User")
    public String user;

    /**
     * create(Notification) stores an empty string here when the entity's author is null, and
     * readAllWhereUser(String) matches that empty value explicitly.
     */
    @Column(name = "author")
    public String author;

    @Column(name = "object")
    public String object;

    @Column(name = "type")
    public String type;

    /**
     * Both timestamp columns hold text in the Date.toString layout, whether written by
     * create(Notification) or by the ParseObject paths.
     */
    @Column(name = "createdAt")
    public String createdAt;

    @Column(name = "updatedAt")
    public String updatedAt;

    // CONSTRUCTOR
    public NotificationModel() {
        super();
    }

    /**
     * Copies every column from model, duplicating the non-null strings, while null fields stay
     * null. The database Id is not copied, so the copy is not tied to model's row.
     */
    public NotificationModel(NotificationModel model) {
        super();

        if (model.objectId != null)
            this.objectId = new String(model.objectId);
        if (model.message != null)
            this.message = new String(model.message);
        if (model.user != null)
            this.user = new String(model.user);
        if (model.author != null)
            this.author = new String(model.author);
        if (model.object != null)
            this.object = new String(model.object);
        if (model.type != null)
            this.type = new String(model.type);
        if (model.createdAt != null)
            this.createdAt = new String(model.createdAt);
        if (model.updatedAt != null)
            this.updatedAt = new String(model.updatedAt);
    }

    // PUBLIC METHOD
    public static NotificationModel create(Notification entity) {
        // Builds a row from the app-side Notification entity and saves it before returning it.
        NotificationModel model = new NotificationModel();
        model.objectId = entity.objectId;
        model.message = entity.message;
        model.user = entity.user;
        // Concatenating with an empty string turns a null author into the text null, so the log
        // call never receives null.
        Logcat.e(entity.author+"");

        // A null author is stored as an empty string so that readAllWhereUser(String) can select
        // it with author=''. A SQL NULL would fail both tests in that query.
        if(entity.author == null){
            model.author = "";
            Logcat.e(entity.author + " is null");
        }else{
            model.author = entity.author;
        }
        model.object = entity.object;
        model.type = entity.type;
        // The source timestamps use a pattern with a literal Z. They are parsed here and written
        // back below in the same layout Date.toString gives, which matches what the ParseObject
        // paths store.
        Calendar createdAt = DateConvertor.stringToCalendar(entity.createdAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // setTimeZone keeps the same instant and changes only the zone the calendar's fields are
        // expressed in.
        createdAt.setTimeZone(TimeZone.getTimeZone("CET"));
        Calendar updatedAt = DateConvertor.stringToCalendar(entity.updatedAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        updatedAt.setTimeZone(TimeZone.getTimeZone("CET"));
        model.createdAt = DateConvertor.calendarToString(createdAt, "EEE MMM dd HH:mm:ss zzz yyyy");
        model.updatedAt = DateConvertor.calendarToString(updatedAt, "EEE MMM dd HH:mm:ss zzz yyyy");
        model.save();
        return model;
    }

    /**
     * Builds a row from a Parse object. A missing string key comes back null from getString, so
     * author can be stored as null here, unlike in the other create. getCreatedAt and getUpdatedAt
     * must be non-null because toString is called on them directly.
     */
    public static NotificationModel create(ParseObject entity) {
        NotificationModel model = new NotificationModel();
        model.objectId = entity.getObjectId();
        model.message = entity.getString("Message");
        model.user = entity.getString("User");
        model.author = entity.getString("author");
        model.object = entity.getString("object");
        model.type = entity.getString("type");
        model.createdAt = entity.getCreatedAt().toString();
        model.updatedAt = entity.getUpdatedAt().toString();
        model.save();
        return model;
    }

    /**
     * Finds a row by ActiveAndroid's Id primary key. executeSingle returns null when no row
     * matches.
     */
    public static NotificationModel read(long id) {
        return new Select()
                .from(NotificationModel.class)
                .where("Id=?", id)
                .executeSingle();
    }

    /**
     * objectId is unique, so at most one row matches, and the result is null when none does.
     */
    public static NotificationModel read(String objectId) {
        return new Select()
                .from(NotificationModel.class)
                .where("objectId=?", objectId)
                .executeSingle();
    }

    /**
     * The query has no ordering clause, so SQLite's row order decides which row comes first.
     */
    public static NotificationModel readFirst() {
        return new Select()
                .from(NotificationModel.class)
                .limit(1)
                .executeSingle();
    }

    /**
     * Although the parameter is named user, this filters on author. It keeps notifications whose
     * author differs from user or is empty. Rows whose author is NULL match neither SQL test and
     * are left out.
     */
    public static List<NotificationModel> readAllWhereUser(String user) {
        List<NotificationModel> notificationModelList = new Select()
                .from(NotificationModel.class)
                .where("author!=? OR author=?", user, "")
                .execute();
        // Reverses the order the rows came back in, because the query sets no ORDER BY.
        Collections.reverse(notificationModelList);
        return notificationModelList;
    }

    /**
     * Pages the notifications whose User column equals user, in memory. It loads every matching
     * row, reverses the list, then slices it from offset up to offset+limit. offset must not be
     * negative.
     */
    public static List<NotificationModel> readAllWhereUser(String user, int limit, int offset) {
        List<NotificationModel> notificationModelList = new Select()
                .from(NotificationModel.class)
                .where("User=?", user)
                .execute();
        Collections.reverse(notificationModelList);

        Logcat.e("offset " + offset);
        Logcat.e("limit " + limit);
        Logcat.e("size " + notificationModelList.size());

        // endLimit is capped at the list size. For example, offset 20, limit 10 and 25 rows give
        // min(30, 25) = 25, so subList returns entries 20 to 24.
        int endLimit = Math.min(offset + limit, notificationModelList.size());
        // When offset lies past the end, for example offset 30 with 25 rows, subList(30, 25)
        // throws IllegalArgumentException because from exceeds to, and an empty page is returned
        // instead.
        try {
            notificationModelList = notificationModelList.subList(offset, endLimit);
        } catch (IllegalArgumentException error) {
            notificationModelList = new ArrayList<>();
        }
        // A non-empty result is a subList view backed by the reversed list.
        return notificationModelList;
    }

    /**
     * Overwrites the stored row that has the same objectId. If no such row exists, read returns
     * null, each assignment below throws a caught NullPointerException, and null is returned
     * without anything being saved.
     */
    public static NotificationModel update(ParseObject entity) {
        NotificationModel model = read(entity.getObjectId());
        try {
            model.objectId = entity.getObjectId();
        } catch (NullPointerException error) {
        }
        try {
            model.message = entity.getString("Message");
        } catch (NullPointerException error) {
        }
        try {
            model.user = entity.getString("User");
        } catch (NullPointerException error) {
        }
        try {
            model.author = entity.getString("author");
        } catch (NullPointerException error) {
        }
        try {
            model.object = entity.getString("object");
        } catch (NullPointerException error) {
        }
        try {
            model.type = entity.getString("type");
        } catch (NullPointerException error) {
        }
        // If getCreatedAt returns null, toString throws and the catch leaves the previously stored
        // string in place. The same applies to updatedAt below.
        try {
            model.createdAt = entity.getCreatedAt().toString();
        } catch (NullPointerException error) {
        }
        try {
            model.updatedAt = entity.getUpdatedAt().toString();
        } catch (NullPointerException error) {
        }
        try {
            model.save();
        } catch (NullPointerException error) {
        }
        return model;
    }

    /**
     * Id is the primary key, so at most one row is removed.
     */
    public static void delete(long id) {
        new Delete().from(NotificationModel.class).where("Id=?", id).executeSingle();
    }

    /**
     * Clears the entire Notification table.
     */
    public static void deleteAll() {
        new Delete().from(NotificationModel.class).execute();
    }
}
