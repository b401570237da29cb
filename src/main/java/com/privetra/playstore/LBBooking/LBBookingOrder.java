/*
 * A Parse object for a confirmed booking order whose getters derive display values from the data
 * map: reservation date, confirmation codes, guest text, lounge, units and booking type. Those
 * getters read the public data field, not the Parse fields, so data must be copied over first, as
 * confirmBooking does, or they return only defaults.
 */
package com.privetra.playstore.LBBooking;

import com.privetra.playstore.database.model.LoungeModel;
import com.privetra.playstore.entity.Lounge;
import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ParseClassName("LBBookingOrder")
public class LBBookingOrder extends ParseObject {


    // Constructor
    public LBBookingOrder() {
        //initializes parse object
        super();
    }

    // Properties
    public LBTransaction transaction = null;
    public String confirmationId = null;
    public Map<String, Object> data = null;
    public List<String> confirmationCodes = null;
    public String entrantsDescription = null;
    public Lounge lounge = null;
    public Integer units = null;
    public String bookingDescription = null;

    public String fullName = null;

    // Reservation Date
    public String getReservationDate() {
        // Expects "reserveTime" to hold a Date and formats it with Date.toString; returns an empty
        // string when the value is absent.
        String reservationDateString = "";
        if (data != null && data.get("reserveTime") != null) {
            Date reservationDate = (Date)data.get("reserveTime");
            reservationDateString = reservationDate.toString();
        }
        return reservationDateString;
    }

    // Confirmation Codes
    public List<LBConfirmationCode> getConfirmationCodes() {

        List<LBConfirmationCode> codes = new ArrayList<>();

        // Each entry of "codes" is a map with "type" and "data" keys, which LBConfirmationCode
        // parses.
        if (data != null && data.get("codes") != null) {
            List<Map<String,String>> codeData = (ArrayList<Map<String,String>>) data.get("codes");

            for( Map<String,String> code: codeData) {
                LBConfirmationCode confirmationCode = new LBConfirmationCode();
                confirmationCode.initWithData(code);
                codes.add(confirmationCode);
            }
        } else {
            // set default
            Map<String,String> map = new HashMap<String, String>();
            map.put("data", this.confirmationId);
            map.put("type","text");

            LBConfirmationCode confirmationCode = new LBConfirmationCode();
            confirmationCode.initWithData(map);

            codes.add(confirmationCode);
        }

        return codes;
    }

    // Entrants Description
    // Full name
    public String getFullName(LBMember member) {
        // Returns an empty string when data is null; otherwise falls back to the member's name
        // when the stored name is missing or empty, so member must then be non-null.
        String fullName = "";

        if (data != null) {
            fullName = (String) data.get("fullName");

            if (fullName == null || (fullName != null && fullName.equals("")))
                fullName = member.getFullName();
        }

        return fullName;
    }

    // Entrants description
    public String getEntrantsDescription(LBMember member) {
        String fullName = this.getFullName(member);

        // A null here can only come from the member's name.
        if (fullName == null)
            return "";

        StringBuffer entrantsString = new StringBuffer();

        entrantsString.append(fullName);

        // Units count the member plus guests: 3 units give "Name + 2 guests", 2 give "Name + 1
        // guest", and the -1 default gives no suffix.
        Integer guests = this.getUnits()-1;

        if (guests > 0) {
            String guestString = guests == 1 ? "guest" : "guests";
            entrantsString.append(String.format(" + %d %s", guests, guestString));
        }

        return entrantsString.toString();
    }

    // Get Lounge
    public LoungeModel getLounge() {
        LoungeModel model = null;
        if (data != null) {

            // The "loungeId" value is passed to readByBookingId; without data the result is null.
            String loungeId = (String)data.get("loungeId");
            model = LoungeModel.readByBookingId(loungeId);
        }
        return model;
    }

    // Get Units
    public Integer getUnits() {

        // Returns -1 without data or without a "units" value.
        Integer units = -1;
        if (data != null && data.get("units") != null) {
            units = (Integer) data.get("units");
        }
        return units;
    }

    // Booking Description
    public String getBookingDescription() {
        String description = "";

        if (data != null) {
            // bookingType is a nested map, and the description is null when that map has no
            // "description" key.
            Map<String,String> bookingType = (Map<String,String>)data.get("bookingType");
            if (bookingType != null) {
                description = bookingType.get("description");
            }
        }
        return description;
    }
}
