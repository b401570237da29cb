/*
 * Keeps a local SQLite copy of access items through ActiveAndroid. The two create methods build a
 * row from either an AccessItem entity or a Parse object and save it at once, update refreshes a
 * stored row found by its Parse objectId, and the static queries read rows back filtered by Type,
 * Hidden and Selected. Airline and alliance tier are stored as the related objects' objectIds, and
 * getAirlineModel resolves the airline on demand. Timestamps are kept as text, so no query here
 * orders by them.
 */
package com.privetra.playstore.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.privetra.playstore.entity.AccessItem;
import com.privetra.playstore.utility.DateConvertor;
import com.parse.ParseObject;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@Table(name = "AccessItem")
public class AccessItemModel extends Model {

    /**
     * Parse objectId, the key that read(String) and update look rows up by; the unique constraint
     * makes inserting a second row with the same value fail, so create suits only items not yet
     * stored.
     */
    @Column(name = "objectId", onUniqueConflict = Column.ConflictAction.FAIL, unique = true)
    public String objectId;

    /**
     * objectId of the related airline, resolved by getAirlineModel; stays null when the source had
     * no airline.
     */
    @Column(name = "Airline")
    public String airline;

    @Column(name = "AllianceTier")
    public String allianceTier;

    @Column(name = "Bank")
    public String bank;

    @Column(name = "mGroup")
    public String group;

    /**
     * Every list and count query below keeps only rows with Hidden false; booleans are stored as 0
     * or 1, which is why the queries compare with integers.
     */
    @Column(name = "Hidden")
    public boolean hidden;

    @Column(name = "Name")
    public String name;

    @Column(name = "Notes")
    public String notes;

    /**
     * Ordering key for elite-status lists, highest first.
     */
    @Column(name = "Rank")
    public int rank;

    @Column(name = "Region")
    public String region;

    /**
     * "elite-status" and "credit-card" get their own queries; any other non-null value counts as a
     * membership.
     */
    @Column(name = "Type")
    public String type;

    /**
     * Text in the "EEE MMM dd HH:mm:ss zzz yyyy" shape that Date.toString produces, whichever
     * create path wrote it.
     */
    @Column(name = "createdAt")
    public String createdAt;

    @Column(name = "updatedAt")
    public String updatedAt;

    /**
     * Local flag: both create methods set it false and update never touches it, so a selection
     * survives a refresh from Parse.
     */
    @Column(name = "Selected")
    public boolean selected;

    public AccessItemModel() {
        super();
    }

    /**
     * Copies every column field into new String instances, leaving null strings null; the
     * inherited row identity is not assigned here.
     */
    public AccessItemModel(AccessItemModel copyModel) {
        if (copyModel.objectId != null) {
            this.objectId = new String(copyModel.objectId);
        }
        if (copyModel.airline != null) {
            this.airline = new String(copyModel.airline);
        }
        if (copyModel.allianceTier != null) {
            this.allianceTier = new String(copyModel.allianceTier);
        }
        if (copyModel.bank != null) {
            this.bank = new String(copyModel.bank);
        }
        if (copyModel.group != null) {
            this.group = new String(copyModel.group);
        }
        this.hidden = copyModel.hidden;
        if (copyModel.name != null) {
            this.name = new String(copyModel.name);
        }
        if (copyModel.notes != null) {
            this.notes = new String(copyModel.notes);
        }
        this.rank = copyModel.rank;
        if (copyModel.region != null) {
            this.region = new String(copyModel.region);
        }
        if (copyModel.type != null) {
            this.type = new String(copyModel.type);
        }
        if (copyModel.createdAt != null) {
            this.createdAt = new String(copyModel.createdAt);
        }
        if (copyModel.updatedAt != null) {
            this.updatedAt = new String(copyModel.updatedAt);
        }
        this.selected = copyModel.selected;
    }

    /**
     * Stores only the objectIds of the airline and alliance tier, not the objects themselves, then
     * saves at once.
     */
    public static AccessItemModel create(AccessItem accessItem) {
        AccessItemModel accessItemModel = new AccessItemModel();

        accessItemModel.objectId = accessItem.objectId;
        if (accessItem.airline != null) {
            accessItemModel.airline = accessItem.airline.objectId;
        }
        if (accessItem.allianceTier != null) {
            accessItemModel.allianceTier = accessItem.allianceTier.objectId;
        }
        accessItemModel.bank = accessItem.bank;
        accessItemModel.group = accessItem.group;
        accessItemModel.hidden = accessItem.hidden;
        accessItemModel.name = accessItem.name;
        accessItemModel.notes = accessItem.notes;
        accessItemModel.rank = accessItem.rank;
        accessItemModel.region = accessItem.region;
        accessItemModel.type = accessItem.type;
        // The entity carries timestamps as ISO-style text; they are parsed, shifted to CET and
        // re-formatted so they match the Date.toString shape used by the ParseObject paths.
        Calendar createdAtCalendar = DateConvertor.stringToCalendar(accessItem.createdAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        createdAtCalendar.setTimeZone(TimeZone.getTimeZone("CET"));
        Calendar updatedAtCalendar = DateConvertor.stringToCalendar(accessItem.updatedAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        updatedAtCalendar.setTimeZone(TimeZone.getTimeZone("CET"));
        accessItemModel.createdAt = DateConvertor.calendarToString(createdAtCalendar, "EEE MMM dd HH:mm:ss zzz yyyy");
        accessItemModel.updatedAt = DateConvertor.calendarToString(updatedAtCalendar, "EEE MMM dd HH:mm:ss zzz yyyy");

        accessItemModel.selected = false;

        // Saving here inserts a new row, which fails on the objectId unique constraint if the item
        // is already stored.
        accessItemModel.save();

        return accessItemModel;
    }

    public static AccessItemModel create(ParseObject accessItem) {
        AccessItemModel accessItemModel = new AccessItemModel();

        accessItemModel.objectId = accessItem.getObjectId();
        if (accessItem.getParseObject("Airline") != null) {
            accessItemModel.airline = accessItem.getParseObject("Airline").getObjectId();
        }
        if (accessItem.getParseObject("AllianceTier") != null) {
            accessItemModel.allianceTier = accessItem.getParseObject("AllianceTier").getObjectId();
        }
        accessItemModel.bank = accessItem.getString("Bank");
        // The Parse key is "Group" while the column is named mGroup.
        accessItemModel.group = accessItem.getString("Group");
        accessItemModel.hidden = accessItem.getBoolean("Hidden");
        accessItemModel.name = accessItem.getString("Name");
        accessItemModel.notes = accessItem.getString("Notes");
        if (accessItem.getNumber("Rank") != null) {
            // A missing Rank leaves the default of 0.
            accessItemModel.rank = accessItem.getNumber("Rank").intValue();
        }
        accessItemModel.region = accessItem.getString("Region");
        accessItemModel.type = accessItem.getString("Type");
        // Date.toString writes the time in the device's default zone, not the CET used by the
        // entity path.
        accessItemModel.createdAt = accessItem.getCreatedAt().toString();
        accessItemModel.updatedAt = accessItem.getUpdatedAt().toString();

        accessItemModel.selected = false;

        accessItemModel.save();

        return accessItemModel;
    }

    public static AccessItemModel read(long id) {
        return new Select().from(AccessItemModel.class).where("Id=?", id).executeSingle();
    }

    public static AccessItemModel read(String objectId) {
        return new Select().from(AccessItemModel.class).where("objectId=?", objectId).executeSingle();
    }

    /**
     * No ordering is given, so which row comes back is up to the database.
     */
    public static AccessItemModel readFirst() {
        return new Select().from(AccessItemModel.class).limit(1).executeSingle();
    }

    public static List<AccessItemModel> readAll() {
        // Visible items only, sorted by name; read(long) and read(String) apply no Hidden filter.
        return new Select().from(AccessItemModel.class).where("Hidden=?", 0).orderBy("Name ASC").execute();
    }

    public static List<AccessItemModel> readAllSelected() {
        return new Select().from(AccessItemModel.class).where("Hidden=? AND Selected=?", 0, 1).execute();
    }

    public static List<AccessItemModel> readAllWhereEliteStatus() {
        return new Select()
                .from(AccessItemModel.class)
                .where("Type = ? AND Hidden=?", "elite-status", 0)
                .orderBy("Rank DESC")
                .execute();
    }

    public static List<AccessItemModel> readAllWhereCreditCard() {
        return new Select()
                .from(AccessItemModel.class)
                .where("Type = ? AND Hidden=?", "credit-card", 0)
                .orderBy("Name ASC")
                .execute();
    }

    /**
     * Under SQL rules a row whose Type is NULL fails both != tests, so untyped rows are left out
     * of memberships.
     */
    public static List<AccessItemModel> readAllWhereMembership() {
        return new Select()
                .from(AccessItemModel.class)
                .where("Type!=? AND Type!=? AND Hidden=?", "elite-status", "credit-card", 0)
                .orderBy("Name ASC")
                .execute();
    }

    /**
     * Loads every matching row and counts the list in memory.
     */
    public static int getSelectedCreditCardsSize() {
        return new Select()
                .from(AccessItemModel.class)
                .where("Type = ? AND Hidden=? AND Selected=?", "credit-card", 0, 1)
                .execute()
                .size();
    }

    public static int getSelectedEliteStatusSize() {
        return new Select()
                .from(AccessItemModel.class)
                .where("Type = ? AND Hidden=? AND Selected=?", "elite-status", 0, 1)
                .execute()
                .size();
    }

    public static int getSelectedMembershipsSize() {
        // Unlike readAllWhereMembership, this also skips the row with one fixed objectId, so the
        // count can be one lower than the selected membership rows.
        return new Select()
                .from(AccessItemModel.class)
                .where("Type!=? AND Type!=? AND Hidden=? AND Selected=? AND objectId!=?", "elite-status", "credit-card", 0, 1, "qNDMxk7mh9")
                .execute()
                .size();
    }

    public static List<AccessItemModel> readAllSelectedWithEliteStatus() {
        return new Select()
                .from(AccessItemModel.class)
                .where("Selected = ? AND Hidden=? AND Type = ?", 1, 0, "elite-status")
                .orderBy("Name ASC")
                .execute();
    }

    /**
     * Paging over visible items by name: limit 20 with offset 40 returns the 41st to 60th items.
     */
    public static List<AccessItemModel> readAll(int limit, int offset) {
        return new Select().from(AccessItemModel.class).where("Hidden=?", 0).limit(limit).offset(offset).orderBy("Name ASC").execute();
    }

    /**
     * Each field is set in its own try block, so a NullPointerException skips only that field. If
     * no row has this objectId, read returns null, every assignment and the save throw and are
     * caught, and null is returned. A missing Hidden or string key gives the Parse getter's
     * default rather than keeping the stored value.
     */
    public static AccessItemModel update(ParseObject accessItem) {
        AccessItemModel accessItemModel = read(accessItem.getObjectId());

        try {
            if (accessItem.getObjectId() != null) { accessItemModel.objectId = accessItem.getObjectId(); } } catch (NullPointerException e) {}
        try {
            if (accessItem.getParseObject("Airline") != null) { accessItemModel.airline = accessItem.getParseObject("Airline").getObjectId(); } } catch (NullPointerException e) {}
        try {
            if (accessItem.getParseObject("AllianceTier") != null) { accessItemModel.allianceTier = accessItem.getParseObject("AllianceTier").getObjectId(); } } catch (NullPointerException e) {}
        try { accessItemModel.bank = accessItem.getString("Bank"); } catch (NullPointerException e) {}
        try { accessItemModel.group = accessItem.getString("Group"); } catch (NullPointerException e) {}
        try { accessItemModel.hidden = accessItem.getBoolean("Hidden"); } catch (NullPointerException e) {}
        try { accessItemModel.name = accessItem.getString("Name"); } catch (NullPointerException e) {}
        try { accessItemModel.notes = accessItem.getString("Notes"); } catch (NullPointerException e) {}
        // A missing Rank keeps the value already in the row.
        try { if (accessItem.getNumber("Rank") != null) { accessItemModel.rank = accessItem.getNumber("Rank").intValue(); } } catch (NullPointerException e) {}
        try { accessItemModel.region = accessItem.getString("Region"); } catch (NullPointerException e) {}
        try { accessItemModel.type = accessItem.getString("Type"); } catch (NullPointerException e) {}
        try { accessItemModel.createdAt = accessItem.getCreatedAt().toString(); } catch (NullPointerException e) {}
        try { accessItemModel.updatedAt = accessItem.getUpdatedAt().toString(); } catch (NullPointerException e) {}

        // Writes over the existing row instead of inserting, so the unique objectId constraint is
        // not hit.
        try { accessItemModel.save(); } catch (NullPointerException e) {}

        return accessItemModel;
    }

    /**
     * Id is ActiveAndroid's row id, the same key read(long) uses.
     */
    public static void delete(long id) {
        new Delete().from(AccessItemModel.class).where("Id=?", id).executeSingle();
    }

    /**
     * Removes every row, hidden or not.
     */
    public static void deleteAll() {
        new Delete().from(AccessItemModel.class).execute();
    }

    /**
     * Looks up the airline by the stored objectId; a NullPointerException during the lookup yields
     * null.
     */
    public AirlineModel getAirlineModel() {
        try {
            return AirlineModel.read(this.airline);
        } catch (NullPointerException e) {
            return null;
        }
    }

}
