/*
 * Maps access rules from two sources, the AccessRule entity and a Parse server object, into a
 * local ActiveAndroid table, then serves reads, paging and deletes on that table. List-valued
 * properties are flattened to single strings by ArrayConverter on the way in and split back by the
 * getters at the end. For access items and alliance tiers, the getters also turn the stored ids
 * into rows of other tables. Each create method builds a row and saves it as a new insert, while
 * update expects a row with the same objectId to be stored already and overwrites it in place.
 * Both readAll forms skip rows whose Hidden flag is set, but the single-row reads do not.
 */
package com.privetra.playstore.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonSyntaxException;
import com.privetra.playstore.entity.AccessRule;
import com.privetra.playstore.entity.GuestsIncluded;
import com.privetra.playstore.utility.ArrayConverter;
import com.privetra.playstore.utility.DateConvertor;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * Each instance is one row of the AccessRule table; the inherited Model supplies the numeric Id
 * primary key that read(long) and delete(long) match on.
 */
@Table(name = "AccessRule")
public class AccessRuleModel extends Model {

    /**
     * Server id of the rule. The unique constraint with FAIL rejects a second row carrying the
     * same objectId, so create is only for ids not yet stored, and later changes go through
     * update.
     */
    @Column(name = "objectId", onUniqueConflict = Column.ConflictAction.FAIL, unique = true)
    public String objectId;

    /**
     * Stored by SQLite as 0 or 1; readAll and its paged form keep only rows where this is 0.
     */
    @Column(name = "Hidden")
    public boolean hidden;

    @Column(name = "Name")
    public String name;

    @Column(name = "accessAction")
    public String accessAction;

    /**
     * Flattened by ArrayConverter from a list; getAccessItems splits it and looks each id up in
     * the AccessItemModel table.
     */
    @Column(name = "accessItems")
    public String accessItems; //Only id of object

    /**
     * Flattened id list as well, resolved by getAllianceTiers against AllianceTierModel.
     */
    @Column(name = "allianceTiers")
    public String allianceTiers;

    @Column(name = "currencyCode")
    public String currencyCode;

    /**
     * Whole units only: a server number such as 12.9 is cut to 12 by intValue, and a missing
     * number leaves 0 on create.
     */
    @Column(name = "entryCost")
    public int entryCost;

    @Column(name = "entryTimeAllowed")
    public String entryTimeAllowed;

    @Column(name = "fareName")
    public String fareName;

    @Column(name = "flightNumbers")
    public String flightNumbers; //Array

    @Column(name = "flightRoutes")
    public String flightRoutes;

    @Column(name = "flightSegment")
    public String flightSegment;

    @Column(name = "fullFare")
    public boolean fullFare;

    @Column(name = "guestAirlines")
    public String guestAirlines;

    @Column(name = "guestCost")
    public int guestCost;

    @Column(name = "guestLimit")
    public String guestLimit;

    @Column(name = "guestRequirement")
    public String guestRequirement;

    /**
     * The column is named guestIncluded, without the s, so raw queries must use that spelling;
     * getGuestsIncluded turns the text back into GuestsIncluded objects.
     */
    @Column(name = "guestIncluded")
    public String guestsIncluded;

    @Column(name = "nextSegmentOnly")
    public boolean nextSegmentOnly;

    @Column(name = "Notes")
    public String notes;

    @Column(name = "tripAirlines")
    public String tripAirlines;

    @Column(name = "tripAlliances")
    public String tripAlliances;

    /**
     * Flattened list of classes; getTripClass returns it as strings.
     */
    @Column(name = "tripClass")
    public String tripClass;

    @Column(name = "tripRegion")
    public String tripRegion;

    @Column(name = "validBetweenRegions")
    public String validBetweenRegions;

    @Column(name = "validWithinRegions")
    public String validWithinRegions;

    /**
     * Kept as text in the shape Date.toString() produces, which both create paths aim for.
     */
    @Column(name = "createdAt")
    public String createdAt;

    @Column(name = "updatedAt")
    public String updatedAt;

    public AccessRuleModel(){
        super();
    }

    /**
     * Builds an unsaved duplicate field by field: strings get fresh String objects, primitives are
     * copied by value, and null strings stay null because the guards skip them. No database Id is
     * carried over, so save() on the copy inserts a new row, which the unique objectId column
     * allows only when the source row is no longer stored.
     */
    public AccessRuleModel(AccessRuleModel copyModel) {

        if(copyModel.objectId != null) {
            this.objectId = new String(copyModel.objectId);
        }
        this.hidden = copyModel.hidden;
        if(copyModel.name != null) {
            this.name = new String(copyModel.name);
        }
        if(copyModel.accessAction != null) {
            this.accessAction = new String(copyModel.accessAction);
        }
        if(copyModel.accessItems != null) {
            this.accessItems = new String(copyModel.accessItems);
        }
        if(copyModel.allianceTiers != null) {
            this.allianceTiers = new String(copyModel.allianceTiers);
        }
        if(copyModel.currencyCode != null) {
            this.currencyCode = new String(copyModel.currencyCode);
        }
        this.entryCost = copyModel.entryCost;
        if(copyModel.entryTimeAllowed != null) {
            this.entryTimeAllowed = new String(copyModel.entryTimeAllowed);
        }
        if(copyModel.fareName != null) {
            this.fareName = new String(copyModel.fareName);
        }
        if(copyModel.flightNumbers != null) {
            this.flightNumbers = new String(copyModel.flightNumbers);
        }
        if(copyModel.flightRoutes != null) {
            this.flightRoutes = new String(copyModel.flightRoutes);
        }
        if(copyModel.flightSegment != null) {
            this.flightSegment = new String(copyModel.flightSegment);
        }
        this.fullFare = copyModel.fullFare;
        if(copyModel.guestAirlines != null) {
            this.guestAirlines = new String(copyModel.guestAirlines);
        }
        this.guestCost = copyModel.guestCost;
        if(copyModel.guestLimit != null) {
            this.guestLimit = new String(copyModel.guestLimit);
        }
        if(copyModel.guestRequirement != null) {
            this.guestRequirement = new String(copyModel.guestRequirement);
        }
        if(copyModel.guestsIncluded != null) {
            this.guestsIncluded = new String(copyModel.guestsIncluded);
        }
        this.nextSegmentOnly = copyModel.nextSegmentOnly;
        if(copyModel.notes != null) {
            this.notes = new String(copyModel.notes);
        }
        if(copyModel.tripAirlines != null) {
            this.tripAirlines = new String(copyModel.tripAirlines);
        }
        if(copyModel.tripAlliances != null) {
            this.tripAlliances = new String(copyModel.tripAlliances);
        }
        if(copyModel.tripClass != null) {
            this.tripClass = new String(copyModel.tripClass);
        }
        if(copyModel.tripRegion != null) {
            this.tripRegion = new String(copyModel.tripRegion);
        }
        if(copyModel.validBetweenRegions != null) {
            this.validBetweenRegions = new String(copyModel.validBetweenRegions);
        }
        if(copyModel.validWithinRegions != null) {
            this.validWithinRegions = new String(copyModel.validWithinRegions);
        }
        if(copyModel.createdAt != null) {
            this.createdAt = new String(copyModel.createdAt);
        }
        if(copyModel.updatedAt != null) {
            this.updatedAt = new String(copyModel.updatedAt);
        }
    }

    /**
     * Converts an AccessRule entity into a row and inserts it. Scalar fields are assigned as they
     * are, and pointer, plain, flight-route and guest lists each go through their own
     * ArrayConverter method. createdAt and updatedAt arrive in the ISO pattern with a literal Z
     * and are rewritten in the Date.toString() shape, so they match rows loaded by
     * create(ParseObject).
     */
    public static AccessRuleModel create(AccessRule accessRule) {

        AccessRuleModel accessRuleModel = new AccessRuleModel();

        accessRuleModel.objectId = accessRule.objectId;
        accessRuleModel.hidden = accessRule.hidden;
        accessRuleModel.name = accessRule.name;
        accessRuleModel.accessAction = accessRule.accessAction;
        accessRuleModel.accessItems = ArrayConverter.convertPointerArrayToString(accessRule.accessItems);
        accessRuleModel.allianceTiers = ArrayConverter.convertPointerArrayToString(accessRule.allianceTiers);
        accessRuleModel.currencyCode = accessRule.currencyCode;
        accessRuleModel.entryCost = accessRule.entryCost;
        accessRuleModel.entryTimeAllowed = accessRule.entryTimeAllowed;
        accessRuleModel.fareName = accessRule.fareName;
        accessRuleModel.flightNumbers = ArrayConverter.convertArrayToString(accessRule.flightNumbers);
        accessRuleModel.flightRoutes = ArrayConverter.convertFlightRoutesArrayToString(accessRule.flightRoutes);
        accessRuleModel.flightSegment = accessRule.flightSegment;
        accessRuleModel.fullFare = accessRule.fullFare;
        accessRuleModel.guestAirlines = ArrayConverter.convertPointerArrayToString(accessRule.guestAirlines);
        accessRuleModel.guestCost = accessRule.guestCost;
        accessRuleModel.guestLimit = accessRule.guestLimit;
        accessRuleModel.guestRequirement = accessRule.guestRequirement;
        accessRuleModel.guestsIncluded = ArrayConverter.convertGuestsIncludedArrayToString(accessRule.guestsIncluded);
        accessRuleModel.nextSegmentOnly = accessRule.nextSegmentOnly;
        accessRuleModel.notes = accessRule.notes;
        accessRuleModel.tripAirlines = ArrayConverter.convertPointerArrayToString(accessRule.tripAirlines);
        accessRuleModel.tripAlliances = ArrayConverter.convertPointerArrayToString(accessRule.tripAlliances);
        accessRuleModel.tripClass = ArrayConverter.convertArrayToString(accessRule.tripClass);
        accessRuleModel.tripRegion = accessRule.tripRegion;
        accessRuleModel.validBetweenRegions = ArrayConverter.convertFlightRoutesArrayToString(accessRule.validBetweenRegions);
        accessRuleModel.validWithinRegions = ArrayConverter.convertArrayToString(accessRule.validWithinRegions);
        Calendar createdAtCalendar = DateConvertor.stringToCalendar(accessRule.createdAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // setTimeZone keeps the parsed instant and only changes the zone in which the calendar's
        // fields are computed, so those fields show the instant in CET.
        createdAtCalendar.setTimeZone(TimeZone.getTimeZone("CET"));
        Calendar updatedAtCalendar = DateConvertor.stringToCalendar(accessRule.updatedAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        updatedAtCalendar.setTimeZone(TimeZone.getTimeZone("CET"));
        accessRuleModel.createdAt = DateConvertor.calendarToString(createdAtCalendar, "EEE MMM dd HH:mm:ss zzz yyyy");
        accessRuleModel.updatedAt = DateConvertor.calendarToString(updatedAtCalendar, "EEE MMM dd HH:mm:ss zzz yyyy");

        // Inserts the row; the unique objectId column rejects an id that is already stored.
        accessRuleModel.save();

        return accessRuleModel;
    }

    /**
     * Builds a row from a Parse object and inserts it. Each field sits in its own try, so a
     * NullPointerException leaves only that field at its default and the rest still load; one
     * example is intValue called on a missing number. The Parse getters return null for missing
     * strings and false for missing booleans, so those reads do not throw.
     */
    public static AccessRuleModel create(ParseObject parseObject) {

        AccessRuleModel accessRuleModel = new AccessRuleModel();

        accessRuleModel.objectId = parseObject.getObjectId();
        try {
            accessRuleModel.hidden =parseObject.getBoolean("Hidden");
        } catch (NullPointerException npe) {

        }

        try {
            accessRuleModel.name = parseObject.getString("Name");
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.accessAction = parseObject.getString("accessAction");
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.accessItems = ArrayConverter.convertParseArrayToString(parseObject.getList("accessItems"));
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.allianceTiers = ArrayConverter.convertParseArrayToString(parseObject.getList("allianceTiers"));
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.currencyCode = parseObject.getString("currencyCode");
        } catch (NullPointerException npe) {

        }
        try {
            // getNumber returns null for a missing key, so intValue throws and entryCost stays 0.
            accessRuleModel.entryCost = parseObject.getNumber("entryCost").intValue();
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.entryTimeAllowed = parseObject.getString("entryTimeAllowed");
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.fareName =  parseObject.getString("fareName");
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.flightNumbers = ArrayConverter.convertParseListToString(parseObject.getList("flightNumbers"));
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.flightRoutes = ArrayConverter.convertFlightRoutesParseListToString(parseObject.getList("flightRoutes"));
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.flightSegment =  parseObject.getString("flightSegment");
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.fullFare = parseObject.getBoolean("fullFare");
        } catch (NullPointerException npe) {

        }
        try {
            // A malformed array is stored here as an empty string, while the same failure for
            // guestsIncluded below stores null; readers of these columns meet both forms.
            accessRuleModel.guestAirlines = ArrayConverter.convertPointerJSONArrayToString(parseObject.getJSONArray("guestAirlines"));
        } catch (JsonSyntaxException e){
            accessRuleModel.guestAirlines = "";
            e.printStackTrace();
        }  catch (JSONException e){
            accessRuleModel.guestAirlines = "";
            e.printStackTrace();
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.guestCost = parseObject.getNumber("guestCost").intValue();
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.guestLimit = parseObject.getString("guestLimit");
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.guestRequirement = parseObject.getString("guestRequirement");
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.guestsIncluded = ArrayConverter.convertGuestsIncludedArrayToString(parseObject.getJSONArray("guestsIncluded"));
        } catch (JsonSyntaxException e){
            accessRuleModel.guestsIncluded = null;
            e.printStackTrace();
        }  catch (JSONException e){
            accessRuleModel.guestsIncluded = null;
            e.printStackTrace();
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.nextSegmentOnly = parseObject.getBoolean("nextSegmentOnly");
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.notes=  parseObject.getString("notes");
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.tripAirlines = ArrayConverter.convertParseArrayToString(parseObject.getList("tripAirlines"));
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.tripAlliances = ArrayConverter.convertParseArrayToString(parseObject.getList("tripAlliances"));
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.tripClass = ArrayConverter.convertParseListToString(parseObject.getList("tripClass"));
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.tripRegion = parseObject.getString("tripRegion");
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.validBetweenRegions = ArrayConverter.convertParseListToString(parseObject.getList("validBetweenRegions"));
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.validWithinRegions = ArrayConverter.convertParseListToString(parseObject.getList("validWithinRegions"));
        } catch (NullPointerException npe) {

        }
        // These two run outside any guard: a missing timestamp throws NullPointerException before
        // save(), and nothing is stored.
        accessRuleModel.createdAt = parseObject.getCreatedAt().toString();
        accessRuleModel.updatedAt = parseObject.getUpdatedAt().toString();

        accessRuleModel.save();

        return accessRuleModel;
    }

    /**
     * Looks up by the Id primary key and returns null when no row matches; hidden rows are
     * included.
     */
    public static AccessRuleModel read(long id) {

        return new Select()
                .from(AccessRuleModel.class)
                .where("Id=?", id)
                .executeSingle();
    }

    /**
     * Finds the row for a server id. Because objectId is unique, at most one row can match, and
     * null means the id has not been stored yet.
     */
    public static AccessRuleModel read(String objectId) {

        return new Select()
                .from(AccessRuleModel.class)
                .where("objectId=?", objectId)
                .executeSingle();
    }

    /**
     * Returns any one row: there is no ordering and no Hidden filter, so SQLite decides which row
     * comes back.
     */
    public static AccessRuleModel readFirst() {

        return new Select()
                .from(AccessRuleModel.class)
                .limit(1)
                .executeSingle();
    }

    /**
     * Returns every row whose Hidden flag is 0, with no ordering.
     */
    public static List<AccessRuleModel> readAll() {

        return new Select()
                .from(AccessRuleModel.class)
                .where("Hidden = ?", 0)
                .execute();
    }

    /**
     * Pages the visible rows: limit 20 with offset 40 skips 40 rows and returns up to the next 20.
     * No orderBy is given, so page boundaries depend on SQLite's row order.
     */
    public static List<AccessRuleModel> readAll(int limit, int offset) {

        return new Select()
                .from(AccessRuleModel.class)
                .where("Hidden = ?", 0)
                .limit(limit)
                .offset(offset)
                .execute();
    }

    /**
     * Refreshes the stored row for the Parse object's id and saves it. That row must already
     * exist; otherwise read returns null, the guarded objectId assignment swallows the
     * NullPointerException, and the unguarded Hidden assignment throws it. Fields missing on the
     * server are overwritten with null or false, except the two costs, which keep their stored
     * values.
     */
    public static AccessRuleModel update(ParseObject parseObject) {

        AccessRuleModel accessRuleModel = read(parseObject.getObjectId());

        try {
            accessRuleModel.objectId = parseObject.getObjectId();
        } catch (NullPointerException npe) {

        }
        accessRuleModel.hidden = parseObject.getBoolean("Hidden");

        try {
            accessRuleModel.name = parseObject.getString("Name");
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.accessAction = parseObject.getString("accessAction");
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.accessItems = ArrayConverter.convertParseArrayToString(parseObject.getList("accessItems"));
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.allianceTiers = ArrayConverter.convertParseArrayToString(parseObject.getList("allianceTiers"));
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.currencyCode = parseObject.getString("currencyCode");
        } catch (NullPointerException npe) {

        }
        try {
            // A missing number is skipped here, so the cost already stored stays as it was.
            if(parseObject.getNumber("entryCost") != null) {
                accessRuleModel.entryCost = parseObject.getNumber("entryCost").intValue();
            }
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.entryTimeAllowed = parseObject.getString("entryTimeAllowed");
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.fareName =  parseObject.getString("fareName");
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.flightNumbers = ArrayConverter.convertParseListToString(parseObject.getList("flightNumbers"));
        } catch (NullPointerException npe) {

        }
        // Not wrapped in a try, so a NullPointerException raised while converting flight routes
        // ends update before save().
        accessRuleModel.flightRoutes = ArrayConverter.convertFlightRoutesParseListToString(parseObject.getList("flightRoutes"));
        try {
            accessRuleModel.flightSegment =  parseObject.getString("flightSegment");
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.fullFare = parseObject.getBoolean("fullFare");
        } catch (NullPointerException npe) {

        }
        try {
            // Only JSON parse errors are caught here; unlike create(ParseObject), a
            // NullPointerException from this conversion is not caught.
            accessRuleModel.guestAirlines = ArrayConverter.convertPointerJSONArrayToString(parseObject.getJSONArray("guestAirlines"));
        } catch (JsonSyntaxException e){
            accessRuleModel.guestAirlines = "";
            e.printStackTrace();
        }  catch (JSONException e){
            accessRuleModel.guestAirlines = "";
            e.printStackTrace();
        }
        try {
            if(parseObject.getNumber("guestCost") != null) {
                accessRuleModel.guestCost = parseObject.getNumber("guestCost").intValue();
            }
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.guestLimit = parseObject.getString("guestLimit");
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.guestRequirement = parseObject.getString("guestRequirement");
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.guestsIncluded = ArrayConverter.convertGuestsIncludedArrayToString(parseObject.getJSONArray("guestsIncluded"));
        } catch (JsonSyntaxException e){
            accessRuleModel.guestsIncluded = null;
            e.printStackTrace();
        }  catch (JSONException e){
            accessRuleModel.guestsIncluded = null;
            e.printStackTrace();
        }
        try {
            accessRuleModel.nextSegmentOnly = parseObject.getBoolean("nextSegmentOnly");
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.notes=  parseObject.getString("notes");
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.tripAirlines = ArrayConverter.convertParseArrayToString(parseObject.getList("tripAirlines"));
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.tripAlliances = ArrayConverter.convertParseArrayToString(parseObject.getList("tripAlliances"));
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.tripClass = ArrayConverter.convertParseListToString(parseObject.getList("tripClass"));
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.tripRegion = parseObject.getString("tripRegion");
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.validBetweenRegions = ArrayConverter.convertParseListToString(parseObject.getList("validBetweenRegions"));
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.validWithinRegions = ArrayConverter.convertParseListToString(parseObject.getList("validWithinRegions"));
        } catch (NullPointerException npe) {

        }
        try {
            // Guarded here, unlike in create: a missing timestamp keeps the stored text.
            accessRuleModel.createdAt = parseObject.getCreatedAt().toString();
        } catch (NullPointerException npe) {

        }
        try {
            accessRuleModel.updatedAt = parseObject.getUpdatedAt().toString();
        } catch (NullPointerException npe) {

        }

        try {
            // Writes back over the same row, since the model came from read and keeps its Id.
            accessRuleModel.save();
        } catch (NullPointerException npe) {

        }
        return accessRuleModel;
    }

    /**
     * Matches on the Id primary key, not on objectId, and ignores the Hidden flag.
     */
    public static void delete(long id) {
        new Delete().from(AccessRuleModel.class).where("Id=?", id).executeSingle();
    }

    /**
     * Empties the table, hidden rows included.
     */
    public static void deleteAll() {
        new Delete().from(AccessRuleModel.class).execute();
    }

    /**
     * Splits the stored text back into strings and wraps each in a GuestsIncluded, keeping the
     * stored order.
     */
    public List<GuestsIncluded> getGuestsIncluded() {
        List<String>  guestsIncludedString = ArrayConverter.convertStringToArray(guestsIncluded);
        List<GuestsIncluded> guestsIncluded = new ArrayList<>();
        Iterator<String> stringIterator = guestsIncludedString.iterator();
        while (stringIterator.hasNext()){
            guestsIncluded.add(new GuestsIncluded(stringIterator.next()));
        }
        return guestsIncluded;
    }

    /**
     * Resolves each stored id with AccessItemModel.read, one query per id, and adds whatever that
     * returns. The list therefore has one entry per stored id, in stored order.
     */
    public List<AccessItemModel> getAccessItems() {
        List<String>  accessItemIds = ArrayConverter.convertStringToArray(accessItems);
        List<AccessItemModel> accessItemList = new ArrayList<>();
        Iterator<String> stringIterator = accessItemIds.iterator();
        while (stringIterator.hasNext()){
            accessItemList.add(AccessItemModel.read(stringIterator.next()));
        }
        return accessItemList;
    }

    /**
     * Works like getAccessItems, but resolves the ids against AllianceTierModel.
     */
    public List<AllianceTierModel> getAllianceTiers() {
        List<String> alliaceTierIds = ArrayConverter.convertStringToArray(allianceTiers);
        List<AllianceTierModel> allianceTierList = new ArrayList<>();
        Iterator<String> stringIterator = alliaceTierIds.iterator();
        while (stringIterator.hasNext()){
            allianceTierList.add(AllianceTierModel.read(stringIterator.next()));
        }
        return allianceTierList;
    }

    /**
     * Decodes the stored classes into strings without touching other tables.
     */
    public List<String> getTripClass() {
        return ArrayConverter.convertStringToArray(tripClass);
    }

}
