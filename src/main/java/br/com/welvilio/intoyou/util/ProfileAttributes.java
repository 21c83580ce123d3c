/*
 * Maps stored profile codes to display text and resources. Numeric codes for gender, body type,
 * skin, hair and eyes become localised strings, and semicolon-separated code lists become
 * comma-joined names. Heights convert between picker positions, centimetre values and labels. The
 * age of a last-online timestamp selects a coloured drawable or a status string. The height tables
 * are parallel arrays where a label and its value share an index, and every time-based method
 * measures age against ServerClock.now and the shared onlineDays field.
 */
package br.com.welvilio.intoyou.util;

import android.text.format.DateUtils;

import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;

public class ProfileAttributes {

    /**
     * Base window of six days shared by the three online checks. The wider tiers are multiples of
     * it: 7x gives 42 days and 60x gives 360 days.
     */
    private static int onlineDays = 6;

    /**
     * Sixty-one labels from 150 to 210 cm, index-aligned with HEIGHT_VALUES_CM so one picker
     * position selects both.
     */
    public static final String[] HEIGHT_LABELS_CM = new String[] { "150 cm", "151 cm", "152 cm", "153 cm", "154 cm", "155 cm", "156 cm", "157 cm", "158 cm", "159 cm",
            "160 cm", "161 cm", "162 cm", "163 cm", "164 cm", "165 cm", "166 cm", "167 cm", "168 cm", "169 cm",
            "170 cm", "171 cm", "172 cm", "173 cm", "174 cm", "175 cm", "176 cm", "177 cm", "178 cm", "179 cm",
            "180 cm", "181 cm", "182 cm", "183 cm", "184 cm", "185 cm", "186 cm", "187 cm", "188 cm", "189 cm",
            "190 cm", "191 cm", "192 cm", "193 cm", "194 cm", "195 cm", "196 cm", "197 cm", "198 cm", "199 cm",
            "200 cm", "201 cm", "202 cm", "203 cm", "204 cm", "205 cm", "206 cm", "207 cm", "208 cm", "209 cm",
            "210 cm" };

    public static final int[] HEIGHT_VALUES_CM = new int[] { 150, 151, 152, 153, 154, 155, 156, 157, 158, 159,
            160, 161, 162, 163, 164, 165, 166, 167, 168, 169,
            170, 171, 172, 173, 174, 175, 176, 177, 178, 179,
            180, 181, 182, 183, 184, 185, 186, 187, 188, 189,
            190, 191, 192, 193, 194, 195, 196, 197, 198, 199,
            200, 201, 202, 203, 204, 205, 206, 207, 208, 209,
            210 };

    /**
     * Twenty-six feet-and-inches labels. Each pairs by index with a centimetre value in
     * HEIGHT_VALUES_INCHES, not with an inch count.
     */
    public static final String[] HEIGHT_LABELS_INCHES = new String[] { "4'11\"", "5'0\"", "5'1\"", "5'2\"", "5'3\"", "5'4\"", "5'5\"", "5'6\"", "5'7\"", "5'8\"", "5'9\"",
            "5'10\"", "5'11\"", "6'0\"", "6'1\"", "6'2\"", "6'3\"", "6'4\"", "6'5\"", "6'6\"", "6'7\"", "6'8\"",
            "6'9\"", "6'10\"", "6'11\"", "7'0\"" };

    /**
     * Centimetre values for the inch labels, so a stored height stays in centimetres whichever
     * unit is shown. For example, index 10 pairs 175 with 5'9".
     */
    public static final int[] HEIGHT_VALUES_INCHES = new int[] { 150, 152, 155, 157, 160, 162, 165, 167, 170, 172, 175, 177,
            180, 182, 185, 187, 190, 192, 195, 197, 200, 202, 205, 207, 210, 212 };

    /**
     * Two-tier indicator: under 6 days is green, under 42 days is yellow, and anything older
     * returns 0, meaning no drawable. A timestamp 10 days old gives yellow. A future timestamp
     * makes elapsed negative and gives green.
     */
    public static int recentOnlineDrawable(long date) {
        long recentRangeMillis = onlineDays * DateUtils.DAY_IN_MILLIS;
        long elapsed = ServerClock.now() - date;
        if(elapsed < recentRangeMillis) {
            return R.drawable.drw_online_green;
        } else if(elapsed < 7 * recentRangeMillis) {
            return R.drawable.drw_online_yellow;
        } else {
            return 0;
        }
    }

    /**
     * Uses the same tiers as recentOnlineDrawable, plus orange under 360 days and red instead of 0
     * for anything older, so every input gets a drawable.
     */
    public static int onlineDrawable(long date) {
        long elapsed = ServerClock.now() - date;
        if(elapsed < onlineDays * DateUtils.DAY_IN_MILLIS) {
            return R.drawable.drw_online_green;
        } else if(elapsed < 7 * onlineDays * DateUtils.DAY_IN_MILLIS) {
            return R.drawable.drw_online_yellow;
        } else if(elapsed < 60 * onlineDays * DateUtils.DAY_IN_MILLIS) {
            return R.drawable.drw_online_orange;
        } else {
            return R.drawable.drw_online_red;
        }
    }

    /**
     * Invalid tokens become -1 instead of throwing, so 1;x;3 yields [1, -1, 3]. An empty string
     * splits into one empty token and yields [-1].
     */
    public static int[] parseIntArray(String input) {
        String[] splitValues = input.split(";");
        int[] values = new int[splitValues.length];
        for(int v=0; v < splitValues.length; v++) {
            try {
                values[v] = Integer.parseInt(splitValues[v]);
            } catch(Exception ex) {
                values[v] = -1;
            }
        }
        return values;
    }

    /**
     * Inclusive at both ends, so isInRange(5, 5, 10) is true.
     */
    public static boolean isInRange(int value, int min, int max) {
        return value >= min && value <= max;
    }

    /**
     * Any unit other than inches, including an unknown one, gets the centimetre labels.
     */
    public static String[] heightLabels(FirebaseBaseActivity activity, String unit) {
        if(unit.equals("inches")) {
            return HEIGHT_LABELS_INCHES;
        } else {
            return HEIGHT_LABELS_CM;
        }
    }

    /**
     * Looks for an exact value match. A value not in the table, such as 176 in inches mode, or a
     * unit other than cm or inches returns an empty string. Values are unique within each table,
     * so scanning without a break still finds at most one label.
     */
    public static String heightLabel(int heightValue, String unit) {
        String heightLabel = "";
        if(unit.equals("cm")) {
            for(int v=0; v < HEIGHT_VALUES_CM.length; v++) {
                if(HEIGHT_VALUES_CM[v] == heightValue) {
                    heightLabel = HEIGHT_LABELS_CM[v];
                }
            }
        } else if(unit.equals("inches")) {
            for(int v=0; v < HEIGHT_VALUES_INCHES.length; v++) {
                if(HEIGHT_VALUES_INCHES[v] == heightValue) {
                    heightLabel = HEIGHT_LABELS_INCHES[v];
                }
            }
        }
        return heightLabel;
    }

    /**
     * heightPosition is used directly as an array index, so a position outside the chosen table
     * throws ArrayIndexOutOfBoundsException.
     */
    public static int heightValue(int heightPosition, String unit) {
        if(unit.equals("cm")) {
            return HEIGHT_VALUES_CM[heightPosition];
        } else if(unit.equals("inches")) {
            return HEIGHT_VALUES_INCHES[heightPosition];
        } else {
            // Units other than cm or inches fall back to 175 instead of failing.
            return 175;
        }
    }

    /**
     * Code 0 joins both labels with a comma, giving male then female. Any code other than 0, 1 or
     * 2 yields an empty string.
     */
    public static String genderLabel(FirebaseBaseActivity activity, int gender) {
        String genderLabel = "";
        if (gender == 1) {
            genderLabel = activity.getString(R.string.txt_male);
        } else if (gender == 2) {
            genderLabel = activity.getString(R.string.txt_female);
        } else if (gender == 0) {
            genderLabel = activity.getString(R.string.txt_male) + ", " + activity.getString(R.string.txt_female);
        }
        return genderLabel;
    }

    /**
     * Parses the list again on every call. Because a bad token and an empty list both produce -1,
     * containsValue(-1, "") returns true.
     */
    public static boolean containsValue(int value, String values) {
        boolean containsValue = false;
        for (int selectedValue: ProfileAttributes.parseIntArray(values)) {
            if (selectedValue == value) {
                containsValue = true;
                break;
            }
        }
        return containsValue;
    }

    /**
     * Both 0 and -1 select the combined subtitle; any other unrecognised code gives an empty
     * string.
     */
    public static String createSubtitle(FirebaseBaseActivity activity, int profileType) {
        String subtitle = "";
        if(profileType == 1) {
            subtitle = activity.getString(R.string.profile_create_him_subtitle);
        } else if(profileType == 2) {
            subtitle = activity.getString(R.string.profile_create_her_subtitle);
        } else if(profileType == 0 || profileType == -1) {
            subtitle = activity.getString(R.string.profile_create_herhim_subtitle);
        }
        return subtitle;
    }

    /**
     * Thresholds match onlineDrawable: six weeks equals 42 days. So the today, week, month and
     * year strings line up with green, yellow, orange and red.
     */
    public static int onlineStatusRes(long recentTimestamp) {
        int statusRes;
        long elapsed = ServerClock.now() - recentTimestamp;
        if(elapsed < DateUtils.DAY_IN_MILLIS * onlineDays) {
            statusRes = R.string.profile_online_today;
        } else if(elapsed < DateUtils.WEEK_IN_MILLIS * onlineDays) {
            statusRes = R.string.profile_online_week;
        } else if(elapsed < DateUtils.DAY_IN_MILLIS * 60 * onlineDays) {
            statusRes = R.string.profile_online_month;
        } else {
            statusRes = R.string.profile_online_year;
        }
        return statusRes;
    }

    /**
     * Codes 0 to 6; anything else returns an empty string. The same mapping is repeated in
     * bodyTypeNames, so a new code must be added to both.
     */
    public static String bodyTypeLabel(FirebaseBaseActivity activity, int bodyType) {
        String label = "";
        if(bodyType == 0) {
            label = activity.getString(R.string.profile_bodytype_skinny);
        } else if(bodyType == 1) {
            label = activity.getString(R.string.profile_bodytype_average);
        } else if(bodyType == 2) {
            label = activity.getString(R.string.profile_bodytype_athletic);
        } else if(bodyType == 3) {
            label = activity.getString(R.string.profile_bodytype_curvy);
        } else if(bodyType == 4) {
            label = activity.getString(R.string.profile_bodytype_slightlyoverweight);
        }  else if(bodyType == 5) {
            label = activity.getString(R.string.profile_bodytype_veryoverweight);
        } else if(bodyType == 6) {
            label = activity.getString(R.string.profile_bodytype_other);
        }
        return label;
    }

    /**
     * Joins names in input order with a comma and space; for example, 1;3 gives the average string
     * followed by the curvy string. Unlike parseIntArray, a non-numeric token here throws
     * NumberFormatException.
     */
    public static String bodyTypeNames(FirebaseBaseActivity activity, String bodyTypes) {
        String bodyTypeNames = "";
        if(!bodyTypes.isEmpty()) {
            for(String bodyTypeStr: bodyTypes.split(";")) {
                if(!bodyTypeNames.isEmpty()) {
                    bodyTypeNames += ", ";
                }
                int bodyType = Integer.parseInt(bodyTypeStr);
                if (bodyType == 0) {
                    bodyTypeNames += activity.getString(R.string.profile_bodytype_skinny);
                } else if (bodyType == 1) {
                    bodyTypeNames += activity.getString(R.string.profile_bodytype_average);
                } else if (bodyType == 2) {
                    bodyTypeNames += activity.getString(R.string.profile_bodytype_athletic);
                } else if (bodyType == 3) {
                    bodyTypeNames += activity.getString(R.string.profile_bodytype_curvy);
                } else if (bodyType == 4) {
                    bodyTypeNames += activity.getString(R.string.profile_bodytype_slightlyoverweight);
                } else if(bodyType == 5) {
                    bodyTypeNames += activity.getString(R.string.profile_bodytype_veryoverweight);
                } else if(bodyType == 6) {
                    bodyTypeNames += activity.getString(R.string.profile_bodytype_other);
                }
            }
        }
        return bodyTypeNames;
    }

    /**
     * Codes 0 to 6, with the same mapping repeated in skinNames.
     */
    public static String skinLabel(FirebaseBaseActivity activity, int value) {
        String label = "";
        if(value == 0) {
            label = activity.getString(R.string.profile_skin_whitecaucasian);
        } else if(value == 1) {
            label = activity.getString(R.string.profile_skin_blackafrican);
        } else if(value == 2) {
            label = activity.getString(R.string.profile_skin_latinhispanic);
        } else if(value == 3) {
            label = activity.getString(R.string.profile_skin_middleeast);
        } else if(value == 4) {
            label = activity.getString(R.string.profile_skin_asian);
        } else if(value == 5) {
            label = activity.getString(R.string.profile_skin_indian);
        } else if(value == 6) {
            label = activity.getString(R.string.profile_skin_other);
        }
        return label;
    }

    /**
     * Follows the same joining and parsing rules as bodyTypeNames, using the skin codes of
     * skinLabel.
     */
    public static String skinNames(FirebaseBaseActivity activity, String values) {
        String skinNames = "";
        if(!values.isEmpty()) {
            for(String valueStr: values.split(";")) {
                if(!skinNames.isEmpty()) {
                    skinNames += ", ";
                }
                int value = Integer.parseInt(valueStr);
                if (value == 0) {
                    skinNames += activity.getString(R.string.profile_skin_whitecaucasian);
                } else if (value == 1) {
                    skinNames += activity.getString(R.string.profile_skin_blackafrican);
                } else if (value == 2) {
                    skinNames += activity.getString(R.string.profile_skin_latinhispanic);
                } else if (value == 3) {
                    skinNames += activity.getString(R.string.profile_skin_middleeast);
                } else if (value == 4) {
                    skinNames += activity.getString(R.string.profile_skin_asian);
                } else if (value == 5) {
                    skinNames += activity.getString(R.string.profile_skin_indian);
                } else if(value == 6) {
                    skinNames += activity.getString(R.string.profile_skin_other);
                }
            }
        }
        return skinNames;
    }

    /**
     * Hair codes run from 0 to 5; 6 and above return an empty string.
     */
    public static String hairLabel(FirebaseBaseActivity activity, int value) {
        String label = "";
        if(value == 0) {
            label = activity.getString(R.string.profile_hair_black);
        } else if(value == 1) {
            label = activity.getString(R.string.profile_hair_blonde);
        } else if(value == 2) {
            label = activity.getString(R.string.profile_hair_lightbrown);
        } else if(value == 3) {
            label = activity.getString(R.string.profile_hair_darkbrown);
        } else if(value == 4) {
            label = activity.getString(R.string.profile_hair_red);
        } else if(value == 5) {
            label = activity.getString(R.string.profile_hair_white);
        }
        return label;
    }

    /**
     * Applies hairLabel's mapping to each token, joined by a comma and space; a non-numeric token
     * throws.
     */
    public static String hairNames(FirebaseBaseActivity activity, String values) {
        String hairNames = "";
        if(!values.isEmpty()) {
            for(String valueStr: values.split(";")) {
                if(!hairNames.isEmpty()) {
                    hairNames += ", ";
                }
                int value = Integer.parseInt(valueStr);
                if (value == 0) {
                    hairNames += activity.getString(R.string.profile_hair_black);
                } else if (value == 1) {
                    hairNames += activity.getString(R.string.profile_hair_blonde);
                } else if (value == 2) {
                    hairNames += activity.getString(R.string.profile_hair_lightbrown);
                } else if (value == 3) {
                    hairNames += activity.getString(R.string.profile_hair_darkbrown);
                } else if (value == 4) {
                    hairNames += activity.getString(R.string.profile_hair_red);
                } else if (value == 5) {
                    hairNames += activity.getString(R.string.profile_hair_white);
                }
            }
        }
        return hairNames;
    }

    /**
     * Eye codes run from 0 to 4 only; any other value returns an empty string.
     */
    public static String eyeLabel(FirebaseBaseActivity activity, int value) {
        String label = "";
        if(value == 0) {
            label = activity.getString(R.string.profile_eye_black);
        } else if(value == 1) {
            label = activity.getString(R.string.profile_eye_blue);
        } else if(value == 2) {
            label = activity.getString(R.string.profile_eye_lightbrown);
        } else if(value == 3) {
            label = activity.getString(R.string.profile_eye_darkbrown);
        } else if(value == 4) {
            label = activity.getString(R.string.profile_eye_green);
        }
        return label;
    }

    /**
     * Applies eyeLabel's mapping to each token with the same comma joining and the same parse
     * failure on non-numeric input.
     */
    public static String eyeNames(FirebaseBaseActivity activity, String values) {
        String eyeNames = "";
        if(!values.isEmpty()) {
            for(String valueStr: values.split(";")) {
                if(!eyeNames.isEmpty()) {
                    eyeNames += ", ";
                }
                int value = Integer.parseInt(valueStr);
                if (value == 0) {
                    eyeNames += activity.getString(R.string.profile_eye_black);
                } else if (value == 1) {
                    eyeNames += activity.getString(R.string.profile_eye_blue);
                } else if (value == 2) {
                    eyeNames += activity.getString(R.string.profile_eye_lightbrown);
                } else if (value == 3) {
                    eyeNames += activity.getString(R.string.profile_eye_darkbrown);
                } else if (value == 4) {
                    eyeNames += activity.getString(R.string.profile_eye_green);
                }
            }
        }
        return eyeNames;
    }
}
