/*
 * Stores airports in a local ActiveAndroid table keyed by the remote objectId. Rows are filled
 * from an Airport entity or a Parse ParseObject and refreshed through update. Location queries
 * load every visible airport with a non-empty IATA code and sort the list by distance from a
 * reference point with a recursive merge sort. readNearest and readNearestWithLounges then scan
 * that sorted list from the front. Instance helpers test whether a device location lies inside an
 * airport's radius and build an AirportGeofence from the same coordinates and radius.
 */
package com.privetra.playstore.database.model;

import android.location.Location;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.privetra.playstore.entity.Airport;
import com.privetra.playstore.geofence.AirportGeofence;
import com.privetra.playstore.utility.ArrayConverter;
import com.privetra.playstore.utility.DateConvertor;
import com.privetra.playstore.utility.Logcat;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@Table(name = "Airport")
public class AirportModel extends Model {

    /**
     * Unique with a FAIL conflict action, so a second row with the same remote id is rejected.
     * Changes to an existing airport must go through update.
     */
    @Column(name = "objectId", unique = true, onUniqueConflict = Column.ConflictAction.FAIL)
    public String objectId;

    @Column(name = "Country")
    public String country;

    @Column(name = "HasLounges")
    public boolean hasLounges;

    @Column(name = "Hidden")
    public boolean hidden;

    @Column(name = "IATA")
    public String iata;

    @Column(name = "ICAO")
    public String icao;

    @Column(name = "Image")
    public String image;

    /**
     * Both create paths set the coordinates only when a geo point is present, so without one they
     * stay at 0.0.
     */
    @Column(name = "LocationLatitude")
    public double locationLatitude;

    @Column(name = "LocationLongitude")
    public double locationLongitude;

    @Column(name = "LocationString")
    public String locationString;

    @Column(name = "Name")
    public String name;

    /**
     * isNearAirport compares this against Location.distanceBetween results, so it is treated as
     * meters there. The same value is handed to AirportGeofence.
     */
    @Column(name = "Radius")
    public int radius;

    @Column(name = "Region")
    public String region;

    @Column(name = "Regions")
    public String regions;

    @Column(name = "TimeZoneId")
    public String timeZoneId;

    @Column(name = "USAirport")
    public boolean USAirport;

    @Column(name = "createdAt")
    public String createdAt;
    @Column(name = "updatedAt")
    public String updatedAt;

    public AirportModel() {

    }

    /**
     * Copies field by field. Most non-null text columns get new String instances, but country is
     * assigned directly. image is copied last.
     */
    public AirportModel(AirportModel copyModel) {
        if (copyModel.objectId != null) {
            this.objectId = new String(copyModel.objectId);
        }
        this.country = copyModel.country;
        this.hasLounges = copyModel.hasLounges;
        this.hidden = copyModel.hidden;
        if (copyModel.iata != null) {
            this.iata = new String(copyModel.iata);
        }
        if (copyModel.icao != null) {
            this.icao = new String(copyModel.icao);
        }
        this.locationLatitude = copyModel.locationLatitude;
        this.locationLongitude = copyModel.locationLongitude;
        if (copyModel.locationString != null) {
            this.locationString = new String(copyModel.locationString);
        }
        if (copyModel.name != null) {
            this.name = new String(copyModel.name);
        }
        this.radius = copyModel.radius;
        if (copyModel.region != null) {
            this.region = new String(copyModel.region);
        }
        if (copyModel.regions != null) {
            this.regions = new String(copyModel.regions);
        }
        if (copyModel.timeZoneId != null) {
            this.timeZoneId = new String(copyModel.timeZoneId);
        }
        this.USAirport = copyModel.USAirport;
        if (copyModel.createdAt != null) {
            this.createdAt = new String(copyModel.createdAt);
        }
        if (copyModel.updatedAt != null) {
            this.updatedAt = new String(copyModel.updatedAt);
        }
        if (copyModel.image != null) {
            this.image = new String(copyModel.image);
        }
    }

    //CRUD METHODS
    //CREATE
    public static AirportModel create(Airport airport) {
        // Builds and saves a row from the entity, keeping only the country's objectId. regions is
        // flattened into one string by ArrayConverter.
        AirportModel model = new AirportModel();
        model.objectId = airport.objectId;
        if (airport.country != null) {
            model.country = airport.country.objectId;
        }
        model.hasLounges = airport.hasLounges;
        model.hidden = airport.hidden;
        model.iata = airport.iata;
        model.icao = airport.icao;
        if (airport.locationGeopoint != null) {
            model.locationLatitude = airport.locationGeopoint.latitude;
            model.locationLongitude = airport.locationGeopoint.longitude;
        }
        model.locationString = airport.locationString;
        model.name = airport.name;
        model.radius = airport.radius;
        model.region = airport.region;
        model.regions = ArrayConverter.convertArrayToString(airport.regions);
        model.timeZoneId = airport.timeZoneId;
        model.USAirport = airport.USAirport;
        // Same timestamp handling as the other entity paths: ISO-8601 style input with
        // milliseconds is moved to CET and written in the Date.toString layout.
        Calendar createCalendar = DateConvertor.stringToCalendar(airport.createdAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        createCalendar.setTimeZone(TimeZone.getTimeZone("CET"));
        Calendar updateCalendar = DateConvertor.stringToCalendar(airport.updatedAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        updateCalendar.setTimeZone(TimeZone.getTimeZone("CET"));
        model.createdAt = DateConvertor.calendarToString(createCalendar, "EEE MMM dd HH:mm:ss zzz yyyy");
        model.updatedAt = DateConvertor.calendarToString(updateCalendar, "EEE MMM dd HH:mm:ss zzz yyyy");
        // The entity path always stores an empty image. The ParseObject path stores the file URL,
        // or leaves image null when there is no file.
        model.image = "";
        model.save();
        return model;
    }
    public static AirportModel create(ParseObject parseObject) {
        AirportModel model = new AirportModel();
        model.objectId = parseObject.getObjectId();
        if (parseObject.getParseObject("Country") != null) {
            model.country = parseObject.getParseObject("Country").getObjectId();
        }
        model.hasLounges = parseObject.getBoolean("HasLounges");
        model.hidden = parseObject.getBoolean("Hidden");
        model.iata = parseObject.getString("IATA");
        model.icao = parseObject.getString("ICAO");
        if (parseObject.getParseGeoPoint("LocationGeopoint") != null) {
            ParseGeoPoint geoPoint = parseObject.getParseGeoPoint("LocationGeopoint");
            model.locationLatitude = geoPoint.getLatitude();
            model.locationLongitude = geoPoint.getLongitude();
        }
        model.locationString = parseObject.getString("LocationString");
        model.name = parseObject.getString("Name");
        // getNumber can be null when Radius is missing. intValue truncates, so 1500.9 becomes
        // 1500.
        if (parseObject.getNumber("Radius") != null) {
            model.radius = parseObject.getNumber("Radius").intValue();
        }
        model.region = parseObject.getString("Region");
        model.regions = ArrayConverter.convertParseListToString(parseObject.getList("Regions"));
        model.timeZoneId = parseObject.getString("TimeZoneId");
        model.USAirport = parseObject.getBoolean("USAirport");
        model.createdAt = parseObject.getCreatedAt().toString();
        model.updatedAt = parseObject.getUpdatedAt().toString();
        // getParseFile returns null when there is no Image file. The resulting
        // NullPointerException from getUrl is caught, so the row is still saved with image null.
        try {
            model.image = parseObject.getParseFile("Image").getUrl();
        } catch(NullPointerException ex) {

        }
        model.save();
        return model;
    }
    //READ
    public static AirportModel read(long id) {
        return new Select().from(AirportModel.class).where("Id=?", id).executeSingle();
    }
    public static AirportModel read(String objectId) {
        return new Select().from(AirportModel.class).where("objectId=?", objectId).executeSingle();
    }
    public static AirportModel readNearestWithLounges(ParseGeoPoint location) {
        // Walks the distance-sorted list and returns the first airport with lounges. If the
        // nearest has none but the second does, the second is returned, and null comes back when
        // none qualify. With a null location the list is in name order instead.
        List<AirportModel> list = readAll(location);
        for(AirportModel airport : list) {
            if (airport.hasLounges) {
                return airport;
            }
        }
        return null;
    }
    public static AirportModel readNearest(ParseGeoPoint location) {
        AirportModel result = null;
        List<AirportModel> list = readAll(location);
        // An empty list returns null. Otherwise the first, nearest entry is returned whatever its
        // radius; the distance is only logged, for example 2.5 km as 2500 m, next to the radius.
        if (list.size() > 0) {
            result = readAll(location).get(0);
            ParseGeoPoint airportPoint =  new ParseGeoPoint(result.locationLatitude, result.locationLongitude);
            double distance = location.distanceInKilometersTo(airportPoint);
            double distanceInMeters = distance * 1000;
            Logcat.e("distance "+distance);
            Logcat.e("distancet "+distanceInMeters);
            Logcat.e("radius "+result.radius);
        }
        return result;
    }
    public static AirportModel readFirst() {
        return new Select().from(AirportModel.class).limit(1).executeSingle();
    }
    public static AirportModel readLBHQ() {
        // Matches a fixed IATA value and takes at most one row, with no Hidden filter.
        return new Select().from(AirportModel.class).where("IATA=?", "LB HQ").limit(1).executeSingle();
    }

    public static AirportModel readWhereIATA(String iata) {
        return new Select().from(AirportModel.class).where("IATA=?", iata).limit(1).executeSingle();
    }
    /**
     * Both branches use the same filter, visible and with a non-empty IATA code. The location only
     * decides whether name order is replaced by distance order.
     */
    public static List<AirportModel> readAll(ParseGeoPoint location) {
        List<AirportModel> result;
        if (location != null) {
            List<AirportModel> pResult = new Select().from(AirportModel.class).where("Hidden = ? AND IATA!=?", 0, "").orderBy("Name ASC").execute();
            result = mergeSort(pResult, location);
        } else {
            result = new Select().from(AirportModel.class).where("Hidden=? AND IATA!=?", 0, "").orderBy("Name ASC").execute();
        }
        return result;
    }
    public static List<AirportModel> mergeSort(List<AirportModel> unsortedList, ParseGeoPoint ref) {
        // A list of zero or one element is already sorted and is returned as the same instance,
        // not a copy.
        if (unsortedList.size() <= 1) {
            return unsortedList;
        }
        List<AirportModel> sortedList = new ArrayList<AirportModel>();
        List<AirportModel> left = new ArrayList<AirportModel>();
        List<AirportModel> right = new ArrayList<AirportModel>();

        // The split puts the smaller half on the left; for 5 airports, left gets 2 and right gets
        // 3.
        int middle = unsortedList.size() / 2;

        for (int i = 0; i < unsortedList.size(); i++) {
            if (i < middle) {
                left.add(unsortedList.get(i));
            } else {
                right.add(unsortedList.get(i));
            }
        }
        left = mergeSort(left, ref);
        right = mergeSort(right, ref);
        sortedList = merge(left, right, ref);
        return sortedList;
    }
    public static List<AirportModel> merge(List<AirportModel> left, List<AirportModel> right, ParseGeoPoint ref) {
        List<AirportModel> result = new ArrayList<AirportModel>();
        // Consumes both lists by removing their heads, so callers must not reuse them. Distances
        // are recomputed for every comparison. Because the test is a strict less-than, a tie goes
        // to the right head first; with both heads 3 km away, right's airport is added first.
        while (left.size() > 0 || right.size() > 0) {
            if (left.size() > 0 && right.size() > 0) {
                ParseGeoPoint leftPGP = new ParseGeoPoint(left.get(0).locationLatitude, left.get(0).locationLongitude);
                ParseGeoPoint rightPGP = new ParseGeoPoint(right.get(0).locationLatitude, right.get(0).locationLongitude);
                if (leftPGP.distanceInKilometersTo(ref) < rightPGP.distanceInKilometersTo(ref)) {
                    result.add(left.get(0));
                    left.remove(0);
                } else {
                    result.add(right.get(0));
                    right.remove(0);
                }
            } else if (left.size() > 0) {
                result.add(left.get(0));
                left.remove(0);
            } else if (right.size() > 0) {
                result.add(right.get(0));
                right.remove(0);
            }
        }
        return result;
    }
    public static List<AirportModel> readAll(int limit, int offset) {
        // Unlike the location-based readAll, this does not exclude rows with an empty IATA code.
        return new Select().from(AirportModel.class).where("Hidden = ?", 0).limit(limit).offset(offset).orderBy("Name ASC").execute();
    }
    //UPDATE
    public static AirportModel update(ParseObject parseObject) {
        // When no row has this objectId, model is null. Every assignment and the save throw caught
        // NullPointerExceptions, and null is returned. The separate try blocks let each field
        // update independently.
        AirportModel model = read(parseObject.getObjectId());
        try {
            model.objectId = parseObject.getObjectId();
        } catch(NullPointerException ex) {

        }
        try {
            if (parseObject.getParseObject("Country") != null) {
                model.country = parseObject.getParseObject("Country").getObjectId();
            }
        } catch(NullPointerException ex) {

        }
        try {
            model.hasLounges = parseObject.getBoolean("HasLounges");
        } catch(NullPointerException ex) {

        }
        try {
            model.hidden = parseObject.getBoolean("Hidden");
        } catch(NullPointerException ex) {

        }
        try {
            model.iata = parseObject.getString("IATA");
        } catch(NullPointerException ex) {

        }
        try {
            model.icao = parseObject.getString("ICAO");
        } catch(NullPointerException ex) {

        }
        try {
            if (parseObject.getParseGeoPoint("LocationGeopoint") != null) {
                ParseGeoPoint geoPoint = parseObject.getParseGeoPoint("LocationGeopoint");
                model.locationLatitude = geoPoint.getLatitude();
                model.locationLongitude = geoPoint.getLongitude();
            }
        } catch(NullPointerException ex) {

        }
        try {
            model.locationString = parseObject.getString("LocationString");
        } catch(NullPointerException ex) {

        }
        try {
            model.name = parseObject.getString("Name");
        } catch(NullPointerException ex) {

        }
        try {
            if (parseObject.getNumber("Radius") != null) {
                model.radius = parseObject.getNumber("Radius").intValue();
            }
        } catch(NullPointerException ex) {

        }
        try {
            model.region = parseObject.getString("Region");
        } catch(NullPointerException ex) {

        }
        try {
            // regions is rebuilt in full from the Parse list, not merged with the stored value.
            model.regions = ArrayConverter.convertParseListToString(parseObject.getList("Regions"));
        } catch(NullPointerException ex) {

        }
        try {
            model.timeZoneId = parseObject.getString("TimeZoneId");
        } catch(NullPointerException ex) {

        }
        try {
            model.USAirport = parseObject.getBoolean("USAirport");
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
        // Removes the row with this primary key; deleteAll below clears the whole table.
        new Delete().from(AirportModel.class).where("Id=?", id).executeSingle();
    }
    public static void deleteAll() {
        new Delete().from(AirportModel.class).execute();
    }
    //LOCATION HELPER
    public boolean isNearAirport(Location currentLocation) {
        // Location.distanceBetween writes the distance in meters into distance[0]. For example,
        // 800 m with a radius of 1000 gives true. A null currentLocation throws inside the try,
        // and the method returns false.
        boolean result = false;
        try {
            float[] distance = new float[1];
            Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), this.locationLatitude, this.locationLongitude, distance);
            result = (distance == null || distance.length < 1) ? false : (distance[0] <= this.radius);
        } catch (NullPointerException exc) {}
        return result;
    }
    public AirportGeofence getAirportGeofence(long expiration, int transition) {
        // Builds the geofence from this row's objectId, coordinates and radius, plus the caller's
        // expiration and transition.
        return new AirportGeofence(this.objectId, this.locationLatitude, this.locationLongitude, this.radius, expiration, transition);
    }
}
