/*
 * Turns a schedule event string of the form "hours:minutes:seconds daysOfWeek/daysOfMonth/months"
 * into an HTML table that describes it in the session locale. getDetailTable parses each field
 * into an int array, with an empty array standing for "*". It renders each row as a wildcard word,
 * as an "every N" phrase when getInterval finds even spacing, or as a list that simplode
 * compresses into ranges. getTimeFormat must run before the hour list is built, because it sets
 * the "preferHour" ICS variable that getDetailTable reads right after. The seconds field must be
 * present to match, but it is never shown.
 */
package com.zalralix.xcelerate.util;

import COM.FutureTense.Interfaces.ICS;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimePatternInfo
{
    /**
     * Day of week (0-6 | sun,mon,tue,wed,thu,fri,sat)
     * Month of year (1-12 | jan,feb,mar,apr,may,jun,jul,aug,sep,oct,nov,dec)
     */

    public static String getDetailTable(ICS ics, String event)
    {
        if(!event.matches("^(.+):(.+):.+ (.+)/(.+)/(.+)$"))
            return "";

        // getTimeFormat later cuts this value at fixed positions, so it must look like "en_US".
        String loc = ics.GetSSVar("locale");
        if(loc == null)
            loc = "en_US";

        // The English names serve as message-key suffixes and are then overwritten in place by
        // their translations, so array order (Sunday and Jan at index 0) maps numbers to labels.
        final String md[] = {"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
        final String my[] = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
        int[] hrvals,
              minvals,
              dowvals,
              domvals,
              moyvals;

        // value of string tokens
        String[] parts = event.split("[: /]");
        if("*".equals(parts[0]))
            hrvals = new int[0];
        else
            hrvals = TimePatternInfo.parseInts(parts[0].split(","));

        if("*".equals(parts[1]))
            minvals = new int[0];
        else
            minvals = TimePatternInfo.parseInts(parts[1].split(","));

        if("*".equals(parts[3]))
            dowvals = new int[0];
        else
            dowvals = TimePatternInfo.parseInts(parts[3].split(","));

        if("*".equals(parts[4]))
            domvals = new int[0];
        else
            domvals = TimePatternInfo.parseInts(parts[4].split(","));

        if("*".equals(parts[5]))
            moyvals = new int[0];
        else
            moyvals = TimePatternInfo.parseInts(parts[5].split(","));

        // translation of keywords
        for(int i = 0; i < md.length; i++)
            md[i] = ics.getLocaleString("dvin/AT/Common/" + md[i], loc);

        for(int i = 0; i < my.length; i++)
            my[i] = ics.getLocaleString("dvin/AT/Common/" + my[i], loc);

        String xlatEvery = ics.getLocaleString("dvin/UI/Util/Every", loc);
        String xlatAll = ics.getLocaleString("dvin/Common/All", loc);
        String xlatAny = ics.getLocaleString("dvin/Common/Any", loc);
        String xlatAM = ics.getLocaleString("dvin/AT/Common/AM", loc);
        String xlatPM = ics.getLocaleString("dvin/AT/Common/PM", loc);
        
        StringBuilder sb = new StringBuilder();
        sb.append("<table class=\"eventdetail\" cellspacing=\"1\" cellpadding=\"0\">\n");

        // hours
        sb.append("<tr valign=\"top\">\n<td class=\"label\">").append(ics.getLocaleString("dvin/UI/Util/Hours", loc)).append(":</td>\n<td>");
        if(hrvals.length == 0)
        {
            sb.append(xlatAll);
        }
        else
        {
            // Evenly spaced hours such as [0,6,12,18] or [2,8,14,20] yield 6 and print "Every 6
            // Hours"; a single hour or an uneven list yields 0 and falls through to the list.
            int n = TimePatternInfo.getInterval(hrvals, 0, 24);
            if(n > 0)
            {
                sb.append(xlatEvery).append(" ").append(n).append(" ");
                sb.append(ics.getLocaleString("dvin/UI/Util/Hours", loc));
            }
            else
            {
                String hrstrs[] = new String[24];

                // Must come before the GetVar below, which reads the "preferHour" value this call
                // stores; its null return is ignored.
                TimePatternInfo.getTimeFormat(ics, loc);
                if(ics.GetVar("preferHour").equals("12"))
                {
                    // Hour 0 becomes 12AM, 12 becomes 12PM and 13 becomes 1PM; i / 12 < 1 holds
                    // only below 12.
                    for(int i = 0; i < 24; i++)
                        hrstrs[i] = ((i % 12 == 0) ? 12 : i % 12) + ((i / 12 < 1) ? xlatAM : xlatPM);
                }
                else
                {
                    for(int i = 0; i < 24; i++)
                        hrstrs[i] = Integer.toString(i);
                }

                // Consecutive hours collapse into ranges, so [9,10,11,15] in 24-hour mode prints
                // "9-11, 15".
                sb.append(TimePatternInfo.simplode(hrvals, 0, hrstrs));
            }
        }

        // minutes
        sb.append("</td>\n</tr><tr valign=\"top\">\n<td class=\"label\">").append(ics.getLocaleString("dvin/UI/Util/Minutes", loc)).append(":</td>\n<td>");
        if(minvals.length == 0)
        {
            sb.append(ics.getLocaleString("dvin/Common/All", loc)).append(" ");
            sb.append(ics.getLocaleString("dvin/UI/Util/Minutes", loc));
        }
        else
        {
            int n = TimePatternInfo.getInterval(minvals, 0, 60);
            if(n > 0)
            {
                sb.append(xlatEvery).append(" ").append(n).append(" ");
                
                sb.append(ics.getLocaleString("dvin/UI/Util/Minutes", loc));
            }
            else
            {
                sb.append(ics.getLocaleString("dvin/AT/Common/at", loc)).append(" ");
                // [5,30] prints "at :05, :30"; the delete strips the trailing ", ", which needs at
                // least one value, and this branch only runs when there is one.
                for(int curr : minvals)
                    sb.append(":").append((curr < 10) ? "0" : "").append(curr).append(", ");

                sb.delete(sb.length() - 2, sb.length());
            }
        }

        sb.append(" ").append(ics.getLocaleString("dvin/UI/Util/ofeachhour", loc));

        // days of the month
        sb.append("</td>\n</tr><tr valign=\"top\">\n<td class=\"label\">").append(ics.getLocaleString("dvin/Common/Dates", loc)).append(":</td>\n<td>");
        // A "*" date shows "All" only when days of week are "*" as well, and otherwise "Any",
        // since the weekday row then carries the restriction; the days row mirrors this.
        if(domvals.length == 0)
            if(dowvals.length == 0)
                sb.append(xlatAll);
            else
                sb.append(xlatAny);
        else
        {
            sb.append(TimePatternInfo.simplode(domvals)).append(" ");
            sb.append(ics.getLocaleString("dvin/UI/Util/ofeachmonth", loc));
        }

        // days of the week
        sb.append("</td>\n</tr><tr valign=\"top\">\n<td class=\"label\">").append(ics.getLocaleString("dvin/Common/Days", loc)).append(":</td>\n<td>");
        if(dowvals.length == 0)
            if(domvals.length == 0)
                sb.append(xlatAll);
            else
                sb.append(xlatAny);
        else
            sb.append(TimePatternInfo.simplode(dowvals, 0, md));

        // month of the year
        sb.append("</td>\n</tr><tr valign=\"top\">\n<td class=\"label\">").append(ics.getLocaleString("dvin/UI/Util/Months", loc)).append(":</td>\n<td>");
        // Months run 1-12, hence offset -1 into the zero-based my array: [1,2,3] prints the
        // translated "Jan-Mar".
        if(moyvals.length == 0)
            sb.append(ics.getLocaleString("dvin/UI/Util/Monthly", loc));
        else
            sb.append(TimePatternInfo.simplode(moyvals, -1, my));

        sb.append("</td>\n</tr>\n</table>");

        return sb.toString();
    }

    /**
     * Adds offset to each value and joins them with ", ", collapsing each run of consecutive
     * values into "first-last" and printing values[n] instead of n when a table is given. A
     * consecutive value only opens or extends a run; a break writes "-prev" to close the run, and
     * the block after the loop closes a run left open. Only neighbours are compared, so ranges
     * appear only for ascending input: [1,2,3,5] gives "1-3, 5".
     */
    private static String simplode(int[] arr, int offset, String[] values)
    {
        StringBuilder retsb = new StringBuilder();
        if(arr.length == 0)
            return retsb.toString();

        int prev = arr[0] + offset;
        int rangestart = -1;

        if(values == null || values.length == 0)
            retsb.append(prev);
        else
            retsb.append(values[prev]);
        // build output
        for(int i = 1; i < arr.length; i++)
        {
            int curr = arr[i] + offset; // adjust for human time
            String currstr, prevstr;

            // we were passed a list of strings to substitute against
            if(values != null && values.length > i)
            {
                currstr = values[curr];
                prevstr = values[prev];
            }
            else
            {
                currstr = Integer.toString(curr);
                prevstr = Integer.toString(prev);
            }

            if(curr - 1 == prev)
            {
                if(rangestart < 0)
                    rangestart = prev;
            }
            else if(rangestart < 0)
                retsb.append(", ").append(currstr);
            else
            {
                retsb.append("-").append(prevstr);
                retsb.append(", ").append(currstr);
                rangestart = -1;
            }

            // updated previous value
            prev = curr;
        }

        if(rangestart >= 0)
        {
            retsb.append("-");
            if(values != null && values.length > prev)
                retsb.append(values[prev]);
            else
                retsb.append(prev);
        }

        return retsb.toString();
    }

    private static String simplode(int[] arr, int offset)
    {
        return TimePatternInfo.simplode(arr, offset, null);
    }

    private static String simplode(int[] arr)
    {
        return TimePatternInfo.simplode(arr, 0, null);
    }

    // if we have equally spaced ints, return the integer interval
    private static int getInterval(int[] arr, int min, int max)
    {
        // Returns the common step only when two or more values split max-min into equal steps that
        // start below the first step, and 0 otherwise. For [10,22] over 0-24 the factor is 12, the
        // offset 10 is below 12 and 22 equals 12 + 10, so the result is 12; five hours fail
        // because 24 % 5 is not 0.
        if(arr.length < 2
                || (max - min) % arr.length != 0)
            return 0;

        int factor = (max - min) / arr.length;
        int offset = arr[0];

        if(offset >= factor)
            return 0;

        for(int i = 1; i < arr.length; i++)
            if(arr[i] != (i * factor) + offset)
                return 0;

        return factor;
    }

    private static int[] parseInts(String[] arr)
    {
        int[] retarr = new int[arr.length];
        for(int i = 0; i < arr.length; i++)
            retarr[i] = Integer.parseInt(arr[i]);

        return retarr;
    }
    
    /**
     * Formats 13:00 in the locale's short time style: text starting with "13" sets "preferHour" to
     * "24", anything else sets "12". The locale is cut at positions 0-2 and 3-5, so it needs at
     * least five characters, and the method returns null.
     */
    public static String getTimeFormat(ICS ics, String locale)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        String date = "13:00:00";
        Date utilDate = null;
        try
        {
            utilDate = formatter.parse(date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        DateFormat fullDateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, new Locale(locale.substring(0, 2), locale.substring(3, 5)));
        String hourField = fullDateFormat.format(utilDate).substring(0, 2);
        if (hourField.equals("13"))
            ics.SetVar("preferHour", "24");
        else
            ics.SetVar("preferHour", "12");
        return null;
    }
}
