/*
 * Client side of lounge booking, built on Parse Cloud functions: it loads lounge availability,
 * reserves inventory, and creates, cancels and confirms transactions. Each API method puts its
 * parameters in a HashMap, calls a named cloud function, and handles the answer in an asynchronous
 * FunctionCallback, so results reach the caller only through the overloaded completion methods of
 * one LBBookingEngineCallListener, never as return values. Booking lounges fetched so far are
 * cached by booking lounge id, and both loading methods read and write that cache. The results
 * chain: the booking id from reserveInventory feeds createTransactionForBooking, whose transaction
 * id feeds confirmBooking or cancelTransaction.
 */
package com.privetra.playstore.LBBooking;

import com.privetra.playstore.PriveTraApplication;
import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.entity.Lounge;
import com.privetra.playstore.utility.Logcat;
import com.privetra.playstore.utility.Preferences;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class LBBookingEngine {

    /**
     * Error kinds with fixed numeric codes, 1001 for missing required data and 1002 for
     * unavailable inventory, read back through getNumericType.
     */
    public enum LBBookingEngineError {
        LBBookingEngineErrorMissingRequiredData (1001), LBBookingEngineErrorInventoryUnavailable (1002);
        private int type;

        LBBookingEngineError(int type) {
            this.type = type;
        }

        public int getNumericType() {
            return type;
        }

        public void setNumericType(int type) {
            this.type = type;
        }
    }

    /**
     * Receiver of every result; it must be set before any call finishes, because each completion
     * overload forwards straight to it.
     */
    private LBBookingEngineCallListener mListener;

    // Collection - list
    private Map<String,LBBookingLounge> bookingLounges = new HashMap<String, LBBookingLounge>();
    private List<String> availableLoungeIds = null;
    private Queue<LBBookingLounge> bookingLoungeQueue = null;

//  Single Lounge Creation
    public List<LBInventoryItem> inventories = null;
    public Lounge lounge = null;

    // Construction
    public LBBookingEngine(LBBookingEngineCallListener listener) {
        setListener(listener);
    }

    public void setListener(LBBookingEngineCallListener listener) {
        this.mListener = listener;
    }

    // Completion Blocks
    public void completion(String title, Exception error) {
        // Besides error titles, this String overload also carries the booking id from
        // reserveInventory and the transaction id from createTransactionForBooking.
        mListener.completion(title, error);
    }
    public void completion(LBBookingOrder bookingOrder, Exception error) {
        mListener.completion(bookingOrder, error);
    }
    public void completion(LBBookingLounge bookingLounge, Exception error) {
        mListener.completion(bookingLounge, error);
    }
    public void completion(List<LBBookingLounge> bookingLounge, Exception error) {
        mListener.completion(bookingLounge, error);
    }
    public void completion(Boolean success, Exception error) {
        mListener.completion(success, error);
    }

    // Lowest Priced
    public LBInventoryItem lowestPriced() {
        // Sorts the public inventories list in place with LBInventoryComparator and returns its
        // first element, so the list order changes as a side effect; returns null when the list is
        // null or empty.
        LBInventoryItem item = null;
        if (inventories != null && inventories.size()>0){
            Collections.sort(this.inventories,new LBInventoryComparator());
            item = this.inventories.get(0);
        }
        return item;
    }

    /*** API Methods ***/

    // Load Booking Lounges
    public void bookingLoungesWithLounges(ArrayList<LoungeModel> lounges) {

        // declare variables
        final List<LBBookingLounge> resultLounges = new ArrayList<LBBookingLounge>();
        // Booking ids with no usable cached inventory; the callback below walks this list to
        // decide which lounges to add to the results or reset.
        final List<String> missingKeys = new ArrayList<String>();

        if (this.bookingLounges == null)
            this.bookingLounges = new HashMap<String, LBBookingLounge>();

        // Iterate through the lounges finding existing LBBookingLounge objects
        for (LoungeModel aLounge : lounges) {

            // Make sure the booking Id isn't nil
            String anId = aLounge.bookingLoungeId;
            if (anId == null){
                // A lounge without a booking id cannot be booked, so it is left out of the results.
                continue;
            }

            // Check to see if the booking lounge already exists
            LBBookingLounge cachedLounge = this.bookingLounges.get(anId);
            // A cached lounge counts only while its inventory is non-null, and a failed fetch sets
            // it to null, which sends the lounge back here to be fetched again. Example: for
            // lounges A and B with A cached and loaded, A goes straight into the results and only
            // B is sent to the cloud.
            if (cachedLounge != null && cachedLounge.inventories != null) {
                resultLounges.add(cachedLounge);
                continue;
            }

            // Create a new booking lounge
            LBBookingLounge newBookingLounge = new LBBookingLounge();
            newBookingLounge.lounge = aLounge;

            // add to map and key list missing item

            this.bookingLounges.put(anId, newBookingLounge);
            // The new lounge is cached before the fetch, with the empty inventory list the
            // callback fills, and replaces any earlier entry for this id.
            missingKeys.add(anId);
        }

        // Fetch availability for the missing lounges
        if (missingKeys.size() > 0) {
            // create parameters
            Map<String, Object> params = new HashMap<String, Object>();
            // All missing ids go out in one "availabilities" call together with the preferred
            // currencies.
            params.put("bookingLoungeIds", missingKeys);
            params.put("currencies",new LBCurrency().prefferedCurrencies());

            // call function
            ParseCloud.callFunctionInBackground("availabilities",params, new FunctionCallback<ArrayList<ParseObject>>() {
                @Override
                public void done(ArrayList<ParseObject> availableLounges, ParseException e) {
                    if (e == null) {
                        // Each returned inventory item goes to the lounge with its booking lounge id.
                        for (ParseObject anItem : availableLounges) {
                            // Copies every field of the returned object into a plain map so
                            // LBInventoryItem.createFromDict can build the item.
                            Map<String, Object> dict = new HashMap<String, Object>();
                            for (String key : anItem.keySet()) {
                                dict.put(key, anItem.get(key));
                            }
                            // The item's bookingLoungeId must match a lounge cached above, since
                            // the lookup result is used directly.
                            bookingLounges.get(anItem.getString("bookingLoungeId")).inventories.add(LBInventoryItem.createFromDict(dict));
                        }
                    }
                    // On success the newly fetched lounges are appended after the cached ones,
                    // each with its inventory sorted; on error only the cached lounges are
                    // returned.
                    for (String anId : missingKeys) {
                        LBBookingLounge bookingLounge = bookingLounges.get(anId);
                        if (e == null) {
                            sortInventoryByPrice(bookingLounge.inventories);
                            resultLounges.add(bookingLounge);
                        } else {
                            // As in inventoryForLounge, a failed fetch stores null, so the lounge is fetched again.
                            bookingLounge.inventories = null;
                        }
                    }
                    // Reports once, passing the cloud error, which is null on success.
                    completion(resultLounges, e);
                }
            });

        }else {
            // Return the results
            completion(resultLounges, null);
        }
    }

    // Inventory for Lounge
    public void inventoryForLounge(final LoungeModel lounge) {

        // Input is checked before any network call; a null lounge or a missing booking id ends
        // here with a single error through the String overload.
        Exception error = null;
        if (lounge == null)
        {
            error = new Exception("No lounge provided");
        }
        else if (lounge.bookingLoungeId == null)
        {
            error = new Exception("Lounge has no Booking Id");
        }

        if (error != null) {
            completion("Inventory for lounge Error",error);
            return;
        }

        // create parameters
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("BookingLoungeId", lounge.bookingLoungeId);
        params.put("currencies",new LBCurrency().prefferedCurrencies());

        // call function
        ParseCloud.callFunctionInBackground("availability",params, new FunctionCallback<ArrayList<Map<String, Object>>>() {
            @Override
            public void done(ArrayList<Map<String, Object>> inventories, ParseException error) {
                // Stays null on failure, and that null is stored on the lounge below so the batch
                // loader fetches it again.
                List<LBInventoryItem> availableInvetory = null;
                if (error == null) {
                    availableInvetory = getItemizedInvetory(inventories);
                    sortInventoryByPrice(availableInvetory);
                }else {
                    // Report the error
                    completion("availability error", error);
                }
                // Create the booking lounge or update
                LBBookingLounge bookingLounge = bookingLounges.get(lounge.bookingLoungeId);
                // On failure the listener hears twice: first the "availability error" title, then
                // this lounge with null inventory. The lounge is created when it is not cached and
                // is stored either way, replacing any earlier inventory.
                if (bookingLounge == null)
                {
                    bookingLounge = new LBBookingLounge();
                    bookingLounge.lounge = lounge;
                }

                // Set the inventory and add to map
                bookingLounge.inventories = availableInvetory;
                bookingLounges.put(lounge.bookingLoungeId, bookingLounge);

                // Return
                completion(bookingLounge, error);
            }
        });
}

    // Booking Lounge Support Methods
    private List<LBInventoryItem> getItemizedInvetory(List<Map<String, Object>> inventoryItems) {
        // Builds one LBInventoryItem per map, keeping the server order; sorting is left to the
        // caller.
        List<LBInventoryItem> itemizedInventory = new ArrayList<LBInventoryItem>();
        for (Map<String,Object> map: inventoryItems) {
                LBInventoryItem item = LBInventoryItem.createFromDict(map);
                itemizedInventory.add(item);
        }
        return itemizedInventory;
    }

    private void sortInventoryByPrice(List<LBInventoryItem> inventory) {
        // Sorts in place, so the list must be non-null.
        Collections.sort(inventory,new LBInventoryComparator());
    }

    // Reserve Inventory
    public void reserveInventory (String inventoryId, Integer units){

        // make sure inventory is valid
        if (inventoryId == null){
            // A missing inventory id fails at once, with an empty title and no cloud call.
            Exception e = new Exception("Inventory is currently unavailable.");
            completion("",e);
        }else {
            // create parameters
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("inventoryId", inventoryId);
            params.put("units", units);

            // call function
            ParseCloud.callFunctionInBackground("reserveInventory", params, new FunctionCallback<Map<String, String>>() {
                @Override
                public void done(Map<String, String> object, ParseException e) {
                    // The booking id arrives through the listener's String overload and is null
                    // whenever the call failed.
                    String bookingId = null;
                    if (e == null) {
                        bookingId = object.get("bookingId");
                    }else{
                        //** error
                        Logcat.e(e.getMessage(), e);
                    }
                    // execute closure
                    completionSuper(bookingId,e);
                }
            });
        }
    }
    /**
     * Routes a booking id to the String completion overload.
     */
    private void completionSuper(String bookingId, Exception e) {
        completion(bookingId, e);
    }

    // Create Transaction for Booking
    public void createTransactionForBooking(String bookingId, LBPayment payment, Boolean useCredit) {

        // The transaction uses the default currency, while the availability calls send the
        // preferred currencies.
        String currency = new LBCurrency().getDefaultCurrency();
        // payment must be non-null; a card id is sent only when the payment has one, otherwise
        // only the booking id, credit flag and currency go out.
        String paymentId = payment.getPaymentId();

        Map<String,Object> params = new HashMap<String,Object>();
        params.put("bookingId", bookingId);
        if (paymentId != null)
            params.put("paymentCardId", payment.getPaymentId());
        params.put("shouldUseCredit", useCredit);
        params.put("currency", currency);

        ParseCloud.callFunctionInBackground("createTransaction",params, new FunctionCallback<Map<String, String>>(){
            @Override
            public void done(Map<String, String> object, ParseException e) {
                // The transaction id goes to the String overload and is null when the call failed;
                // confirmBooking and cancelTransaction take this id.
                String transactionId = null;
                if (e == null) {
                     transactionId= object.get("transactionId");
                     Logcat.d("LBTRANSACTION","create transactionID: " +transactionId);
                }else{
                    Logcat.e(e.getMessage(), e);
                }
                completationSuper(transactionId, e);
            }
        });
    }

    /**
     * Routes a transaction id to the String completion overload.
     */
    private void completationSuper(String object, Exception e) {
        completion(object, e);
    }

    // Cancel Transaction
    public void cancelTransaction(String transactionId) {
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("transactionId", transactionId);
        Logcat.d("LBTRANSACTION","Parse cancelTransaction: " +transactionId);
        ParseCloud.callFunctionInBackground("cancelTransaction",params, new FunctionCallback<Map<String, Object>>(){
            @Override
            public void done(Map<String,Object> map, ParseException e) {
                // success is true exactly when the cloud call returned no error; the returned map
                // is never read.
                Boolean success;
                if (e == null) {
                    success = true;
                    Logcat.d("LBTRANSACTION","Parse cancelTransaction success: ");
                }else {
                    success = false;
                    Logcat.d("LBTRANSACTION","Parse cancelTransaction failed: " +e.getMessage());
                    Logcat.e(e.getMessage(), e);
                }
                completion(success, e);
            }
        });
    }

    // Confirm Booking
    public void confirmBooking(String transactionId) {
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("transactionId", transactionId);
        ParseCloud.callFunctionInBackground("confirmBooking",params, new FunctionCallback<LBBookingOrder>(){
            @Override
            public void done(LBBookingOrder bookingOrder, ParseException e) {
                if (e == null) {
                    Logcat.i("confirmBooking success");
                }else{
                    Logcat.e(e.getMessage(), e);
                }

                // Copy the returned fields and store the booking details
                if (bookingOrder != null) {
                    // The cloud result is a ParseObject, so its stored fields are copied into the
                    // plain Java fields that LBBookingOrder's getters read; without this copy,
                    // getters such as getUnits see null data and return defaults.
                    Map<String,Object> data = (Map<String,Object>)bookingOrder.get("data");
                    String confirmationId = (String)bookingOrder.get("confirmationId");
                    LBTransaction transaction = (LBTransaction)bookingOrder.get("transaction");

                    bookingOrder.data = data;
                    bookingOrder.confirmationId = confirmationId;
                    bookingOrder.transaction = transaction;


                    // Saves the object id, the creation time as epoch milliseconds in a string,
                    // and the confirmation id through Preferences; getCreatedAt must be non-null
                    // here.
                    Preferences preferences = new Preferences(PriveTraApplication.getContext());
                    LBBookingDetails bookingDetails = new LBBookingDetails();
                    bookingDetails.objectId = bookingOrder.getObjectId();
                    bookingDetails.createdAt = ""+bookingOrder.getCreatedAt().getTime();
                    bookingDetails.confirmationId = bookingOrder.confirmationId;

                    preferences.setLBBookingDetails(bookingDetails);
                }

                // Runs whether or not the call failed, including when the order is null.
                completion(bookingOrder, e);
            }
        });
    }
}
