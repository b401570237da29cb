/*
 * Keeps the user's current trip (an airline, an ordered list of airports and a class code per
 * airport) and persists it to default shared preferences and to a Parse "LBTrip" object. It also
 * derives region and class-of-service answers from that trip. loadTrip fills the airline and lists
 * from preferences, and setAdapter then hands the lists to a TripListAdapter. From then on the
 * adapter holds the airports and classes that the edits, queries and saves read. The edit methods
 * change the adapter, detach a completed trip from its saved id and call saveTrip, which writes
 * preferences and starts a background Parse save whose callback stores the returned id.
 */
package com.privetra.playstore.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.privetra.playstore.R;
import com.privetra.playstore.adapter.TripListAdapter;
import com.privetra.playstore.database.model.AirlineModel;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.utility.ArrayConverter;
import com.privetra.playstore.utility.LBCurrentTripAirportSegment;
import com.privetra.playstore.utility.LBCurrentTripClass;
import com.privetra.playstore.utility.Logcat;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentTrip {

    private Context mContext;
    /**
     * True once an airline is known, either because loadTrip found a stored airline or because
     * setAirline was called. While it is false, saveTrip does nothing and most queries return null
     * or an Invalid value.
     */
    private boolean mIsValid;
    /**
     * When false, saveTrip writes nothing to preferences or to Parse; only the two-argument
     * constructor can set it.
     */
    private boolean mSaveTrip = true;

    /**
     * Parse id of the saved LBTrip. It stays empty until the first background save returns, and it
     * is emptied again when a completed trip is edited so the next save creates a new row.
     */
    private String mObjectId; //obiectId
    /**
     * Id of the trip this one was derived from; saveParseTrip links it as a "BasedOn" pointer when
     * it is longer than 3 characters.
     */
    private String mOldObjectId;
    private ParseObject mNewTrip; // the new LBTrip whose first save has not returned its id yet

    /**
     * Its presence alone decides validity in loadTrip; preferences and Parse store it by its
     * objectId.
     */
    private AirlineModel mAirline;
    /**
     * Filled by loadTrip and handed to the adapter only in setAdapter; after that, the adapter's
     * lists are the ones used.
     */
    private List<AirportModel> mAirportList;
    private List<Integer> mClassList;
    /**
     * Must be set through setAdapter before saveTrip, the edit methods or most queries, since they
     * call it without a null check.
     */
    private TripListAdapter mAdapter;

    /**
     * Index into the adapter's airport list, used by the current/next/previous IATA lookups and
     * getCurrentAirport.
     */
    private int mCurrentAirportPossition;

    /**
     * Set from outside through setCompleted. While it is true, an edit moves mObjectId into
     * mOldObjectId, so the edited trip is saved as a new row based on the finished one.
     */
    private boolean mCompleted;
    /**
     * Stored in preferences and sent to Parse as "DestinationSelected".
     */
    private boolean mDestination;

    /**
     * Starts an empty, invalid trip with saving enabled; call loadTrip or setAirline, and
     * setAdapter, before saving or querying.
     */
    public CurrentTrip(Context context)
    {
        mContext = context;
        mIsValid = false;
        mCompleted = false;
        mCurrentAirportPossition = 0;
        mObjectId = "";
        mOldObjectId = "";
        mDestination = false;
    }

    /**
     * Same empty state, except that saveTrip is skipped entirely when saveTrip is false.
     */
    public CurrentTrip(Context context, boolean saveTrip)
    {
        mContext = context;
        mIsValid = false;
        mCompleted = false;
        mCurrentAirportPossition = 0;
        mObjectId = "";
        mOldObjectId = "";
        mDestination = false;
        mSaveTrip = saveTrip;
    }


    /**
     * If loadTrip already produced a valid trip, its restored airports and classes are pushed into
     * the adapter here.
     */
    public void setAdapter(TripListAdapter adapter)
    {
        mAdapter = adapter;
        if(mIsValid)
        {
            mAdapter.setCurrentTrip(mAirportList,mClassList);
        }

    }


    /**
     * Persists a valid trip. It first starts the Parse save with the current id, then writes all
     * seven preference keys and commits them off the caller's thread.
     */
    public void saveTrip()
    {
        if(mIsValid && mSaveTrip){

            SharedPreferences globalPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            final String objectIdKey      =   mContext.getString(R.string.prefs_key_trip_object_id);
            final String oldObjectIdKey      =   mContext.getString(R.string.prefs_key_trip_old_object_id);
            final String airlineKey      =   mContext.getString(R.string.prefs_key_trip_airline);
            final String airportListKey      =   mContext.getString(R.string.prefs_key_trip_airports);
            final String classesListKey      =   mContext.getString(R.string.prefs_key_trip_clasess);
            final String destinationSelectedKey      =   mContext.getString(R.string.prefs_key_trip_destination_selected);
            final String completedKey      =   mContext.getString( R.string.prefs_key_trip_completed);

            // The adapter, not mAirportList, holds the edited lists, so these are what gets
            // stored.
            List<AirportModel> airportList = mAdapter.getAirportList();
            List<Integer> classList = mAdapter.getClassList();

            {
                // The Parse save is asynchronous, so the mObjectId written to preferences below is
                // still the old, possibly empty id. The save callback writes the new id itself.
                saveParseTrip(mObjectId);
            }

            List<String> airportListParse = new ArrayList<String>();

            // Stores each airport by its Parse objectId, or by its IATA code when it has none.
            // Null entries are dropped, so the stored airport list can end up shorter than the
            // class list.
            for(AirportModel airport : airportList)
            {
                if(airport != null) {
                    if (airport.objectId == null) {
                        airportListParse.add(airport.iata);
                    } else {
                        airportListParse.add(airport.objectId);
                    }
                }
            }

            List<String> classesListParse = new ArrayList<String>();
            // Classes are stored as decimal strings, which loadTrip turns back into integers with
            // Integer.valueOf.
            for(Integer classitem : classList)
            {
                classesListParse.add("" + classitem);
            }

            final SharedPreferences.Editor editor=globalPrefs.edit();

            editor.putString(objectIdKey,mObjectId);
            editor.putString(oldObjectIdKey,mOldObjectId);
            editor.putString(airlineKey,mAirline.objectId);
            editor.putString(airportListKey, ArrayConverter.convertArrayToString(airportListParse));
            editor.putString(classesListKey, ArrayConverter.convertArrayToString(classesListParse));
            editor.putBoolean(destinationSelectedKey,mDestination);
            editor.putBoolean(completedKey,mCompleted);

            // commit() is synchronous, so it runs on the shared AsyncTask executor rather than on
            // the calling thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Commit it in background...
                    editor.commit();
                }
            });


        }
    }


    /**
     * Restores the trip from preferences and returns whether it is valid, which holds only when
     * the stored airline id resolves through AirlineModel.read. Call setAdapter afterwards so the
     * restored lists reach the adapter.
     */
    public boolean loadTrip()
    {
        SharedPreferences globalPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        final String objectIdKey      =   mContext.getString(R.string.prefs_key_trip_object_id);
        final String oldObjectIdKey      =   mContext.getString(R.string.prefs_key_trip_old_object_id);
        final String airlineKey      =   mContext.getString(R.string.prefs_key_trip_airline);
        final String airportListKey      =   mContext.getString(R.string.prefs_key_trip_airports);
        final String classesListKey      =   mContext.getString(R.string.prefs_key_trip_clasess);
        final String destinationSelectedKey      =   mContext.getString(R.string.prefs_key_trip_destination_selected);
        final String completedKey      =   mContext.getString( R.string.prefs_key_trip_completed);

        // Missing keys default to "" and false, the same values invalidateCurrentTrip writes.
        mObjectId =  globalPrefs.getString(objectIdKey,"");
        mOldObjectId =  globalPrefs.getString(oldObjectIdKey,"");
        mAirline = AirlineModel.read(globalPrefs.getString(airlineKey,""));
        mDestination = globalPrefs.getBoolean(destinationSelectedKey,false);
        mCompleted =  globalPrefs.getBoolean(completedKey,false);

    List<String> airportListParse = ArrayConverter.convertStringToArray( globalPrefs.getString(airportListKey,""));
    List<String> classeListParse = ArrayConverter.convertStringToArray( globalPrefs.getString(classesListKey,""));

        mClassList = new ArrayList<Integer>();
        // Every stored class must parse as an integer; a non-numeric entry throws
        // NumberFormatException out of loadTrip.
        for(String _intString : classeListParse)
        {
            mClassList.add( Integer.valueOf(_intString));
        }

        mAirportList = new ArrayList<AirportModel>();
        // Each entry is either an objectId or an IATA code, as saveTrip stores them. When
        // AirportModel.read finds nothing, a new model with that string as its IATA is created and
        // saved, so the list keeps one entry per stored value.
        for(String _airport : airportListParse)
        {
            AirportModel airport =   AirportModel.read(_airport);
            if(airport == null){
               airport = new AirportModel();
                airport.iata = _airport;
                airport.save();
            }
            mAirportList.add(airport);
        }

        // Validity depends only on the airline, so an empty airport list still gives a valid trip.
        if(mAirline != null) {
            mIsValid = true;
        }
        else
        {
            mIsValid = false;
        }

        return  mIsValid;
    }



    /**
     * Clears the adapter, both ids, the pending Parse object and the airline, resets the position,
     * and blanks all seven trip keys in preferences in the background. mCompleted, mDestination
     * and the two in-memory lists keep their values.
     */
    public void invalidateCurrentTrip()
    {
        mAdapter.invalidate();

        mObjectId = "";
        mOldObjectId = "";
        mNewTrip = null;
        mAirline = null;
        mIsValid = false;
        mCurrentAirportPossition = 0;

        SharedPreferences globalPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        final String objectIdKey      =   mContext.getString(R.string.prefs_key_trip_object_id);
        final String oldObjectIdKey      =   mContext.getString(R.string.prefs_key_trip_old_object_id);
        final String airlineKey      =   mContext.getString(R.string.prefs_key_trip_airline);
        final String airportListKey      =   mContext.getString(R.string.prefs_key_trip_airports);
        final String classesListKey      =   mContext.getString(R.string.prefs_key_trip_clasess);
        final String destinationSelectedKey      =   mContext.getString(R.string.prefs_key_trip_destination_selected);
        final String completedKey      =   mContext.getString( R.string.prefs_key_trip_completed);

        final SharedPreferences.Editor editor=globalPrefs.edit();

        editor.putString(objectIdKey,"");
        editor.putString(oldObjectIdKey,"");
        editor.putString(airlineKey,"");
        editor.putString(airportListKey, "");
        editor.putString(classesListKey,"");
        editor.putBoolean(destinationSelectedKey,false);
        editor.putBoolean(completedKey,false);

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Commit it in background...
                editor.commit();
            }
        });
}


    /**
     * Swaps two adapter entries, then detaches a completed trip and saves. Each edit method
     * repeats this detach step: if the trip is completed and its id is longer than 3 characters,
     * the id moves to mOldObjectId and mObjectId is emptied. The next saveParseTrip then creates a
     * new LBTrip pointing to the old one. Example: completed id "abc12" becomes old id "abc12"
     * with new id "", so a new row based on abc12 is created.
     */
    public void swapAirports(int indexOne, int indexTwo) throws IndexOutOfBoundsException{
        mAdapter.swap(indexOne,indexTwo);



        if(mCompleted)
        {
            if(mObjectId != null && mObjectId.length() > 3) {
                mOldObjectId = new String(mObjectId);
                mObjectId = "";
                mCompleted = false;
            }
        }
        saveTrip();
    }


    /**
     * Only updates the flag; the change reaches preferences and Parse on the next saveTrip.
     */
    public void setDestination(boolean destination)
    {
        mDestination = destination;
    }

    /**
     * Only sets the flag; the next edit method reads it to decide whether to detach the saved id.
     */
    public void setCompleted(boolean isCompleted)
    {
        mCompleted = isCompleted;

    }

    public boolean validTrip()
    {
        return mIsValid;
    }

    /**
     * Counts the adapter's items, so it reflects edits made since loadTrip.
     */
    public int getAirportCount()
    {
        return mAdapter.getCount();
    }

    public String getObjectId(){
        return mObjectId;
    }

    /**
     * Appends at the end of the adapter list, then detaches a completed trip and saves, as in
     * swapAirports.
     */
    public void addAirport(AirportModel airportModel)
    {

        mAdapter.insert(mAdapter.getCount(),airportModel);

        if(mCompleted)
        {
            if(mObjectId != null && mObjectId.length() > 3) {
                mOldObjectId = new String(mObjectId);
                mObjectId = "";
                mCompleted = false;
            }
        }
        saveTrip();
    }


    /**
     * Removes the adapter entry, then detaches a completed trip and saves, as in swapAirports.
     */
    public void deleteAirport(int position)
    {
        mAdapter.remove(position);

        if(mCompleted)
        {
            if(mObjectId != null && mObjectId.length() > 3) {
                mOldObjectId = new String(mObjectId);
                mObjectId = "";
                mCompleted = false;
            }
        }
        saveTrip();
    }

    /**
     * Inserts at pos in the adapter list, then detaches and saves like the other edits.
     */
    public void insertAirport(AirportModel airportModel,int pos)
    {
        mAdapter.insert(pos,airportModel);

        if(mCompleted)
        {
            if(mObjectId != null && mObjectId.length() > 3) {
                mOldObjectId = new String(mObjectId);
                mObjectId = "";
                mCompleted = false;
            }
        }
        saveTrip();
    }


    public AirportModel getAirport(int position)
    {

        return (AirportModel) mAdapter.getItem(position);
    }


    /**
     * Saves after the adapter's cancelRemove, but unlike the other edits it never detaches a
     * completed trip from its id.
     */
    public void cancelRemove(){
        mAdapter.cancelRemove();
        saveTrip();
    }



    public TripListAdapter getAdapter()
    {
        return mAdapter;
    }

    /**
     * Sets the class code of the item at itemPos, then detaches and saves.
     */
    public void changeClass(int itemPos,int classB){

        mAdapter.changeClass(itemPos,classB);


        if(mCompleted)
        {
            if(mObjectId != null && mObjectId.length() > 3) {
                mOldObjectId = new String(mObjectId);
                mObjectId = "";
                mCompleted = false;
            }
        }

        saveTrip();
    }

    /**
     * Performs no range check; each lookup below handles an out-of-range position in its own way.
     */
    public void setCurrentAirport(int position)
    {
        mCurrentAirportPossition = position;

    }


    /**
     * Returns null when the trip is invalid, or when the adapter throws IndexOutOfBoundsException
     * or returns a non-airport item for the position.
     */
    public String currentAirportIATA()
    {
        String iata = null;
        if(!mIsValid){
            return iata;
        }
        else
        {
            try {
                AirportModel airp = (AirportModel) mAdapter.getItem(mCurrentAirportPossition);
                iata = airp.iata;
            }
            catch (IndexOutOfBoundsException iexcp){

            }
            catch (ClassCastException ccexcp) {

            }
        }
        return iata;
    }

    /**
     * Returns null only when the trip is invalid. Past the end, or for a non-airport item, the
     * caught exception leaves "", so callers can tell "no next airport" from "no trip".
     */
    public String nextAirportIATA()
    {
        String iata = null;
        if(!mIsValid){
            return iata;
        }
        else
        {
            iata = "";
            try {
                AirportModel airp = (AirportModel) mAdapter.getItem(mCurrentAirportPossition + 1);
                iata = airp.iata;
            }
            catch (IndexOutOfBoundsException iexcp){

            }
            catch (ClassCastException ccexcp) {

            }


        }
        return iata;
    }



    /**
     * Returns "" at position 0 and null when the trip is invalid. Unlike the other two lookups it
     * catches nothing, so exceptions from the adapter propagate.
     */
    public String previousAirportIATA()
    {
        String iata = null;
        if(!mIsValid){
            return iata;
        }
        else
        {

            if(mCurrentAirportPossition > 0)
            {
                AirportModel airp = (AirportModel) mAdapter.getItem(mCurrentAirportPossition - 1);
                iata = airp.iata;
            }
            else
            {
                iata = "";
            }


        }
        return iata;
    }



    /**
     * Any call makes the trip valid; it then detaches a completed trip and saves.
     */
    public void setAirline(AirlineModel airline)
    {
        mAirline = airline;
        mIsValid = true;

        if(mCompleted)
        {
            if(mObjectId != null && mObjectId.length() > 3) {
                mOldObjectId = new String(mObjectId);
                mObjectId = "";
                mCompleted = false;
            }
        }
        saveTrip();
    }

    /**
     * Returns null while the trip is invalid.
     */
    public AirlineModel getAirline()
    {
        AirlineModel airline = null;
        if(!mIsValid){
            return airline;
        }
        else
        {
            return mAirline;
        }
    }

    public List<AirportModel> getAirports()
    {
        return mAdapter.getAirportList();
    }

    public List<Integer> getClasses()
    {
        return mAdapter.getClassList();
    }


    /**
     * Ignores validity and clamps the position to the last airport instead of failing; it returns
     * null only for an empty list. Example: with 3 airports and position 5, index 2 is returned.
     */
    public AirportModel getCurrentAirport() {

        AirportModel currentAirport = null;

        if (mCurrentAirportPossition < mAdapter.getAirportList().size())
            currentAirport = mAdapter.getAirportList().get(
                    mCurrentAirportPossition);
        else if (mAdapter.getAirportList().size() > 0)
            currentAirport = mAdapter.getAirportList().get(
                    mAdapter.getAirportList().size() - 1);

        return currentAirport;

    }

    /**
     * Uses the first airport whose IATA matches, ignoring case: index 0 gives Departing, the last
     * index Arriving, and any other Both. A one-airport trip gives Departing because the index-0
     * test comes first. No match, or an invalid trip, gives Invalid.
     */
    public LBCurrentTripAirportSegment segmentForAirport(String airportIATA) {
        LBCurrentTripAirportSegment segment = LBCurrentTripAirportSegment.kLBCurrentTripAirportSegmentInvalid;

        if (mIsValid) {
            List<AirportModel> rawAirports = getAirports();

            for (int i = 0; i < rawAirports.size(); i++) {
                // current airport
                AirportModel airport = rawAirports.get(i);
                if (airport.iata.equalsIgnoreCase(airportIATA)) {
                    if (i == 0)
                        segment = LBCurrentTripAirportSegment.kLBCurrentTripAirportSegmentDeparting;
                    else if (i == rawAirports.size() - 1)
                        segment = LBCurrentTripAirportSegment.kLBCurrentTripAirportSegmentArriving;
                    else
                        segment = LBCurrentTripAirportSegment.kLBCurrentTripAirportSegmentBoth;
                    break;
                }
            }
        }

        return segment;
    }



    /**
     * Matching ignores case, and "" counts as Both. A null string is caught as a
     * NullPointerException and gives Invalid, like any unknown text.
     */
    public LBCurrentTripAirportSegment segmentForString(String segmentString) {

        try {
            if (segmentString.equalsIgnoreCase("arriving"))
                return LBCurrentTripAirportSegment.kLBCurrentTripAirportSegmentArriving;
            else if (segmentString.equalsIgnoreCase("departing"))
                return LBCurrentTripAirportSegment.kLBCurrentTripAirportSegmentDeparting;
            else if (segmentString.equalsIgnoreCase("both")
                    || segmentString.equalsIgnoreCase(""))
                return LBCurrentTripAirportSegment.kLBCurrentTripAirportSegmentBoth;
        } catch (NullPointerException exception) {
            return LBCurrentTripAirportSegment.kLBCurrentTripAirportSegmentInvalid;

        }
        return LBCurrentTripAirportSegment.kLBCurrentTripAirportSegmentInvalid;
    }


    /**
     * Builds a map from region name to the class chosen for the trip's legs, or returns null when
     * the trip is invalid. Leg i runs from airport i-1 to airport i and uses class i, so class 0
     * is never used and the class list must be at least as long as the airport list. A key's class
     * is replaced only when LBCurrentTripClass.compare(new, stored) is true, with Invalid as the
     * stored value for a new key.
     */
    public HashMap<String, LBCurrentTripClass> classesOfServiceForCurrentTrip() {
        HashMap<String, LBCurrentTripClass> classDictionary;

        if (!mIsValid)
            classDictionary = null;
        else {
            List<Integer> classInts = mAdapter.getClassList();
            List<LBCurrentTripClass> airportsClassList = new ArrayList<LBCurrentTripClass>();
            // Converts adapter codes to enum values; unknown codes become Invalid.
            for (int classInt : classInts) {
                airportsClassList.add(classOfServiceForInt(classInt));
            }

            List<AirportModel> rawAirports = mAdapter.getAirportList();
            LBCurrentTripClass segementClass;
            List<String> segementRegions;
            List<String> previousAirportRegions;
            AirportModel previousAirport = null;
            classDictionary = new HashMap<String, LBCurrentTripClass>();

            for (int i = 0; i < rawAirports.size(); i++) {
                // current airport

                AirportModel airport = rawAirports.get(i);
                segementClass = airportsClassList.get(i);

                if (i != 0) {
                    previousAirportRegions = ArrayConverter
                            .convertStringToArray(previousAirport.regions);
                    segementRegions = ArrayConverter
                            .convertStringToArray(airport.regions);

                    // check intersections
                    for (int j = 0; j < segementRegions.size(); j++) {
                        // Keeps only regions the previous airport also has. After remove(j) the
                        // index steps back, so the element that shifted into slot j is not
                        // skipped. Example: previous [EU, US] and current [US, EU, AS] give [US,
                        // EU].
                        if (!previousAirportRegions.contains(segementRegions
                                .get(j)))
                            segementRegions.remove(j--);
                    }

                    // When more than one region is shared, the leg's class goes under each shared
                    // region. Exactly one shared region counts like none, and the class goes under
                    // "default" rather than under that region.
                    if (segementRegions.size() > 1) {
                        for (String regionString : segementRegions) {

                            LBCurrentTripClass classValue = LBCurrentTripClass.kLBCurrentTripClassInvalid;
                            if (classDictionary.containsKey(regionString)) {
                                classValue = classDictionary
                                        .get(regionString);
                            }

                            if (LBCurrentTripClass.compare(
                                    segementClass,classValue)) {
                                classDictionary.put(regionString,
                                        segementClass);
                            }
                        }

                    } else {

                        LBCurrentTripClass classValue = LBCurrentTripClass.kLBCurrentTripClassInvalid;
                        if (classDictionary.containsKey("default")) {
                            classValue = classDictionary
                                    .get("default");
                        }

                        if (LBCurrentTripClass.compare(
                                segementClass,classValue))
                            classDictionary.put("default",
                                    segementClass);
                    }
                }
                previousAirport = airport;
            }
        }

        return classDictionary;
    }

    /**
     * Finds the first airport whose IATA equals the current one and starts from its "default"
     * class. When compare(Business, primary) is true, any region of that airport found in the map
     * replaces the class if compare(region class, primary) holds. No match gives Invalid. For an
     * invalid trip currentAirportIATA is null and equalsIgnoreCase(null) is false, so the null map
     * is never read.
     */
    public LBCurrentTripClass classOfServiceForCurrentSegment() {

        HashMap<String, LBCurrentTripClass> classDictionary = classesOfServiceForCurrentTrip();
        List<AirportModel> rawAirports = mAdapter.getAirportList();
        String currentAirportIata = currentAirportIATA();
        LBCurrentTripClass primaryClass = LBCurrentTripClass.kLBCurrentTripClassInvalid;

        for (AirportModel airport : rawAirports) {
            if (airport.iata.equalsIgnoreCase(currentAirportIata)) {


                if (classDictionary
                        .containsKey("default")) {
                    primaryClass = classDictionary
                            .get("default");
                }
                if (LBCurrentTripClass.compare(LBCurrentTripClass.kLBCurrentTripClassBusiness, primaryClass)) {


                    List<String> regions = ArrayConverter
                            .convertStringToArray(airport.regions);

                    for (String regionString : regions) {
                        if (classDictionary.containsKey(regionString)) {
                            LBCurrentTripClass classValue = classDictionary
                                    .get(regionString);

                            if (LBCurrentTripClass.compare(classValue, primaryClass))
                                primaryClass = classValue;
                        }
                    }
                }

                break;
            }
        }

        return primaryClass;
    }

    /**
     * Maps the adapter's class constants to the enum; any other code gives Invalid.
     */
    public LBCurrentTripClass classOfServiceForInt(int classInt) {
        LBCurrentTripClass classType;
        switch (classInt) {
            case TripListAdapter.BUSINESS:
                classType = LBCurrentTripClass.kLBCurrentTripClassBusiness;
                break;
            case TripListAdapter.ECONOMY:
                classType = LBCurrentTripClass.kLBCurrentTripClassEconomy;
                break;
            case TripListAdapter.PREMIUM_ECONOMY:
                classType = LBCurrentTripClass.kLBCurrentTripClassEconomyPlus;
                break;
            case TripListAdapter.FIRST:
                classType = LBCurrentTripClass.kLBCurrentTripClassFirst;
                break;
            default:
                classType = LBCurrentTripClass.kLBCurrentTripClassInvalid;
                break;
        }
        return classType;
    }

    /**
     * Removes all spaces, then matches ignoring case, so " E + " becomes "E+" and gives
     * EconomyPlus. Anything else gives Invalid, and a null argument throws.
     */
    public LBCurrentTripClass classOfServiceForString(String classString) {
        classString = classString.replace(" ", "");

        LBCurrentTripClass classType;

        if (classString.equalsIgnoreCase("e")) {
            classType = LBCurrentTripClass.kLBCurrentTripClassEconomy;
        } else if (classString.equalsIgnoreCase("e+")) {
            classType = LBCurrentTripClass.kLBCurrentTripClassEconomyPlus;
        } else if (classString.equalsIgnoreCase("b")) {
            classType = LBCurrentTripClass.kLBCurrentTripClassBusiness;
        } else if (classString.equalsIgnoreCase("f")) {
            classType = LBCurrentTripClass.kLBCurrentTripClassFirst;
        } else {
            classType = LBCurrentTripClass.kLBCurrentTripClassInvalid;
        }
        return classType;
    }



    /**
     * Returns null when the trip is invalid. Otherwise it returns the regions common to all
     * airports, in the first airport's order, or ["default"] when none are shared or the list is
     * empty. Example: [EU, US], [US, EU], [US] gives [US].
     */
    public List<String> regions() {

    List<String> regionsSet = null;

        if(!mIsValid)
        {

        }
        else
        {
            List<AirportModel> airportList = mAdapter.getAirportList();
            regionsSet = new ArrayList<String>();
            for(int i=0;i<airportList.size();i++) {

                AirportModel airport = airportList.get(i);

                List<String> regions = ArrayConverter.convertStringToArray(airport.regions);
                if (i == 0) {
                    regionsSet.addAll(regions);
                } else {
                    for (int j = 0; j < regionsSet.size(); j++) {
                        if (!regions.contains(regionsSet.get(j)))
                            regionsSet.remove(j--);
                    }
                }
            }

            if (regionsSet.size() <= 0)
                regionsSet.add("default");
        }

        return regionsSet;

    }


    /**
     * Does not check validity. For each airport and each of its regions, it walks the following
     * airports while they also have that region, storing the region each time, and the last one
     * stored wins. "default" is returned when no airport shares a region with the airport right
     * after it. Example: A[EU], B[EU, US], C[US] stores EU for A–B, then US for B–C, so US is
     * returned.
     */
    public String getTripRegion() {

        String region = null;

        List<AirportModel> airportList = mAdapter.getAirportList();
        for(int i=0;i<airportList.size();i++) {
            AirportModel airportSource  = airportList.get(i);
            List<String> regionSourceList = ArrayConverter.convertStringToArray(airportSource.regions);

            for(String regionSource: regionSourceList){

                for(int x=i+1;x<airportList.size();x++) {
                    AirportModel airportTarget  = airportList.get(x);
                    List<String> regionTargetList = ArrayConverter.convertStringToArray(airportTarget.regions);
                    if(regionTargetList.contains( regionSource)){
                        region = regionSource;
                    }
                    else
                    {
                        break;
                    }
                }

            }

        }

        if(region == null){
            region = "default";
        }
        return region;
    }


    /**
     * Builds an "LBTrip" Parse object from the adapter's lists. The object id is set only when
     * non-empty, so an empty mObjectId makes Parse create a new row; saves made before that row's
     * id comes back reuse its object, which Parse saves after the first. A previous id longer
     * than 3 characters is linked as a "BasedOn" pointer.
     */
    private void saveParseTrip(String objectId)
    {
        List<AirportModel> airportList = mAdapter.getAirportList();
        List<Integer> classList = mAdapter.getClassList();

        final ParseObject trip = (objectId == null || objectId.length() == 0) && mNewTrip != null ? mNewTrip : new ParseObject("LBTrip");  //create trip

        if(objectId != null && objectId.length() > 0)
        {
            trip.setObjectId(objectId);
        }
        else
        {
            // The pending object is kept until the save callback or invalidateCurrentTrip clears
            // it.
            mNewTrip = trip;
        }

        if(mOldObjectId != null && mOldObjectId.length() > 3)
        {
            ParseObject basedOn = ParseObject.createWithoutData("LBTrip",mOldObjectId);
            trip.put("BasedOn",basedOn);
        }

        // The airline is sent as its id string, not as a pointer.
        if (mAirline != null && mAirline.objectId != null ) {
            trip.put("Airline", mAirline.objectId );
        }

        int i=0;
        //save airports
        if (airportList.size() > 0 ) {

                // An empty airport list puts no "Airports" field on the object.
                JSONArray airports = new JSONArray();

                for(i=0; i<airportList.size(); i++) {
                    JSONObject json = new JSONObject();

                    try {

                        // Index 0 gets no "Class" key, matching classesOfServiceForCurrentTrip,
                        // where class 0 is unused.
                        if (i==0)
                        {
                            if (airportList != null && airportList.get(i) != null
                                    && airportList.get(i).iata != null) {
                                json.put("Airport", airportList.get(i).iata);
                            }
                        }
                        else {



                            if (airportList != null && airportList.get(i) != null
                                    && airportList.get(i).iata != null) {
                                json.put("Airport", airportList.get(i).iata);
                            }

                            // Class values are the TripListAdapter codes (100–400); any other
                            // value writes no "Class" key. Throws if the class list is shorter
                            // than the airport list.
                            switch (classList.get(i) ) {
                                case TripListAdapter.ECONOMY:
                                    json.put("Class", "Economy");
                                    break;
                                case TripListAdapter.PREMIUM_ECONOMY:
                                    json.put("Class", "Premium");
                                    break;
                                case TripListAdapter.BUSINESS:
                                    json.put("Class", "Business");
                                    break;
                                case TripListAdapter.FIRST:
                                    json.put("Class", "First");
                                    break;
                            }
                        }
                        airports.put(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The put sits inside the loop, so the same array is stored again on each
                    // pass; the final value holds every entry.
                    trip.put("Airports", airports);
                }
        }

        //Save user

        if(ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId() != null) {

            // Stored both as the user's id string and as a pointer to the user object; skipped
            // when no user is logged in or the user has no id yet.
            trip.put("User", ParseUser.getCurrentUser().getObjectId());
            trip.put("UserObject", ParseUser.getCurrentUser());
        }

        //save trip
        {

            // Only the destination flag is sent; the completed flag stays in preferences.
            trip.put("DestinationSelected", mDestination);
            // The save runs in the background, and mObjectId is only updated when the callback
            // fires, so the callback also stores a newly created id in preferences.
            trip.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        // save trip object ID
                        mObjectId = trip.getObjectId();
                        // Once the id is known, later saves use mObjectId; only a later detach
                        // starts a new row.
                        mNewTrip = null;
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                                .putString(mContext.getString(R.string.prefs_key_trip_object_id), mObjectId).apply();
                    } else {
                        Logcat.e(e.getMessage());
                    }
                }
            });
        }
    }




}
