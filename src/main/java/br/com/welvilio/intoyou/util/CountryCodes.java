/*
 * Holds region-named lists of two-letter country codes and snaps a raw distance down to one of
 * five fixed steps. The country arrays are private static lists of ISO 3166-1 alpha-2 codes in
 * which only membership is recorded. Distance rounding is driven entirely by the public
 * distanceSteps array, which holds the steps 20, 25, 30, 40 and 50 in ascending order.
 */
package br.com.welvilio.intoyou.util;

public class CountryCodes {

    /**
     * 62 codes grouped under the western name.
     */
    private static String[] westernCountries = new String[]{
            "BL",
            "MD",
            "SC",
            "RE",
            "BI",
            "GG",
            "GW",
            "AI",
            "SX",
            "KM",
            "MP",
            "FM",
            "US",
            "GB",
            "BG",
            "LI",
            "FO",
            "KY",
            "LV",
            "SM",
            "AD",
            "PL",
            "ME",
            "CY",
            "ES",
            "PT",
            "CZ",
            "RO",
            "MT",
            "BY",
            "SE",
            "FI",
            "IE",
            "HR",
            "MV",
            "AM",
            "DK",
            "RU",
            "RS",
            "SI",
            "LU",
            "SK",
            "GR",
            "UA",
            "LT",
            "EE",
            "BA",
            "AT",
            "IS",
            "CH",
            "HU",
            "AU",
            "CA",
            "NZ",
            "BE",
            "DE",
            "FR",
            "AL",
            "NL",
            "MK",
            "IT",
            "NO"
    };
    /**
     * 61 codes grouped under the African name.
     */
    private static String[] africanCountries = new String[]{
            "MW",
            "DJ",
            "BT",
            "BN",
            "TD",
            "MR",
            "ML",
            "SZ",
            "RW",
            "CF",
            "GM",
            "SB",
            "BM",
            "TL",
            "SL",
            "BZ",
            "TO",
            "BS",
            "CV",
            "SR",
            "NE",
            "TG",
            "GY",
            "MG",
            "GF",
            "GN",
            "SO",
            "LS",
            "CM",
            "AO",
            "GD",
            "ZM",
            "CG",
            "BW",
            "HT",
            "GA",
            "UG",
            "SS",
            "ET",
            "JM",
            "MZ",
            "GH",
            "ZW",
            "SD",
            "AW",
            "BB",
            "CD",
            "NA",
            "ZA",
            "CI",
            "NG",
            "BF",
            "AG",
            "SN",
            "YE",
            "KE",
            "TT",
            "VI",
            "TZ",
            "MQ",
            "BJ"
    };
    /**
     * 29 codes grouped under the Latin American name.
     */
    private static String[] latinAmericanCountries = new String[]{
            "CW",
            "VC",
            "KN",
            "PR",
            "BR",
            "VG",
            "BQ",
            "DM",
            "CU",
            "GT",
            "GQ",
            "LC",
            "GP",
            "NI",
            "SV",
            "PY",
            "BO",
            "VE",
            "CR",
            "DO",
            "MX",
            "EC",
            "CO",
            "AR",
            "HN",
            "PE",
            "PA",
            "CL",
            "UY"
    };
    /**
     * 27 codes grouped under the Middle East name.
     */
    private static String[] middleEastCountries = new String[]{
            "PG",
            "IR",
            "OM",
            "TC",
            "LY",
            "KG",
            "UZ",
            "LR",
            "BH",
            "AF",
            "SY",
            "KZ",
            "SA",
            "QA",
            "DZ",
            "JO",
            "TN",
            "IQ",
            "TR",
            "GE",
            "LB",
            "EG",
            "AE",
            "IL",
            "MA",
            "KW",
            "AZ"
    };
    /**
     * 26 codes grouped under the Pacific Asia name.
     */
    private static String[] pacificAsiaCountries = new String[]{
            "MN",
            "MU",
            "NC",
            "GU",
            "PF",
            "VU",
            "NR",
            "KI",
            "YT",
            "FJ",
            "MM",
            "HK",
            "MY",
            "TW",
            "MO",
            "CN",
            "JP",
            "KR",
            "SG",
            "NP",
            "KH",
            "LA",
            "PH",
            "ID",
            "VN",
            "TH"
    };
    /**
     * Four codes grouped under the South Asia name.
     */
    private static String[] southAsiaCountries = new String[]{
            "LK",
            "IN",
            "BD",
            "PK"
    };

    /**
     * Rounds down to the largest step not above rawDistance, with the first step as the floor. For
     * example, 37 gives 30, 49 gives 40, 50 or 500 gives 50, and 3 or any negative value gives 20.
     * d starts at the last step, which covers every value from distanceSteps[4] upward.
     */
    public static int roundToDistanceStep(int rawDistance) {
        int d = distanceSteps[4];
        if(rawDistance < distanceSteps[1]) {
            d = distanceSteps[0];
        } else if(rawDistance < distanceSteps[2]) {
            d = distanceSteps[1];
        } else if(rawDistance < distanceSteps[3]) {
            d = distanceSteps[2];
        } else if(rawDistance < distanceSteps[4]){
            d = distanceSteps[3];
        }

        return d;
    }

    /**
     * Public and mutable. roundToDistanceStep reads indices 0 to 4 and expects them in ascending
     * order, so reordering the array changes the rounding, and shortening it makes the method
     * throw ArrayIndexOutOfBoundsException.
     */
    public static int[] distanceSteps = new int[]{
            20,
            25,
            30,
            40,
            50
    };
}
