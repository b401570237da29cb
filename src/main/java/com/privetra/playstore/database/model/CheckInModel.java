/*
 * Stores check-in records locally through ActiveAndroid, flattening a Parse ParseObject's nested
 * Location and Wifi objects into plain columns. create(ParseObject) copies one remote object into
 * a new saved row. update overwrites every column of an existing row, found by its local Id, with
 * the values passed in. There is no lookup by objectId and no catch around the Parse reads, so a
 * missing required value throws to the caller.
 */
package com.privetra.playstore.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.parse.ParseObject;

import java.util.List;

@Table(name = "CheckIn")
public class CheckInModel extends Model {

  /**
   * Unique with FAIL, so a second row with the same objectId cannot be inserted.
   */
  @Column(name = "objectId", onUniqueConflict = Column.ConflictAction.FAIL, unique = true)
  public String objectId;

  @Column(name = "Hidden")
  public boolean hidden;

  @Column(name = "LocationAlt")
  public double locationAlt;

  @Column(name = "LocationCourse")
  public double locationCourse;

  @Column(name = "LocationHa")
  public double locationHa;

  @Column(name = "LocationLat")
  public double locationLat;

  @Column(name = "LocationLong")
  public double locationLong;

  @Column(name = "LocationSpeed")
  public double locationSpeed;

  /**
   * Text from the iso field of the location's time object, stored as received without parsing.
   */
  @Column(name = "LocationDate")
  public String locationDate;

  @Column(name = "LocationVa")
  public double locationVa;

  @Column(name = "Lounge")
  public String lounge;

  /**
   * create always leaves this null; only update can set it.
   */
  @Column(name = "Shared")
  public String shared;

  @Column(name = "User")
  public String user;

  @Column(name = "WifiBSSID")
  public String wifiBSSID;

  @Column(name = "WifiSSID")
  public String wifiSSID;

  /**
   * The base64 string from the nested Wifi object, kept as received.
   */
  @Column(name = "WifiBase64")
  public String wifiBase64;

  @Column(name = "createdAt")
  public String createdAt;

  @Column(name = "updatedAt")
  public String updatedAt;

  public CheckInModel() {
  }

  /**
   * Copies each field into a new unsaved model. Non-null strings are duplicated, while numbers and
   * the flag are copied by value.
   */
  public CheckInModel(CheckInModel copyModel) {
    if(copyModel.objectId != null) {
      objectId = new String(copyModel.objectId);
    }
    hidden = copyModel.hidden;
    locationAlt = copyModel.locationAlt;
    locationCourse = copyModel.locationCourse;
    locationHa = copyModel.locationHa;
    locationLat = copyModel.locationLat;
    locationLong = copyModel.locationLong;
    locationSpeed = copyModel.locationSpeed;
    if(copyModel.locationDate != null) {
      locationDate = new String(copyModel.locationDate);
    }
    locationVa = copyModel.locationVa;
    if(copyModel.lounge != null) {
      lounge = new String(copyModel.lounge);
    }
    if(copyModel.shared != null) {
      shared = new String(copyModel.shared);
    }
    if(copyModel.user != null) {
      user = new String(copyModel.user);
    }
    if(copyModel.wifiBSSID != null) {
      wifiBSSID = new String(copyModel.wifiBSSID);
    }
    if(copyModel.wifiSSID != null) {
      wifiSSID = new String(copyModel.wifiSSID);
    }
    if(copyModel.wifiBase64 != null) {
      wifiBase64 = new String(copyModel.wifiBase64);
    }
    if(copyModel.createdAt != null) {
      createdAt = new String(copyModel.createdAt);
    }
    if(copyModel.updatedAt != null) {
      updatedAt = new String(copyModel.updatedAt);
    }
  }

  public static CheckInModel create(ParseObject parseModel) {
    CheckInModel model = new CheckInModel();
    model.objectId = parseModel.getObjectId();
    model.hidden = parseModel.getBoolean("Hidden");
    // Location is read only when present. If it is, each of alt, course, ha, lat, long, speed, va
    // and time must be set, because getNumber on a missing key yields null and doubleValue throws
    // NullPointerException before save().
    if(parseModel.getParseObject("Location") != null) {
      ParseObject location = parseModel.getParseObject("Location");
      model.locationAlt = location.getNumber("alt").doubleValue();
      model.locationCourse = location.getNumber("course").doubleValue();
      model.locationHa = location.getNumber("ha").doubleValue();
      model.locationLat = location.getNumber("lat").doubleValue();
      model.locationLong = location.getNumber("long").doubleValue();
      model.locationSpeed = location.getNumber("speed").doubleValue();
      model.locationDate = location.getParseObject("time").getString("iso");
      model.locationVa = location.getNumber("va").doubleValue();
    }
    if(parseModel.getParseObject("Lounge") != null) {
      model.lounge = parseModel.getParseObject("Lounge").getObjectId();
    }
    // Set to null explicitly, so a new check-in never takes a shared value from the source object.
    model.shared = null;
    if(parseModel.getParseObject("User") != null) {
      model.user = parseModel.getParseObject("User").getObjectId();
    }
    // When Wifi is absent, the three wifi columns stay null.
    if(parseModel.getParseObject("Wifi") != null) {
      ParseObject wifi = parseModel.getParseObject("Wifi");
      model.wifiBSSID = wifi.getString("BSSID");
      model.wifiSSID = wifi.getString("SSID");
      model.wifiBase64 = wifi.getString("base64");
    }
    // There is no null check here, so if getCreatedAt() returns null this throws before save() and
    // nothing is stored.
    model.createdAt = parseModel.getCreatedAt().toString();
    model.updatedAt = parseModel.getUpdatedAt().toString();
    model.save();
    return model;
  }

  public static CheckInModel read(long uid) {
    return new Select().from(CheckInModel.class).where("Id=?", uid).executeSingle();
  }

  public static CheckInModel readFirst() {
    return new Select().from(CheckInModel.class).limit(1).executeSingle();
  }

  public static List<CheckInModel> readAll() {
    // Returns rows in table order with no sort. readAll(count, offset) pages that same unsorted
    // order.
    return new Select().from(CheckInModel.class).execute();
  }

  public static List<CheckInModel> readAll(int count, int offset) {
    return new Select().from(CheckInModel.class).limit(count).offset(offset).execute();
  }

  public static CheckInModel update(long uid, String objectId, boolean hidden, double locationAlt,
      double locationCourse, double locationHa, double locationLat, double locationLong,
      double locationSpeed, String locationDate, double locationVa, String lounge, String shared,
      String user, String wifiBSSID, String wifiSSID, String wifiBase64, String createdAt,
      String updatedAt) {
    // The lookup result is used directly, so this throws NullPointerException if no row has this
    // uid.
    CheckInModel model = CheckInModel.read(uid);
    // Every column is replaced, so a null string argument clears that column. Callers must pass
    // the current values for fields they do not mean to change.
    model.objectId = objectId;
    model.hidden = hidden;
    model.locationAlt = locationAlt;
    model.locationCourse = locationCourse;
    model.locationHa = locationHa;
    model.locationLat = locationLat;
    model.locationLong = locationLong;
    model.locationSpeed = locationSpeed;
    model.locationDate = locationDate;
    model.locationVa = locationVa;
    model.lounge = lounge;
    model.shared = shared;
    model.user = user;
    model.wifiBSSID = wifiBSSID;
    model.wifiSSID = wifiSSID;
    model.wifiBase64 = wifiBase64;
    model.createdAt = createdAt;
    model.updatedAt = updatedAt;
    model.save();
    return model;
  }

  public static void delete(long uid) {
    new Delete().from(CheckInModel.class).where("Id=?", uid).executeSingle();
  }

  public static void deleteAll() {
    // Clears the whole CheckIn table in one statement.
    new Delete().from(CheckInModel.class).execute();
  }
}
