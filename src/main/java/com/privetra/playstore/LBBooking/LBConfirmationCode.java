/*
 * Models one confirmation code of a booking order: a type, either plain text or a named barcode
 * format, plus the string it encodes. initWithData turns a server map with "type" and "data" keys
 * into these fields, and the static getBarcodeFormatFromConfirmationType maps the type onto a
 * ZXing BarcodeFormat for drawing. Plain text is the default throughout: for a new object, for any
 * unknown type name, and as the null format it maps to.
 */
package com.privetra.playstore.LBBooking;

import com.google.zxing.BarcodeFormat;

import java.util.Map;

public class LBConfirmationCode {

    /**
     * One constant per supported barcode format plus plain text; each barcode constant has exactly
     * one matching name in getConfirmationTypeFromString and one BarcodeFormat case in the switch
     * below, so adding a format means changing all three places, or it falls back to plain text.
     */
    public enum LBBookingConfirmationType {
        LBBookingOrderConfirmationTypePlainText,
        LBBookingOrderConfirmationTypeBarcodeFormatAztec,
        LBBookingOrderConfirmationTypeBarcodeFormatCodabar,
        LBBookingOrderConfirmationTypeBarcodeFormatCode39,
        LBBookingOrderConfirmationTypeBarcodeFormatCode93,
        LBBookingOrderConfirmationTypeBarcodeFormatCode128,
        LBBookingOrderConfirmationTypeBarcodeFormatDataMatrix,
        LBBookingOrderConfirmationTypeBarcodeFormatEan8,
        LBBookingOrderConfirmationTypeBarcodeFormatEan13,
        LBBookingOrderConfirmationTypeBarcodeFormatITF,
        LBBookingOrderConfirmationTypeBarcodeFormatMaxiCode,
        LBBookingOrderConfirmationTypeBarcodeFormatPDF417,
        LBBookingOrderConfirmationTypeBarcodeFormatQRCode,
        LBBookingOrderConfirmationTypeBarcodeFormatRSS14,
        LBBookingOrderConfirmationTypeBarcodeFormatRSSExpanded,
        LBBookingOrderConfirmationTypeBarcodeFormatUPCA,
        LBBookingOrderConfirmationTypeBarcodeFormatUPCE
    }

    /**
     * Never null after construction or initWithData, since the parser always returns a constant.
     */
    public LBBookingConfirmationType confirmationType;
    /**
     * The payload to show as text or encode as a barcode; null until set.
     */
    public String confirmationData = null;

    // Constructor
    public LBConfirmationCode(){
        this.confirmationType = LBBookingConfirmationType.LBBookingOrderConfirmationTypePlainText;
        this.confirmationData = null;
    }

    public void initWithData(Map<String,String> data) {
        // data must hold a non-null "type", because the parser calls equals on it; a missing
        // "data" key leaves the payload null.
        this.confirmationType = getConfirmationTypeFromString(data.get("type"));
        this.confirmationData = data.get("data");
    }

    public LBBookingConfirmationType getConfirmationTypeFromString(String value) {
        // Matching is exact and case-sensitive: "QRCode" gives the QR type, while "qrcode" or
        // "text" fall through to plain text.
        if (value.equals("Aztec")){
            return LBBookingConfirmationType.LBBookingOrderConfirmationTypeBarcodeFormatAztec;
        }else if (value.equals("Codabar")){
            return LBBookingConfirmationType.LBBookingOrderConfirmationTypeBarcodeFormatCodabar;
        }else if (value.equals("Code39")){
            return LBBookingConfirmationType.LBBookingOrderConfirmationTypeBarcodeFormatCode39;
        }else if (value.equals("Code93")){
            return LBBookingConfirmationType.LBBookingOrderConfirmationTypeBarcodeFormatCode93;
        }else if (value.equals("Code128")){
            return LBBookingConfirmationType.LBBookingOrderConfirmationTypeBarcodeFormatCode128;
        }else if (value.equals("DataMatrix")){
            return LBBookingConfirmationType.LBBookingOrderConfirmationTypeBarcodeFormatDataMatrix;
        }else if (value.equals("Ean8")){
            return LBBookingConfirmationType.LBBookingOrderConfirmationTypeBarcodeFormatEan8;
        }else if (value.equals("Ean13")){
            return LBBookingConfirmationType.LBBookingOrderConfirmationTypeBarcodeFormatEan13;
        }else if (value.equals("ITF")){
            return LBBookingConfirmationType.LBBookingOrderConfirmationTypeBarcodeFormatITF;
        }else if (value.equals("MaxiCode")){
            return LBBookingConfirmationType.LBBookingOrderConfirmationTypeBarcodeFormatMaxiCode;
        }else if (value.equals("PDF417")){
            return LBBookingConfirmationType.LBBookingOrderConfirmationTypeBarcodeFormatPDF417;
        }else if (value.equals("QRCode")){
            return LBBookingConfirmationType.LBBookingOrderConfirmationTypeBarcodeFormatQRCode;
        }else if (value.equals("RSS14")){
            return LBBookingConfirmationType.LBBookingOrderConfirmationTypeBarcodeFormatRSS14;
        }else if (value.equals("RSSExpanded")){
            return LBBookingConfirmationType.LBBookingOrderConfirmationTypeBarcodeFormatRSSExpanded;
        }else if (value.equals("UPCA")){
            return LBBookingConfirmationType.LBBookingOrderConfirmationTypeBarcodeFormatUPCA;
        }else if (value.equals("UPCE")){
            return LBBookingConfirmationType.LBBookingOrderConfirmationTypeBarcodeFormatUPCE;
        }else{
            return LBBookingConfirmationType.LBBookingOrderConfirmationTypePlainText;
        }
    }

    /**
     * Returns null for plain text, which marks a code with no barcode form; value itself must be
     * non-null, because a switch on a null enum throws NullPointerException.
     */
    public static BarcodeFormat getBarcodeFormatFromConfirmationType(LBBookingConfirmationType value) {
        BarcodeFormat format = null;
        switch (value) {
            case LBBookingOrderConfirmationTypeBarcodeFormatAztec:
                format = BarcodeFormat.AZTEC;
                break;
            case LBBookingOrderConfirmationTypeBarcodeFormatCodabar:
                format = BarcodeFormat.CODABAR;
                break;
            case LBBookingOrderConfirmationTypeBarcodeFormatCode39:
                format = BarcodeFormat.CODE_39;
                break;
            case LBBookingOrderConfirmationTypeBarcodeFormatCode93:
                format = BarcodeFormat.CODE_93;
                break;
            case LBBookingOrderConfirmationTypeBarcodeFormatCode128:
                format = BarcodeFormat.CODE_128;
                break;
            case LBBookingOrderConfirmationTypeBarcodeFormatDataMatrix:
                format = BarcodeFormat.DATA_MATRIX;
                break;
            case LBBookingOrderConfirmationTypeBarcodeFormatEan8:
                format = BarcodeFormat.EAN_8;
                break;
            case LBBookingOrderConfirmationTypeBarcodeFormatEan13:
                format = BarcodeFormat.EAN_13;
                break;
            case LBBookingOrderConfirmationTypeBarcodeFormatITF:
                format = BarcodeFormat.ITF;
                break;
            case LBBookingOrderConfirmationTypeBarcodeFormatMaxiCode:
                format = BarcodeFormat.MAXICODE;
                break;
            case LBBookingOrderConfirmationTypeBarcodeFormatPDF417:
                format = BarcodeFormat.PDF_417;
                break;
            case LBBookingOrderConfirmationTypeBarcodeFormatQRCode:
                format = BarcodeFormat.QR_CODE;
                break;
            case LBBookingOrderConfirmationTypeBarcodeFormatRSS14:
                format = BarcodeFormat.RSS_14;
                break;
            case LBBookingOrderConfirmationTypeBarcodeFormatRSSExpanded:
                format = BarcodeFormat.RSS_EXPANDED;
                break;
            case LBBookingOrderConfirmationTypeBarcodeFormatUPCA:
                format = BarcodeFormat.UPC_A;
                break;
            case LBBookingOrderConfirmationTypeBarcodeFormatUPCE:
                format = BarcodeFormat.UPC_E;
                break;
            // Only plain text reaches here, since every barcode constant has its own case.
            default:
                break;
        }

        return format;
    }
}
