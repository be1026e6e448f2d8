package com.zalralix.xcelerate.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A <code>StringTokenizer</code> alternative designed around the
 * needs of the <code>Inspect</code> controller.
 */
public class InspectTokenizer
{
    /**
     * The default list of delimiter characters if one is not supplied.
     */
    private static final String inspectTokens = "[]=,/\\|&{}()";


    /**
     * Parse a String into an array of fields.
     *
     * Fields may be items are seperated by whitespace or any character in a predefined list.
     * Additionally, the quote character is used to aggregate multiple fields into a single field
     * that may contain spaces.
     *
     *
     * @param input The <code>String</code> to be tokenized.
     *
     * @return A <code>String </code>array of tokens.
     */
    public static String[] tokenizeString(String input)
    {
        // The default delimiters include backslash. A backslash outside quotes is therefore its
        // own token.
        return tokenizeString(input,inspectTokens);
    }

    /**
     * Parse a String into an array of fields using the specified delimiater characters.
     *
     * Fields may be items are seperated by whitespace or any character in a predefined list.
     * Additionally, the quote character ("\"") is used to aggregate multiple fields into a single field
     * that may contain spaces.
     *
     * @param input The <code>String</code> to be tokenized.
     * @param delimiters A <code>String</code> of delimiter characters.
     *
     * @return A <code>String </code>array of tokens.
     */
    public static String[] tokenizeString(String input, String delimiters)
    {
        List<String> result = new ArrayList<String>();

        int i=0;
        while(i<input.length())
        {
            char x = input.charAt(i);
            // A field or token is one of the following:
            // -A series of numbers and periods
            // -A quoted string
            // -Any single character in the delimiter list
            // -A series if characters terminated by any space or
            //  single character from the delimiter list.
            if((int)x <= 0x0020)
            {
                // Any character at or below space, control characters included, separates tokens
                // and is never part of one.
                i++;
                continue;
            }
            else if(x == '"')
            {
                // Quotes are dropped and a backslash takes the next character literally. A missing
                // closing quote runs to end of input, and "" yields an empty token.
                StringBuilder sb = new StringBuilder();
                i++;
                for(;i<input.length();i++)
                {
                    x = input.charAt(i);
                    if(x == '\\')
                    {
                        i++;
                        // A backslash as the last character is dropped.
                        if(i == input.length())
                            break;
                        x = input.charAt(i);
                        sb.append(x);
                    }
                    else if(x == '"')
                    {
                        i++;
                        break;
                    }
                    else
                        sb.append(x);
                }
                result.add(sb.toString());
            }
            else if(delimiters.indexOf(x) != -1)
            {
                // Each delimiter is a one-character token. For example, "a=b" gives "a", "=", "b".
                result.add(input.substring(i,i+1));
                i++;
            }
            else if((x >= '0' && x <= '9') || x == '.')
            {
                // A token starting with a digit or period runs to the next whitespace or
                // delimiter, so letters and quotes may follow. For example, 12"ab" stays one
                // token.
                StringBuffer sb = new StringBuffer();
                sb.append(x);
                i++;
                for(;i<input.length();i++)
                {
                    x = input.charAt(i);
                    if((int)x <= 0x0020 || delimiters.indexOf(x) != -1)
                        break;
                    sb.append(x);
                }
                result.add(sb.toString());
            }
            else
            {
                StringBuilder sb = new StringBuilder();
                sb.append(x);
                i++;
                for(;i<input.length();i++)
                {
                    x = input.charAt(i);
                    // Unlike the numeric case, a quote ends a word. For example, ab"c d" gives
                    // "ab" and "c d".
                    if((int)x <= 0x0020 || delimiters.indexOf(x) != -1 || x == '"')
                        break;
                    sb.append(x);
                }
                result.add(sb.toString());
            }
        }
        // Empty or all-blank input gives an empty array. A null input throws NullPointerException
        // at the first length call.
        return result.toArray(new String[result.size()]);
    }
}
