/*
 * Maps alliance tier records to a local SQLite table through ActiveAndroid. Rows are filled either
 * from an AllianceTier entity or from a Parse ParseObject, and can then be read, updated and
 * deleted. A row is found by the local Id column or by the remote objectId, which is unique. Dates
 * are kept as text in the Date.toString() pattern, so both create paths give createdAt and
 * updatedAt in one shape. update(ParseObject) starts by reading the row by objectId, so that row
 * has to exist already.
 */
package com.privetra.playstore.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.privetra.playstore.entity.AllianceTier;
import com.privetra.playstore.utility.DateConvertor;
import com.parse.ParseObject;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@Table(name = "AllianceTier")
public class AllianceTierModel extends Model {

  /**
   * Remote identifier. The unique constraint is set to fail on a duplicate rather than replace, so
   * each objectId has at most one row.
   */
  @Column(name = "objectId", onUniqueConflict = Column.ConflictAction.FAIL, unique = true)
  public String objectId;

  /**
   * Holds only the objectId of the parent alliance, not the alliance itself.
   */
  @Column(name = "Alliance")
  public String alliance;

  @Column(name = "Name")
  public String name;

  @Column(name = "Rank")
  public int rank;

  @Column(name = "createdAt")
  public String createdAt;

  @Column(name = "updatedAt")
  public String updatedAt;

  public AllianceTierModel() {}

  /**
   * Builds a separate copy field by field. Null strings stay null, and rank is copied by value.
   */
  public AllianceTierModel(AllianceTierModel copyModel) {
    if(copyModel.objectId != null) {
      objectId = new String(copyModel.objectId);
    }
    if(copyModel.alliance != null) {
      alliance = new String(copyModel.alliance);
    }
    if(copyModel.name != null) {
      name = new String(copyModel.name);
    }
    rank = copyModel.rank;
    if(copyModel.createdAt != null) {
      createdAt = new String(copyModel.createdAt);
    }
    if(copyModel.updatedAt != null) {
      updatedAt = new String(copyModel.updatedAt);
    }
  }

  public static AllianceTierModel create(AllianceTier allianceTier) {
    AllianceTierModel model = new AllianceTierModel();
    model.objectId = allianceTier.objectId;
    // This path has no catch, so a null alliance on the entity throws NullPointerException to the
    // caller.
    model.alliance = allianceTier.alliance.objectId;
    model.name = allianceTier.name;
    model.rank = allianceTier.rank;
    // The source text is parsed as ISO-8601 with a literal Z. The calendar's zone is set to CET
    // before formatting in the Date.toString() pattern that the ParseObject path also produces.
    Calendar cal = DateConvertor.stringToCalendar(allianceTier.createdAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    cal.setTimeZone(TimeZone.getTimeZone("CET"));
    Calendar cal2 = DateConvertor.stringToCalendar(allianceTier.updatedAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    cal2.setTimeZone(TimeZone.getTimeZone("CET"));
    model.createdAt = DateConvertor.calendarToString(cal, "EEE MMM dd HH:mm:ss zzz yyyy");
    model.updatedAt = DateConvertor.calendarToString(cal2, "EEE MMM dd HH:mm:ss zzz yyyy");
    // save() runs before returning, so the caller gets a stored row.
    model.save();
    return model;
  }

  public static AllianceTierModel create(ParseObject parseModel) {
    AllianceTierModel model = new AllianceTierModel();
    // Any NullPointerException, such as from a null getCreatedAt(), skips the remaining fields and
    // save(). The model is then returned unsaved, holding whatever was set so far.
    try {
      model.objectId = parseModel.getObjectId();
      if(parseModel.getParseObject("Alliance") != null) {
        model.alliance = parseModel.getParseObject("Alliance").getObjectId();
      }
      model.name = parseModel.getString("Name");
      // rank keeps its default 0 when Rank is absent.
      if(parseModel.getNumber("Rank") != null) {
        model.rank = parseModel.getNumber("Rank").intValue();
      }
      model.createdAt = parseModel.getCreatedAt().toString();
      model.updatedAt = parseModel.getUpdatedAt().toString();
      model.save();
    } catch (NullPointerException npe) {

    }
    return model;
  }

  public static AllianceTierModel read(long uid) {
    return new Select().from(AllianceTierModel.class).where("Id=?", uid).executeSingle();
  }

  public static AllianceTierModel read(String objectId) {
    return new Select().from(AllianceTierModel.class).where("objectId=?", objectId).executeSingle();
  }

  public static AllianceTierModel readFirst() {
    return new Select().from(AllianceTierModel.class).limit(1).executeSingle();
  }

  public static List<AllianceTierModel> readAll() {
    // Sorted by name. readAll(count, offset) uses the same order and pages with LIMIT and OFFSET,
    // e.g. count 20 and offset 40 give rows 41 to 60.
    return new Select().from(AllianceTierModel.class).orderBy("Name ASC").execute();
  }

  public static List<AllianceTierModel> readAll(int count, int offset) {
    return new Select().from(AllianceTierModel.class).limit(count).offset(offset).orderBy("Name ASC").execute();
  }

  public static AllianceTierModel update(ParseObject parseModel) {
    // If no row has this objectId, model is null. Each assignment below then throws and is caught,
    // and null is returned.
    AllianceTierModel model = AllianceTierModel.read(parseModel.getObjectId());
    // Each field sits in its own try, so a failure reading one field still lets the others be
    // assigned and saved.
    try { model.objectId = parseModel.getObjectId(); } catch (NullPointerException npe) {}
    try {
      if(parseModel.getParseObject("Alliance") != null) {
        model.alliance = parseModel.getParseObject("Alliance").getObjectId();
      }
    } catch (NullPointerException npe) {}
    try { model.name = parseModel.getString("Name"); } catch (NullPointerException npe) {}
    try {
      if(parseModel.getNumber("Rank") != null) {
        model.rank = parseModel.getNumber("Rank").intValue();
      }
    } catch (NullPointerException npe) {}
    try { model.createdAt = parseModel.getCreatedAt().toString(); } catch (NullPointerException npe) {}
    try { model.updatedAt = parseModel.getUpdatedAt().toString(); } catch (NullPointerException npe) {}
    try { model.save(); } catch (NullPointerException npe) {}
    return model;
  }

  public static void delete(long uid) {
    new Delete().from(AllianceTierModel.class).where("Id=?", uid).executeSingle();
  }

  public static void deleteAll() {
    new Delete().from(AllianceTierModel.class).execute();
  }
}
