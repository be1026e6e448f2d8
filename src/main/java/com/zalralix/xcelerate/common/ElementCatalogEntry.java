/*
 * Holds one element catalog entry as seven strings: element name, description, two resource-detail
 * strings, URL file spec, URL file data and theme. It moves them between three forms: a versioned
 * binary stream, ICS variables via scatter and gather, and name-based get and set. The theme is
 * kept as the text after the first colon of the element name, so setElementname rewrites it, and
 * gather can fold a separately posted theme into the name. includeAttribute decides, for each
 * field in scatter and gather, whether the attribute list selects it.
 */
package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ElementCatalogEntry implements IElementCatalogEntry, Serializable {
    private static final long serialVersionUID = -956205671939196788L;
    protected static final int VERSION = 1;
    /**
     * All fields start empty, not null, so the string operations in scatter and setReferringId
     * work on a new entry.
     */
    String elementname = "", description = "", resdetails1 = "", resdetails2 = "", urlFileSpec = "", urlFileData = "",
            theme = "";

    /**
     * Names of the ICS variables and attribute-list keys for each field; scatter and gather
     * prepend the caller's prefix, and the url field also uses url_file and url_folder.
     */
    private static String elementnameField = "elementname", descriptionField = "elementdescription",
            resdetails1Field = "resdetails1", resdetails2Field = "resdetails2", urlField = "url",
            urlSpecField = "urlspec", themeField = "theme";

    public ElementCatalogEntry() {
    }

    /**
     * The ICS is not used; only the name is set, which also derives the theme.
     */
    public ElementCatalogEntry(ICS ics, String elementnamevalue) {
        setElementname(elementnamevalue);
    }

    /**
     * Reads the version, which must be 1, followed by the seven strings in the exact order
     * writeObject writes them.
     */
    public ElementCatalogEntry(ObjectInputStream is) throws IOException, ClassNotFoundException {
        int version = is.readInt();
        if(version != VERSION)
            throw new IOException("Bad version " + this.getClass().getName());
        elementname = (String)is.readObject();
        description = (String)is.readObject();
        resdetails1 = (String)is.readObject();
        resdetails2 = (String)is.readObject();
        urlFileSpec = (String)is.readObject();
        urlFileData = (String)is.readObject();
        theme = (String)is.readObject();
    }

    /**
     * Same layout as the stream constructor, overwriting this entry's fields.
     */
    public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
        int version = is.readInt();
        if(version != VERSION)
            throw new IOException("Bad version " + this.getClass().getName());   
        elementname = (String)is.readObject();
        description = (String)is.readObject();
        resdetails1 = (String)is.readObject();
        resdetails2 = (String)is.readObject();
        urlFileSpec = (String)is.readObject();
        urlFileData = (String)is.readObject();
        theme = (String)is.readObject();
    }
    
    @Override
    public void writeObject(ObjectOutputStream os) throws IOException {
        os.writeInt(VERSION);
        os.writeObject(elementname);
        os.writeObject(description);
        os.writeObject(resdetails1);
        os.writeObject(resdetails2);
        os.writeObject(urlFileSpec);
        os.writeObject(urlFileData);
        os.writeObject(theme);
    }

    /**
     * Absent variables are handled unevenly: description and the two resource details are reset to
     * empty, while element name, URL spec and URL data keep their current values.
     */
    @Override
    public void gather(ICS ics, String sPrefix, boolean excludeFlag, FTValList attributes) {
        String s, s1;

        if (includeAttribute(elementnameField, excludeFlag, attributes)) {
            s1 = ics.GetVar(sPrefix + themeField);
            s = ics.GetVar(sPrefix + elementnameField);
            if (s != null) {
                // A non-empty theme replaces whatever follows the first colon. Name "Home" with
                // theme "dark" gives "Home:dark", and "Home:light" also gives "Home:dark".
                // "Home:dark" is kept because it already ends with the theme.
                if (s1 != null && s1.length() > 0 && !s.endsWith(s1)) {
                    int index = s.indexOf(":");
                    if (index == -1) {
                        setElementname(s + ":" + s1);
                    } else {
                        setElementname(s.substring(0, index) + ":" + s1);
                    }
                } else {
                    setElementname(s);
                }
            }
        }
        if (includeAttribute(descriptionField, excludeFlag, attributes)) {
            s = ics.GetVar(sPrefix + descriptionField);
            if (s != null) {
                setDescription(s);
            } else {
                setDescription("");
            }
        }
        if (includeAttribute(resdetails1Field, excludeFlag, attributes)) {
            s = ics.GetVar(sPrefix + resdetails1Field);
            if (s != null) {
                setResDetails1(s);
            } else {
                setResDetails1("");
            }
        }
        if (includeAttribute(resdetails2Field, excludeFlag, attributes)) {
            s = ics.GetVar(sPrefix + resdetails2Field);
            if (s != null) {
                setResDetails2(s);
            } else {
                setResDetails2("");
            }
        }
        // The spec comes from urlspec when present; otherwise it comes from url_file, joined to
        // url_folder when that is set, e.g. folder "/up/" and file "a.jpg" give "/up/a.jpg".
        if (includeAttribute(urlSpecField, excludeFlag, attributes)
                || includeAttribute(urlField + "_file", excludeFlag, attributes)) {
            s = ics.GetVar(sPrefix + urlSpecField);
            if (s != null) {
                setUrlSpec(s);
            } else
                // Check e.g. C:\temp\super\doodad.jpg
            {
                s = ics.GetVar(sPrefix + urlField + "_file");
                if (s != null) {
                    String p = ics.GetVar(sPrefix + urlField + "_folder");
                    // Just inspect to see if a path is specified
                    if (p != null)
                        // This is a proper uploaded file
                    {
                        // apply the path of the upload folder
                        setUrlSpec(p + s);
                    } else
                        // The user has typed in the path directly
                    {
                        // apply specified path verbatim
                        setUrlSpec(s);
                    }
                }
            }
        }
        // The URL data comes from the CGI value rather than a variable and is stored as its string
        // form; a missing value leaves the old data.
        if (includeAttribute(urlField, excludeFlag, attributes)) {
            FTVAL data = ics.GetCgi(sPrefix + urlField);
            if (data != null) {
                setUrlFileData(data.toString());
            }
        }
    }

    /**
     * Writes each selected field to prefixed variables; the theme variable is taken from the
     * element name, not the theme field, so it matches what setElementname would derive.
     */
    @Override
    public void scatter(ICS ics, String sPrefix, boolean excludeFlag, FTValList attributes) {
        if (includeAttribute(elementnameField, excludeFlag, attributes)) {
            ics.SetVar(sPrefix + elementnameField, elementname);

            // get the theme out of the element name
            int index = elementname.indexOf(":");
            if (index != -1) {
                ics.SetVar(sPrefix + themeField, elementname.substring(index + 1));
            } else {
                ics.SetVar(sPrefix + themeField, "");
            }
        }
        if (includeAttribute(descriptionField, excludeFlag, attributes)) {
            ics.SetVar(sPrefix + descriptionField, description);
        }
        if (includeAttribute(resdetails1Field, excludeFlag, attributes)) {
            ics.SetVar(sPrefix + resdetails1Field, resdetails1);
        }
        if (includeAttribute(resdetails2Field, excludeFlag, attributes)) {
            ics.SetVar(sPrefix + resdetails2Field, resdetails2);
        }
        if (includeAttribute(urlField, excludeFlag, attributes)) {
            ics.SetVar(sPrefix + urlField, urlFileData);
        }
        if (includeAttribute(urlSpecField, excludeFlag, attributes)
                || includeAttribute(urlField + "_file", excludeFlag, attributes)) {
            // The spec is also split into url_file and url_folder with the ICS utilities, the
            // reverse of how gather joins them.
            ics.SetVar(sPrefix + urlSpecField, urlFileSpec);

            ics.SetVar(sPrefix + urlField + "_file", Utilities.fileFromSpec(urlFileSpec));
            ics.SetVar(sPrefix + urlField + "_folder", Utilities.pathFromSpec(urlFileSpec));
        }
    }

    private boolean includeAttribute(String attrName, boolean excludeFlag, FTValList attributes) {
        // With no attribute list, exclude mode selects every field and include mode selects none.
        if(attributes == null)
            return excludeFlag;
        else
            //if this is an exclude case, 'true' should be returned if attribute isn't in the valmap
            //if this is an include case, 'true' should be returned if the attribute is in the valmap 
            return excludeFlag ? (attributes.getValString(attrName) == null) : (attributes.getValString(attrName) != null);
    }

    @Override
    public Object clone() {
        ElementCatalogEntry rval;

        // Field-by-field copy; the fields are immutable strings, so sharing them is enough.
        rval = new ElementCatalogEntry();
        rval.elementname = elementname;
        rval.description = description;
        rval.resdetails1 = resdetails1;
        rval.resdetails2 = resdetails2;
        rval.urlFileSpec = urlFileSpec;
        rval.urlFileData = urlFileData;
        rval.theme = theme;
        return rval;
    }

    @Override
    public boolean isAttribute(String attributename) {
        // Recognises five names, but set and get handle only four; the url name falls through
        // both.
        return (attributename.equals(elementnameField) || attributename.equals(descriptionField)
                || attributename.equals(resdetails1Field) || attributename.equals(resdetails2Field) 
                || attributename.equals(urlField));
    }

    @Override
    public void set(String attributename, String value) {
        // Unknown names are ignored; get likewise returns null for them.
        if (attributename.equals(elementnameField)) {
            setElementname(value);
        } else if (attributename.equals(descriptionField)) {
            setDescription(value);
        } else if (attributename.equals(resdetails1Field)) {
            setResDetails1(value);
        } else if (attributename.equals(resdetails2Field)) {
            setResDetails2(value);
        }
    }

    @Override
    public void setElementname(String ename) {
        // The name must not be null. The theme becomes the text after the first colon, e.g.
        // "Page:dark" sets "dark" and "Page" sets it empty.
        elementname = ename;
        int index = elementname.indexOf(":");
        if (index != -1) {
            setTheme(elementname.substring(index + 1));
        } else {
            setTheme("");
        }
    }

    @Override
    public void setTheme(String th) {
        theme = th;
    }

    @Override
    public void setDescription(String d) {
        description = d;
    }

    @Override
    public void setResDetails1(String rd1) {
        resdetails1 = rd1;
    }

    @Override
    public void setTid(String tid) {
        // Stores the tid as a name=value pair in resdetails1.
        setReferringId("tid", tid);
    }

    @Override
    public void setReferringId(String varname, String id) {
        // resdetails1 is treated as an ampersand-separated list of name=value pairs. A missing
        // name is appended, and a pair with the same value is left alone. Otherwise the old pair
        // is cut out and the new one appended at the end, e.g. tid=5&x=1 with tid 7 becomes
        // x=1&tid=7.
        if (indexOfVar(resdetails1, varname) < 0) {
            if (resdetails1.length() == 0) {
                resdetails1 += varname + "=" + id;
            } else {
                resdetails1 += "&" + varname + "=" + id;
            }
        } else {
            // Wrapping both sides in ampersands makes the match exact, so an existing tid=57 does
            // not count as tid=5.
            if (("&" + resdetails1 + "&").indexOf("&" + varname + "=" + id + "&") < 0) {
                String r1 = "";
                int start = indexOfVar(resdetails1, varname);
                if (start > 0) {
                    r1 = resdetails1.substring(0, start);
                }
                // end is the ampersand after the old pair; skipping past it drops the pair and its
                // separator, and when the pair is last the text before it keeps its trailing
                // ampersand, handled below.
                int end = resdetails1.indexOf("&", start);
                if (end != -1) {
                    r1 = r1 + resdetails1.substring(end + 1, resdetails1.length());
                }
                if (r1.length() == 0) {
                    r1 = varname + "=" + id;
                } else if (r1.endsWith("&")) {
                    r1 = r1 + varname + "=" + id;
                } else {
                    r1 = r1 + "&" + varname + "=" + id;
                }
                setResDetails1(r1);
            }
        }
    }

    private static int indexOfVar(String s, String varname) {
        // Accepts a match only at the start or right after an ampersand, so in "atid=3&tid=4" the
        // search for tid skips index 1 and returns 7; -1 means not present.
        String key = varname + "=";
        int i = s.indexOf(key);
        while (i > 0 && s.charAt(i - 1) != '&') {
            i = s.indexOf(key, i + 1);
        }
        return i;
    }

    @Override
    public void setResDetails2(String rd2) {
        resdetails2 = rd2;
    }

    @Override
    public String get(String attributename) {
        String result = null;

        if (attributename.equals(elementnameField)) {
            result = getElementname();
        } else if (attributename.equals(descriptionField)) {
            result = getDescription();
        } else if (attributename.equals(resdetails1Field)) {
            result = getResDetails1();
        } else if (attributename.equals(resdetails2Field)) {
            result = getResDetails2();
        }
        return result;
    }

    @Override
    public String getElementname() {
        return elementname;
    }

    @Override
    public String getTheme() {
        return theme;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getResDetails1() {
        return resdetails1;
    }

    @Override
    public String getResDetails2() {
        return resdetails2;
    }

    @Override
    public void setUrlSpec(String filespec) {
        urlFileSpec = filespec;
    }

    @Override
    public String getUrlSpec() {
        return urlFileSpec;
    }

    @Override
    public void setUrlFileData(String data) {
        urlFileData = data;
    }

    @Override
    public String getUrlFileData() {
        return urlFileData;
    }
}
