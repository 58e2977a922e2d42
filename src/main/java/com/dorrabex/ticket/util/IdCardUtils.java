/*
 * Checks an identity number. It must be 15 or 18 characters, start with one of the listed
 * two-digit prefixes followed by digits, and 18-character numbers may end in x or X. The embedded
 * birth date must be a real calendar date from 1890 up to today.
 */
package com.dorrabex.ticket.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class IdCardUtils {
    /**
     * 验证身份证是否合法
     */
    public static boolean isValidIdCard(String identify) {
        // identify must not be null. Any other length falls straight through to false.
        if (identify.length() == 15 || identify.length() == 18) {
            if (!identify
                    .matches("(11|12|13|14|15|21|22|23|31|32|33|34|35|36|37|41|42|43|44|45|46|50|51|52|53|54|61|62|63|64|65|71|81|82)+(\\d{13}|(\\d{15}+[0-9xX]))")) {
                return false;
            }
            String sBirthday;
            // A 15-digit number holds a yyMMdd date at positions 6 to 11, read as 19yy:
            // "110105800101123" gives "19800101". An 18-character number holds yyyyMMdd at
            // positions 6 to 13.
            if (identify.matches("\\d{15}")) {
                sBirthday = "19" + identify.substring(6, 12);
            } else {
                sBirthday = identify.substring(6, 14);
            }

            try {
                SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
                // Round-tripping through the formatter rejects dates the lenient parser would roll
                // over, such as 19800230 turning into 19800301. Comparing strings works because
                // both sides are fixed-width yyyyMMdd. A ParseException also ends in false.
                if (fmt.format(fmt.parse(sBirthday)).equals(sBirthday) && sBirthday.substring(0, 4).compareTo("1890") >= 0
                        && sBirthday.compareTo(fmt.format(new Date())) <= 0) {
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        
        return false;
    }
}
