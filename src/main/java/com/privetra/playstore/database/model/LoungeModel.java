/*
 * Stores airport lounges in a local ActiveAndroid table and turns their fields into display text
 * and access decisions. The two create methods build rows from a Lounge entity or from a Parse
 * object. update refreshes an existing row in place, and the static read methods fetch rows; the
 * list queries leave out hidden rows except for one airport. Array-valued columns hold id lists
 * serialized by ArrayConverter and are expanded on demand into AccessRuleModel, AmenityModel or
 * AirportModel rows. The per-day time strings feed timeStringForDay. The access-rule ids feed
 * bruteAccessible, bruteAccessCost and orderedEntryOptions, which check each rule against a
 * CurrentTrip through AccessRuleHelpers; the first two also save the row.
 */
package com.privetra.playstore.database.model;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.privetra.playstore.entity.CurrentTrip;
import com.privetra.playstore.entity.GuestsIncluded;
import com.privetra.playstore.entity.Lounge;
import com.privetra.playstore.entity.LoungePrice;
import com.privetra.playstore.utility.AccessRuleHelpers;
import com.privetra.playstore.utility.ArrayConverter;
import com.privetra.playstore.utility.DateConvertor;
import com.privetra.playstore.utility.Logcat;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Maps to the "Lounge" table; ActiveAndroid adds the numeric Id column that read(long) and
 * delete(long) filter on.
 */
@Table(name = "Lounge")
public class LoungeModel extends Model {
    /**
     * Server id of the lounge. The unique constraint with FAIL rejects a second row with the same
     * objectId, so a lounge that is already stored has to be refreshed through update rather than
     * create.
     */
    @Column(name = "objectId", unique = true, onUniqueConflict = Column.ConflictAction.FAIL)
    public String objectId;

    /**
     * Holds the access-rule objectIds as one string produced by ArrayConverter; getAccessRules,
     * bruteAccessible and bruteAccessCost split it back with convertStringToArray.
     */
    @Column(name = "AccessRules")
    public String accessRules; /// array

    @Column(name = "AdditionalGuests")
    public String additionalGuests;

    /**
     * Stores only the objectId of the airport, not the airport itself; getAirport resolves it and
     * readAllWhereAirport filters on it.
     */
    @Column(name = "Airport")
    public String airport;

    @Column(name = "Amenities")
    public String amenities;

    /**
     * Same kind of serialized id list as accessRules, expanded into AmenityModel rows by
     * getAmenities.
     */
    @Column(name = "AmenityItems")
    public String amenityItems; /// array

    @Column(name = "BookingLoungeId")
    public String bookingLoungeId;

    @Column(name = "Checkpoint")
    public String checkpoint;

    @Column(name = "ClubId")
    public String clubId;

    @Column(name = "Description")
    public String description;

    @Column(name = "DinersClub")
    public String dinersClub;

    @Column(name = "FoursquareId")
    public String foursquareId;

    @Column(name = "FullName")
    public String fullName;

    @Column(name = "GuestCost")
    public String guestCost;

    /**
     * SQLite stores this as an integer 0 or 1, which is why the list queries compare Hidden with
     * 0.
     */
    @Column(name = "Hidden")
    public boolean hidden;

    @Column(name = "InstagramId")
    public String instagramId;

    @Column(name = "LoungeClub")
    public String loungeClub;

    @Column(name = "LoungeId")
    public String loungeId;

    @Column(name = "Name")
    public String name;

    @Column(name = "PriorityPass")
    public String priorityPass;

    @Column(name = "PriorityPassSelect")
    public String priorityPassSelect;

    @Column(name = "Radius")
    public int radius;

    @Column(name = "RandomNumber")
    public String randomNumber;

    @Column(name = "RatingAvg")
    public float ratingAvg;

    @Column(name = "RatingCount")
    public int ratingCount;

    @Column(name = "Rules")
    public String rules;

    @Column(name = "SingleEntry")
    public String singleEntry;

    @Column(name = "Terminal")
    public String terminal;

    @Column(name = "TerminalDirections")
    public String terminalDirections;

    /**
     * Each TimeX column holds that day's hours in the compact form that timeStringForDay parses,
     * such as "0900-2130", several ranges joined by ";", or ranges tagged "(Winter)" and
     * "(Summer)" and joined by "|".
     */
    @Column(name = "TimeFriday")
    public String timeFriday;

    @Column(name = "TimeMonday")
    public String timeMonday;

    @Column(name = "TimeSaturday")
    public String timeSaturday;

    @Column(name = "TimeSunday")
    public String timeSunday;

    @Column(name = "TimeThursday")
    public String timeThursday;

    @Column(name = "TimeTuesday")
    public String timeTuesday;

    @Column(name = "TimeWednesday")
    public String timeWednesday;

    /**
     * Both create paths store this as text in the "EEE MMM dd HH:mm:ss zzz yyyy" layout, not as a
     * date type, so any comparison has to parse it back first.
     */
    @Column(name = "createdAt")
    public String createdAt;

    @Column(name = "updatedAt")
    public String updatedAt;

    /*
    * Custom Columns
     */
    @Column(name = "activeAccessRule")
    public String activeAccessRule;

    @Column(name = "lastTimeCheckIn")
    public String lastTimeCheckIn;

    @Column(name = "lastUpdatedReview")
    public String lastUpdatedReview;

    /* caches access rule results for bruteAccessCost */
    public static Map<String, Boolean> mapRules = new HashMap<>();

    /* ------------------------------------------------------------------------*
     *   API
     *------------------------------------------------------------------------*/

    public LoungeModel() {}

    /**
     * Copies every server-backed column into a new instance, using separate String objects, and
     * leaves null fields null. The three custom columns are not copied, and neither is the row Id
     * that ActiveAndroid tracks.
     */
    public LoungeModel(LoungeModel copyModel) {
        if (copyModel.objectId != null) {
            objectId = new String(copyModel.objectId);
        }

        if (copyModel.accessRules != null) {
            accessRules = new String(copyModel.accessRules);
        }

        if (copyModel.additionalGuests != null) {
            additionalGuests = new String(copyModel.additionalGuests);
        }

        if (copyModel.airport != null) {
            airport = new String(copyModel.airport);
        }

        if (copyModel.amenities != null) {
            amenities = new String(copyModel.amenities);
        }

        if (copyModel.amenityItems != null) {
            amenityItems = new String(copyModel.amenityItems);
        }

        if (copyModel.bookingLoungeId != null) {
            bookingLoungeId = new String(copyModel.bookingLoungeId);
        }

        if (copyModel.checkpoint != null) {
            checkpoint = new String(copyModel.checkpoint);
        }

        if (copyModel.clubId != null) {
            clubId = new String(copyModel.clubId);
        }

        if (copyModel.description != null) {
            description = new String(copyModel.description);
        }

        if (copyModel.dinersClub != null) {
            dinersClub = new String(copyModel.dinersClub);
        }

        if (copyModel.foursquareId != null) {
            foursquareId = new String(copyModel.foursquareId);
        }

        if (copyModel.fullName != null) {
            fullName = new String(copyModel.fullName);
        }

        if (copyModel.guestCost != null) {
            guestCost = new String(copyModel.guestCost);
        }

        // Primitive columns are copied directly because they cannot be null.
        hidden = copyModel.hidden;

        if (copyModel.instagramId != null) {
            instagramId = new String(copyModel.instagramId);
        }

        if (copyModel.loungeClub != null) {
            loungeClub = new String(copyModel.loungeClub);
        }

        if (copyModel.loungeId != null) {
            loungeId = new String(copyModel.loungeId);
        }

        if (copyModel.name != null) {
            name = new String(copyModel.name);
        }

        if (copyModel.priorityPass != null) {
            priorityPass = new String(copyModel.priorityPass);
        }

        if (copyModel.priorityPassSelect != null) {
            priorityPassSelect = new String(copyModel.priorityPassSelect);
        }

        radius = copyModel.radius;

        if (copyModel.randomNumber != null) {
            randomNumber = new String(copyModel.randomNumber);
        }

        ratingAvg = copyModel.ratingAvg;

        ratingCount = copyModel.ratingCount;

        if (copyModel.rules != null) {
            rules = new String(copyModel.rules);
        }

        if (copyModel.singleEntry != null) {
            singleEntry = new String(copyModel.singleEntry);
        }

        if (copyModel.terminal != null) {
            terminal = new String(copyModel.terminal);
        }

        if (copyModel.terminalDirections != null) {
            terminalDirections = new String(copyModel.terminalDirections);
        }

        if (copyModel.timeFriday != null) {
            timeFriday = new String(copyModel.timeFriday);
        }

        if (copyModel.timeMonday != null) {
            timeMonday = new String(copyModel.timeMonday);
        }

        if (copyModel.timeSaturday != null) {
            timeSaturday = new String(copyModel.timeSaturday);
        }

        if (copyModel.timeSunday != null) {
            timeSunday = new String(copyModel.timeSunday);
        }

        if (copyModel.timeThursday != null) {
            timeThursday = new String(copyModel.timeThursday);
        }

        if (copyModel.timeTuesday != null) {
            timeTuesday = new String(copyModel.timeTuesday);
        }

        if (copyModel.timeWednesday != null) {
            timeWednesday = new String(copyModel.timeWednesday);
        }

        if (copyModel.createdAt != null) {
            createdAt = new String(copyModel.createdAt);
        }

        if (copyModel.updatedAt != null) {
            updatedAt = new String(copyModel.updatedAt);
        }
    }

    /**
     * Builds a row from a Lounge entity and saves it at once. lounge.airport must be non-null,
     * because its objectId is read without a check. The pointer arrays are flattened to id strings
     * so that getAccessRules and getAmenities can split them later.
     */
    public static LoungeModel create(Lounge lounge) {
        LoungeModel model = new LoungeModel();
        model.objectId = lounge.objectId;

        model.accessRules = ArrayConverter.convertPointerArrayToString(lounge.accessRules);
        model.additionalGuests = lounge.additionalGuests;
        model.airport = lounge.airport.objectId;
        model.amenities = lounge.amenities;
        model.amenityItems = ArrayConverter.convertPointerArrayToString(lounge.amenityItems);
        model.bookingLoungeId = lounge.bookingLoungeId;
        model.checkpoint = lounge.checkpoint;
        model.clubId = lounge.clubId;
        model.description = lounge.description;
        model.dinersClub = lounge.dinersClub;
        model.foursquareId = lounge.foursquareId;
        model.fullName = lounge.fullName;
        model.guestCost = lounge.guestCost;
        model.hidden = lounge.hidden;
        model.instagramId = lounge.instagramId;
        model.loungeClub = lounge.loungeClub;
        model.loungeId = lounge.loungeId;
        model.name = lounge.name;
        model.priorityPass = lounge.priorityPass;
        model.priorityPassSelect = lounge.priorityPassSelect;
        model.radius = lounge.radius;
        model.randomNumber = lounge.randomNumber;
        model.ratingAvg = lounge.ratingAvg;
        model.ratingCount = lounge.ratingCount;
        model.rules = lounge.rules;
        model.singleEntry = lounge.singleEntry;
        model.terminal = lounge.terminal;
        model.terminalDirections = lounge.terminalDirections;
        model.timeFriday = lounge.timeFriday;
        model.timeMonday = lounge.timeMonday;
        model.timeSaturday = lounge.timeSaturday;
        model.timeSunday = lounge.timeSunday;
        model.timeThursday = lounge.timeThursday;
        model.timeTuesday = lounge.timeTuesday;
        model.timeWednesday = lounge.timeWednesday;

        // A new row starts with no chosen access rule; bruteAccessCost fills this in once it runs
        // with a trip.
        model.activeAccessRule = null;

        // The ISO timestamp is parsed with a pattern whose Z is a literal. The calendar is then
        // set to CET and formatted in the same layout that Date.toString produces, so rows from
        // either create method share one text format.
        Calendar cCreatedAt = DateConvertor.stringToCalendar(lounge.createdAt,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        cCreatedAt.setTimeZone(TimeZone.getTimeZone("CET"));

        Calendar cUpdatedAt = DateConvertor.stringToCalendar(lounge.updatedAt,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        cUpdatedAt.setTimeZone(TimeZone.getTimeZone("CET"));
        model.createdAt = DateConvertor.calendarToString(cCreatedAt,
                "EEE MMM dd HH:mm:ss zzz yyyy");
        model.updatedAt = DateConvertor.calendarToString(cUpdatedAt,
                "EEE MMM dd HH:mm:ss zzz yyyy");

        // save inserts the row; because objectId is unique, a lounge that is already present is
        // not inserted a second time.
        model.save();
        return model;
    }

    /**
     * Reads each column by its Parse key. List, pointer and number keys are checked for null
     * first, so a missing value leaves the field null or 0 instead of throwing. String keys are
     * copied exactly as getString returns them.
     */
    public static LoungeModel create(ParseObject object) {
        LoungeModel model = new LoungeModel();
        model.objectId = object.getObjectId();
        if(object.getList("AccessRules") != null)
            model.accessRules = ArrayConverter.convertParseArrayToString(object.getList("AccessRules"));
        model.additionalGuests = object.getString("AdditionalGuests");
        if(object.getParseObject("Airport") != null)
            model.airport = object.getParseObject("Airport").getObjectId();
        model.amenities = object.getString("Amenities");
        if(object.getList("AmenityItems") != null)
            model.amenityItems = ArrayConverter.convertParseArrayToString(object.getList("AmenityItems"));
        model.bookingLoungeId = object.getString("BookingLoungeId");
        model.checkpoint = object.getString("Checkpoint");
        model.clubId = object.getString("ClubId");
        model.description = object.getString("Description");
        model.dinersClub = object.getString("DinersClub");
        model.foursquareId = object.getString("FoursquareId");
        model.fullName = object.getString("FullName");
        model.guestCost = object.getString("GuestCost");
        model.hidden = object.getBoolean("Hidden");
        model.instagramId = object.getString("InstagramId");
        model.loungeClub = object.getString("LoungeClub");
        model.loungeId = object.getString("LoungeId");
        model.name = object.getString("Name");
        model.priorityPass = object.getString("PriorityPass");
        model.priorityPassSelect = object.getString("PriorityPassSelect");
        // Numbers are narrowed: for example, a Radius of 150.7 becomes 150 through intValue.
        if(object.getNumber("Radius") != null)
            model.radius = object.getNumber("Radius").intValue();
        model.randomNumber = object.getString("RandomNumber");
        if(object.getNumber("RatingAvg") != null)
            model.ratingAvg = object.getNumber("RatingAvg").floatValue();
        if(object.getNumber("RatingCount") != null)
            model.ratingCount = object.getNumber("RatingCount").intValue();
        model.rules = object.getString("Rules");
        model.singleEntry = object.getString("SingleEntry");
        model.terminal = object.getString("Terminal");
        model.terminalDirections = object.getString("TerminalDirections");
        model.timeFriday = object.getString("TimeFriday");
        model.timeMonday = object.getString("TimeMonday");
        model.timeSaturday = object.getString("TimeSaturday");
        model.timeSunday = object.getString("TimeSunday");
        model.timeThursday = object.getString("TimeThursday");
        model.timeTuesday = object.getString("TimeTuesday");
        model.timeWednesday = object.getString("TimeWednesday");

        model.activeAccessRule = null;

        // Date.toString gives the "EEE MMM dd HH:mm:ss zzz yyyy" layout in the default zone. The
        // dates are read without a null check, so the object must already carry createdAt and
        // updatedAt.
        model.createdAt = object.getCreatedAt().toString();
        model.updatedAt = object.getUpdatedAt().toString();
        model.save();
        return model;
    }

    /**
     * Looks a row up by its ActiveAndroid Id; executeSingle returns null when nothing matches.
     */
    public static LoungeModel read(long id) {
        return new Select().from(LoungeModel.class).where("Id=?", id).executeSingle();
    }

    /**
     * objectId is a unique column, so at most one row can match.
     */
    public static LoungeModel read(String objectId) {
        return new Select().from(LoungeModel.class).where("objectId=?", objectId).executeSingle();
    }

    /**
     * BookingLoungeId is not unique, so when several rows share it only the first row the query
     * returns comes back.
     */
    public static LoungeModel readByBookingId(String bookingId) {
        return new Select().from(LoungeModel.class).where("BookingLoungeId=?", bookingId).executeSingle();
    }

    /**
     * Returns any one row with no ordering, or null when the table is empty.
     */
    public static LoungeModel readFirst() {
        return new Select().from(LoungeModel.class).limit(1).executeSingle();
    }

    /**
     * Lists the lounges at one airport, sorted by terminal and then by name. For the airport whose
     * iata equals "LB HQ" (ignoring case), hidden lounges are included too; every other airport
     * gets only rows with Hidden = 0. Both airport and airport.iata must be non-null.
     */
    public static List<LoungeModel> readAllWhereAirport(AirportModel airport) {
        if(airport.iata.equalsIgnoreCase("LB HQ")) {
            return new Select().from(LoungeModel.class).where("Airport = ?", airport.objectId).orderBy("Terminal ASC, Name ASC").execute();
        }
        else {
            return new Select().from(LoungeModel.class).where("Airport = ? AND Hidden=?", airport.objectId, 0).orderBy("Terminal ASC, Name ASC").execute();
        }
    }
    /**
     * Returns all visible lounges in alphabetical order.
     */
    public static List<LoungeModel> readAll() {
        return new Select().from(LoungeModel.class).orderBy("Name ASC").where("Hidden = ?",0).execute();
    }

    /**
     * Paged form of readAll: skips offset rows and returns up to limit rows in name order. For
     * example, limit 20 with offset 40 returns the third page of twenty.
     */
    public static List<LoungeModel> readAll(int limit, int offset) {
        return new Select().from(LoungeModel.class).where("Hidden = ?",0).limit(limit).offset(offset).orderBy("Name ASC").execute();
    }

    /**
     * Overwrites the stored row that has the same objectId, one field at a time, each in its own
     * try block so that a NullPointerException in one step does not stop the rest. If no row
     * exists, model is null: every step throws and is swallowed, nothing is saved and null is
     * returned. The custom columns, including activeAccessRule, keep their stored values.
     */
    public static LoungeModel update(ParseObject object) {
        LoungeModel model = read(object.getObjectId());
        try {
            model.objectId = object.getObjectId();
        } catch (NullPointerException e){}

        try {
            // A missing list, pointer or number leaves the earlier stored value in place. String
            // keys, by contrast, always replace the field with whatever getString returns.
            if(object.getList("AccessRules") != null)
                model.accessRules = ArrayConverter.convertParseArrayToString(object.getList("AccessRules"));
        } catch (NullPointerException e){}

        try {
            model.additionalGuests = object.getString("AdditionalGuests");
        } catch (NullPointerException e){}

        try {
            if(object.getParseObject("Airport") != null)
                model.airport = object.getParseObject("Airport").getObjectId();
        } catch (NullPointerException e){}

        try {
            model.amenities = object.getString("Amenities");
        } catch (NullPointerException e){}

        try {
            if(object.getList("AmenityItems") != null)
                model.amenityItems = ArrayConverter.convertParseArrayToString(object.getList("AmenityItems"));
        } catch (NullPointerException e){}

        try {
            model.bookingLoungeId = object.getString("BookingLoungeId");
        } catch (NullPointerException e){}

        try {
            model.checkpoint = object.getString("Checkpoint");
        } catch (NullPointerException e){}

        try {
            model.clubId = object.getString("ClubId");
        } catch (NullPointerException e){}

        try {
            model.description = object.getString("Description");
        } catch (NullPointerException e){}

        try {
            model.dinersClub = object.getString("DinersClub");
        } catch (NullPointerException e){}

        try {
            model.foursquareId = object.getString("FoursquareId");
        } catch (NullPointerException e){}

        try {
            model.fullName = object.getString("FullName");
        } catch (NullPointerException e){}

        try {
            model.guestCost = object.getString("GuestCost");
        } catch (NullPointerException e){}

        try {
            model.hidden = object.getBoolean("Hidden");
        } catch (NullPointerException e){}

        try {
            model.instagramId = object.getString("InstagramId");
        } catch (NullPointerException e){}

        try {
            model.loungeClub = object.getString("LoungeClub");
        } catch (NullPointerException e){}

        try {
            model.loungeId = object.getString("LoungeId");
        } catch (NullPointerException e){}

        try {
            model.name = object.getString("Name");
        } catch (NullPointerException e){}

        try {
            model.priorityPass = object.getString("PriorityPass");
        } catch (NullPointerException e){}

        try {
            model.priorityPassSelect = object.getString("PriorityPassSelect");
        } catch (NullPointerException e){}

        try {
            if(object.getNumber("Radius") != null)
                model.radius = object.getNumber("Radius").intValue();
        } catch (NullPointerException e){}

        try {
            model.randomNumber = object.getString("RandomNumber");
        } catch (NullPointerException e){}

        try {
            if(object.getNumber("RatingAvg") != null)
                model.ratingAvg = object.getNumber("RatingAvg").floatValue();
        } catch (NullPointerException e){}

        try {
            if(object.getNumber("RatingCount") != null)
                model.ratingCount = object.getNumber("RatingCount").intValue();
        } catch (NullPointerException e){}

        try {
            model.rules = object.getString("Rules");
        } catch (NullPointerException e){}

        try {
            model.singleEntry = object.getString("SingleEntry");
        } catch (NullPointerException e){}

        try {
            model.terminal = object.getString("Terminal");
        } catch (NullPointerException e){}

        try {
            model.terminalDirections = object.getString("TerminalDirections");
        } catch (NullPointerException e){}

        try {
            model.timeFriday = object.getString("TimeFriday");
        } catch (NullPointerException e){}

        try {
            model.timeMonday = object.getString("TimeMonday");
        } catch (NullPointerException e){}

        try {
            model.timeSaturday = object.getString("TimeSaturday");
        } catch (NullPointerException e){}

        try {
            model.timeSunday = object.getString("TimeSunday");
        } catch (NullPointerException e){}

        try {
            model.timeThursday = object.getString("TimeThursday");
        } catch (NullPointerException e){}

        try {
            model.timeTuesday = object.getString("TimeTuesday");
        } catch (NullPointerException e){}

        try {
            model.timeWednesday = object.getString("TimeWednesday");
        } catch (NullPointerException e){}

        try {
            model.createdAt = object.getCreatedAt().toString();
        } catch (NullPointerException e){}

        try {
            model.updatedAt = object.getUpdatedAt().toString();
        } catch (NullPointerException e){}

        // With a null model, save throws here too and is swallowed, so the caller receives null.
        try {
            model.save();
        } catch (NullPointerException e){}
        return model;
    }

    /**
     * Removes the row with this ActiveAndroid Id; any entries in the static mapRules cache stay as
     * they are.
     */
    public static void delete(long id) {
        new Delete().from(LoungeModel.class).where("Id=?", id).executeSingle();
    }

    /**
     * Empties the Lounge table; this does not clear mapRules.
     */
    public static void deleteAll() {
        new Delete().from(LoungeModel.class).execute();
    }

    /**
     * timesForLounge always builds a new array, so this returns true even when every day column is
     * null. A null day is instead handled by timeStringForDay, which returns "".
     */
    public boolean timesExist() {
        return timesForLounge() != null;
    }

    /**
     * Expands the stored id list into AccessRuleModel rows, keeping the stored order and adding
     * whatever AccessRuleModel.read returns for each id. orderedEntryOptions guards against
     * entries that come back null.
     */
    public List<AccessRuleModel> getAccessRules() {
        List<String> accessRuleIds = ArrayConverter.convertStringToArray(accessRules);
        List<AccessRuleModel> accessRuleList = new ArrayList<AccessRuleModel>();
        for(String s : accessRuleIds) {
            accessRuleList.add(AccessRuleModel.read(s));
        }
        return accessRuleList;
    }

    /**
     * Same expansion for amenities; the list follows the order of amenityItems.
     */
    public List<AmenityModel> getAmenities() {
        List<String> amenitiesIds = ArrayConverter.convertStringToArray(amenityItems);
        List<AmenityModel> amenityList = new ArrayList<AmenityModel>();
        for(String s : amenitiesIds) {
            amenityList.add(AmenityModel.read(s));
        }
        return amenityList;
    }

    /**
     * Resolves the stored airport objectId through AirportModel.read.
     */
    public AirportModel getAirport() {
        return AirportModel.read(airport);
    }

    /**
     * Turns one day's stored hours into display text. day runs from 1 to 7, with 1 meaning Sunday,
     * matching Calendar.DAY_OF_WEEK and the order of timesForLounge; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public String timeStringForDay(int day) {
        String times = timesForLounge()[day - 1];

        if(times == null) {
            return "";
        }
        else {
            // Spaces are removed first, so "0900 - 2130" splits and compares the same way as
            // "0900-2130".
            times = times.replace(" ", "");

            // LOV , Lounge Hours Vary
            if(times.equalsIgnoreCase("lov")) {
                return "Lounge Hours Vary";
            }

            else {
                // ";" separates several ranges within one day and "|" separates seasonal variants.
                // The two flags pick one of four branches below, and a day that uses both
                // separators ends up as "Lounge Hours Vary".
                String[] mtArray = times.split(";");
                boolean multipleTimes = mtArray.length > 1;

                String[] atArray = times.split("\\|");
                boolean seasonalTimes = atArray.length > 1;

                String toReturn;

                // multiple times, single season
                if(multipleTimes && !seasonalTimes) {
                    toReturn = "";

                    // Joins the ranges with " and ": for example, "0600-1000;1400-2200" gives
                    // "6:00AM - 10:00AM and 2:00PM - 10:00PM".
                    for (int i = 0; i < mtArray.length; i++) {
                        String time = mtArray[i];
                        if (i != 0) {
                            toReturn = toReturn + " and ";
                        }

                        List<String> array = new ArrayList<String>(Arrays.asList(time.split("-")));
                        // A range that starts with "-" is counted in minutes before the first
                        // departure. "-30-2200" splits into "", "30" and "2200"; the steps below
                        // drop the empty part and restore the sign, giving "-30" and "2200".
                        boolean early = (time.charAt(0) == '-');

                        if (early) {
                            array.remove(0);
                            time = "-" + array.get(0);
                            array.set(0, time);
                        }

                        // A range that does not split into exactly two parts abandons the whole
                        // day and discards any ranges already built.
                        if (array.size() != 2) {
                            return "Lounge Hours Vary";
                        } else {
                            toReturn = toReturn + convertStringToTime(array.get(0)) + " - " + convertStringToTime(array.get(1));
                        }
                    }
                    return toReturn;
                }
                // single time, multiple seasons
                else if(!multipleTimes && seasonalTimes) {
                    toReturn = "";

                    // Each season goes on its own line with its tag turned into a prefix. For
                    // example, "0600-2200(Winter)|0500-2300(Summer)" becomes "Winter: 6:00AM -
                    // 10:00PM", a newline, then "Summer: 5:00AM - 11:00PM"; a season with no tag
                    // shows only its time.
                    for(int i = 0 ; i < atArray.length ; i++) {
                        String season = atArray[i];
                        String newtime = season;
                        boolean first = (i == 0);

                        if(!first) {
                            toReturn = toReturn + "\n";
                        }

                        if(season.contains("(Winter)")) {
                            newtime = newtime.replace("(Winter)", "");
                            toReturn = toReturn + "Winter: ";
                        }

                        if(season.contains("(Summer)")) {
                            newtime = newtime.replace("(Summer)", "");
                            toReturn = toReturn + "Summer: ";
                        }

                        // A season without a range, such as "X(Winter)", shows its one token.
                        String[] t = newtime.split("-");
                        toReturn = toReturn + convertStringToTime(t[0]) + (t.length > 1 ? " - " + convertStringToTime(t[1]) : "");
                    }
                }
                // single time, single season
                else if(!multipleTimes && !seasonalTimes) {
                    // This value means open around the clock. It is checked before splitting so
                    // that it is not shown as "12:00AM - 12:00AM".
                    if(times.equals("0000-0000")) {
                        toReturn = "All Day (24 hours)";
                    }
                    else {
                        // Same early-departure handling as in the multiple-ranges branch; for
                        // example, "0900-2130" gives "9:00AM - 9:30PM".
                        List<String> array = new ArrayList<String>(Arrays.asList(times.split("-")));
                        boolean early = (times.charAt(0) == '-');

                        if (early) {
                            array.remove(0);
                            String time = "-" + array.get(0);
                            array.set(0, time);
                        }

                        if (array.size() != 2) {
                            toReturn = "Lounge Hours Vary";
                        } else {
                            toReturn = convertStringToTime(array.get(0)) + " - " + convertStringToTime(array.get(1));
                        }
                    }
                }
                // multiple times, multiple seasons
                else {
                    toReturn = "Lounge Hours Vary";
                }

                return toReturn;
            }
        }
    }

    /**
     * Converts one token into display text. The codes LOV, LD, FD and X map to fixed phrases and
     * are matched with case, unlike the "lov" check in timeStringForDay. A leading "-" yields "N
     * before first departure", and anything else is read as HHMM on a 12-hour clock.
     */
    private String convertStringToTime(String time) {
        String toReturn;

        if(time.equals("LOV")) {
            toReturn = "Hours vary";
        }
        else if(time.equals("LD")) {
            toReturn = "Last Departure";
        }
        else if(time.equals("FD")) {
            toReturn = "First Departure";
        }
        else if(time.equals("X")) {
            toReturn = "Closed";
        }
        else {
            // time must be non-empty here, because its first character is read.
            boolean firstFlight = time.charAt(0) == '-';

            if(firstFlight) {
                toReturn = time.substring(1) + " before first departure";
            } else {
                // A token shorter than three characters cannot hold both hours and minutes.
                if(time.length() < 3) {
                    toReturn = "Lounge Hours Vary";
                } else {
                    // The first two characters are the hours and the rest are the minutes, kept as
                    // written. Non-digit hours throw NumberFormatException. Examples: "2130" gives
                    // 21, then 9, so "9:30PM"; "0000" gives "12:00AM"; "1200" gives 0 after
                    // subtracting 12, so "12:00PM".
                    String hoursString = time.substring(0,2);
                    String minutesString = time.substring(2);
                    int hours = Integer.valueOf(hoursString);

                    boolean am = hours < 12;
                    String amOrPm = (am) ? "AM" : "PM";
                    if(!am) {
                        hours -= 12;
                    }

                    if(hours == 0) {
                        hours = 12;
                    }

                    toReturn = hours + ":" + minutesString + amOrPm;
                }
            }
        }

        return toReturn;
    }

    /**
     * Sunday comes first, so index day - 1 matches the 1-based, Sunday-first day numbers that
     * timeStringForDay receives.
     */
    private String[] timesForLounge() {
        String[] times = {
                timeSunday,
                timeMonday,
                timeTuesday,
                timeWednesday,
                timeThursday,
                timeFriday,
                timeSaturday
        };

        return times;
    }

    /**
     * Returns true as soon as any listed rule is accessible for the trip according to
     * AccessRuleHelpers.getAccessibleValue. It returns false when there are no rules, when no rule
     * is accessible, or when the trip is null. Unlike bruteAccessCost, it neither reads nor fills
     * mapRules.
     */
    public boolean bruteAccessible(Context context, CurrentTrip currentTrip) {
        boolean hasAccess = false;

        List<String> accessRuleIds = ArrayConverter.convertStringToArray(this.accessRules);

        // The row is saved before any rule is checked, so it is written even when the trip is
        // null.
        this.save();

        if(currentTrip != null) {
            for (String accessRuleId : accessRuleIds) {

                AccessRuleModel accessRuleModel = AccessRuleModel.read(accessRuleId);
                AccessRuleHelpers accessRuleHelpers = new AccessRuleHelpers(context, accessRuleModel, currentTrip);
                if (accessRuleHelpers.getAccessibleValue()) {
                    return true;
                }
            }
        }
        else {
            Logcat.e("currentTrip was null!");
        }

        return hasAccess;
    }

    /**
     * Finds the cheapest accessible rule for the trip and records its id in activeAccessRule. A
     * rule that AccessRuleHelpers marks as questionable counts as cost 1 instead of its entryCost.
     * airportIATA is not read here.
     */
    public LoungePrice bruteAccessCost(Context context, CurrentTrip currentTrip, String airportIATA) {
        LoungePrice lowestCostAccess = new LoungePrice();
        // Integer.MAX_VALUE marks "nothing accessible yet". If it survives the loop, the price
        // stays at that value and the currency keeps whatever LoungePrice starts with.
        lowestCostAccess.price = Integer.MAX_VALUE;
        String activeAccessRuleId = null;

        List<String> accessRuleIds = ArrayConverter.convertStringToArray(this.accessRules);

        if(currentTrip != null) {
            for(String accessRuleId : accessRuleIds) {
                AccessRuleModel accessRuleModel = AccessRuleModel.read(accessRuleId);
                // The helper is built even when the cache answers, because isQuestionable is asked
                // of it below.
                AccessRuleHelpers accessRuleHelpers = new AccessRuleHelpers(context, accessRuleModel, currentTrip);
                boolean accessibleValue;

                // mapRules is keyed only by the rule id, shared by every lounge and kept for the
                // life of the process. A result computed for one trip is therefore reused for any
                // later trip, and this class never clears it.
                if(mapRules.containsKey(accessRuleId)) {
                    accessibleValue = mapRules.get(accessRuleId);
                } else {
                    accessibleValue = accessRuleHelpers.getAccessibleValue();
                    mapRules.put(accessRuleId, accessibleValue);
                }

                if (accessibleValue) {
                    // The comparison is strict, so on a tie the earlier rule wins. For example,
                    // accessible rules costing 30, questionable (1) and 0 give price 0 with the
                    // third rule's currency and id.
                    int cost = (accessRuleHelpers.isQuestionable()) ? 1 : accessRuleModel.entryCost;
                    if (cost < lowestCostAccess.price) {
                        lowestCostAccess.price = cost;
                        lowestCostAccess.currency = accessRuleModel.currencyCode;
                        activeAccessRuleId = accessRuleModel.objectId;
                    }
                }
            }

            // Only a run with a trip updates and saves activeAccessRule; with a null trip the
            // stored value is unchanged and the price returned is Integer.MAX_VALUE.
            activeAccessRule = (lowestCostAccess.price < Integer.MAX_VALUE) ? activeAccessRuleId : null;
            this.save();
        } else {
            Logcat.e("currentTrip was null!");
        }

        return lowestCostAccess;
    }

    /**
     * Builds one map of display strings per accessible rule, using the keys name, cost, sortCost,
     * action, guests, guestsIncluded and flightSegment. Maps equal to an earlier one are dropped,
     * and the rest are sorted by cost and then by guest count. A null trip gives an empty list.
     */
    public List<Map<String, String>> orderedEntryOptions(Context context, CurrentTrip currentTrip) {
        List<AccessRuleModel> accessRuleList = getAccessRules();
        List<Map<String, String>> optionsData = new ArrayList<Map<String, String>>();

        if(currentTrip != null) {
            for (AccessRuleModel accessRule : accessRuleList) {
                // Skips null entries coming from getAccessRules as well as a null context.
                if (context != null && accessRule != null && currentTrip != null) {
                    AccessRuleHelpers rule = new AccessRuleHelpers(context, accessRule, currentTrip);
                    if (rule.getAccessibleValue()) {
                        Map<String, String> dataDict = new HashMap<String, String>();

                        String vanityName = rule.vanityNameString();
                        if (vanityName != null) {
                            dataDict.put("name", vanityName);
                        }
                        String vanityCost = rule.vanityCostString();
                        if (vanityCost != null) {
                            dataDict.put("cost", vanityCost);
                            // sortCost holds the raw entryCost as decimal text for the comparator.
                            // It is set only when vanityCost is non-null, yet the comparator
                            // parses it from every map.
                            dataDict.put("sortCost", "" + rule.getAccessRule().entryCost);
                        }
                        String vanityAction = rule.vanityActionString();
                        if (vanityAction != null) {
                            dataDict.put("action", vanityAction);
                        }
                        String vanityGuests = rule.vanityGuestsString();
                        if (vanityGuests != null) {
                            dataDict.put("guests", vanityGuests);
                        }
                        // guestsIncluded is always present, as "" when the rule has none, so
                        // GuestsIncluded in the comparator always receives a value.
                        String guestIncluded = rule.getAccessRule().guestsIncluded;
                        if(guestIncluded != null) {
                            dataDict.put("guestsIncluded", guestIncluded);
                        } else {
                            dataDict.put("guestsIncluded", "");
                        }

                        String flightSegment = rule.getAccessRule().flightSegment;
                        // Stores the literal marker "flightSegment" for rules marked departing or
                        // arriving (ignoring case), and "" otherwise.
                        if((flightSegment != null) && (flightSegment.length() > 0) &&
                           (flightSegment.equalsIgnoreCase("departing") || flightSegment.equalsIgnoreCase("arriving"))) {
                            dataDict.put("flightSegment", "flightSegment");
                        } else {
                            dataDict.put("flightSegment", "");
                        }

                        // Map.equals compares every entry, so two rules that produce identical
                        // text collapse into one option.
                        if (!optionsData.contains(dataDict)) {
                            Logcat.e("true");
                            optionsData.add(dataDict);
                        }
                    }
                }
            }

            // Sorts with the cheapest option first; options with the same cost are ordered by more
            // included guests first.
            Collections.sort(optionsData, new EntryOptionComparator());
        }
        else {
            Logcat.e("currentTrip is null!");
        }

        return optionsData;
    }

    /**
     * Orders options by sortCost ascending. For example, 20 against 35 returns -1. When the costs
     * are equal, the larger guest count comes first: 20 against 20 with 2 and 1 guests returns -1,
     * and equal counts return 0.
     */
    private class EntryOptionComparator implements Comparator<Map<String, String>> {
        @Override
        public int compare(Map<String, String> lhs, Map<String, String> rhs) {
            // Integer.valueOf throws NumberFormatException when a map has no sortCost or holds
            // text that is not a number.
            int dataOne = Integer.valueOf(lhs.get("sortCost"));
            int dataTwo = Integer.valueOf(rhs.get("sortCost"));

            int value;

            if(dataOne < dataTwo){
                value = -1;
            } else if(dataOne == dataTwo) {
                int guestIncludedOne = new GuestsIncluded(lhs.get("guestsIncluded")).getGuestsCount();
                int guestIncludedTwo = new GuestsIncluded(rhs.get("guestsIncluded")).getGuestsCount();

                if(guestIncludedOne == guestIncludedTwo) {
                    value = 0;
                } else if(guestIncludedOne < guestIncludedTwo) {
                    value = 1;
                } else {
                    value = -1;
                }

            }else{
                value = 1;
            }
            return value;
        }
    }
}
