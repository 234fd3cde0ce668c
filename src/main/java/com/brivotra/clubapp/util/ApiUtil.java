/*
 * Central table of server endpoints plus one HTTP client factory for the app. Most URLs are
 * BASEURL plus a script path and fixed query parameters. Some also embed REG_ID, and those ending
 * in "=" expect the caller to append an id. All fields are static and non-final, and each is built
 * once, top to bottom, when the class loads, so reassigning REG_ID or BASEURL later does not
 * change strings already built.
 */
package com.brivotra.clubapp.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ApiUtil {
    /**
     * A plain suffix beginning with "@"; nothing in this class builds a URL from it.
     */
    public static String CLUB_DOMAIN = "@club.example";
    /**
     * Parsed once at class load. It is baked into every URL with a regId parameter, e.g.
     * BASE_MEMBERS_NO_AUTH ends in "requestType=2&regId=1002".
     */
    public static int REG_ID = Integer.parseInt("1002");

    /**
     * Must stay declared above every field that concatenates it: static initializers run in
     * textual order, and an initializer that names a later static field by its simple name does
     * not compile.
     */
    private static String BASEURL = "https://backend.example/api/";

    /**
     * Builds a new client on every call, with 15-second connect and read timeouts and a 45-second
     * write timeout. Nothing here caches it, so each returned client has its own connection pool.
     */
    public static OkHttpClient okhttp() {
        return new OkHttpClient().newBuilder()
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(45L, TimeUnit.SECONDS)
                .build();
    }

    public static String BASE_LOGIN = BASEURL + "login-otp.php";
    public static String BASE_MEMBERS =  BASEURL + "members/controller.php?requestType=4";
    /**
     * The NO_AUTH variants carry regId in the query and target a separate script from their
     * counterparts, such as get.php rather than controller.php, or rcceMobileGet.php rather than
     * rcceMobile.php.
     */
    public static String BASE_MEMBERS_NO_AUTH =  BASEURL + "members/get.php?requestType=2&regId=" + REG_ID;
    public static String BASE_MEMBERS2 =  BASEURL + "members/controller.php?requestType=9";
    public static String BASE_MEMBERS2_NO_AUTH =  BASEURL + "members/get.php?requestType=5&regId=" + REG_ID;
    public static String BASE_BIRTHDAYS =  BASEURL + "calendar/controller.php?type=5";
    public static String BASE_BIRTHDAYS_NEW =  BASEURL + "calendar/controller.php";
    public static String BASE_OCCUPATION =  BASEURL + "business/controller.php?RequestType=3";
    /**
     * Ends in "Category=", so the caller appends the value. BASE_ALBUM, BASE_USER_FAMILY,
     * BASE_GET_BIZ, both RSVP lists, BASE_PAST_OFFICE_BEARERS and BASE_GET_GST_MEMBERS follow the
     * same pattern.
     */
    public static String BASE_BUSINESS_MEMBER_LIST =  BASEURL + "business/controller.php?RequestType=4&Category=";
    public static String BASE_DIRECTORS =  BASEURL + "directors/controller.php?requestType=3";
    public static String BASE_TRUST_BOARD =  BASEURL + "trustBoard/controller.php?requestType=3";
    public static String BASE_GALLERY =  BASEURL + "gallery/controller.php?Type=1";
    /**
     * For example, BASE_ALBUM + "7" gives "...gallery/controller.php?Type=3&GalleryId=7".
     */
    public static String BASE_ALBUM =  BASEURL + "gallery/controller.php?Type=3&GalleryId=";
    public static String BASE_ATTENDANCE =  BASEURL + "attendance/controller.php?Type=4";
    public static String BASE_ATTENDANCE_YEAR =  BASEURL + "attendance/controller.php?Type=7";
    public static String BASE_USER_PROFILE =  BASEURL + "members/controller.php?requestType=6";
    public static String BASE_USER_FAMILY =  BASEURL + "members/controller.php?requestType=2&familyId=";
    public static String BASE_SEND_QR =  BASEURL + "wallet/attendance.php";
    public static String BASE_SUBMIT_ATTENDANCE =  BASEURL + "attendance/controller.php";

    public static String BASE_NEWSLETTER =  BASEURL + "newsletter/controller.php?requestType=1";

    public static String BASE_NOTIFICATION =  BASEURL + "notifications/controller.php?requestType=2";
    /**
     * Holds the same string as BASE_EDIT_MEMBER, so both names reach one script.
     */
    public static String BASE_EDIT_RESIDENCE =  BASEURL + "members/controller.php";

    public static String BASE_ADD_SPOUSE =  BASEURL + "spouse/controller.php";
    public static String BASE_EDIT_MEMBER =  BASEURL + "members/controller.php";
    public static String BASE_ADD_CHILD =  BASEURL + "kid/controller.php";
    public static String BASE_ROTARIAN =  BASEURL + "rotarian/controller.php?RequestType=1";

    public static String BASE_COVER_PHOTO =  BASEURL + "members/image.php?RequestType=3";

    public static String BASE_UPCOMING_EVENTS =  BASEURL + "wallet/rcceMobile.php?Typee=4";
    public static String BASE_UPCOMING_EVENTS_NO_AUTH =  BASEURL + "wallet/rcceMobileGet.php?Typee=1&regId=" + REG_ID;
    public static String BASE_PAST_EVENTS =  BASEURL + "wallet/rcceMobile.php?Typee=5";
    public static String BASE_PAST_EVENTS_NO_AUTH =  BASEURL + "wallet/rcceMobileGet.php?Typee=2&regId=" + REG_ID;

    public static String BASE_IMAGES =  BASEURL + "members/image.php";

    public static String BASE_UPDATE_DEVICE =  BASEURL + "device/controller.php";

    public static String BASE_GET_RSVP_LIST =  BASEURL + "wallet/rsvp.php?RequestType=6&eventId=";
    public static String BASE_GET_RSVP_LIST_NORMAL =  BASEURL + "rsvp/controller.php?requestType=6&eventId=";
    public static String BASE_SUBMIT_RSVP =  BASEURL + "wallet/rsvp.php";
    public static String BASE_SUBMIT_RSVP_NORMAL =  BASEURL + "rsvp/controller.php";

    public static String BASE_GET_BIZ =  BASEURL + "business/controller.php?RequestType=2&FamilyId=";
    /**
     * regId is already filled in, so only the family id is appended, e.g.
     * "...RequestType=1&regId=1002&FamilyId=" plus the id.
     */
    public static String BASE_GET_BIZ_NO_AUTH =  BASEURL + "business/get.php?RequestType=1&regId=" + REG_ID + "&FamilyId=";
    public static String BASE_GET_BIZ_CAT =  BASEURL + "business/controller.php?RequestType=5";
    public static String BASE_ADD_BIZ =  BASEURL + "business/controller.php";

    public static String BASE_PROJECT =  BASEURL + "projects/controller.php";
    public static String BASE_PROJECT_NO_AUTH =  BASEURL + "projects/get.php?regId=" + REG_ID;
    public static String BASE_GET_EVENTS =  BASEURL + "events/controller.php";
    public static String BASE_GET_ADS =  BASEURL + "clubadv/get.php?regId=" + REG_ID;
    public static String BASE_GET_ABOUT_US =  BASEURL + "about.php?regId=" + REG_ID;
    public static String BASE_GET_POLLS =  BASEURL + "polling/controller.php";
    public static String BASE_GET_ANSWERS =  BASEURL + "answers/controller.php";
    public static String BASE_GET_QUESTIONS =  BASEURL + "questions/controller.php";

    public static String BASE_GET_PAST_OFFICE_BEARERS_TERM =  BASEURL + "term/controller.php";
    public static String BASE_PAST_OFFICE_BEARERS =  BASEURL + "pastdirector/controller.php?termId=";
    public static String BASE_SENATORS =  BASEURL + "senators/memberController.php?requestType=4";

    public static String BASE_ACTIVITY_FEED =  BASEURL + "activityFeed/controller.php";
    /**
     * A separate media host that is not derived from BASEURL, so changing BASEURL leaves it
     * untouched.
     */
    public static String spaces_full_url =  "https://media.example/";

    public static String BASE_GET_MODULES =  BASEURL + "modules/controller.php";
    public static String BASE_GET_WALLET =  BASEURL + "transaction/controller.php";
    public static String BASE_GET_PROMOTIONS =  BASEURL + "promotions/controller.php?type=1";
    public static String BASE_GET_WELCOME =  BASEURL + "welcome/controller.php";
    public static String BASE_GET_DEALS =  BASEURL + "deals/controller.php?type=1";

    public static String BASE_GET_VIDEOS =  BASEURL + "interClubEvents/controller.php";
    public static String BASE_GET_GOOGLE_PHOTOS =  BASEURL + "magazine/controller.php?type=4";

    /**
     * Seconds since the epoch, read once when the class loads. Integer division drops the
     * milliseconds, e.g. 1234567891999 ms becomes 1234567891.
     */
    static Long tsLong = System.currentTimeMillis() / 1000;
    static String ts = tsLong.toString();

    /**
     * Not built from BASEURL, and it uses plain http. The ts query string is fixed for the life of
     * the process, e.g. "...club_additional_data/1002.json?1234567891".
     */
    public static String BASE_ADDITIONAL_DETAILS =  "http://backend.example/club_additional_data/" +  REG_ID + ".json?" + ts;

    public static String BASE_OTHER_MEMBERS =  BASEURL + "senators/memberController.php?requestType=10";

    public static String BASE_DEFAULTERS_MEMBERS =  BASEURL + "defaulters/controller.php?RequestType=1";

    public static String BASE_GET_COMPANY_MEMBERS =  BASEURL + "mkma/controller.php?type=1";
    public static String BASE_GET_GST_MEMBERS =  BASEURL + "mkma/controller.php?type=3&gstNo=";

    public static String BASE_GET_MEMBERS_BY_GROUP =  BASEURL + "members/group.php?type=1";
    public static String BASE_GET_MEMBERS_BY_GROUP_VALUE =  BASEURL + "members/group.php?type=3";

    /**
     * Fetched by AppUpdate.getAppUpdate with a bearer token.
     */
    public static String BASE_GET_APP_UPDATE =  BASEURL + "version/controller.php?regId=" + REG_ID;

}
