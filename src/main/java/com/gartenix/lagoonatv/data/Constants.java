/*
 * Holds fixed values shared across the app: service request settings, content load sizes, banner
 * sizing and timing, and plain int codes for platforms, open styles, cell types, open actions and
 * purchase results.
 */
package com.gartenix.lagoonatv.data;

//-----------------------------------------------------------------------------------------------------------------
// Constants
//-----------------------------------------------------------------------------------------------------------------
public class Constants {
    /**
     * Base address and identifier for service requests; the identifier is kept as a string
     * constant beside the base address.
     */
    public static final String ServiceBaseString = "http://service.sg.streamhub.example/1.0/service/";
    public static final String ServiceID = "";
    /**
     * Timeout in milliseconds, and the number of attempts for a service request.
     */
    public static final int ServiceRequestTimeout = 10000;                      //10 seconds
    public static final int ServiceRetryCount = 3;
    public static final float BannerSizeRatio = 2.22222f;
    /**
     * Item counts for the first content load and for each further load.
     */
    public static final int StartupContentLoadSize = 100;
    public static final int IncreaseContentLoadSize = 50;
    public static final int MaximumDescriptionStringLength = 39;

    /**
     * Platform codes are plain ints rather than an enum, so nothing stops an unlisted int from
     * being passed where one is expected.
     */
    public static final int OperatingSystem_Android = 0;
    public static final int OperatingSystem_iOS = 1;

    public static final int OpenStyle_WebURL = 0;
    public static final int OpenStyle_SubList = 1;

    /**
     * Cell type codes; 0 marks a type that is not set.
     */
    public static final int CellType_Undefined = 0;
    public static final int CellType_SingleCell = 1;
    public static final int CellType_MultiCell = 2;

    public static final int BannerTimer = 5000;     //5 seconds

    //open action values
    public static final int Open_Disabled = 0;
    /**
     * Open action codes are not consecutive (0, 1, 12, 13, 21, 22), so code that checks them must
     * compare exact values, not ranges.
     */
    public static final int Open_WebBrowserForURL = 1;
    public static final int Open_WithVideoPlayer = 12;
    public static final int Open_WithYoutubePlayer = 13;
    public static final int Open_WithVsoonPlayerVideoOnDemand = 21;
    public static final int Open_WithVsoonPlayerLiveTelevision = 22;



    //in-app purchase result code
    public static final int RESULT_SERVICEISPURCHSAED = 21;
    /**
     * Purchase status codes: 21 purchased, 20 unknown, 11 not purchased; RESULT_ERROR_CUSTOMIZED
     * is the only negative code.
     */
    public static final int RESULT_SERVICESTATUSUNKNOWN = 20;
    public static final int RESULT_SERVICEISNOTPURCHASED = 11;

    public static final int RESULT_ERROR_CUSTOMIZED = -6;



}
//-----------------------------------------------------------------------------------------------------------------
// End of Constants
//-----------------------------------------------------------------------------------------------------------------
