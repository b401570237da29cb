/*
 * Decides whether a stored lounge access rule applies to the user's current trip, and builds the
 * display text for that rule: its name, cost, guest allowance and what to show at the desk.
 * getAccessibleValue runs the rule's criteria in a fixed order and returns false at the first
 * criterion that fails. The text builders read the same rule and trip, and vanityNameString calls
 * isQuestionable to add a departing or arriving note. The trip is held in a static field, so every
 * instance reads whichever trip was passed to the most recent constructor.
 */
package com.privetra.playstore.utility;

import android.content.Context;

import com.privetra.playstore.database.model.AccessItemModel;
import com.privetra.playstore.database.model.AccessRuleModel;
import com.privetra.playstore.database.model.AirlineModel;
import com.privetra.playstore.database.model.AirportModel;
import com.privetra.playstore.database.model.AllianceModel;
import com.privetra.playstore.database.model.AllianceTierModel;
import com.privetra.playstore.entity.CurrentTrip;
import com.privetra.playstore.entity.GuestsIncluded;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccessRuleHelpers {
    public AccessRuleModel getAccessRule() {
        return mAccessRule;
    }

    /**
     * Static, so it is shared by every instance: building a new helper replaces the trip that all
     * existing helpers use in their checks and text.
     */
    private static CurrentTrip mCurrentTrip;
    private AccessRuleModel mAccessRule;
    private Context mContext;

    public AccessRuleHelpers(Context context, AccessRuleModel accessRule, CurrentTrip currentTrip) {
        mContext = context;
        mAccessRule = accessRule;
        mCurrentTrip = currentTrip;
    }

    /**
     * True only when the rule names a flight segment that is the opposite of the segment of the
     * airport the traveller is at now. For example, a departing-only rule seen at an arrival
     * airport, or an arriving-only rule seen at a departure airport. Any missing rule, segment,
     * trip or current airport gives false.
     */
    public boolean isQuestionable() {
        boolean questionable = false;
        if (mAccessRule != null && mAccessRule.flightSegment != null &&
                mCurrentTrip != null && mCurrentTrip.currentAirportIATA() != null) {
            LBCurrentTripAirportSegment ruleSegment = mCurrentTrip.segmentForString(mAccessRule.flightSegment);
            LBCurrentTripAirportSegment tripSegment = mCurrentTrip.segmentForAirport(mCurrentTrip.currentAirportIATA());

            if (ruleSegment == LBCurrentTripAirportSegment.kLBCurrentTripAirportSegmentDeparting &&
                    tripSegment == LBCurrentTripAirportSegment.kLBCurrentTripAirportSegmentArriving) {
                questionable = true;
            }
            if (ruleSegment == LBCurrentTripAirportSegment.kLBCurrentTripAirportSegmentArriving &&
                    tripSegment == LBCurrentTripAirportSegment.kLBCurrentTripAirportSegmentDeparting) {
                questionable = true;
            }
        }

        return questionable;
    }

    /**
     * Each criterion below is checked only when the rule lists values for it, and the first one
     * that fails returns false; a rule that lists no criteria reaches the end and is granted. A
     * null rule makes the hidden check throw, which is caught and turned into false.
     */
    public boolean getAccessibleValue() {
        boolean hasAccess = false;
        try {
            if (mAccessRule.hidden) {
                return false;
            }
        } catch (NullPointerException e) {
            return hasAccess;
        }


        // Access items pass when at least one listed item is selected by the user. Items that
        // could not be read are skipped through the caught NullPointerException, so a list in
        // which no item could be read fails.
        List<String> accessItemIds = ArrayConverter.convertStringToArray(mAccessRule.accessItems);
        List<AccessItemModel> accessItems = new ArrayList<AccessItemModel>();
        for (int i = 0; i < accessItemIds.size(); i++) {
            accessItems.add(AccessItemModel.read(accessItemIds.get(i)));
        }

        if (accessItems.size() > 0) {
            hasAccess = false;
            for (AccessItemModel accessItem : accessItems) {
                try {
                    if (accessItem.selected) {
                        hasAccess = true;
                        break;
                    }
                } catch (NullPointerException e) {
                }
            }

            if (!hasAccess) {
                return hasAccess;
            }
        }

        List<String> allianceTierIds = ArrayConverter.convertStringToArray(mAccessRule.allianceTiers);
        List<AllianceTierModel> allianceTiers = new ArrayList<AllianceTierModel>();
        for (String allianceTierId : allianceTierIds) {
            allianceTiers.add(AllianceTierModel.read(allianceTierId));
        }

        // Tiers are matched against the tiers of the user's selected elite-status items, compared
        // in lower case on both sides.
        if (allianceTiers.size() > 0) {
            List<String> currentAllianceTierIds = new ArrayList<String>();
            List<AccessItemModel> accessItemsWithElite = AccessItemModel.readAllSelectedWithEliteStatus();
            for (AccessItemModel item : accessItemsWithElite) {
                if (item.allianceTier == null) {
                    continue;
                }
                // Elite status from a US carrier does not count on a US trip
                AirlineModel airline = AirlineModel.read(item.airline);
                // For example, a tier held through an airline whose region is "usa" is dropped
                // when the trip's regions include "US", but still counts on a trip with no US
                // region.
                boolean isUSRegion = airline.region.equalsIgnoreCase("usa");
                boolean isUSTrip = false;
                if (mCurrentTrip.regions() != null) {
                    isUSTrip = mCurrentTrip.regions().contains("US");
                }
                if (isUSRegion && isUSTrip) {
                    continue;
                }

                currentAllianceTierIds.add(item.allianceTier.toLowerCase());
            }

            hasAccess = false;
            for (AllianceTierModel t : allianceTiers) {
                if (currentAllianceTierIds.contains(t.objectId.toLowerCase())) {
                    hasAccess = true;
                    break;
                }
            }

            if (!hasAccess) {
                return hasAccess;
            }
        }

        List<String> tripAirlines = ArrayConverter.convertStringToArray(mAccessRule.tripAirlines);
        List<String> tripAlliances = ArrayConverter.convertStringToArray(mAccessRule.tripAlliances);

        // Airline and alliance lists are checked together: the trip's airline matching either its
        // airline list or its alliance list is enough. An invalid trip fails at once.
        if (tripAirlines.size() > 0 || tripAlliances.size() > 0) {
            if (!mCurrentTrip.validTrip()) {
                hasAccess = false;
                return hasAccess;
            }
            AirlineModel tripAirline = mCurrentTrip.getAirline();

            AllianceModel tripAlliance = null;
            // A trip with no airline makes this read throw, which is caught so that the alliance
            // stays null and only the airline list can still match.
            try {
                tripAlliance = AllianceModel.read(tripAirline.alliance);
            } catch (NullPointerException e) {
            }

            hasAccess = false;

            if (tripAirline != null) {
                for (String airline : tripAirlines) {
                    if (airline.equalsIgnoreCase(tripAirline.objectId)) {
                        hasAccess = true;
                        break;
                    }
                }
            }

            if (tripAlliance != null) {
                for (String alliance : tripAlliances) {
                    if (alliance.equalsIgnoreCase(tripAlliance.objectId)) {
                        hasAccess = true;
                        break;
                    }
                }
            }

            if (!hasAccess) {
                return hasAccess;
            }
        }

        // Each route is a list of IATA codes. A route passes when it contains the current airport
        // and also the previous or the next airport. For example, route [JFK, LHR] with current
        // LHR and previous JFK passes.
        ArrayList<ArrayList<String>> flightRoutes = ArrayConverter.convertStringToFlightRoutes(mAccessRule.flightRoutes);

        if (flightRoutes != null && flightRoutes.size() > 0) {
            if (!mCurrentTrip.validTrip()) {
                hasAccess = false;
                return hasAccess;
            }

            hasAccess = false;
            String IATA;
            String previousIATA;
            String nextIATA;
            // The route check needs all three airports; if any of them is missing, the
            // NullPointerException is caught and access is refused.
            try {
                IATA = mCurrentTrip.currentAirportIATA().toUpperCase();
                previousIATA = mCurrentTrip.previousAirportIATA().toUpperCase();
                nextIATA = mCurrentTrip.nextAirportIATA().toUpperCase();
            } catch (NullPointerException e) {
                return hasAccess;
            }

            hasAccess = false;
            for (ArrayList<String> route : flightRoutes) {
                if (!route.contains(IATA)) {
                    continue;
                }
                if (route.contains(previousIATA) || route.contains(nextIATA)) {
                    hasAccess = true;
                    break;
                }
            }

            if (!hasAccess) {
                return hasAccess;
            }
        }

        List<String> tripClasss = ArrayConverter.convertStringToArray(mAccessRule.tripClass);
        if (tripClasss.size() > 0) {
            List<LBCurrentTripClass> ruleClasses = new ArrayList<LBCurrentTripClass>();
            for (String tripClass : tripClasss) {
                ruleClasses.add(mCurrentTrip.classOfServiceForString(tripClass));
            }

            if (ruleClasses.size() > 0) {

                // The class for the whole trip is stored under the key "default"; other keys are
                // looked up by trip region further down. With no map, or no "default" entry, the
                // class stays invalid.
                HashMap<String, LBCurrentTripClass> tripClasses = mCurrentTrip.classesOfServiceForCurrentTrip();
                AirportModel airport = mCurrentTrip.getCurrentAirport();

                LBCurrentTripClass primaryClass = LBCurrentTripClass.kLBCurrentTripClassInvalid;
                if (tripClasses != null) {
                    if (tripClasses.containsKey("default")) {
                        primaryClass = tripClasses.get("default");
                    }
                }

                // Only when compare reports true for business against the default class is the
                // class for the trip's region considered. A null airport or class map lands in the
                // catch and refuses access.
                if (LBCurrentTripClass.compare(LBCurrentTripClass.kLBCurrentTripClassBusiness, primaryClass)) {
                    hasAccess = false;
                    try {
                        List<String> airportRegions = ArrayConverter.convertStringToArray(airport.regions);
                        String region = mCurrentTrip.getTripRegion();
                        String tripRegion = mAccessRule.tripRegion;

                        // The region's class is looked up when the rule's tripRegion is null,
                        // empty, "-- NONE --" or "default", or differs from the trip's region
                        // ignoring case. It replaces the default class only when compare favours
                        // it.
                        if (tripRegion == null || tripRegion.equals("") || tripRegion.equals("-- NONE --") ||
                                tripRegion.equals("default") || !tripRegion.equalsIgnoreCase(region)) {
                            LBCurrentTripClass classValue = tripClasses.get(region);

                            if (LBCurrentTripClass.compare(classValue, primaryClass)) {
                                primaryClass = classValue;
                            }
                        }


                    } catch (NullPointerException e) {
                        return hasAccess;
                    }
                }

                boolean correctClassOfService = false;
                for (LBCurrentTripClass classValue : ruleClasses) {
                    // Rule classes are compared with the chosen class using ==, so the rule must
                    // list exactly that class value.
                    if (classValue == primaryClass) {
                        correctClassOfService = true;
                        break;
                    }
                }

                if (!correctClassOfService) {
                    hasAccess = false;
                    return hasAccess;
                }
            }
        }

        // Any non-null tripRegion is compared with the trip's region ignoring case, and a match
        // ends the check with false. A null region from the trip would throw here, because nothing
        // catches it.
        if (mAccessRule.tripRegion != null) {
            hasAccess = true;
            String region = mCurrentTrip.getTripRegion().toUpperCase();
            if (region.equals(mAccessRule.tripRegion.toUpperCase())) {
                hasAccess = false;
            }
            //If this is false, access cannot be granted.
            if (!hasAccess) {
                return hasAccess;
            }
        }

        // Logged only for rules that have passed every criterion above.
        Logcat.e(mAccessRule.objectId + " objectId");

        hasAccess = true;


        return hasAccess;
    }

    /**
     * The name comes from the first source the rule has, in this order: access items, alliance
     * tiers, trip classes, then entry cost. An hour limit and a segment note are then appended.
     */
    public String vanityNameString(){
        String vanityName = "";
        List<String> accessItemsIds = ArrayConverter.convertStringToArray(mAccessRule.accessItems);
        if(accessItemsIds.size() > 0){
            List<AccessItemModel> accessItems = new ArrayList<AccessItemModel>();
            for(String accessItemId: accessItemsIds){
                accessItems.add(AccessItemModel.read(accessItemId));
            }

            AccessItemModel item = null;
            for(AccessItemModel accessItem : accessItems){
                try {
                    if (accessItem.selected) {
                        item = accessItem;
                        break;
                    }
                }catch(NullPointerException e){
                }
            }

            // For example, a selected membership item named "Club" gives "Club Membership". A
            // credit-card item named "Gold Card" keeps its name, because "card" already appears in
            // it ignoring case.
            String itemString = "";
            if(item != null && item.name != null){
                itemString += item.name;
            }

            if(item != null && item.type.equals("membership")){
                itemString += " Membership";
            }

            if(item != null && item.type.equals("credit-card")){
                if (!itemString.toLowerCase().contains("card")) {
                    itemString += " Card";
                }
            }

            vanityName += itemString;

        }
        else if(ArrayConverter.convertStringToArray(mAccessRule.allianceTiers).size() > 0){
            List<String> allianceTierIds = ArrayConverter.convertStringToArray(mAccessRule.allianceTiers);
            // Only the first listed tier is used, prefixed by the name of its alliance.
            AllianceTierModel tier = AllianceTierModel.read(allianceTierIds.get(0));
            AllianceModel alliance = AllianceModel.read(tier.alliance);
            vanityName += alliance.name + " " + tier.name;
        }
        else if(ArrayConverter.convertStringToArray(mAccessRule.tripClass).size() > 0){
            vanityName += " Boarding Pass";
        }
        else {
            try {
                Integer.valueOf(mAccessRule.entryCost);
                vanityName += " One Time Access";
            }catch(NumberFormatException e){
                vanityName += " Error";
            }
        }

        try {
            // For example, "3" adds " (3 hour limit)". A value that is not a number is ignored
            // through the caught exception, and zero or less adds nothing.
            if (mAccessRule.entryTimeAllowed != null && Integer.valueOf(mAccessRule.entryTimeAllowed) > 0) {
                vanityName += " (" + mAccessRule.entryTimeAllowed + " hour limit)";
            }
        }catch(NumberFormatException e){

        }

        // The segment note is added only when isQuestionable holds, so a rule that fits the
        // current airport gets no note.
        if (mCurrentTrip != null && mCurrentTrip.currentAirportIATA() != null) {
            if(isQuestionable()){
                LBCurrentTripAirportSegment ruleSegment = mCurrentTrip.segmentForString(mAccessRule.flightSegment);
                if (ruleSegment == LBCurrentTripAirportSegment.kLBCurrentTripAirportSegmentDeparting) {
                    vanityName += " (Departing Only)";
                }

                if (ruleSegment == LBCurrentTripAirportSegment.kLBCurrentTripAirportSegmentArriving) {
                    vanityName += " (Arriving Only)";
                }
            }
        }

        return vanityName;
    }

    /**
     * A positive cost gets the rule's currency code and a space, or "$" when there is no code. For
     * example, 30 with "EUR" gives "EUR 30" and with no code gives "$30". Zero gives "FREE" and a
     * negative cost gives "ERROR".
     */
    public String vanityCostStringWithoutQuestion(){
        int entryCost = mAccessRule.entryCost;
        String entryCurrency = mAccessRule.currencyCode;
        String currencyString = "$";
        if(entryCurrency != null && !entryCurrency.equals("")){
            currencyString = entryCurrency + " ";
        }

        if(entryCost == 0){
            return "FREE";
        }
        else if(entryCost > 0){
            return currencyString + entryCost;
        }
        else {
            return "ERROR";
        }
    }

    /**
     * Builds the cost text by the same rules: currency code or "$", then "FREE" for zero and
     * "ERROR" for a negative cost.
     */
    public String vanityCostString(){
        int entryCost = mAccessRule.entryCost;
        String entryCurrency = mAccessRule.currencyCode;
        String currencyString = "$";
        if(entryCurrency != null && !entryCurrency.equals("")){
            currencyString = entryCurrency + " ";
        }

        if(entryCost == 0){
            return "FREE";
        }
        else if(entryCost > 0){
            return currencyString + entryCost;
        }
        else {
            return "ERROR";
        }
    }

    /**
     * Lists the included guest options joined by " OR ", then any paid extra guests.
     */
    public String vanityGuestsString(){
        String guestsString = "";
        List<GuestsIncluded> guestsIncluded = mAccessRule.getGuestsIncluded();

        int numberOfOptions = guestsIncluded.size();

        // A single option whose text comes out empty, such as all counts zero or blank, is treated
        // as no options, so the sentence reads "No guests included." rather than "You may also
        // bring ."
        if(numberOfOptions == 1 && vanityStringForGuestDict(guestsIncluded.get(0)).length() == 0){
            numberOfOptions = 0;
        }

        if(numberOfOptions > 0){
            guestsString += "You may also bring ";
            for(int i = 0; i < guestsIncluded.size(); i++){
                if(i != 0){
                    guestsString += " OR ";
                }
                guestsString += vanityStringForGuestDict(guestsIncluded.get(i));
            }
            guestsString += ". ";
        }
        else{
            guestsString += "No guests included. ";
        }

        if(mAccessRule.guestCost > 0){
            String currencyCode = mAccessRule.currencyCode;
            String currencyCodeString = "$";
            if(currencyCode != null && !currencyCode.equals("")){
                currencyCodeString = currencyCode + " ";
            }

            // For example, guestCost 25 with no currency and guestLimit "3" adds "Additional
            // guests are $25 for up to 3 guests. ". A missing or non-numeric limit is caught,
            // leaves the limit at 0 and ends the sentence at ". ".
            guestsString += "Additional guests are " + currencyCodeString + mAccessRule.guestCost;

            int guestLimit = 0;
            try {
                guestLimit = Integer.valueOf(mAccessRule.guestLimit);
            }catch(NumberFormatException e){

            }
            catch(NullPointerException b){

            }

            if(guestLimit > 0){
                guestsString += " for up to " + mAccessRule.guestLimit + " guests. ";
            }
            else{
                guestsString += ". ";
            }
        }
        return guestsString;
    }

    /**
     * Joins the guest, spouse and child counts with " and ", leaving out any that are absent. For
     * example, g "2", s "1" and c null give "2 guests and 1 spouse". All absent gives an empty
     * string.
     */
    public String vanityStringForGuestDict(GuestsIncluded guestDict){
        String guestString = stringForGuestCount(guestDict.g, "g");
        String spouseString = stringForGuestCount(guestDict.s, "s");
        String childString = stringForGuestCount(guestDict.c, "c");

        List<String> vanityStringArray = new ArrayList<String>();

        if(guestString != null){
            vanityStringArray.add(guestString);
        }

        if(spouseString != null){
            vanityStringArray.add(spouseString);
        }

        if(childString != null){
            vanityStringArray.add(childString);
        }

        String vanityString = "";
        for (int i = 0; i < vanityStringArray.size(); i++) {
            if(i != 0){
                vanityString += " and ";
            }
            vanityString += vanityStringArray.get(i);
        }

        return vanityString;
    }

    /**
     * Returns null for a null, blank or "0" count so that callers can leave it out. "u" means
     * unlimited and is always plural. Any other value is parsed as an integer, and only values
     * above 1 are plural, so "1" gives "1 guest".
     */
    public String stringForGuestCount(String guestCountString, String type){
        String guestString = null;

        if(guestCountString == null ||
                guestCountString.replace(" ", "").length() == 0 ||
                guestCountString.equals("0")){
            return guestString;
        }

        boolean plural = false;
        guestString = "";

        if(guestCountString.equals("u")){
            plural = true;
            guestString += "unlimited ";
        }
        else {
            guestString += Integer.valueOf(guestCountString) + " ";
            if (Integer.valueOf(guestCountString) > 1) {
                plural = true;
            }
        }

        // The type letters "g", "s" and "c" select the noun. Any other letter leaves just the
        // count, such as "2 ".
        if(type.equals("g")){
            if(plural){
                guestString += "guests";
            }
            else{
                guestString += "guest";
            }
        }
        else if(type.equals("s")){
            if(plural){
                guestString += "spouses";
            }
            else{
                guestString += "spouse";
            }
        }
        else if(type.equals("c")){
            if(plural){
                guestString += "children";
            }
            else{
                guestString += "child";
            }
        }

        return guestString;
    }

    /**
     * An explicit accessAction on the rule always wins. Otherwise the type of the first access
     * item decides, then alliance tiers, then trip classes, then the entry cost. "Error" remains
     * when the first item or its type is null.
     */
    public String vanityActionString(){
        String accessAction = "Error";
        List<AccessItemModel> accessItems = mAccessRule.getAccessItems();

        if(mAccessRule.accessAction != null){
            accessAction = mAccessRule.accessAction;
        }
        else if(accessItems.size() > 0){
            AccessItemModel item = accessItems.get(0);
            if(item != null && item.type != null){
                if(item.type.equals("membership")){
                    accessAction = "Present proof of membership.";
                }
                else if(item.type.equals("credit-card")){
                    accessAction = "Present credit card.";
                }
                else if(item.type.equals("elite-status")){
                    accessAction = "Present proof of elite status.";
                }
                else if(item.type.equals("priority-pass-paid") ||
                        item.type.equals("priority-pass-free")){
                    accessAction = "Present Priority Pass card.";
                }
                else if(item.type.equals("priority-pass-free-limited")){
                    accessAction = "Present Priority Pass card (10 entries free).";
                }
                else if(item.type.equals("priority-pass-free-limited")){
                    accessAction = "Present Priority Pass card (10 entries free).";
                }
                else if(item.type.equals("military-us")){
                    accessAction = "Present US military identification.";
                }
                else{
                    accessAction = "Present appropraite identification.";
                }
            }
        }
        else if(mAccessRule.getAllianceTiers().size() > 0){
            accessAction = "Present proof of alliance.";
        }
        else if(mAccessRule.getTripClass().size() > 0){
            accessAction = "Present boarding pass at front desk.";
        }
        else {
            try {
                // A cost of zero or less means free entry, so only check-in is asked for; a
                // positive cost means paying at the desk.
                if (Integer.valueOf(mAccessRule.entryCost) <= 0) {
                    accessAction = "Check-in at front desk (if required).";
                } else {
                    accessAction = "Pay for entry at front desk.";
                }
            } catch (NumberFormatException e) {

            }
        }

        return accessAction;
    }
}
