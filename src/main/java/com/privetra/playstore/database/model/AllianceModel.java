/*
 * Keeps alliances in a local ActiveAndroid table keyed by the remote objectId. Static helpers
 * create rows from an Alliance entity or a Parse ParseObject, read them, update them by objectId
 * and delete them. There is no Hidden column, so the list reads return every row in name order.
 */
package com.privetra.playstore.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.privetra.playstore.entity.Alliance;
import com.privetra.playstore.utility.DateConvertor;
import com.parse.ParseObject;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@Table(name = "Alliance")
public class AllianceModel extends Model {

    /**
     * Unique with a FAIL conflict action, so a second row with the same remote id is rejected;
     * existing alliances are refreshed through update.
     */
    @Column(name = "objectId", unique = true, onUniqueConflict = Column.ConflictAction.FAIL)
    public String objectId;

    @Column(name = "Name")
    public String name;

    //createdAt updatedAt
    @Column(name = "createdAt")
    public String createdAt;
    @Column(name = "updatedAt")
    public String updatedAt;

    public AllianceModel() {

    }

    /**
     * Copies each non-null column into a new String. The copy is not saved.
     */
    public AllianceModel(AllianceModel copyModel) {
        if (copyModel.objectId != null) {
            this.objectId = new String(copyModel.objectId);
        }
        if (copyModel.name != null) {
            this.name = new String(copyModel.name);
        }
        if (copyModel.createdAt != null) {
            this.createdAt = new String(copyModel.createdAt);
        }
        if (copyModel.updatedAt != null) {
            this.updatedAt = new String(copyModel.updatedAt);
        }
    }
    // CRUD METHODS
    // CREATE
    public static AllianceModel create(Alliance alliance){
        AllianceModel model = new AllianceModel();
        model.objectId = alliance.objectId;
        model.name = alliance.name;
        // Input timestamps use an ISO-8601 style pattern with milliseconds. They are moved to CET
        // and written in the Date.toString layout, which matches what the ParseObject path stores.
        Calendar createCalendar = DateConvertor.stringToCalendar(alliance.createdAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        createCalendar.setTimeZone(TimeZone.getTimeZone("CET"));
        Calendar updateCalendar = DateConvertor.stringToCalendar(alliance.updatedAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        updateCalendar.setTimeZone(TimeZone.getTimeZone("CET"));
        model.createdAt = DateConvertor.calendarToString(createCalendar, "EEE MMM dd HH:mm:ss zzz yyyy");
        model.updatedAt = DateConvertor.calendarToString(updateCalendar, "EEE MMM dd HH:mm:ss zzz yyyy");
        model.save();
        return model;
    }
    public static AllianceModel create(ParseObject parseObject){
        AllianceModel model = new AllianceModel();
        // Everything is in a single try. A null getCreatedAt or getUpdatedAt skips save, and the
        // caller gets an unsaved model that holds only objectId and name.
        try {
            model.objectId = parseObject.getObjectId();
            model.name = parseObject.getString("Name");
            model.createdAt = parseObject.getCreatedAt().toString();
            model.updatedAt = parseObject.getUpdatedAt().toString();
            model.save();
        } catch (NullPointerException ex) {

        }
        return model;
    }
    // READ
    public static AllianceModel read(long id) {
        return new Select().from(AllianceModel.class).where("Id=?", id).executeSingle();
    }
    public static AllianceModel read(String objectId) {
        return new Select().from(AllianceModel.class).where("objectId=?", objectId).executeSingle();
    }
    public static AllianceModel readFirst() {
        return new Select().from(AllianceModel.class).limit(1).executeSingle();
    }
    public static List<AllianceModel> readAll() {
        return new Select().from(AllianceModel.class).orderBy("Name ASC").execute();
    }
    public static List<AllianceModel> readAll(int limit, int offset) {
        return new Select().from(AllianceModel.class).limit(limit).offset(offset).orderBy("Name ASC").execute();
    }
    // UPDATE
    public static AllianceModel update(ParseObject parseObject) {
        // If no row has this objectId, read returns null. Every step then throws a caught
        // NullPointerException, nothing is saved, and null is returned.
        AllianceModel model = read(parseObject.getObjectId());
        try {
            model.objectId = parseObject.getObjectId();
        } catch(NullPointerException ex) {

        }
        try {
            model.name = parseObject.getString("Name");
        } catch(NullPointerException ex) {

        }
        try {
            model.createdAt = parseObject.getCreatedAt().toString();
        } catch(NullPointerException ex) {

        }
        try {
            model.updatedAt = parseObject.getUpdatedAt().toString();
        } catch(NullPointerException ex) {

        }
        try {
            model.save();
        } catch (NullPointerException ex) {

        }
        return model;
    }
    //DELETE
    public static void delete(long id) {
        // Deletes by primary key; deleteAll below has no where clause and empties the table.
        new Delete().from(AllianceModel.class).where("Id=?", id).executeSingle();
    }
    public static void deleteAll() {
        new Delete().from(AllianceModel.class).execute();
    }
}
