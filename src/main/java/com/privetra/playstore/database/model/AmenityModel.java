/*
 * Stores amenity records in a local ActiveAndroid table. Rows are created from Amenity entities
 * and updated from Parse ParseObjects matched by the unique objectId. Dates are held as text in
 * the Date.toString() pattern. readAll() returns only filterable amenities, while the paged
 * readAll lists every row.
 */
package com.privetra.playstore.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.privetra.playstore.entity.Amenity;
import com.privetra.playstore.utility.DateConvertor;
import com.parse.ParseObject;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@Table(name = "Amenity")
public class AmenityModel extends Model {

  @Column(name = "objectId", onUniqueConflict = Column.ConflictAction.FAIL, unique = true)
  public String objectId;

  @Column(name = "Free")
  public boolean free;

  @Column(name = "Name")
  public String name;

  @Column(name = "filterable")
  public boolean filterable;

  @Column(name = "notes")
  public String notes;

  @Column(name = "createdAt")
  public String createdAt;

  @Column(name = "updatedAt")
  public String updatedAt;

  //Not persisted
  public boolean isSelected = false;

  public AmenityModel() {

  }

  public static AmenityModel create(Amenity amenity) {
    AmenityModel model = new AmenityModel();
    model.objectId = amenity.objectId;
    model.free = amenity.free;
    model.name = amenity.name;
    model.filterable = amenity.filterable;
    model.notes = amenity.notes;
    // Parsed as ISO-8601 with a literal Z. The zone is then set to CET and the value formatted in
    // the Date.toString() pattern, the same shape that update() stores from
    // getCreatedAt().toString().
    Calendar cal = DateConvertor.stringToCalendar(amenity.createdAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    cal.setTimeZone(TimeZone.getTimeZone("CET"));
    Calendar cal2 = DateConvertor.stringToCalendar(amenity.updatedAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    cal2.setTimeZone(TimeZone.getTimeZone("CET"));
    model.createdAt = DateConvertor.calendarToString(cal, "EEE MMM dd HH:mm:ss zzz yyyy");
    model.updatedAt = DateConvertor.calendarToString(cal2, "EEE MMM dd HH:mm:ss zzz yyyy");
    model.save();
    return model;
  }

  public static AmenityModel read(long uid) {
    return new Select().from(AmenityModel.class).where("Id=?", uid).executeSingle();
  }

  public static AmenityModel read(String objectId) {
    return new Select().from(AmenityModel.class).where("objectId=?", objectId).executeSingle();
  }

  public static AmenityModel readFirst() {
    return new Select().from(AmenityModel.class).limit(1).executeSingle();
  }

  public static List<AmenityModel> readAll() {
    // Keeps only rows whose filterable flag is stored as 1. They are sorted by name, then with
    // non-free before free, since false is stored as 0.
    return new Select().from(AmenityModel.class).where("filterable=?", 1).orderBy("Name ASC, Free ASC").execute();
  }

  public static List<AmenityModel> readAll(int count, int offset) {
    // Unlike readAll(), this includes rows that are not filterable and sorts by name alone.
    return new Select().from(AmenityModel.class).limit(count).offset(offset).orderBy("Name ASC").execute();
  }

  public static AmenityModel update(ParseObject parseModel) {
    // If no row has this objectId, model is null, so the first assignment throws and null is
    // returned.
    AmenityModel model = AmenityModel.read(parseModel.getObjectId());
    // One try covers every field. A NullPointerException, such as from a null getUpdatedAt(),
    // stops the remaining assignments and save(), so the stored row is unchanged while the
    // returned object holds the partial values.
    try {
      model.objectId = parseModel.getObjectId();
      model.free = parseModel.getBoolean("Free");
      model.name = parseModel.getString("Name");
      model.filterable = parseModel.getBoolean("filterable");
      model.notes = parseModel.getString("notes");
      model.createdAt = parseModel.getCreatedAt().toString();
      model.updatedAt = parseModel.getUpdatedAt().toString();
      model.save();
    } catch (NullPointerException npe) {}
    return model;
  }

  public static void delete(long uid) {
    new Delete().from(AmenityModel.class).where("Id=?", uid).executeSingle();
  }

  public static void deleteAll() {
    new Delete().from(AmenityModel.class).execute();
  }
}
