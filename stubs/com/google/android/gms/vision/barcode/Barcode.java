/*
 * Stand-in for Google Play services' vision Barcode (com.google.android.gms.vision.barcode): one
 * decoded code, its text, and the typed content that ZXing's own parse of that text finds.
 */
package com.google.android.gms.vision.barcode;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

public class Barcode {
    public static final int DATA_MATRIX = 16;
    public static final int QR_CODE = 256;

    public static final int CONTACT_INFO = 1;
    public static final int EMAIL = 2;
    public static final int ISBN = 3;
    public static final int PHONE = 4;
    public static final int PRODUCT = 5;
    public static final int SMS = 6;
    public static final int TEXT = 7;
    public static final int URL = 8;
    public static final int WIFI = 9;
    public static final int GEO = 10;
    public static final int CALENDAR_EVENT = 11;
    public static final int DRIVER_LICENSE = 12;

    /**
     * The Play services Barcode also has format, cornerPoints and a bounding box; this stub keeps
     * only the value fields below.
     */
    public String rawValue;
    public String displayValue;
    public int valueFormat;
    public ContactInfo contactInfo;
    public Email email;
    public Phone phone;
    public Sms sms;
    public UrlBookmark url;
    public WiFi wifi;
    public GeoPoint geoPoint;
    public CalendarEvent calendarEvent;
    /** ZXing reads no driver licences from QR or Data Matrix codes, so this stays null. */
    public DriverLicense driverLicense;

    /**
     * Only the typed field that matches ZXing's parse is filled, and each nested class keeps a
     * single field (GeoPoint two), where the Play services classes carry more, such as a Wi-Fi
     * password or an SMS phone number.
     */
    Barcode(com.google.zxing.Result result) {
        ParsedResult parsed = ResultParser.parseResult(result);
        rawValue = result.getText();
        displayValue = parsed.getDisplayResult();
        switch (parsed.getType()) {
            case ADDRESSBOOK:
                valueFormat = CONTACT_INFO;
                contactInfo = new ContactInfo();
                contactInfo.title = ((AddressBookParsedResult) parsed).getTitle();
                break;
            case EMAIL_ADDRESS:
                valueFormat = EMAIL;
                email = new Email();
                // Several recipients are joined with commas into one address here; the Play
                // services Email holds a single address.
                email.address = String.join(",", ((EmailAddressParsedResult) parsed).getTos());
                break;
            case ISBN:
                valueFormat = ISBN;
                break;
            case TEL:
                valueFormat = PHONE;
                phone = new Phone();
                phone.number = ((TelParsedResult) parsed).getNumber();
                break;
            case PRODUCT:
                valueFormat = PRODUCT;
                break;
            case SMS:
                valueFormat = SMS;
                sms = new Sms();
                sms.message = ((SMSParsedResult) parsed).getBody();
                break;
            case URI:
                valueFormat = URL;
                url = new UrlBookmark();
                url.url = ((URIParsedResult) parsed).getURI();
                break;
            case WIFI:
                valueFormat = WIFI;
                wifi = new WiFi();
                wifi.ssid = ((WifiParsedResult) parsed).getSsid();
                break;
            case GEO:
                valueFormat = GEO;
                geoPoint = new GeoPoint();
                geoPoint.lat = ((GeoParsedResult) parsed).getLatitude();
                geoPoint.lng = ((GeoParsedResult) parsed).getLongitude();
                break;
            case CALENDAR:
                valueFormat = CALENDAR_EVENT;
                calendarEvent = new CalendarEvent();
                calendarEvent.description = ((CalendarParsedResult) parsed).getDescription();
                break;
            default:
                valueFormat = TEXT;
        }
    }

    public static class ContactInfo {
        public String title;
    }

    public static class Email {
        public String address;
    }

    public static class Phone {
        public String number;
    }

    public static class Sms {
        public String message;
    }

    public static class UrlBookmark {
        public String url;
    }

    public static class WiFi {
        public String ssid;
    }

    public static class GeoPoint {
        public double lat;
        public double lng;
    }

    public static class CalendarEvent {
        public String description;
    }

    public static class DriverLicense {
        public String licenseNumber;
    }
}
