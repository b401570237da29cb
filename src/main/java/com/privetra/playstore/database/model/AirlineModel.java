/*
 * Keeps airline records in a local ActiveAndroid table keyed by the remote objectId, with static
 * helpers to create, read, update and delete rows. Rows come from an Airline entity, whose
 * timestamps are re-parsed and reformatted, or from a Parse ParseObject, whose Date timestamps are
 * stored through toString. Both create paths save before returning. List reads and the name and
 * code lookups skip rows whose Hidden flag is set. Update first finds the existing row by objectId
 * and then overwrites it.
 */
package com.privetra.playstore.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.privetra.playstore.entity.Airline;
import com.privetra.playstore.utility.DateConvertor;
import com.parse.ParseObject;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@Table(name = "Airline")
public class AirlineModel extends Model {

    /**
     * In-memory flag only. It has no Column annotation, so it is never stored, and every loaded,
     * created or copied model starts with false.
     */
    public boolean mGroup = false;

    /**
     * Declared unique with a FAIL conflict action, so SQLite rejects a second row with the same
     * remote id. To refresh an existing airline, use update, which rewrites the row found by this
     * value.
     */
    @Column(name = "objectId", unique = true, onUniqueConflict = Column.ConflictAction.FAIL)
    public String objectId;

//parse Object
    @Column(name = "Alliance")
    public String alliance;

    @Column(name = "Code")
    public String code;

    @Column(name = "Name")
    public String name;

    /**
     * ActiveAndroid stores this boolean as an integer, which is why the queries below compare
     * Hidden with 0 to keep visible airlines only.
     */
    @Column(name = "Hidden")
    public boolean hidden;

    @Column(name = "Region")
    public String region;

//createdAt updatedAt
    @Column(name = "createdAt")
    public String createdAt;
    @Column(name = "updatedAt")
    public String updatedAt;

    public AirlineModel() {

    }
    /**
     * Copies field by field, allocating new String instances for the non-null text columns. The
     * copy is not saved here, and mGroup keeps its default of false.
     */
    public AirlineModel(AirlineModel copyModel) {
        if (copyModel.objectId != null) {
            this.objectId = new String(copyModel.objectId);
        }
        if (copyModel.alliance != null) {
            this.alliance = new String(copyModel.alliance);
        }
        if (copyModel.code != null) {
            this.code = new String(copyModel.code);
        }
        this.hidden = copyModel.hidden;
        if (copyModel.name != null) {
            this.name = new String(copyModel.name);
        }
        if (copyModel.region != null) {
            this.region = new String(copyModel.region);
        }
        if (copyModel.createdAt != null) {
            this.createdAt = new String(copyModel.createdAt);
        }
        if (copyModel.updatedAt != null) {
            this.updatedAt = new String(copyModel.updatedAt);
        }
    }
    public boolean isGroup() {
        return mGroup;
    }

    public void setGroup(boolean group) {
        mGroup = group;
    }

    //CRUD METHODS
    //CREATE
    public static AirlineModel create(Airline airline) {
        // Only the alliance's objectId is kept; alliance stays null when the entity has none.
        AirlineModel model = new AirlineModel();
        model.objectId = airline.objectId;
        if (airline.alliance != null) {
            model.alliance = airline.alliance.objectId;
        }
        model.code = airline.code;
        model.hidden = airline.hidden;
        model.name = airline.name;
        model.region = airline.region;
        // Parses with an ISO-8601 style pattern that has milliseconds and a literal Z. The
        // calendar is switched to CET and formatted in the same layout Date.toString uses, so both
        // create paths store timestamps as text in one format.
        Calendar createCalendar = DateConvertor.stringToCalendar(airline.createdAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        createCalendar.setTimeZone(TimeZone.getTimeZone("CET"));
        Calendar updateCalendar = DateConvertor.stringToCalendar(airline.updatedAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        updateCalendar.setTimeZone(TimeZone.getTimeZone("CET"));
        model.createdAt = DateConvertor.calendarToString(createCalendar, "EEE MMM dd HH:mm:ss zzz yyyy");
        model.updatedAt = DateConvertor.calendarToString(updateCalendar, "EEE MMM dd HH:mm:ss zzz yyyy");
        model.save();
        return model;
    }
    /**
     * The Alliance pointer is reduced to its objectId. A null getCreatedAt or getUpdatedAt throws
     * before save, so nothing is stored.
     */
    public static AirlineModel create(ParseObject parseObject) {
        AirlineModel model = new AirlineModel();
        model.objectId = parseObject.getObjectId();
        if (parseObject.getParseObject("Alliance") != null) {
            model.alliance = parseObject.getParseObject("Alliance").getObjectId();
        }
        model.code = parseObject.getString("Code");
        model.hidden = parseObject.getBoolean("Hidden");
        model.name = parseObject.getString("Name");
        model.region = parseObject.getString("Region");
        model.createdAt = parseObject.getCreatedAt().toString();
        model.updatedAt = parseObject.getUpdatedAt().toString();
        model.save();
        return model;
    }

    //READ
    public static AirlineModel read(long id) {
        // Id is ActiveAndroid's primary key column, and executeSingle returns null when no row
        // matches.
        return new Select().from(AirlineModel.class).where("Id=?", id).executeSingle();
    }
    public static AirlineModel read(String objectId) {
        return new Select().from(AirlineModel.class).where("objectId=?", objectId).executeSingle();
    }
    public static AirlineModel readWhereName(String airlineName) {
        // If several visible airlines share the name, only one of them comes back.
        return new Select().from(AirlineModel.class).where("Name=? AND Hidden=?",airlineName, 0).executeSingle();
    }
    public static AirlineModel readWhereCode(String airlineCode) {
        return new Select().from(AirlineModel.class).where("Code=? AND Hidden=?",airlineCode, 0).executeSingle();
    }
    public static AirlineModel readFirst() {
        return new Select().from(AirlineModel.class).limit(1).executeSingle();
    }
    public static List<AirlineModel> readAll() {
        return new Select().from(AirlineModel.class).where("Hidden = ?", 0).orderBy("Name ASC").execute();
    }
    public static List<AirlineModel> readAll(int limit, int offset) {
        // Paging example: limit 20 with offset 40 returns the third page of 20 visible airlines in
        // name order.
        return new Select().from(AirlineModel.class).where("Hidden = ?", 0).limit(limit).offset(offset).orderBy("Name ASC").execute();
    }

    //UPDATE
    public static AirlineModel update(ParseObject parseObject) {
        // If no row has this objectId, read returns null. Every assignment below then throws a
        // NullPointerException that is swallowed, save is skipped, and null is returned. Each
        // field has its own try, so one failing getter leaves the others applied.
        AirlineModel model = read(parseObject.getObjectId());
        try {
            model.objectId = parseObject.getObjectId();
        } catch(NullPointerException ex) {

        }
        try {
            if (parseObject.getParseObject("Alliance") != null) {
                model.alliance = parseObject.getParseObject("Alliance").getObjectId();
            }
        } catch(NullPointerException ex) {

        }
        try {
            model.code = parseObject.getString("Code");
        } catch(NullPointerException ex) {

        }
        try {
            model.hidden = parseObject.getBoolean("Hidden");
        } catch(NullPointerException ex) {

        }
        try {
            model.name = parseObject.getString("Name");
        } catch(NullPointerException ex) {

        }
        try {
            model.region = parseObject.getString("Region");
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
        new Delete().from(AirlineModel.class).where("Id=?", id).executeSingle();
    }
    public static void deleteAll() {
        // No where clause, so this clears the whole table.
        new Delete().from(AirlineModel.class).execute();
    }
}
